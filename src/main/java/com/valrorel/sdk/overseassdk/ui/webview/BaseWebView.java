/*
 * Wraps one WebView, built on the activity's application context, and sets up its settings. It
 * also receives every callback from the custom view client and turns each into a call on a
 * listener the host registers. Keyword links reach interceptResult as a split string array; the
 * keyword at index 1 picks a handler. That handler URL-decodes later elements and then builds JSON
 * for a share listener, calls a close or go listener, copies text, or starts an ACTION_VIEW
 * intent. Plain http links go through httpInterceptResult, where the tag passed at construction
 * decides whether the page reloads here or goes to the host. Listeners are optional and are set
 * after construction.
 */
package com.valrorel.sdk.overseassdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.webview.iapi.BnOnProgressListener;
import com.valrorel.sdk.overseassdk.ui.webview.iapi.BnWebExternalIntercept;
import com.valrorel.sdk.overseassdk.ui.webview.iapi.BnWebHttpIntercept;
import com.valrorel.sdk.overseassdk.ui.webview.iapi.BnWebIntercept;
import com.safedk.android.utils.Logger;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class BaseWebView implements BnOnProgressListener,BnWebExternalIntercept,BnWebHttpIntercept,BnWebIntercept {

	private WebSettings mWebSettings;
	private BnWebViewClient bnWebViewClient;
	private BnWebChromeClient bnWebChromeClient;
	private OnProgressListener onProgressListener;
	private Activity activity;
	private WebView mWebView;

	private OnBnInterceptListener onBnInterceptListener;
	private OnBnShareActListener onBnShareActListener;
	private OnBnGameSpiritListener onBnGameSpiritListener;
	private OnExternalInterceptListener onExternalInterceptListener;
	private OnHttpInterceptListener onHttpInterceptListener;
	/**
	 * Compared in httpInterceptResult with BULLETIN and UPDATE; any other value, including the
	 * remaining constants below, makes http links load inside this view.
	 */
	private String tag;

	/**
	 * Tag values for the constructor; in this class only BULLETIN and UPDATE change behaviour.
	 */
	public final static String H5_GAME = "h5_game";
	public final static String BULLETIN = "bulletin_board";
	public final static String UPDATE = "update";
	public final static String PERSONAL_CENTER = "personal_center";
	public final static String FULL_SCREEN = "full_screen";
	public final static String TEL_SERVICE = "tel_service";
	public final static String GIFT = "gift";
	public final static String BUY = "buy";
	public final static String FORUM = "forum";
	public final static String EXERCOSE = "exercise";
	public final static String PROTOCOL = "protocol";
	public final static String GAME_SPIRIT = "game_spirit";
	public final static String GAME_ACTIVITY = "game_activity";

	/**
	 * The WebView is built and configured here, so getWebView and the setters work right after
	 * construction.
	 */
	public BaseWebView(Activity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
		init();
	}


	private void init() {
		try {
			initView();
			initSetting();
		} catch (Throwable e) {
			throw e;
		}
	}

	private void initView() {

		// The view holds the application context, while the activity field is still used for
		// intents, the clipboard and dp conversion.
		mWebView = new WebView(activity.getApplicationContext());
	}

	/**
	 * Accept-Language is always sent from the device language; Referer is added only for a
	 * non-empty url, so getHeaders("") yields a one-entry map.
	 */
	public HashMap<String, String> getHeaders(String url) {
		HashMap<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Accept-Language", DeviceInfo.getLanguage(activity));
		if (!TextUtils.isEmpty(url)) {

			extraHeaders.put("Referer", url);
		}
		return extraHeaders;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initSetting() {
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAppCacheEnabled(true);
		// Fixes text scale at 100 percent so the system font size setting does not resize page
		// text.
		mWebSettings.setTextZoom(100);
		// Appends a space and the INTERCEPT token to the default user agent, keeping the stock
		// value in front.
		mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + " " + BnConstant.INTERCEPT);

		mWebSettings.setDomStorageEnabled(true);

		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Lets pages start audio or video without a tap.
		mWebSettings.setMediaPlaybackRequiresUserGesture(false);

		// CookieManager is process-wide, so accepting cookies here affects every WebView in the
		// app.
		CookieManager cookieManager = CookieManager.getInstance();
		//允许cookies
		cookieManager.setAcceptCookie(true);

		// Remote debugging is switched on only for a debuggable build on KitKat or newer, where
		// this static setter exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ApplicationInfo applicationInfo = activity.getApplicationInfo();
			if ((0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}


		// All four hooks of the view client point back at this object, so intercepted links and
		// page events enter through the overrides below.
		bnWebViewClient = new BnWebViewClient(activity);
		bnWebViewClient.setBnWebIntercept(this);
		bnWebViewClient.setBnWebExternalIntercept(this);
		bnWebViewClient.setBnWebHttpIntercept(this);
		bnWebViewClient.setBnOnProgressListener(this);

		mWebView.setWebViewClient(bnWebViewClient);

		// The chrome client handles progress and file choosing; its listener and fragment arrive
		// later through setOnProgressListener and setFragment.
		bnWebChromeClient = new BnWebChromeClient(activity);

		mWebView.setWebChromeClient(bnWebChromeClient);
	}


	@Override
	public void interceptResult(String[] arr) {
		// arr[1] holds the keyword, and elements from index 2 on are URL-encoded arguments that
		// each handler decodes itself; a keyword with no case is ignored.
		String keyWord = arr[1];
		switch (keyWord) {
			case BnConstant.COLOSE_WEB://关闭
				interceptFromClose(arr);
				break;
			case BnConstant.GO_WEB://跳转
				interceptFromGo(arr);
				break;
			case BnConstant.FLY_WEB://打开外链--f23ed13e/fly/
				interceptFromFly(arr);
				break;
			case BnConstant.CHGPWD_WEB://更改密码
				interceptFromChgpwd(arr);
				break;
			case BnConstant.COPY_WEB://拷贝文本到剪贴板
				interceptFromCopy(arr);
				break;
			case BnConstant.INVITE_FB://邀请有奖
				interceptInviteFb(arr);
				break;
			case BnConstant.SHARE_FB://分享FB
				interceptShareFb(arr);
				break;
			case BnConstant.INPUT_TEXT://设置游戏精灵输入框
				interceptSetInputText(arr);
				break;
			case BnConstant.SHARE_KAKAO://分享Kakao接口
				interceptShareKakao(arr);
				break;
		}
	}


	protected void interceptFromChgpwd(String[] arr) {

	}

	/**
	 * Puts the decoded arr[2] under imgUrl, or an empty string when there is no third element,
	 * then passes the JSON text on; a decode failure is printed and no call is made.
	 */
	protected void interceptShareFb(String[] arr) {
		if (onBnShareActListener == null) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			if (arr.length >= 3) {
				jsonObject.put("imgUrl", URLDecoder.decode(arr[2], "UTF-8"));
			} else {
				jsonObject.put("imgUrl", "");
			}
			onBnShareActListener.interceptShareFb(jsonObject.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected void interceptInviteFb(String[] arr) {
		if (onBnShareActListener == null) {
			return;
		}
		// Same shape as interceptShareFb, but the value goes under the key msg.
		JSONObject jsonObject = new JSONObject();
		try {
			if (arr.length >= 3) {
				jsonObject.put("msg", URLDecoder.decode(arr[2], "UTF-8"));
			} else {
				jsonObject.put("msg", "");
			}
			onBnShareActListener.interceptInviteFb(jsonObject.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	//share_kakao
	protected void interceptShareKakao(String[] arr) {
		if (onBnShareActListener == null) {
			return;
		}
		// With three elements only imgUrl is set and storeUrl is absent; with four or more both
		// are set; with fewer than three both are empty. For example arr[2]="a%2Fb.png" alone
		// gives {"imgUrl":"a/b.png"}.
		JSONObject jsonObject = new JSONObject();
		try {
			if (arr.length >= 3) {
				jsonObject.put("imgUrl", URLDecoder.decode(arr[2], "UTF-8"));
				if (arr.length >= 4) {
					jsonObject.put("storeUrl", URLDecoder.decode(arr[3], "UTF-8"));
				}
			} else {
				jsonObject.put("storeUrl", "");
				jsonObject.put("imgUrl", "");
			}
			onBnShareActListener.interceptShareKakao(jsonObject.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected void interceptFromClose(String[] arr) {
		if (onBnInterceptListener == null) {
			return;
		}
		// No argument means close type 0; an argument of "1" or "2" maps to that number, and any
		// other argument produces no call at all.
		if (arr.length <= 2) {
			onBnInterceptListener.interceptClos(0);
			return;
		}
		if (arr[2].equals("1")) {
			onBnInterceptListener.interceptClos(1);
		} else if (arr[2].equals("2")) {
			onBnInterceptListener.interceptClos(2);
		}
	}


	protected void interceptFromGo(String[] arr) {
		if (onBnInterceptListener == null) {
			return;
		}
		// arr[2] is the target URL and an optional arr[3] its parameters, both decoded. A shorter
		// array throws on arr[2] and is caught. With more than four elements the URL is decoded
		// but nothing is called.
		try {
			String url = URLDecoder.decode(arr[2], "utf-8");
			if (arr.length == 3) {
				onBnInterceptListener.interceptGo(url, "");
			} else if (arr.length == 4) {
				String params = URLDecoder.decode(arr[3], "utf-8");
				onBnInterceptListener.interceptGo(url, params);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	protected void interceptFromFly(String[] arr) {
		try {
			// Decodes arr[2] and passes it to the system as an ACTION_VIEW intent, so the link
			// opens outside the WebView; without a third element nothing happens.
			if (arr.length > 2) {
				try {
					String url = URLDecoder.decode(arr[2], "utf-8");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
		}
	}

	protected void interceptFromCopy(String[] arr) {
		// Places the decoded arr[2] on the system clipboard as plain text labelled "text".
		if (arr.length > 2) {
			try {
				String text = URLDecoder.decode(arr[2], "utf-8");
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("text", text));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	protected void interceptSetInputText(String[] arr) {
		// On success the decoded text is passed on and the method returns early. If the argument
		// is missing or anything throws, control falls through and an empty string is sent, when a
		// listener is set.
		if (arr.length > 2) {
			try {
				String text = URLDecoder.decode(arr[2], "utf-8");
				onBnGameSpiritListener.setWebInputText(text);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// 参数缺失或设置失败时清空输入框
		if (onBnGameSpiritListener != null) {
			onBnGameSpiritListener.setWebInputText("");
		}
	}


	/**
	 * The tag is the category from the view client; WEIXIN and UNKNOWN both open the url through
	 * an ACTION_VIEW intent, and any other tag is ignored.
	 */
	@Override
	public void externalInterceptResult(String tag, String url) {

		switch (tag) {
			case BnConstant.WEIXIN:
				interceptFromWx(url);
				break;

			case BnConstant.UNKNOWN:
				interceptFromApp(url);
				break;
		}
	}

	/**
	 * 处理微信外链
	 */
	protected void interceptFromWx(String url) {
		// A failed start, such as no app handling the scheme, is swallowed silently, whereas
		// interceptFromApp prints it.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
		} catch (Throwable e) {
			/*应该提示微信未安装*/
		}
	}

	/**
	 * 处理非HTTP 外链
	 */
	protected void interceptFromApp(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理HTTP外链
	 */
	protected void interceptFromHttp(String url) {
		// With no listener the link is dropped, yet httpInterceptResult still reports it as
		// handled.
		if (onHttpInterceptListener != null) {
			onHttpInterceptListener.interceptHttp(url);
		}
	}

	@Override
	public boolean httpInterceptResult(String url) {
		String[] urlType = url.split("\\.");
		if (WebFileType.getInstance().isWebFileType(urlType[urlType.length - 1])) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
			return true;
		}

		switch (tag) {
			case BULLETIN:
			case UPDATE:
				interceptFromHttp(url);
				break;
			default:
				// getHeaders("") omits Referer, so only Accept-Language goes with the reload.
				mWebView.loadUrl(url, getHeaders(""));
				break;
		}
		return true;
	}

	public void setOnBnShareActListener(OnBnShareActListener onBnShareActListener) {
		this.onBnShareActListener = onBnShareActListener;
	}

	public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener) {
		this.onBnInterceptListener = onBnInterceptListener;
	}

	public void setOnBnGameSpiritListener(OnBnGameSpiritListener onBnGameSpiritListener) {
		this.onBnGameSpiritListener = onBnGameSpiritListener;
	}

	public void setOnExternalInterceptListener(OnExternalInterceptListener onExternalInterceptListener) {
		this.onExternalInterceptListener = onExternalInterceptListener;
	}

	public void setOnHttpInterceptListener(OnHttpInterceptListener onHttpInterceptListener) {
		this.onHttpInterceptListener = onHttpInterceptListener;
	}

	/**
	 * interceptGo gets the decoded url and an empty string when no parameters were given.
	 */
	public interface OnBnInterceptListener {
		/**
		 * 处理关闭
		 *
		 * @param type 1或2（取自链接参数），不写默认0
		 */
		void interceptClos(int type);

		/**
		 * 处理跳转
		 */
		void interceptGo(String url, String param);

	}

	/**
	 * Each method receives a JSON object serialized to text, built by the matching intercept
	 * method above.
	 */
	public interface OnBnShareActListener {
		/**
		 * 分享FB
		 */
		void interceptShareFb(String param);

		/**
		 * 邀请有奖
		 */
		void interceptInviteFb(String param);

		/*分享-Kakao*/
		void interceptShareKakao(String param);
	}

	/**
	 * Can receive an empty string, which interceptSetInputText sends when its argument is missing
	 * or handling fails.
	 */
	public interface OnBnGameSpiritListener {
		/**
		 * 设置游戏精灵输入框文本
		 */
		void setWebInputText(String param);
	}

	public interface OnExternalInterceptListener {

	}

	public interface OnHttpInterceptListener {
		/**
		 * 对于跳转情况的监听，参数是点击链接跳转的地址
		 */
		void interceptHttp(String url);
	}


	//加载进度监听
	public interface OnProgressListener {
		/**
		 * Called by BnWebChromeClient directly; the other three are relayed from the view client
		 * by this class's overrides.
		 */
		void onProgressChanged(WebView view, int newProgress);

		void onPageFinished(WebView view, String url);

		void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

		void onPageStarted(WebView view, String url, Bitmap favicon);
	}

	/**
	 * Each of these three relays only when a progress listener is set; otherwise the event is
	 * dropped.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (onProgressListener != null) {
			onProgressListener.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (onProgressListener != null) {
			onProgressListener.onPageFinished(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		if (onProgressListener != null) {
			onProgressListener.onReceivedError(view, request, error);
		}
	}

	/**
	 * Kept here for page events and also given to the chrome client for progress, so one setter
	 * covers all four callbacks; passing null stops both.
	 */
	public void setOnProgressListener(OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
		bnWebChromeClient.setOnProgressListener(onProgressListener);
	}

	/**
	 * The chrome client starts file pickers only through this fragment, so file inputs open
	 * nothing until it is set.
	 */
	public void setFragment(Fragment fragment) {
		bnWebChromeClient.setFragment(fragment);
	}

	/**
	 * The host fragment's result callback should forward here so a pending file chooser callback
	 * gets its value.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		bnWebChromeClient.onActivityResult(requestCode, resultCode, data);
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * 设置webview宽高,正值单位为dp，非正值直接作为布局参数
	 */
	public void setWebViewInfo(int width, int height) {
		// Positive sizes are dp and become pixels; zero and negatives pass unchanged, so -1
		// (MATCH_PARENT) and -2 (WRAP_CONTENT) keep their layout meaning. For example (300, -1)
		// gives width dip2px(300) and full parent height.
		if (width > 0) {
			width = UIManager.dip2px(activity, width);
		}

		if (height > 0) {
			height = UIManager.dip2px(activity, height);
		}


		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		mWebView.setLayoutParams(layoutParams);
	}

	/**
	 * Logs a debug line, skips a null intent and otherwise starts the activity; every external
	 * start in this class goes through here.
	 */
	public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}
}
