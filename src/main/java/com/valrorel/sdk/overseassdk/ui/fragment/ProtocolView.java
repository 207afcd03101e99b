/*
 * Builds a consent dialog in code: a FrameLayout root wraps an inflated layout with two text lines
 * and an OK button. Each line begins with a tappable link, the privacy policy on the first and the
 * terms on the second, followed by plain explanatory text. Each link opens the page for the device
 * language through MyCommon.fly. Pressing OK stores the consent flag under StartProtocolFragment's
 * preference keys, records a privacy analytics event, reports success code 1 to the dialog's
 * callback and closes the dialog.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;

/**
 * 用户协议同意
 */
public class ProtocolView extends BaseDialog {

    private LinearLayout btn_user_protocol;
    private ImageView box_user_protocol;
    private Button bn_os_btn_start_game;
    private boolean isClickable;

    /**
     * Returns 0; onCreateView builds the view itself from a layout looked up by name.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    private FrameLayout rootView;
    private TextView tv_private_one;
    private TextView tv_private_two;
    private Button btn_ok;
    private Fragment userProtocolFragment;
    private Fragment privacyProtocolFragment;
    private FrameLayout frame_user_protocol;
    private FrameLayout frame_privacy_protocol;

    public ProtocolView() {
        isClickable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per dialog instance; later calls return the same root.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            // initView must run before setData, because setData fills and wires the text views and
            // button that initView looks up.
            initView();
            setData();
        }
        return rootView;
    }

    private void doView() {
        btn_user_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable) {
                    isClickable = false;
                    bn_os_btn_start_game.setClickable(false);
                    box_user_protocol.setBackgroundResource(UIManager.getDrawable(getActivity(), "flow_os_n_checkbox_user_icon_2"));
                    bn_os_btn_start_game.setBackgroundResource(UIManager.getDrawable(getActivity(), "flow_os_gray_background"));
                } else {
                    isClickable = true;
                    bn_os_btn_start_game.setClickable(true);
                    bn_os_btn_start_game.setBackgroundResource(UIManager.getDrawable(getActivity(), "flow_os_button_blue"));
                    box_user_protocol.setBackgroundResource(UIManager.getDrawable(getActivity(), "flow_os_s_checkbox_user_icon_2"));
                }
            }
        });

        bn_os_btn_start_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowSdkCallback callBack = getCallBack();
                if (callBack != null) {
                    SpUtil.getInstance().saveSp(getActivity(), StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
                    try {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("tab_a", "1");
                        AnalyticsUtils.getInstance().customEvent("privacy", true, jsonObject1.toString());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // res code 1.成功
                    callBack.onFinished(1, MyCommon.jsonMsg("success"));
                    dismiss();
                }
            }
        });
        showUI();
    }

    private void showUI() {
        try {
            userProtocolFragment = new UserProtocol();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(frame_user_protocol.getId(), userProtocolFragment);
            fragmentTransaction.addToBackStack("login");
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            privacyProtocolFragment = new PrivacyProtocol();
            FragmentTransaction fragmentTransaction1 = getChildFragmentManager().beginTransaction();
            fragmentTransaction1.replace(frame_privacy_protocol.getId(), privacyProtocolFragment);
            fragmentTransaction1.addToBackStack("login");
            fragmentTransaction1.commitAllowingStateLoss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void initView() {
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_os_fragment_private"), null);
        tv_private_one = view.findViewById(UIManager.getID(getActivity(), "tv_private_one"));
        tv_private_two = view.findViewById(UIManager.getID(getActivity(), "tv_private_two"));
        // In landscape both lines drop to 15 sp, since setTextSize with one argument uses scaled
        // pixels; portrait keeps the size from the layout.
        if (DeviceInfo.isLandscape(getActivity())) {
            tv_private_one.setTextSize(15);
            tv_private_two.setTextSize(15);
        }
        btn_ok = view.findViewById(UIManager.getID(getActivity(), "btn_private_ok"));
        rootView.addView(view);
    }

    private void setData() {
        // The span covers the whole string, from 0 to its length, and is exclusive at both ends,
        // so text appended right after it stays plain and cannot be tapped.
        SpannableString s = new SpannableString(UIManager.getText("flow_sdk_terms_and_conditions"));
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.d("[StartProtocolFragment] onClick agreement");
                //根据当前语言选择地址
                if (DeviceInfo.getLanguage(getActivity()).startsWith("en")) {
                    MyCommon.fly(getActivity(), "https://api.game-sdk.example/index/privacy/user?lang=en");
                } else {
                    MyCommon.fly(getActivity(), "https://api.game-sdk.example/index/privacy/user?lang=tc");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#221815"));
            }
        }, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString s1 = new SpannableString(UIManager.getText("flow_sdk_privacy_protocol"));
        s1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.d("[StartProtocolFragment] onClick privacy");
                //根据当前语言选择地址
                if (DeviceInfo.getLanguage(getActivity()).startsWith("en")) {
                    MyCommon.fly(getActivity(), "https://api.game-sdk.example/index/privacy/index?lang=en");
                } else {
                    MyCommon.fly(getActivity(), "https://api.game-sdk.example/index/privacy/index?lang=tc");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#221815"));
            }
        }, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText puts the link first and append adds plain text after it; because the span is
        // exclusive, only the first part responds to taps.
        tv_private_one.setText(s1);
        tv_private_one.append(UIManager.getText("flow_os_private_one_1"));
        tv_private_two.setText(s);
        tv_private_two.append(UIManager.getText("flow_os_private_two"));
        // Without LinkMovementMethod a TextView does not pass touches to its ClickableSpans, so
        // neither link would respond.
        tv_private_two.setMovementMethod(LinkMovementMethod.getInstance());
        tv_private_one.setMovementMethod(LinkMovementMethod.getInstance());
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent flag is written before the callback check, so it is stored even when
                // no callback is set; in that case the dialog stays open, because dismiss is only
                // reached inside the check.
                SpUtil.getInstance().saveSp(getActivity(), StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
                FlowSdkCallback callBack = getCallBack();
                if (callBack != null) {
                    SpUtil.getInstance().saveSp(getActivity(), StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
                    // A failure while building or sending the analytics event is only printed and
                    // does not stop the success callback.
                    try {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("tab_a", "1");
                        AnalyticsUtils.getInstance().customEvent("privacy", true, jsonObject1.toString());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // res code 1.成功
                    callBack.onFinished(1, MyCommon.jsonMsg("success"));
                    // Dismiss follows onFinished, so if the callback throws, the dialog is not
                    // dismissed here.
                    dismiss();
                }
            }
        });
    }
}
