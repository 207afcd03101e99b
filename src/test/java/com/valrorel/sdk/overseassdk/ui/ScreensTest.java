/*
 * Opens each SDK screen the way its caller does, or directly when nothing opens it, and checks the
 * texts, links and buttons it shows. Every test starts from a freshly opened game activity with a
 * nonzero pid and the start consent cleared. The helpers at the end work as the screens do. They
 * find a shown fragment after running the main looper, look views and strings up by resource name
 * through UIManager, and click the span in a TextView whose text matches a link. Clicks that end
 * the app are checked through the activity's finishing flag and the process shadow's kill record.
 */
package com.valrorel.sdk.overseassdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.login.model.FlowFirebaseAuth;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.ui.fragment.CustomLogin;
import com.valrorel.sdk.overseassdk.ui.fragment.FlowNoticeFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.LoginExceptionSupportFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.ProtocolView;
import com.valrorel.sdk.overseassdk.ui.fragment.ProtocolView1;
import com.valrorel.sdk.overseassdk.ui.fragment.QuitFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.RetErrorFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.StartProtocolFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.UpdateDialogFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.UserProtocolDialogFragment;
import com.valrorel.sdk.overseassdk.ui.webview.BnWebChromeClient;
import com.valrorel.sdk.overseassdk.ui.webview.NavBarView;
import com.valrorel.sdk.overseassdk.ui.webview.WebViewFragment;
import com.valrorel.sdk.overseassdk.ui.webview.WebViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Each screen in ui/, opened from its caller (or as its own code opens it), with its texts and buttons. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Init options that hide the SDK's privacy prompt, for tests that are about other screens.
     */
    private static final String HIDE = "{\"hide_sdk_privacy\":true}";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.open();
        // The screens skip killProcess for pid 0, Robolectric's default; a device's pid is never 0.
        ShadowProcess.setPid(4242);
        // Marks the start consent as not given, so an init without HIDE shows the consent dialog.
        SpUtil.getInstance().saveSp(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, false);
    }

    /** Init without the consent given: ProtocolView1 holds init until Agree, which saves the consent. */
    @Test
    public void consentAtInitHoldsInitUntilAgreed() throws Exception {
        // Empty options don't hide the privacy prompt, so init stops at the consent dialog instead
        // of answering event 0.
        FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{}");
        ProtocolView1 consent = shown(ProtocolView1.class);
        TextView content = view(consent, "tv_private_content");
        // The content is the body and the two document names joined by newlines. The document
        // names are the clickable spans.
        assertEquals(res("flow_os_private1_content1") + "\n" + res("flow_sdk_terms_and_conditions") + "\n"
                + res("flow_sdk_privacy_protocol"), content.getText().toString());
        assertEquals(res("flow_os_private_ok"), text(consent, "tv_private_ok"));
        // The dialog window's background is black with 0x99 alpha, which dims the game behind it.
        assertEquals(0x99000000, ((ColorDrawable) consent.getDialog().getWindow().getDecorView().getBackground()).getColor());
        tapLink(content, res("flow_sdk_privacy_protocol"));
        // Tapping the privacy link starts a view intent at the privacy URL plus index.
        assertEquals(SdkUrlApi.privacyUrl + "index", shadowOf(activity).getNextStartedActivity().getDataString());
        // No message has reached the game yet, because init has not answered.
        assertTrue(UnityPlayer.messages.isEmpty());

        // Agree saves the consent, then init goes on and answers event 0 with ret 1, and the
        // dialog is gone.
        view(consent, "tv_private_ok").performClick();
        assertTrue(SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW));
        assertEquals(1, GameHost.event(0).getInt("ret"));
        assertNull(shown(ProtocolView1.class));
    }

    /** ProtocolView, which nothing opens, opened as init opens its twin: links open the documents, OK agrees. */
    @Test
    public void protocolViewAgreeSavesConsentAndAnswers() {
        List<String> got = new ArrayList<>();
        ProtocolView dialog = new ProtocolView();
        // The setup matches init's: type start_protocol, back press left enabled, and a callback
        // that records the code and the data.
        dialog.setViewType("start_protocol");
        dialog.disableBackPress(false);
        dialog.setCallBack((code, data) -> got.add(code + " " + data));
        dialog.showAllowingStateLoss(activity.getFragmentManager(), StartProtocolFragment.NAME);
        ProtocolView consent = shown(ProtocolView.class);
        TextView one = view(consent, "tv_private_one");
        TextView two = view(consent, "tv_private_two");
        assertEquals(res("flow_sdk_privacy_protocol") + res("flow_os_private_one_1"), one.getText().toString());
        assertEquals(res("flow_sdk_terms_and_conditions") + res("flow_os_private_two"), two.getText().toString());
        assertEquals(res("flow_os_private_ok"), text(consent, "btn_private_ok"));
        tapLink(two, res("flow_sdk_terms_and_conditions"));
        // The terms link opens the user-agreement page with lang=en.
        assertEquals("https://api.game-sdk.example/index/privacy/user?lang=en", shadowOf(activity).getNextStartedActivity().getDataString());

        view(consent, "btn_private_ok").performClick();
        assertTrue(SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW));
        // OK answers the callback once, with code 1 and a success message.
        assertEquals(List.of("1 {\"msg\":\"success\"}"), got);
        assertNull(shown(ProtocolView.class));
    }

    /** The game's showPrivate / showUser open the document page; its close icon closes it. */
    @Test
    public void privacyAndTermsPagesShowTheirDocumentAndClose() throws Exception {
        // Init is completed first, with the consent prompt hidden by HIDE.
        FlowU3dBridge.getInstance().init("GameManager", "1.0.0", HIDE);
        GameHost.event(0);
        FlowU3dBridge.getInstance().showPrivate();
        // documentShownThenClosed checks the page title and the URL its web view loaded, then
        // closes the page.
        documentShownThenClosed(res("flow_sdk_privacy_protocol"), "https://api.sdk-portal.example/index/privacy/index?lang=en");
        FlowU3dBridge.getInstance().showUser();
        documentShownThenClosed(res("flow_sdk_terms_and_conditions"), "https://api.sdk-portal.example/index/privacy/user?lang=en");
    }

    /** StartProtocolFragment, which nothing opens: its links open the documents, agree saves, decline ends the app. */
    @Test
    public void startProtocolPromptAgreesOrEndsTheApp() {
        List<String> got = new ArrayList<>();
        StartProtocolFragment prompt = new StartProtocolFragment();
        prompt.setCallBack((code, data) -> got.add(code + " " + data));
        prompt.disableBackPress(false);
        prompt.showAllowingStateLoss(activity.getFragmentManager(), StartProtocolFragment.NAME);
        prompt = shown(StartProtocolFragment.class);
        TextView contact = view(prompt, "bn_tv_contact");
        // The contact text ends with the two document links, and the test taps the second one by
        // its text.
        assertTrue(contact.getText().toString().endsWith("《隐私政策》 与 《用户协议》"));
        assertEquals(res("flow_os_private_ok"), text(prompt, "bn_btn_right"));
        tapLink(contact, "《用户协议》");
        // Tapping that link opens the same document page that showUser opens.
        documentShownThenClosed(res("flow_sdk_terms_and_conditions"), "https://api.sdk-portal.example/index/privacy/user?lang=en");

        // The right button agrees: the consent is saved, the prompt closes and the callback gets
        // code 0.
        view(prompt, "bn_btn_right").performClick();
        assertTrue(SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW));
        assertNull(shown(StartProtocolFragment.class));
        assertEquals(List.of("0 {\"msg\":\"关闭\"}"), got);

        // A second prompt is declined with the left button. idleFor runs main-looper tasks due
        // within 500 ms, after which the activity is finishing and the pid set in setUp is
        // recorded as killed.
        new StartProtocolFragment().showAllowingStateLoss(activity.getFragmentManager(), StartProtocolFragment.NAME);
        view(shown(StartProtocolFragment.class), "bn_btn_left").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Remote config "update" with this version inside min..max: the update prompt opens the store; Back can't close it. */
    @Test
    public void updatePromptFromRemoteConfigOpensTheStore() throws Exception {
        // The Play Store URL for this package. The click below must send it to the store app's
        // package.
        String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // Sets the app version to 1.2.3, which lies inside 1.0.0..2.0.0, so init shows the prompt.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.2.3";
        FirebaseRemoteConfig.setRemoteValue("update", "1.0.0,2.0.0," + url);
        try {
            FlowU3dBridge.getInstance().init("GameManager", "1.0.0", HIDE);
            GameHost.event(0);
        } finally {
            FirebaseRemoteConfig.setRemoteValue("update", "");
        }
        UpdateDialogFragment update = shown(UpdateDialogFragment.class);
        assertEquals(res("flow_os_new_version_found"), text(update, "tv_update_title"));
        assertEquals(res("flow_os_update_content"), text(update, "tv_update_content"));
        assertEquals(res("flow_os_update_immediately"), text(update, "tv_flow_update"));
        // Only tv_flow_update is offered here, and btn_flow_update is hidden. The error screen
        // uses the same layout the other way round.
        assertEquals(View.GONE, view(update, "btn_flow_update").getVisibility());

        view(update, "tv_flow_update").performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The intent names the Play Store package and carries the URL as its data.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(url, store.getDataString());
        // The key goes straight to the dialog, so it is the dialog's own back handling that keeps
        // the prompt open.
        update.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(UpdateDialogFragment.class) != null);
    }

    /** The notice shows its HTML as text; OK closes it, and a forced notice hides OK. */
    @Test
    public void noticeShowsHtmlAndOkCloses() {
        // The content holds markup and a link, and the notice renders it as plain text without the
        // tags. The last argument, 0, makes an ordinary notice.
        LoginManager.getInstance().showNoticeFragment(activity, "<b>Maintenance</b> at <a href=\"https://example.com/n\">10:00</a>", 0);
        FlowNoticeFragment notice = shown(FlowNoticeFragment.class);
        assertEquals("Maintenance at 10:00", text(notice, "tv_flow_notice_content"));
        TextView ok = view(notice, "tv_flow_notice_ok");
        assertEquals(res("flow_os_confirm"), ok.getText().toString());
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertNull(shown(FlowNoticeFragment.class));

        // With 1 the notice is forced. OK is INVISIBLE, so it keeps its layout space but can't be
        // tapped to close the notice.
        LoginManager.getInstance().showNoticeFragment(activity, "Forced", 1);
        assertEquals(View.INVISIBLE, view(shown(FlowNoticeFragment.class), "tv_flow_notice_ok").getVisibility());
    }

    /** Back or exit asks to quit: cancel only closes, exit answers "exit success". */
    @Test
    public void quitDialogCancelsOrAnswersExitSuccess() {
        List<String> got = new ArrayList<>();
        // onBackPressed opens the quit dialog instead of leaving, and the callback records what
        // the dialog answers.
        Flow_HW_Platform.getInstance().onBackPressed(activity, (code, data) -> got.add(code + " " + data));
        QuitFragment quit = shown(QuitFragment.class);
        assertEquals(res("flow_os_exit_view"), text(quit, "tv_private_content"));
        assertEquals(res("flow_os_exit_view_yes"), text(quit, "tv_private_ok"));
        assertEquals(res("flow_os_exit_view_no"), text(quit, "tv_private_cancel"));
        view(quit, "tv_private_cancel").performClick();
        assertNull(shown(QuitFragment.class));
        // Cancel closes the dialog without calling back.
        assertTrue(got.isEmpty());

        // exit opens the same dialog. Its OK answers once, with code 1 and ret 1.
        Flow_HW_Platform.getInstance().exit(activity, (code, data) -> got.add(code + " " + data));
        view(shown(QuitFragment.class), "tv_private_ok").performClick();
        assertEquals(List.of("1 {\"ret\":1,\"msg\":\"exit success\"}"), got);
        assertNull(shown(QuitFragment.class));
    }

    /** A touch the dialog's content leaves to the dialog reports the touch cancel once, not once per event. */
    @Test
    public void touchOnDialogReportsCancelOncePerTap() {
        List<Integer> got = new ArrayList<>();
        QuitFragment quit = new QuitFragment();
        quit.setTouchCancelCallBack((code, data) -> got.add(code));
        quit.showAllowingStateLoss(activity.getFragmentManager(), "");
        Dialog dialog = shown(QuitFragment.class).getDialog();
        // DOWN, MOVE and UP at one point form one tap, sent straight to the dialog. The
        // touch-cancel callback must fire once, with code 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            dialog.onTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertEquals(List.of(0), got);
    }

    /** RetErrorFragment, which nothing opens: shows the bundle's texts on the update layout; its button closes the app. */
    @Test
    public void retErrorShowsItsTextsAndClosesTheApp() {
        Bundle bundle = new Bundle();
        // isCloseApp true makes the button end the app. The texts are existing strings, because
        // the screen shows whatever the bundle holds.
        bundle.putBoolean("isCloseApp", true);
        bundle.putString("title", res("flow_os_sign_in_fail"));
        bundle.putString("content", res("flow_os_google_buy_fail_network_error"));
        bundle.putString("btnContent", res("flow_os_confirm"));
        RetErrorFragment dialog = new RetErrorFragment();
        dialog.setBundleInfo(bundle);
        dialog.disableBackPress(false);
        dialog.showAllowingStateLoss(activity.getFragmentManager(), "");
        RetErrorFragment error = shown(RetErrorFragment.class);
        assertEquals(res("flow_os_sign_in_fail"), text(error, "tv_update_title"));
        assertEquals(res("flow_os_google_buy_fail_network_error"), text(error, "tv_update_content"));
        assertEquals(res("flow_os_confirm"), text(error, "btn_flow_update"));
        // On this layout the other button, tv_flow_update, is hidden.
        assertEquals(View.GONE, view(error, "tv_flow_update").getVisibility());

        view(error, "btn_flow_update").performClick();
        assertNull(shown(RetErrorFragment.class));
        // Closing the dialog also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** A login with no saved player shows the chooser; guest shows the loading dialog, logs in and closes both. */
    @Test
    public void loginChooserGuestLogsInBehindLoadingDialog() throws Exception {
        // Signing out and emptying the login list leave login with no saved player and no remote
        // login types, so it opens the chooser.
        FlowFirebaseAuth.getInstance().logOut();
        FlowFirebaseRemoteConfig.getInstance().getLoginList().clear();
        FlowU3dBridge.getInstance().init("GameManager", "1.0.0", HIDE);
        GameHost.event(0);
        FlowU3dBridge.getInstance().login();
        CustomLogin chooser = shown(CustomLogin.class);
        for (String id : new String[]{"flow_custom_gp_login", "flow_custom_fb_login", "flow_custom_guest_login"}) {
            assertEquals(View.VISIBLE, view(chooser, id).getVisibility());
            assertFalse(text(chooser, id).isEmpty());
        }
        view(chooser, "flow_custom_guest_login").performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // only the posted show, before the login answers
        // The newest dialog is the loading dialog, and its textView holds the loading text.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(res("flow_os_loading"), ((TextView) loading.findViewById(UIManager.getID(activity, "textView"))).getText().toString());

        // Guest login answers event 1 with ret 1. pump then waits for the loading dialog to close,
        // and the chooser must be gone too.
        assertEquals(1, GameHost.event(1).getInt("ret"));
        assertTrue(GameHost.pump(() -> !loading.isShowing()));
        assertNull(shown(CustomLogin.class));
    }

    /** showExitFragment shows the support text; tapping copies it, Exit copies and ends the app. */
    @Test
    public void loginExceptionSupportCopiesTextAndExits() {
        LoginManager.getInstance().showExitFragment(activity);
        LoginExceptionSupportFragment support = shown(LoginExceptionSupportFragment.class);
        TextView content = view(support, "tv_login_exception_support_content");
        assertEquals(res("flow_login_exception_pls_contact"), content.getText().toString());
        assertEquals(res("flow_os_exit_view_yes"), text(support, "tv_login_exception_support_exit"));
        // Tapping the text copies it to the clipboard and shows a toast, but the app keeps
        // running.
        content.performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(res("flow_login_exception_pls_contact"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(res("flow_copy_to_clipboard"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Exit finishes the activity and kills the process whose pid setUp set.
        view(support, "tv_login_exception_support_exit").performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The full-screen web view: the bar shows the page title; back steps back then closes, refresh reloads. */
    @Test
    public void fullScreenWebViewBackRefreshClose() {
        List<String> got = new ArrayList<>();
        // The callback records what the page answers when it closes.
        WebViewManager.getInstance().showFullScreeWebView(activity, "https://example.com/a", (code, data) -> got.add(code + " " + data));
        WebViewFragment page = shown(WebViewFragment.class);
        // The NavBarView is the first child of the frame layout, and the WebView is at index 1 of
        // the bar.
        NavBarView bar = (NavBarView) ((FrameLayout) view(page, "bn_os_frameLayout")).getChildAt(0);
        WebView web = (WebView) bar.getChildAt(1);
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
        // Reporting 100 percent progress is what fills the title text, which here reads as the
        // page URL.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("https://example.com/a", ((TextView) bar.findViewById(UIManager.getID(activity, "bn_os_tv_web_title"))).getText().toString());
        View back = bar.findViewById(UIManager.getID(activity, "bn_os_btn_back"));
        View refresh = bar.findViewById(UIManager.getID(activity, "bn_os_btn_refresh"));

        // Refresh reloads the web view once.
        refresh.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // With two history entries, back steps back inside the page and the fragment stays shown.
        shadowOf(web).pushEntryToHistory("https://example.com/a");
        shadowOf(web).pushEntryToHistory("https://example.com/b");
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(shown(WebViewFragment.class) != null);
        // After that step no earlier entry is left. So back closes the page and answers the
        // callback once with 1 and empty JSON.
        back.performClick();
        assertNull(shown(WebViewFragment.class));
        assertEquals(List.of("1 {}"), got);

        // The overload without a callback. Its close button closes the page at once.
        WebViewManager.getInstance().showFullScreeWebView(activity, "https://example.com/c");
        page = shown(WebViewFragment.class);
        page.getView().findViewById(UIManager.getID(activity, "bn_os_btn_close")).performClick();
        assertNull(shown(WebViewFragment.class));
    }

    /** A file input in the web page: the picked files (several at once) go back to the page, a cancel none. */
    @Test
    public void webViewUploadAnswersThePageWithEveryPickedFileOrNone() {
        WebViewManager.getInstance().showFullScreeWebView(activity, "https://example.com/upload");
        WebViewFragment page = shown(WebViewFragment.class);
        WebView web = (WebView) ((ViewGroup) ((FrameLayout) view(page, "bn_os_frameLayout")).getChildAt(0)).getChildAt(1);
        Uri[][] got = new Uri[1][];
        // The chooser params are null. The page's callback stores whatever array it gets.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> got[0] = value, null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file chooser starts a pick intent for a result.
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri one = Uri.parse("content://media/external/images/media/1");
        Uri two = Uri.parse("content://media/external/images/media/2");
        // The two picked files come back as ClipData items, not as the intent's data, and both
        // must reach the page in order.
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[]{one, two}, got[0]);

        // Before Android 5.0 the page asks through openFileChooser; a cancelled pick brings no intent.
        Uri[] old = {one};
        // openFileChooser is the pre-5.0 entry. SDK_INT is forced to 19 while the result is
        // delivered, so the old path handles it, and the real value is put back in finally. old
        // starts with a Uri, so the null after the cancelled pick proves the callback was called.
        BnWebChromeClient chrome = (BnWebChromeClient) shadowOf(web).getWebChromeClient();
        chrome.openFileChooser(value -> old[0] = value, "image/*");
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            chrome.onActivityResult(request, Activity.RESULT_CANCELED, null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(old[0]);
    }

    private void documentShownThenClosed(String title, String url) {
        UserProtocolDialogFragment page = shown(UserProtocolDialogFragment.class);
        // The page's root holds a box whose children are the close button, the title and the web
        // view, in that order. Clicking child 0 closes the page.
        ViewGroup box = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
        assertEquals(title, ((TextView) box.getChildAt(1)).getText().toString());
        assertEquals(url, shadowOf((WebView) box.getChildAt(2)).getLastLoadedUrl());
        box.getChildAt(0).performClick();
        assertNull(shown(UserProtocolDialogFragment.class));
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // The main looper is idled first, because fragment transactions and the posted shows run
        // there. Returns the first fragment of the type, or null.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(Fragment f, String id) {
        // The id is looked up by name through UIManager, as the screens do.
        return (V) f.getView().findViewById(UIManager.getID(activity, id));
    }

    private String text(Fragment f, String id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /** A string looked up by name as the screens do; never empty. */
    private String res(String name) {
        String s = activity.getString(UIManager.getString(activity, name));
        // An empty string would let text comparisons pass against an empty view, so it fails here
        // and names the resource.
        assertFalse(name, s.isEmpty());
        return s;
    }

    private static void tapLink(TextView view, String text) {
        Spanned s = (Spanned) view.getText();
        // Finds the ClickableSpan that covers exactly this text and clicks it. If none matches the
        // test fails, so a changed link text is caught.
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(text)) {
                span.onClick(view);
                return;
            }
        }
        fail("no link " + text);
    }
}
