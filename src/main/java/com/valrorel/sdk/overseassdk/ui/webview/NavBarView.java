/*
 * Builds a vertical container with an inflated navigation bar (back, refresh, close, title) on top
 * and the given WebView added beneath it. Back walks the web history and closes when none is left,
 * except for the BUY_VIEW type, where back closes at once. Every close path goes through onClose,
 * which hands it to the listener's interceptClos with code 0.
 */
package com.valrorel.sdk.overseassdk.ui.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.webview.iapi.NavBarListener;

public class NavBarView extends LinearLayout implements View.OnClickListener , NavBarListener {

    public static final String BUY_VIEW = "buyView";

    private Button btn_back;
    private TextView tv_title;
    private Button btn_refresh;
    private Button btn_close;
    private int uiType;
    private View view;

    private WebView webView;
    private Context context;
    private BaseWebView.OnBnInterceptListener onBnInterceptListener;

    public NavBarView(Context context,String type,WebView webView,BaseWebView.OnBnInterceptListener onBnInterceptListener) {
        super(context);
        this.context = context;
        this.webView = webView;
        this.type = type;
        this.onBnInterceptListener = onBnInterceptListener;
        // Any error while inflating or wiring the bar is swallowed, so construction never throws
        // from initView.
        try{
            initView();
        }catch (Throwable e){

        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(id==btn_back.getId())
        {
            if(this.type.equals(BUY_VIEW)){
                onClose();
            }else{
                onBack();
            }
        }
        if(id==btn_refresh.getId())
        {
            onRefresh();
        }
        if(id==btn_close.getId())
        {
            onClose();
        }
    }

    public void initView(){
        setOrientation(VERTICAL);
        // Layout and ids are looked up by name through UIManager; attachToRoot true makes this
        // view the parent, so the returned view is this layout itself.
        view = LayoutInflater.from(context).inflate(UIManager.getLayout(context, "bn_os_nav_bar_view"), this, true);
        btn_back = view.findViewById(UIManager.getID(context, "bn_os_btn_back"));
        btn_refresh = view.findViewById(UIManager.getID(context, "bn_os_btn_refresh"));
        btn_close = view.findViewById(UIManager.getID(context, "bn_os_btn_close"));
        tv_title = view.findViewById(UIManager.getID(context, "bn_os_tv_web_title"));
        btn_back.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        // The web view goes under the bar and fills the rest of the height.
        addView(webView);
    }

    public void setWebViewTitle(String title)
    {
        tv_title.setText(title);
    }

    @Override
    public void onBack() {
        // Closing only when there is no history means that on a page reached through links, the
        // first back press returns to the previous page.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            onClose();
        }
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    public void onClose() {
        onBnInterceptListener.interceptClos(0);
    }

    /**
     * The empty default is overwritten by the constructor, since field initializers run before the
     * constructor body.
     */
    private String type = "";
}
