/*
 * A BaseDialog built entirely in code: a vertical panel holding a close icon, a bold title and a
 * WebView. The type set through setType picks both the title text and which of two pages loads,
 * and the page language follows the same "zh" prefix rule as UserProtocol. The WebView size is
 * recomputed from screen metrics in onStart and on every configuration change.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.ui.UIManager;

public class UserProtocolDialogFragment extends BaseDialog {
    private FrameLayout rootView;
    /**
     * The default is an empty string. Any type other than "agreement" selects the privacy title
     * and page. setType must be called before the view is created, because initView reads type
     * only once.
     */
    private String type = "";
    private WebView webView;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams1);
        linearLayout.setBackgroundResource(UIManager.getDrawable(getActivity(), "flow_os_activity_container"));
        // The close icon is a 35 dp square with 6 dp padding on each side, aligned to the right
        // edge of the panel.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(UIManager.dip2px(getActivity(), 35), UIManager.dip2px(getActivity(), 35));
        ImageView img_close = new ImageView(getActivity());
        img_close.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(getActivity(), "yh_close")));
        int padding = UIManager.dip2px(getActivity(), 6);
        img_close.setPadding(padding, padding, padding, padding);
        layoutParams2.gravity = Gravity.RIGHT;
        img_close.setLayoutParams(layoutParams2);


        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tv_title = new TextView(getActivity());
        // The title text is fetched by key through UIManager.getText, so the same key choice as
        // the URL below keeps the title and the page in step.
        tv_title.setText(UIManager.getText(type.equals("agreement") ? "flow_sdk_terms_and_conditions" : "flow_sdk_privacy_protocol"));
        tv_title.setTextColor(Color.BLACK);
        tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        layoutParams3.gravity = Gravity.CENTER;
        layoutParams3.bottomMargin = UIManager.dip2px(getActivity(), 10);
        tv_title.setLayoutParams(layoutParams3);


        // These initial params are replaced in onStart by updateRootView, which sets an explicit
        // width and height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webView = new WebView(getActivity());
        webView.setLayoutParams(layoutParams);


        linearLayout.addView(img_close);
        linearLayout.addView(tv_title);
        linearLayout.addView(webView);
        rootView.addView(linearLayout);
        String url;
        // Four addresses are possible: the page path follows type, and the lang parameter follows
        // the device language.
        if (type.equals("agreement")) {
            if (DeviceInfo.getLanguage(getActivity()).startsWith("zh")) {
                url = "https://api.sdk-portal.example/index/privacy/user?lang=tc";
            } else {
                url = "https://api.sdk-portal.example/index/privacy/user?lang=en";
            }
        } else {
            if (DeviceInfo.getLanguage(getActivity()).startsWith("zh")) {
                url = "https://api.sdk-portal.example/index/privacy/index?lang=tc";
            } else {
                url = "https://api.sdk-portal.example/index/privacy/index?lang=en";
            }
        }
        // This is a plain WebView. No settings, headers or listeners are set on it here, unlike
        // the BaseWebView used in UserProtocol.
        webView.loadUrl(url);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so webView already exists and can be sized.
        updateRootView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the screen width and height, so the size is recomputed from the new
        // metrics.
        updateRootView();
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    public void updateRootView() {
        // Returns when the fragment is detached, because the WindowManager comes from the
        // activity.
        if (getActivity() == null)
            return;
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The root view wraps its content and is centred in the dialog.
        layoutParams1.gravity = Gravity.CENTER;
        if (rootView != null) {
            rootView.setLayoutParams(layoutParams1);
        }
        if (webView != null) {
            // Web view fills the screen width and 80% of its height, minus the close button size
            int webViewWidth = screenWidth - UIManager.dip2px(getActivity(), 35);
            int webViewHeight;
            // For example, on a 1080×2400 screen where 35 dp comes to 105 px, the width is
            // 1080−105=975 and the height is (int)(2400×0.8)=1920, minus 105, giving 1815.
            int height = (int) (screenHeight * 0.8);
            webViewHeight = height - UIManager.dip2px(getActivity(), 35);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(webViewWidth, webViewHeight);

            // The 10 dp bottom margin leaves space below the page inside the panel background.
            layoutParams2.bottomMargin = UIManager.dip2px(getActivity(), 10);
            webView.setLayoutParams(layoutParams2);
        }


    }
}
