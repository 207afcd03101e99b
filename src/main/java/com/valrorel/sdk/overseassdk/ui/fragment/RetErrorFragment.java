/*
 * Displays an error notice whose title, body and button text come from the bundle returned by
 * getBundleInfo. It reuses the update layout with its tv_flow_update view hidden. The button
 * dismisses the dialog and, when isCloseApp is true, also finishes the host activity.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.ui.UIManager;

public class RetErrorFragment extends BaseDialog {
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    private FrameLayout rootView;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnBack;
    private boolean isCloseApp;
    private String title;
    private String content;
    private String btnContent;
    private boolean isRefreshAliApi;
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per instance; a missing boolean key reads as false, so without isCloseApp the
        // button only dismisses.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            Bundle bundle = getBundleInfo();
            isCloseApp = bundle.getBoolean("isCloseApp");
            title = bundle.getString("title");
            content = bundle.getString("content");
            btnContent = bundle.getString("btnContent");
            isRefreshAliApi = bundle.getBoolean("isRefreshAliApi");
            type = bundle.getString("type");
            initView(bundle);
            initData(bundle);
        }
        return rootView;
    }

    private void initData(Bundle bundle) {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (isCloseApp){
                    // Finishing closes the whole host activity, not just this dialog; getActivity
                    // is read after dismiss has been called.
                    getActivity().finish();
                }
                if (isRefreshAliApi){

                }
            }
        });
    }

    private void initView(Bundle bundle) {
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_fragment_update"), null);
        tvTitle = view.findViewById(UIManager.getID(getActivity(), "tv_update_title"));
        tvContent = view.findViewById(UIManager.getID(getActivity(), "tv_update_content"));
        btnBack = view.findViewById(UIManager.getID(getActivity(), "btn_flow_update"));
        // Hides tv_flow_update, which this notice does not use.
        view.findViewById(UIManager.getID(getActivity(), "tv_flow_update")).setVisibility(View.GONE);
        // The texts are read from the bundle again here; a missing key yields null, which TextView
        // shows as empty text.
        tvTitle.setText(bundle.getString("title"));
        tvContent.setText(bundle.getString("content"));
        btnBack.setText(bundle.getString("btnContent"));
        rootView.addView(view);
    }
}
