/*
 * Asks the player to confirm quitting. It reuses the consent layout, makes its cancel text visible
 * and replaces all three texts with exit strings. Confirm passes a JSON with ret 1 and msg exit
 * success to the callback with code 1, then dismisses; cancel only dismisses. Any failure during
 * view creation dismisses the dialog and logs the error.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;

/**
 * 退出确认
 */
public class QuitFragment extends BaseDialog {

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    private static String TAG = "[QuitFragment]";
    private FrameLayout rootView;
    private TextView tv_private_ok;
    private TextView tv_private_cancel;
    private TextView tv_private_content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
                setData();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            dismiss();
            LogUtil.e(TAG + "err", t);
        }
        return rootView;
    }

    private void initView() {
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_os_fragment_private_1"), null);
        tv_private_ok = view.findViewById(UIManager.getID(getActivity(), "tv_private_ok"));
        tv_private_cancel = view.findViewById(UIManager.getID(getActivity(), "tv_private_cancel"));
        tv_private_content = view.findViewById(UIManager.getID(getActivity(), "tv_private_content"));
        // Made visible here; ProtocolView1 inflates the same layout without touching this view.
        tv_private_cancel.setVisibility(View.VISIBLE);
        rootView.addView(view);
    }

    private void setData() {
        tv_private_ok.setText(UIManager.getText("flow_os_exit_view_yes"));
        tv_private_cancel.setText(UIManager.getText("flow_os_exit_view_no"));
        tv_private_content.setText(UIManager.getText("flow_os_exit_view"));
        // The callback is read once, when the views are wired. One set later is not seen by the
        // click handler, and a null one makes onFinished throw inside the try, so the dialog still
        // closes and the error is logged.
        FlowSdkCallback callBack = getCallBack();
        tv_private_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A callback that throws is logged and the dialog still closes.
                try {
                    JSONObject reJson = new JSONObject();
                    reJson.put("ret",1);
                    reJson.put("msg","exit success");
                    callBack.onFinished(1,reJson);
                    // dismiss comes after the callback so the result is delivered before the
                    // dialog closes.
                    dismiss();
                }catch (Throwable t){
                    dismiss();
                    LogUtil.e(TAG + "err", t);
                }
            }
        });

        tv_private_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
