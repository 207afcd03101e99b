/*
 * String keys shared by the web view classes. INTERCEPT is appended to the user agent. The keyword
 * group is matched against arr[1] in BaseWebView.interceptResult, and WEIXIN and UNKNOWN are the
 * tags handled in externalInterceptResult.
 */
package com.valrorel.sdk.overseassdk.ui.webview;

public class BnConstant {

	public static final String INTERCEPT = "f23ed13e";

	/**================拦截关键字==============*/
	public static final String FLY_WEB = "fly";

	public static final String COLOSE_WEB = "pclose";

	public static final String GO_WEB = "go";

	public static final String CHGPWD_WEB = "chgpwd";

	public static final String COPY_WEB = "copy";

	public static final String INVITE_FB = "invite_fb";
	public static final String SHARE_FB = "share_fb";
	public static final String INPUT_TEXT = "itext";
	public static final String SHARE_KAKAO = "share_kakao";

	/**============外链判断==============*/
	public static final String HTTP = "http";
	public static final String HTTPS = "https";
	public static final String WEIXIN = "weixin";
	public static final String UNKNOWN = "unknown";
}
