package com.dalsato.crime.city.resources;

public final class R {
  private R() {}
  public static final class color {
    public static final int black = 0x7f05002f;
    public static final int purple_200 = 0x7f0500ad;
    public static final int purple_500 = 0x7f0500ae;
    public static final int purple_700 = 0x7f0500af;
    public static final int teal_200 = 0x7f0500bc;
    public static final int teal_700 = 0x7f0500bd;
    public static final int white = 0x7f0500f6;

    private color() {}
  }

  public static final class drawable {
    public static final int flow_custom_dialog_bg = 0x7f0700bb;
    public static final int flow_custom_progressbar = 0x7f0700bc;
    public static final int flow_os_activity_container = 0x7f0700bd;
    public static final int flow_os_btn_ok_background = 0x7f0700be;
    public static final int flow_os_button_blue = 0x7f0700bf;
    public static final int flow_os_button_blue_default = 0x7f0700c0;
    public static final int flow_os_button_blue_press = 0x7f0700c1;
    public static final int flow_os_gray_background = 0x7f0700c2;
    public static final int flow_os_n_checkbox_user_icon_2 = 0x7f0700c3;
    public static final int flow_os_private_background = 0x7f0700c4;
    public static final int flow_os_s_checkbox_user_icon_2 = 0x7f0700c5;
    public static final int flow_os_translucent_background = 0x7f0700c6;
    public static final int flow_os_white_bg = 0x7f0700c7;
    public static final int flow_round_blue_button = 0x7f0700c8;
    public static final int flow_round_white_bg = 0x7f0700c9;
    public static final int flow_sdk_fb_login_img = 0x7f0700ca;
    public static final int flow_sdk_gp_login_img = 0x7f0700cb;
    public static final int flow_sdk_guest_login_img = 0x7f0700cc;
    public static final int ic_launcher_background = 0x7f0700cf;
    public static final int yh_close = 0x7f0701df;

    private drawable() {}
  }

  public static final class id {
    public static final int bn_os_box_privacy_protocol = 0x7f080053;
    public static final int bn_os_box_user_protocol = 0x7f080054;
    public static final int bn_os_btn_privacy_protocol = 0x7f080055;
    public static final int bn_os_btn_start_game = 0x7f080056;
    public static final int bn_os_btn_user_protocol = 0x7f080057;
    public static final int bn_os_frameLayout = 0x7f080058;
    public static final int bn_os_frame_privacy_protocol = 0x7f080059;
    public static final int bn_os_frame_user_protocol = 0x7f08005a;
    public static final int bn_os_layout_fragment = 0x7f08005b;
    public static final int bn_os_layout_view = 0x7f08005c;
    public static final int bn_os_layout_view1 = 0x7f08005d;
    public static final int bn_os_tv_text = 0x7f08005e;
    public static final int bn_os_tv_text_2 = 0x7f08005f;
    public static final int bn_os_tv_title = 0x7f080060;
    public static final int bn_os_tv_title1 = 0x7f080061;
    public static final int bn_os_view_line = 0x7f080062;
    public static final int bn_os_view_line2 = 0x7f080063;
    public static final int btn_private_ok = 0x7f08006f;
    public static final int flow_custom_fb_login = 0x7f0800a7;
    public static final int flow_custom_gp_login = 0x7f0800a8;
    public static final int flow_custom_guest_login = 0x7f0800a9;
    public static final int flow_custom_login_layout = 0x7f0800aa;
    public static final int pb_load = 0x7f080174;
    public static final int textView = 0x7f0801be;
    public static final int textView2 = 0x7f0801bf;
    public static final int tv_flow_notice_content = 0x7f08029d;
    public static final int tv_flow_notice_ok = 0x7f08029e;
    public static final int tv_flow_update = 0x7f08029f;
    public static final int tv_login_exception_support_content = 0x7f0802a1;
    public static final int tv_login_exception_support_exit = 0x7f0802a2;
    public static final int tv_private_cancel = 0x7f0802a4;
    public static final int tv_private_content = 0x7f0802a5;
    public static final int tv_private_ok = 0x7f0802a6;
    public static final int tv_private_one = 0x7f0802a7;
    public static final int tv_private_title = 0x7f0802a8;
    public static final int tv_private_two = 0x7f0802a9;

    private id() {}
  }

  public static final class layout {
    public static final int flow_custom_dialog = 0x7f0b0035;
    public static final int flow_custom_login = 0x7f0b0036;
    public static final int flow_fragment_update = 0x7f0b0037;
    public static final int flow_login_exception_support_fragment = 0x7f0b0038;
    public static final int flow_notice_fragment = 0x7f0b0039;
    public static final int flow_os_fragment_private = 0x7f0b003a;
    public static final int flow_os_fragment_private_1 = 0x7f0b003b;
    public static final int flow_os_fragment_user_protocol_start_portrait = 0x7f0b003c;
    public static final int flow_sdl_fragment_container = 0x7f0b003d;

    private layout() {}
  }

