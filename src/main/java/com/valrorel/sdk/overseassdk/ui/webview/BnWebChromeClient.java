/*
 * Extends WebChromeClient to relay load progress and to serve HTML file inputs. A chooser request
 * first stores its callback: the single-Uri form from the openFileChooser overloads or the
 * Uri-array form from onShowFileChooser. It then starts a picker through the host fragment with
 * request code 1001. The result must reach onActivityResult, which delivers the chosen Uris or
 * null and clears the stored callbacks.
 */
package com.valrorel.sdk.overseassdk.ui.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

@SuppressWarnings("deprecation")
public class BnWebChromeClient extends WebChromeClient {

	private Activity activity;
	private Fragment fragment;
	/**
	 * Pending callback from the openFileChooser overloads.
	 */
	private ValueCallback<Uri> valueCallback;
	/**
	 * Pending callback from onShowFileChooser; cleared once a result is delivered.
	 */
	private ValueCallback<Uri[]> valueCallbackList;
	private BaseWebView.OnProgressListener onProgressListener;
	/**
	 * Request code linking the launch in showFile to the check in onActivityResult.
	 */
	private final int INTENT_PHOTO = 1001;

	public BnWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setOnProgressListener(BaseWebView.OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (onProgressListener != null) {
			onProgressListener.onProgressChanged(view, newProgress);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		valueCallback = uploadMsg;
		showFile(acceptType);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		valueCallback = uploadMsg;
		showFile(acceptType);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		valueCallbackList = filePathCallback;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (fileChooserParams != null && fileChooserParams.getAcceptTypes().length > 0) {
				showFile(fileChooserParams.getAcceptTypes()[0]);
			} else {
				showFile("*/*");
			}
		}
		return true;
	}

	private void showFile(String acceptType) {
		String mimeType = "";
		if (TextUtils.isEmpty(acceptType)) {
			mimeType = "*/*";
		} else {
			mimeType = acceptType;
		}
		Intent i = new Intent();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			i.setAction(Intent.ACTION_GET_CONTENT);
			i.setType(mimeType);
		} else {
			i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
		}

		if (fragment != null) {
			safedk_Fragment_startActivityForResult_217cff818a3a1b3aacc309b44c0675e4(fragment, i, INTENT_PHOTO);
		}
	}

	private void seleteH5File(Intent data) {
		// Below Lollipop the Uri from getData is delivered. Otherwise clip items are collected,
		// then replaced by one Uri when getDataString is non-null, so a data string plus two clip
		// items yields one Uri. Both callbacks are cleared even if delivery threw.
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (valueCallback == null) {
					return;
				}
				Uri result = data.getData();
				valueCallback.onReceiveValue(result);

			} else {
				if (valueCallbackList == null) {
					return;
				}
				// 获取选择文件的URL
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				Uri[] results = null;
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
				valueCallbackList.onReceiveValue(results);
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
		valueCallback = null;
		valueCallbackList = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored. On a non-OK result the pending callback still gets a
		// value and is cleared: the single form gets the returned Uri or null, the array form
		// null.
		if (requestCode == INTENT_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				seleteH5File(data);
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					if (valueCallback != null) {
						valueCallback.onReceiveValue(data == null ? null : data.getData());
						valueCallback = null;
						return;
					}
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && valueCallbackList != null) {
					valueCallbackList.onReceiveValue(null);
					valueCallbackList = null;
				}
			}
		}
	}

	/**
	 * Logs, skips a null intent, and otherwise starts the picker from the fragment, so the result
	 * returns to that fragment.
	 */
	public static void safedk_Fragment_startActivityForResult_217cff818a3a1b3aacc309b44c0675e4(Fragment fragment, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		fragment.startActivityForResult(intent, requestCode);
	}
}
