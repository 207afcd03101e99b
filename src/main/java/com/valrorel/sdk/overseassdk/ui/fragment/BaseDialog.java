/*
 * Provides a DialogFragment base whose dialog window is built once in onCreateDialog from flags
 * set beforehand through the setters: theme, full-screen handling, background, outside-touch
 * cancel and back-key behaviour. Subclasses supply their content by overriding onCreateView, and
 * they read the callbacks and the Bundle stored here. The getters substitute no-op logging
 * callbacks when none were set. Setters that configure the window only take effect if called
 * before the dialog is first created, while setGravity and setDialogWidth act on the existing
 * window and so need it to exist. showAllowingStateLoss adds the fragment with a commit that is
 * allowed even after state has been saved.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseDialog extends DialogFragment {
    private FrameLayout root;
    /**
     * When true, a back key press runs onBackPressed, which dismisses by default; when false the
     * press is consumed and nothing happens. The key listener reads it at press time, so it can be
     * changed while the dialog is showing.
     */
    protected boolean mDisableBackPress = true;
    /**
     * Read only once in onCreateDialog, so it must be set before the dialog is first created.
     */
    private boolean mEnableTouchCancel = false;
    /**
     * Compared with "start_protocol" in onCreateDialog to pick the protocol background; any other
     * value uses dialogBackgroundColor.
     */
    private String viewType = "";

    private Bundle bundleInfo;
    private FlowSdkCallback callBack;
    private FlowLoginCallback loginCallBack;
    /**
     * Invoked with code 0 and null data on each touch-down that reaches the dialog's onTouchEvent;
     * see MyDialog.
     */
    private FlowSdkCallback cancelCallBack;
    private boolean isFullScreen = false; // 是否强制全屏
    /**
     * When set, the Holo dialog theme wins over isFullScreen for the theme choice, but the
     * full-screen system UI flags are still applied later from isFullScreen.
     */
    private boolean isShowEditText = false;// 是否具有输入框
    /**
     * Created in onCreateDialog and reused on later calls; null until then.
     */
    private MyDialog dialog;
    /**
     * Holds a resource id passed to setBackgroundDrawableResource, not a packed color value; an id
     * that fails to resolve falls back to transparent.
     */
    private int dialogBackgroundColor = android.R.color.transparent;

    /**
     * Used only by the default onCreateView; subclasses that build their own view in onCreateView,
     * as the ones here do, return 0.
     */
    protected abstract int getLayoutResId();

    public void disableBackPress(boolean isTrue) {
        mDisableBackPress = isTrue;
    }

    public void setEnableTouchCancel(boolean enableTouchCancel) {
        this.mEnableTouchCancel = enableTouchCancel;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }


    public void setCallBack(FlowSdkCallback callBack) {
        this.callBack = callBack;
    }

    public void setInputText(String inputText) {
    }

    public void setCallBack(FlowLoginCallback loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public void setBundleInfo(Bundle bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    /**
     * Acts on the live window, so onCreateDialog must already have created the dialog.
     */
    public void setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setShowEditText(boolean isShowEditText) {
        this.isShowEditText = isShowEditText;
    }

    public void setDialogBackgroundColor(int dialogBackgroundColor) {
        this.dialogBackgroundColor = dialogBackgroundColor;
    }

    public void setTouchCancelCallBack(FlowSdkCallback cancelCallBack) {
        this.cancelCallBack = cancelCallBack;
    }

    /**
     * Non-static so it can read the enclosing fragment's cancelCallBack at touch time.
     */
    public class MyDialog extends Dialog {
        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Fires once per touch, on its down event, before the default outside-touch cancel
            // handling runs.
            if (cancelCallBack != null && event.getAction() == MotionEvent.ACTION_DOWN) {
// 这里是为了处理触摸外部的事件，
                cancelCallBack.onFinished(0, null);
            }
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returning the cached instance means setter changes made after first creation are not
        // reapplied to the window.
        if (this.dialog != null) {
            return this.dialog;
        }
        // Empty placeholder content; DialogFragment later sets the view returned by onCreateView
        // as the dialog's content.
        root = new FrameLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 是否显示输入框
        if (isShowEditText) {
            dialog = new MyDialog(getActivity(), android.R.style.Theme_Holo_Dialog);
        } else {
            // 是否强制全屏
            if (isFullScreen) {
                dialog = new MyDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            } else {
                // The masked value is either 0 or FLAG_FULLSCREEN. When the host activity is full
                // screen, the dialog follows it.
                int fullScreenFlag = (getActivity().getWindow().getAttributes()).flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
                if (fullScreenFlag == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    dialog = new MyDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                } else {
                    dialog = new MyDialog(getActivity());
                }
            }
        }
        dialog.setCanceledOnTouchOutside(mEnableTouchCancel);
        // Must come before setContentView below, since requesting a window feature after content
        // has been added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        // Removes the dimmed backdrop, so the host activity shows undimmed behind the dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(root);
        LogUtil.d("BaseDialog viewType:" + viewType);
        // The protocol screen takes its background from the named color resource; if the lookup or
        // the set fails, transparent is used instead.
        if (viewType.equals("start_protocol")) {
            try {
                int col = UIManager.getColor(getActivity(), "protocol_background");
                dialog.getWindow().setBackgroundDrawableResource(col);
            }catch (Throwable e){
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

        }else {
            try {
                dialog.getWindow().setBackgroundDrawableResource(dialogBackgroundColor);
            }catch (Throwable e){
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        // The window spans the whole screen and is centred; setDialogWidth can resize it
        // afterwards.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // 是否强制全屏
        if (isFullScreen) {
            // On API 12 to 18, the bars are hidden through the decor view's system UI flags. On
            // API 19 and above, immersive mode is applied through the window attributes.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                window.setAttributes(params);
            }
        } else {
            // Without a forced full screen, the same bar hiding is applied only when the host
            // activity window carries FLAG_FULLSCREEN, matching the theme choice made earlier.
            int fullScreenFlag = (getActivity().getWindow().getAttributes()).flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (fullScreenFlag == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //for new api versions.
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    window.setAttributes(params);
                }
            }
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the down event is acted on, so one press runs onBackPressed once; the up
                // event and all other keys return false for default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Both branches consume the press and differ only in whether onBackPressed
                    // runs, so the back key never reaches the dialog's own cancel handling.
                    if (mDisableBackPress) {
                        onBackPressed();
                        return true;
                    } else if (!mDisableBackPress) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        return dialog;
    }


    /**
     * Subclasses may override this to change what a back press does; the default only dismisses.
     */
    protected void onBackPressed() {
        LogUtil.d("按了返回键");
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        // Any Throwable from dismissing, such as a transaction refused after state was saved, is
        // printed and swallowed, so callers need no guard.
        try {
            super.dismiss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Never returns null: without a stored callback it returns a fresh instance that only logs, so
     * subclasses can forward results without a null check.
     */
    public FlowLoginCallback getLoginCallBack() {
        if (loginCallBack == null) {
            return new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int resultCode, JSONObject data) {
                    LogUtil.d("[BaseDialog] getLoginCallBack == null");
                }

                @Override
                public void onChargeFinished(int resultCode, JSONObject data) {
                    LogUtil.d("[BaseDialog] getLoginCallBack == null");
                }
            };
        } else {
            return loginCallBack;
        }
    }

    /**
     * Same fallback as getLoginCallBack: a new logging no-op instance on each call when no
     * callback was set.
     */
    public FlowSdkCallback getCallBack() {
        if (callBack == null) {
            return new FlowSdkCallback() {
                @Override
                public void onFinished(int resultCode, JSONObject data) {
                    LogUtil.d("[BaseDialog] getCallBack == null");
                }
            };
        } else {
            return callBack;
        }
    }

    public Bundle getBundleInfo() {
        return bundleInfo;
    }

    /**
     * Non-positive sizes mean full size, so setDialogWidth(600, 0) gives a width of 600 and a
     * MATCH_PARENT height. The dialog must already exist.
     */
    public void setDialogWidth(int width, int height) {
        if (width <= 0) {
            width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (height <= 0) {
            height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        dialog.getWindow().setLayout(width, height);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets DialogFragment's private dismissed and shown flags by reflection so it is treated as
     * shown, then adds itself with commitAllowingStateLoss, which does not throw after the
     * activity saved its state. If a field lookup fails, the error is printed and the add still
     * goes ahead.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // 设置定制化的隐藏属性
        try {
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
