/*
 * Shows an update prompt dialog whose only active control is a text view. Tapping it reads a "url"
 * entry from the BaseDialog bundle and passes it to MyCommon.goGooglePlayStore, and an empty or
 * missing URL is logged and ignored.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.ui.UIManager;

public class UpdateDialogFragment extends BaseDialog {
    private FrameLayout rootView;
    private final static String TAG = "[UpdateDialogFragment]";
    private TextView btnButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(UIManager.getLayout(getActivity(), "flow_fragment_update"), null);
        btnButton = view.findViewById(UIManager.getID(getActivity(), "tv_flow_update"));
        // The layout's button is hidden, so the text view bound to btnButton is the only tap
        // target.
        view.findViewById(UIManager.getID(getActivity(), "btn_flow_update")).setVisibility(View.GONE);
        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at tap time, not when the view is built, so it reflects whatever
                // bundle BaseDialog holds at that moment.
                Bundle bundle = getBundleInfo();
                String url = bundle.getString("url");
                if (TextUtils.isEmpty(url)) {
                    LogUtil.d(TAG + "url为空");
                    return;
                }
                MyCommon.goGooglePlayStore(getActivity(), url);
            }
        });
        rootView.addView(view);
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

}
