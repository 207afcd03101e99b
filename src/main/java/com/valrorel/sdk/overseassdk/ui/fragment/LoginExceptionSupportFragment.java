/*
 * Shows a login-failure support dialog whose text can be copied and whose exit button ends the
 * app. Views are built once in onCreateView from a layout found by name. setData makes a tap on
 * the text copy it, and makes the exit button copy it, close the activity and kill the current
 * process.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorel.sdk.overseassdk.ui.UIManager;

public class LoginExceptionSupportFragment extends BaseDialog {
    private TextView tvContent;
    private TextView tvExit;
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
        // Blank or whitespace-only text is neither copied nor toasted.
        tvContent.setOnClickListener(v -> {
            String str = tvContent.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                copyStr(str);
                Toast.makeText(getActivity(), UIManager.getText("flow_copy_to_clipboard"), Toast.LENGTH_SHORT).show();
            }
        });
        tvExit.setOnClickListener(v -> {
            String str = tvContent.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                copyStr(str);
                Toast.makeText(getActivity(), UIManager.getText("flow_copy_to_clipboard"), Toast.LENGTH_SHORT).show();
            }
            // Finishes the host activity, then kills this app's own process; the pid check skips
            // the kill only if myPid returns 0.
            getActivity().finish();
            int pid = android.os.Process.myPid();
            if (pid != 0) {
                android.os.Process.killProcess(pid);
            }
        });
    }

    private void initView() {
        View mNoticeParent = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_login_exception_support_fragment"), null);
        tvContent = mNoticeParent.findViewById(UIManager.getID(getActivity(), "tv_login_exception_support_content"));
        tvExit = mNoticeParent.findViewById(UIManager.getID(getActivity(), "tv_login_exception_support_exit"));
        rootView.addView(mNoticeParent);
    }

    /**
     * 复制的方法
     */
    private void copyStr(String str) {
        try {
            // Clipboard failures are printed and ignored, so the caller's toast still appears even
            // when nothing was copied.
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            // The label only describes the clip; str alone is the text that gets pasted.
            ClipData mClipData = ClipData.newPlainText("Label", str);
            cmb.setPrimaryClip(mClipData);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }
}
