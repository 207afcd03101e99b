package com.valrorel.sdk.overseassdk.ui.webview.iapi;

/**
 * The web view navigation bar's buttons.
 */
public interface NavBarListener {
    /**
     * Each method stands for one bar button and takes no arguments.
     */
    void onBack();

    void onRefresh();

    void onClose();
}
