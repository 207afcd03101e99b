/*
 * Collects the SDK's shared constants in nested holder classes: int result codes, and string tags
 * or key names. Within the shown code, Service names the fields of a server reply envelope,
 * SdkApi.SUCCESS decides whether that reply counts as success, and the Init codes are what
 * TimeUtil.getServiceTime passes on to its callback. All members are static final primitives or
 * strings, so Java copies their values into the calling classes at compile time. A changed value
 * therefore takes effect only after those callers are recompiled.
 */
package com.valrorel.sdk.overseassdk.commom;

public class SDKParams {
    /**
     * "fb" here is the same string as LinkMethod.FACEBOOK_LINK, so the value alone does not tell
     * an invite tag from a link tag.
     */
    public static class InviteMethod {
        public static final String INVITE_SYSTEM = "system";
        public static final String INVITE_FB = "fb";
    }

    public static class LeaderboardQueryType {
        public static final String GLOBAL = "global";
        public static final String FRIEND = "friend";
        public static final String COUNTRY = "country";
    }

    public static class LinkMethod {
        public static final String GOOGLE_LINK = "gp";
        public static final String FACEBOOK_LINK = "fb";
    }


    public static class LoginType {
        /**
         * Like most int groups here, 0 means fail and 1 means success. A 2 means something
         * different in each group (LINK here, CANCEL in ExitGame and SdkApi, TIME_OUT in the ad
         * groups, BUY_RE_TRY in Buy), so it must be read against its own group.
         */
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int LINK = 2;
    }

    public static class ExitGame {
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int CANCEL = 2;
    }

    public static class PushType {
        public static final int LOCAL = 0;
        public static final int SERVER = 1;
        public static final int SCHEME = 2;
    }

    public static class BindType {
        /**
         * Values start at 1, so 0 is not one of these bind types.
         */
        public static final int BIND_FRIEND = 1;
        public static final int BIND_PUSH_ID = 2;
        public static final int BIND_WECHAT = 3;
    }

    public static class AdShowType {
        /**
         * Codes 0 to 3 match AdLoadType's meanings, and CLICK = 4 exists only for showing.
         */
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int TIME_OUT = 2;
        public static final int SKIP = 3;
        public static final int CLICK = 4;
    }

    public static class AdVerify {
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int LOGIN_FAIL = 2;
    }

    public static class AdLoadType {
        public static final int FAIL = 0;
        public static final int SUCCESS = 1;
        public static final int TIME_OUT = 2;
        public static final int SKIP = 3;
    }

    public static class AdType {
        /**
         * The ad format codes are numeric strings, not ints, so they must be compared with
         * equals().
         */
        public static final String SPLASH_AD = "1";
        public static final String CHAPING_AD = "2";
        public static final String FULL_AD = "3";
        public static final String BANNER_AD = "4";
        public static final String NATIVE_AD = "5";
        public static final String DRAW_AD="7";
        public static final String MRECs_AD = "5";
        public static final String REWARD_AD = "6";
        public static final String EXT = "ext";
        /**
         * These lowercase entries are plain field names rather than format codes.
         */
        public static final String HEIGHT = "height";
        public static final String INDEX = "index";
        public static final String P_NAME = "pname";
        public static final String UNIOND_ID = "uniondId";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String WIDTH = "width";
    }

    public static class UploadAdEvent {
        public static final String REQUEST = "request";
        public static final String STUFF = "stuff";
        public static final String PLAY = "play";
        public static final String VIEW = "view";
        public static final String CLICK = "click";
        public static final String ERR = "err";
    }

    public static class AliveConfig {
        /**
         * Each value is the same text as its constant's name.
         */
        public static final String SHOW_BANNER_COUNT = "SHOW_BANNER_COUNT";
        public static final String SHOW_NATIVE_COUNT = "SHOW_NATIVE_COUNT";
        public static final String CHECK_DUR = "CHECK_DUR";
        public static final String VERSION = "VERSION";
        public static final String OPEN_APP_TIME = "OPEN_APP_TIME";
        public static final String IS_UPDATE = "IS_UPDATE";
    }

    public static class LoginMethod {
        /**
         * The login method codes are strings "2" to "7", declared out of numeric order, and "1" is
         * not among them.
         */
        public static final String WHITE_LIST_LOGIN = "5";
        public static final String ANONYMOUSLY_LOGIN = "4";
        public static final String FB_LOGIN = "3";
        public static final String GOOGLE_LOGIN = "2";
        public static final String FIREBASE_LOGIN = "6";

        public static final String TOKEN_LOGIN = "7";
    }


    public static class Buy {
        public static final int BUY_FAIL = 0;
        public static final int BUY_SUCCESS = 1;
        public static final int BUY_RE_TRY = 2;
    }

    public static class Product {


        /**
         * Field names for product data.
         */
        public static final String PRODUCT_NAME = "productName";

        public static final String PRODUCT_ID = "productId";

        public static final String MONEY = "money";


        public static final String PRODUCT_CODE = "code";

        public static final String CURRENCY = "currency";

        public static final String NOTIFY_URL = "notifyUrl";

        /**
         * The stored key is "consume_ext", not "ext", so it does not collide with AdType.EXT.
         */
        public static final String EXT = "consume_ext";

    }

    public static class Event {
        public static final String LOGIN_EVENT = "login";
        public static final String PRIVACY_EVENT = "privacy";
        public static final String PERMISSION_EVENT = "permission";
    }

    /**
     * Mixes int result codes with string keys. SUCCESS and FAIL are the codes getServiceTime
     * passes to its callback and writes as the "ret" of the JSON it builds.
     */
    public static class Init {
        public static final String APP_V = "appv";
        public static final int SUCCESS = 1;
        public static final int FAIL = 0;

        public static final String USE_REGION = "use_region";
        public static final String USE_FB_FRIENDS = "use_fb_friends";
        public static final String HIDE_PRIVACY = "hide_sdk_privacy";
    }

    public static class DbParams {
        public static final String ID_K = "id";
        public static final String NAME_K = "name";
        public static final String LIST_K = "list";
        public static final String OFFSET_K = "offset";
    }

    public static class SdkApi {
        public static final int FAIL = 0;
        /**
         * getServiceTime compares a reply's "ret" with this value. Any other value, including a
         * missing "ret" that optInt reads as 0, is handed to the callback unchanged along with the
         * failure message.
         */
        public static final int SUCCESS = 1;
        public static final int CANCEL = 2;
        public static final String ACTIIVATION = "activation";
    }

    public static class Store {
        /**
         * The Android package name of the Google Play Store app.
         */
        public static final String GOOGLE_PLAY = "com.android.vending";
    }

    public static class Service {
        /**
         * Envelope keys that getServiceTime reads from a server reply: a numeric result, a message
         * text and a nested content object.
         */
        public static final String RET = "ret";
        public static final String MSG = "msg";
        public static final String CONTENT = "content";
    }
}
