/*
 * Shows a single-text consent dialog: an intro paragraph, then a terms link and a privacy policy
 * link on their own lines, and an OK text button. The links open SdkUrlApi.privacyUrl with user or
 * index appended, through MyCommon.fly. OK stores the consent flag, sends a privacy analytics
 * event, reports success code 1 to the callback and dismisses.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;

/**
 * 用户协议同意
 */
public class ProtocolView1 extends BaseDialog {

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    private static String TAG = "[ProtocolView1]";
    private FrameLayout rootView;
    private TextView tv_private_ok;
    private TextView tv_private_content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                // initView must come first, since setData uses the two text views it finds.
                initView();
                setData();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure while building closes the dialog and is logged; rootView is still
            // returned, possibly holding only part of the layout.
            dismiss();
            LogUtil.e(TAG + "start_err", t);
        }
        return rootView;
    }

    private void setData() {
        tv_private_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the callback check, so consent is recorded even with no callback
                // set, though the dialog then stays open.
                SpUtil.getInstance().saveSp(getActivity(), StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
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
        SpannableString s = new SpannableString(UIManager.getText("flow_sdk_terms_and_conditions"));
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.d("[StartProtocolFragment] onClick agreement");
                // The page name is appended directly to privacyUrl, with no language parameter
                // chosen here, unlike ProtocolView.
                MyCommon.fly(getActivity(), SdkUrlApi.privacyUrl + "user");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00B050"));
            }
        }, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString s1 = new SpannableString(UIManager.getText("flow_sdk_privacy_protocol"));
        s1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.d("[StartProtocolFragment] onClick privacy");
                MyCommon.fly(getActivity(), SdkUrlApi.privacyUrl + "index");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00B050"));
            }
        }, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The content is built by appending in order: intro, newline, terms link, newline, privacy
        // link. The exclusive span flags keep the newlines outside the links.
        tv_private_content.append(UIManager.getText("flow_os_private1_content1"));
        tv_private_content.append("\n");
        tv_private_content.append(s);
        tv_private_content.append("\n");
        tv_private_content.append(s1);
        // Needed for the ClickableSpans to receive taps.
        tv_private_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initView() {
        // The same layout is inflated by QuitFragment, which also shows its cancel view.
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_os_fragment_private_1"), null);
        tv_private_ok = view.findViewById(UIManager.getID(getActivity(), "tv_private_ok"));
        tv_private_content = view.findViewById(UIManager.getID(getActivity(), "tv_private_content"));
        rootView.addView(view);
    }
}
