/*
 * Shows a bottom-anchored dialog holding a one-line text field and a button, built in code instead
 * of from a layout. A caller first passes the dialog to report back to, along with the starting
 * text, through setGameSpititFragment. The view then shows that text and opens the soft keyboard
 * after a short delay, and the button dismisses the dialog. When this dialog is destroyed,
 * whatever was typed is pushed back to the other dialog through setInputText.
 */
package com.valrorel.sdk.overseassdk.ui.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.fragment.BaseDialog;

public class WebInputFragmentManager extends BaseDialog {
    private View rootView;
    private FrameLayout frameLayout;
    private EditText edtSoftInput;
    private Button button;

    private BaseDialog gameSpiritFragment;

    public WebInputFragmentManager() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // The root is built once and reused, so a recreated view keeps the same field and its
            // text.
            if(rootView==null) {
                rootView = new FrameLayout(this.getActivity());
                initView();
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
            dismiss();
        }

        return rootView;
    }

    private InputMethodManager imm;
    private String text = "";
    public void initView(){
        setDialogWidth(0,UIManager.dip2px(this.getActivity(),40));
        setGravity(Gravity.BOTTOM);

        frameLayout = (FrameLayout) rootView;
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(this.getActivity());

        linearLayout.setFitsSystemWindows(true);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutParams.gravity = Gravity.BOTTOM;
        linearLayout.setGravity(Gravity.BOTTOM);
        linearLayout.setBackgroundColor(Color.parseColor("#FF0000"));
        linearLayout.setLayoutParams(linearLayoutParams);
        //排版
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);

        edtSoftInput = new EditText(this.getActivity());
        edtSoftInput.setTextColor(Color.BLACK);
        edtSoftInput.setText(text);
        edtSoftInput.setMaxLines(1);
        edtSoftInput.setLines(1);
        edtSoftInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Puts the cursor after the seeded text so typing appends to it.
        edtSoftInput.setSelection(edtSoftInput.getText().length());
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen edit mode,
        // so the field itself stays visible in landscape.
        edtSoftInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edtSoftInput.setBackgroundColor(Color.WHITE);
        edtSoftInput.setPadding(UIManager.dip2px(this.getActivity(),10),0,UIManager.dip2px(this.getActivity(),10),0);
        edtSoftInput.setLayoutParams(inputParams);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(UIManager.dip2px(this.getActivity(),150),LinearLayout.LayoutParams.MATCH_PARENT,1);
        button = new Button(this.getActivity());
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#3091C2"));
        button.setLayoutParams(buttonParams);

        linearLayout.addView(edtSoftInput);
        linearLayout.addView(button);

        frameLayout.addView(linearLayout);

        // This sets the host activity's window, not the dialog's, to resize when the keyboard
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initData();
    }

    public void initData(){
        // The 500 ms delay lets the dialog be shown and laid out first, since the keyboard opens
        // only for a focused view in an attached window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    input();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        },500);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        // Zero is never inflated here, because onCreateView builds the views itself and does not
        // call the base implementation.
        return 0;
    }

    public void input(){
        try{
            // Any failure, such as a missing activity, is only logged, leaving the keyboard
            // closed.
            imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null){
                edtSoftInput.requestFocus();
                edtSoftInput.requestFocusFromTouch();
                imm.showSoftInput(edtSoftInput, 0);
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the empty string before the view is built, so onDestroy can always report a value.
     */
    public String getContent(){
        if(edtSoftInput!=null){
            return edtSoftInput.getText().toString();
        }
        return "";
    }

    /**
     * Must be called before the view is created, since the text is copied into the field only
     * once, in initView.
     */
    public void setGameSpititFragment(BaseDialog baseDialog,String text)
    {
        gameSpiritFragment = baseDialog;
        this.text = text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            if(gameSpiritFragment!=null)
            {
                // Runs on any destroy, whether from the button or another dismissal, so the other
                // dialog receives the final text however this one closed.
                gameSpiritFragment.setInputText(getContent());
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
