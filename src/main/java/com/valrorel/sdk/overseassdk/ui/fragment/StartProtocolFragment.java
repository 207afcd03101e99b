/*
 * Shows a first-run consent dialog whose notice text carries two clickable links, each opening
 * UserProtocolDialogFragment on the privacy page or the user terms. The right button saves a flag
 * through SpUtil and dismisses. The left button dismisses, finishes the host activity and kills
 * the app's process half a second later. onDismiss reports to the BaseDialog callback, so the
 * caller hears when the dialog closes.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;

public class StartProtocolFragment extends BaseDialog {
    private FrameLayout rootView;
    /**
     * NAME and IS_SHOW are the two string arguments the agree button passes to SpUtil.saveSp,
     * together with true. A caller can read that stored value later to see whether consent was
     * already given.
     */
    public static String NAME = "start_protocol";
    public static String IS_SHOW = "is_show_start_protocol";
    public static String IS_AGREE = "is_agree_start_protocol";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and cached in rootView. A second onCreateView call returns
        // the same tree, so initView never runs twice and never adds duplicate children.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout and view IDs are looked up by resource name through UIManager rather than
        // through R constants, so these names must exist in the host app's resources.
        View view = inflater.inflate(UIManager.getLayout(getActivity(), "bn_fragment_user_policy_prompt"), null);
        TextView tv_contact = view.findViewById(UIManager.getID(getActivity(), "bn_tv_contact"));
        Button btn_left = view.findViewById(UIManager.getID(getActivity(), "bn_btn_left"));
        Button btn_right = view.findViewById(UIManager.getID(getActivity(), "bn_btn_right"));
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject pare = new JSONObject();
                    pare.put("tab_a", "2");
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                // Declining closes the dialog and terminates the app shortly after
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The try block also covers the case where the fragment has been detached
                        // during the 500 ms delay: getActivity() would then return null, and the
                        // Throwable catch absorbs the failure from calling finish() on it.
                        try {
                            LogUtil.d("[StartProtocolFragment] onClick cancel");
                            // The order matters: the dialog is dismissed, then the activity is
                            // finished, and the process is killed last, so the UI closes before
                            // the process disappears.
                            dismiss();
                            getActivity().finish();
                            int pid = android.os.Process.myPid();
                            if (pid != 0) {
                                android.os.Process.killProcess(pid);
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 500);
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("[StartProtocolFragment] onClick agree");
                // The flag is written only on agreement. The decline path kills the process
                // without storing anything, so the caller will find no stored flag after a
                // decline.
                SpUtil.getInstance().saveSp(getActivity(), NAME, IS_SHOW, true);
                dismiss();
            }
        });
        SpannableString SpString_userAgreeMent = new SpannableString("《用户协议》");
        // Each span covers the whole bracketed string (0 to length). super.updateDrawState keeps
        // the default link style, and only the colour is then replaced with orange.
        SpString_userAgreeMent.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.d("[StartProtocolFragment] onClick agreement");
                showProtocol("agreement");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EA8B47"));
            }
        }, 0, SpString_userAgreeMent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString SpString_privacyPolicy = new SpannableString("《隐私政策》");
        SpString_privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.d("[StartProtocolFragment] onClick privacy");
                showProtocol("privacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EA8B47"));
            }
        }, 0, SpString_privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The notice is assembled in order: two numbered paragraphs, then a sentence in which the
        // privacy link comes first and the terms link second.
        tv_contact.setText("1、我们会遵循隐私政策收集、使用信息、但不会仅因同意本隐私政策而采用强制捆绑的方式收集信息\n");
        tv_contact.append("2、为了识别您的设备信息、方便注册认证，我们会申请获取您的手机号码、IMEI权限；为了你游览咨询级缓存文件，我们会申请存储权限；只有经过明示授权才会在实现功能或服务时使用；\n");
        tv_contact.append("3、您可查看完整版 ");
        tv_contact.append(SpString_privacyPolicy);
        tv_contact.append(" 与 ");
        tv_contact.append(SpString_userAgreeMent);
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpans,
        // and neither link would respond.
        tv_contact.setMovementMethod(LinkMovementMethod.getInstance());
        rootView.addView(view);
    }

    /**
     * Opens the second dialog on top of this one. The type string decides which page and title it
     * shows. showAllowingStateLoss still shows it after the activity has saved its state, and any
     * failure is only printed.
     */
    private void showProtocol(String type) {
        try {
            UserProtocolDialogFragment fra = new UserProtocolDialogFragment();
            fra.setType(type);
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            fra.showAllowingStateLoss(fragmentManager, "user_protocol");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The agree button reaches this through dismiss(), and reports code 0 with a message built
        // by MyCommon.jsonMsg. The callback is optional, so a null callback is skipped.
        if (getCallBack() != null) {
            getCallBack().onFinished(0, MyCommon.jsonMsg("关闭"));
        }
    }

    @Override
    protected int getLayoutResId() {
        // 0 means no layout resource is supplied here; the content is built by hand in
        // onCreateView instead.
        return 0;
    }

}
