/*
 * Shows a login chooser dialog with Google, Facebook and guest buttons on top of BaseDialog. The
 * view is built once in onCreateView. initView inflates the layout by resource name and decides
 * which login types to offer. setData then sizes the buttons on wide screens, reveals the offered
 * ones and wires each to its login model. Each login result closes the loading indicator,
 * dismisses the dialog on state 1 and is passed on to the callback from getLoginCallBack.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrorel.sdk.overseassdk.commom.DensityUtil;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.login.model.FlowFacebookModel;
import com.valrorel.sdk.overseassdk.login.model.GoogleLoginModel;
import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CustomLogin extends BaseDialog {
    private static String TAG = "[CustomLogin]";
    private FrameLayout rootView;
    private View loginLayout;
    private Button gpLogin;
    private Button fbLogin;
    private Button guestLogin;
    /**
     * Login type keys to offer; setData recognises "gp", "fb" and "guest". initView replaces this
     * list before setData reads it.
     */
    List<String> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Building only while rootView is null keeps the same views and listeners if the view
            // is requested again. On any failure the dialog is dismissed and the error logged, and
            // the partly built FrameLayout is still returned.
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
                setData();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            dismiss();
            LogUtil.e(TAG + "start_err", t);
        }
        return rootView;
    }

    private void setData() {
        int width = DensityUtil.getWindowWidth(getActivity());
        // Only windows wider than 1080, as reported by DensityUtil.getWindowWidth, get fixed dp
        // sizes. The Google and Facebook buttons fill a 208 dp column at 48 dp high, the guest
        // button is 150 by 43 dp, all with 8 dp margins, and the block is centred 68 dp above the
        // bottom. Narrower windows keep the layout's own sizes.
        if (width > 1080) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 208f), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, DensityUtil.dip2px(getActivity(), 68f));
            LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 48f));
            int margin = DensityUtil.dip2px(getActivity(), 8f);
            loginParams.setMargins(margin, margin, margin, margin);
            gpLogin.setLayoutParams(loginParams);
            fbLogin.setLayoutParams(loginParams);

            LinearLayout.LayoutParams guestParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 150f), DensityUtil.dip2px(getActivity(), 43f));
            guestParams.setMargins(margin, margin, margin, margin);
            guestParams.gravity = Gravity.CENTER;
            guestLogin.setLayoutParams(guestParams);
            loginLayout.setLayoutParams(params);
        }

        // Buttons are only ever switched to visible, so one not listed keeps the layout's
        // visibility. Keys must match exactly, so a cached entry like " fb" shows no button.
        if (list.contains("gp")) {
            gpLogin.setVisibility(View.VISIBLE);
        }
        if (list.contains("guest")) {
            guestLogin.setVisibility(View.VISIBLE);
        }
        if (list.contains("fb")) {
            fbLogin.setVisibility(View.VISIBLE);
        }

        // Fetched once here; getLoginCallBack never returns null, so the listeners can forward
        // results without a check.
        FlowLoginCallback loginCallBack = getLoginCallBack();
        gpLogin.setOnClickListener(view -> {
            MyCommon.showLoadingDialog(getActivity(), UIManager.getText("flow_os_loading"));
            GoogleLoginModel.getInstance().login(getActivity(), true, new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int mState, JSONObject data) {
                    MyCommon.closeLoadingDialog();
                    // State 1 dismisses the chooser, and any other state leaves it open for
                    // another try; the state and data are forwarded either way.
                    if (mState == 1) {
                        dismiss();
                    }
                    loginCallBack.onLoginFinished(mState, data);
                }

                @Override
                public void onChargeFinished(int mState, JSONObject data) {

                }
            });

        });
        fbLogin.setOnClickListener(view -> {
            MyCommon.showLoadingDialog(getActivity(), UIManager.getText("flow_os_loading"));
            FlowFacebookModel.getInstance().fbLogin(getActivity(), new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int mState, JSONObject data) {
                    MyCommon.closeLoadingDialog();
                    if (mState == 1) {
                        dismiss();
                    }
                    loginCallBack.onLoginFinished(mState, data);
                }

                @Override
                public void onChargeFinished(int mState, JSONObject data) {

                }
            });

        });
        guestLogin.setOnClickListener(view -> {
            MyCommon.showLoadingDialog(getActivity(), UIManager.getText("flow_os_loading"));
            LoginManager.getInstance().firebaseAnonymouslyLogin(getActivity(), "4", new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int mState, JSONObject data) {
                    MyCommon.closeLoadingDialog();
                    if (mState == 1) {
                        dismiss();
                    }
                    loginCallBack.onLoginFinished(mState, data);
                }

                @Override
                public void onChargeFinished(int mState, JSONObject data) {

                }
            });

        });
    }

    private void initView() {
        View parent = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_custom_login"), null);
        loginLayout = parent.findViewById(UIManager.getID(getActivity(), "flow_custom_login_layout"));
        gpLogin = parent.findViewById(UIManager.getID(getActivity(), "flow_custom_gp_login"));
        fbLogin = parent.findViewById(UIManager.getID(getActivity(), "flow_custom_fb_login"));
        guestLogin = parent.findViewById(UIManager.getID(getActivity(), "flow_custom_guest_login"));

        // Sources are tried in order: the remote config list, then the cached comma-separated
        // login parameter, then guest alone. For example, a cached "gp,fb" becomes ["gp", "fb"]
        // and shows the Google and Facebook buttons.
        list = FlowFirebaseRemoteConfig.getInstance().getLoginList();
        if (list.isEmpty()) {
            String cacheLogin = LoginManager.getInstance().getLoginParam();
            if (!TextUtils.isEmpty(cacheLogin)) {
                list = Arrays.asList(cacheLogin.split(","));
            } else {
                list.add("guest");
            }
        }
        // The tree was inflated with a null parent, so it is attached to rootView here rather than
        // by the inflater.
        rootView.addView(parent);
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }
}
