package com.valrorel.sdk.overseassdk.buy;

import android.app.Activity;

import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.SDKParams;

/**
 * Decides whether Play billing is started at init.
 */
public class BuyManager {
    /**
     * Created with the class, so getInstance never returns null and needs no lock.
     */
    private static final BuyManager instance = new BuyManager();

    public static BuyManager getInstance() {
        return instance;
    }

    /**
     * Play billing needs the Play Store app on the device; without it payment setup is skipped.
     */
    public boolean canPay(Activity activity) {
        try {
            // Flags 0 ask only for the basic package entry; an absent package throws
            // NameNotFoundException, which the catch turns into false.
            activity.getPackageManager().getPackageInfo(SDKParams.Store.GOOGLE_PLAY, 0);
            return true;
        } catch (Throwable e) {
            LogUtil.d("[BuyManager]canPay false, " + SDKParams.Store.GOOGLE_PLAY + " not installed");
            return false;
        }
    }
}