  public static final class string {
    public static final int app_id = 0x7f0f0023;
    public static final int default_web_client_id = 0x7f0f0051;
    public static final int facebook_app_id = 0x7f0f0052;
    public static final int fb_login_protocol_scheme = 0x7f0f0056;
    public static final int firebase_database_url = 0x7f0f0058;
    public static final int flow_app_flyer_dev_key = 0x7f0f0059;
    public static final int flow_copy_to_clipboard = 0x7f0f005a;
    public static final int flow_google_web_client_id = 0x7f0f005b;
    public static final int flow_login_exception_pls_contact = 0x7f0f005c;
    public static final int flow_os_buy_cancel = 0x7f0f005d;
    public static final int flow_os_buy_fail = 0x7f0f005e;
    public static final int flow_os_buy_fail_payment_timeout = 0x7f0f005f;
    public static final int flow_os_buy_no_transactions_to_restore = 0x7f0f0060;
    public static final int flow_os_buy_payment_is_in_progress = 0x7f0f0061;
    public static final int flow_os_buy_restore_progress = 0x7f0f0062;
    public static final int flow_os_buy_success = 0x7f0f0063;
    public static final int flow_os_click_restore_purchases = 0x7f0f0064;
    public static final int flow_os_confirm = 0x7f0f0065;
    public static final int flow_os_do_not_login_again = 0x7f0f0066;
    public static final int flow_os_exit_view = 0x7f0f0067;
    public static final int flow_os_exit_view_no = 0x7f0f0068;
    public static final int flow_os_exit_view_yes = 0x7f0f0069;
    public static final int flow_os_google_buy_fail_app_config_error = 0x7f0f006a;
    public static final int flow_os_google_buy_fail_feature_not_supported = 0x7f0f006b;
    public static final int flow_os_google_buy_fail_internal_error = 0x7f0f006c;
    public static final int flow_os_google_buy_fail_network_error = 0x7f0f006d;
    public static final int flow_os_google_buy_fail_no_init = 0x7f0f006e;
    public static final int flow_os_google_buy_fail_not_support_billing_api = 0x7f0f006f;
    public static final int flow_os_google_buy_fail_play_store_conn_fail = 0x7f0f0070;
    public static final int flow_os_google_buy_fail_product_already_owned = 0x7f0f0071;
    public static final int flow_os_google_buy_fail_product_unavailable = 0x7f0f0072;
    public static final int flow_os_google_buy_order_restored_completed_but_other_order_timeout1 = 0x7f0f0073;
    public static final int flow_os_google_buy_order_restored_completed_but_other_order_timeout2 = 0x7f0f0074;
    public static final int flow_os_initialized_successfully = 0x7f0f0075;
    public static final int flow_os_load_ad_fail_msg1 = 0x7f0f0076;
    public static final int flow_os_load_ad_fail_msg2 = 0x7f0f0077;
    public static final int flow_os_load_ad_fail_msg3 = 0x7f0f0078;
    public static final int flow_os_load_ad_fail_msg4 = 0x7f0f0079;
    public static final int flow_os_loading = 0x7f0f007a;
    public static final int flow_os_new_version_found = 0x7f0f007b;
    public static final int flow_os_payment_success_delivery_is_in_progress = 0x7f0f007c;
    public static final int flow_os_please_initialize_first = 0x7f0f007d;
    public static final int flow_os_private1_content1 = 0x7f0f007e;
    public static final int flow_os_private1_content2 = 0x7f0f007f;
    public static final int flow_os_private1_title = 0x7f0f0080;
    public static final int flow_os_private_ok = 0x7f0f0081;
    public static final int flow_os_private_one_1 = 0x7f0f0082;
    public static final int flow_os_private_one_2 = 0x7f0f0083;
    public static final int flow_os_private_title = 0x7f0f0084;
    public static final int flow_os_private_two = 0x7f0f0085;
    public static final int flow_os_sign_in_cancel = 0x7f0f0086;
    public static final int flow_os_sign_in_fail = 0x7f0f0087;
    public static final int flow_os_update_content = 0x7f0f0088;
    public static final int flow_os_update_immediately = 0x7f0f0089;
    public static final int flow_restore_success = 0x7f0f008a;
    public static final int flow_sdk_agree_protocol_text = 0x7f0f008b;
    public static final int flow_sdk_privacy_protocol = 0x7f0f008c;
    public static final int flow_sdk_start_game = 0x7f0f008d;
    public static final int flow_sdk_terms_and_conditions = 0x7f0f008e;
    public static final int flow_sdk_user_protocol_text = 0x7f0f008f;
    public static final int gcm_defaultSenderId = 0x7f0f0091;
    public static final int google_api_key = 0x7f0f0092;
    public static final int google_app_id = 0x7f0f0093;
    public static final int google_crash_reporting_api_key = 0x7f0f0094;
    public static final int google_storage_bucket = 0x7f0f0095;
    public static final int package_name = 0x7f0f00af;
    public static final int project_id = 0x7f0f00b0;

    private string() {}
  }

  public static final class style {
    public static final int FLowCustomDialog = 0x7f1000a8;

    private style() {}
  }

  public static final class xml {
    public static final int flow_file_paths = 0x7f120001;

    private xml() {}
  }
}
