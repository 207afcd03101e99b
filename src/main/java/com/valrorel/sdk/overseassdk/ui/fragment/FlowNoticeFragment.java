/*
 * Shows an HTML notice in a dialog, built once in onCreateView from the Bundle given through
 * setBundleInfo, with an OK button that dismisses it. The Bundle supplies "content" as HTML and
 * may supply "is_force_notice". Without a Bundle, setData throws; the error is caught and the
 * dialog dismissed.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.ui.UIManager;

public class FlowNoticeFragment extends BaseDialog {
    private TextView tvContent;
    private TextView tvOk;
    private FrameLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            try {
                rootView = new FrameLayout(getActivity());
                initView();
                setData();
            } catch (Throwable t) {
                t.printStackTrace();
                dismiss();
            }
        }
        return rootView;
    }

    private void setData() {
        Bundle mInfo = getBundleInfo();
        String content = mInfo.getString("content");
        new SpannableString(content);
        // Bundle.getInt yields 0 when the key is absent, so the OK button is shown by default;
        // values other than 0 and 1 leave the layout's own visibility.
        int isForceNotice = mInfo.getInt("is_force_notice");
        // API 24 and above takes an explicit flag; compact mode separates block elements with
        // single line breaks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvContent.setText(Html.fromHtml(content));
        }
        // Makes links in the rendered HTML respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // 1 强制是，0 强制否
        if (isForceNotice == 1) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift;
            // the back key can still dismiss unless disableBackPress(false) was called.
            tvOk.setVisibility(View.INVISIBLE);
        } else if (isForceNotice == 0) {
            tvOk.setVisibility(View.VISIBLE);
        }
        tvOk.setOnClickListener(v -> dismiss());
    }

    private void initView() {
        View parent = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_notice_fragment"), null);
        tvContent = parent.findViewById(UIManager.getID(getActivity(), "tv_flow_notice_content"));
        tvOk = parent.findViewById(UIManager.getID(getActivity(), "tv_flow_notice_ok"));
        rootView.addView(parent);
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }
}
