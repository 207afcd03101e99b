/*
 * Tests MyCommon helpers under Robolectric: the request signature, channel config reads, taking a
 * region prefix from an order id and putting it into a URL host. It also checks the manager's API
 * region prefix, which follows IntenetUtil's region setting.
 */
package com.valrorel.sdk.overseassdk.commom;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

/** The request sign, the channel config read and the region helpers. */
@RunWith(RobolectricTestRunner.class)
public class MyCommonTest {

    @Test
    public void signIsMd5OfSortedPairsThenKey() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("time", 1700000000L);
        params.put("os", new JSONObject().put("osv", "15"));
        params.put("app_id", "1001");
        params.put("data", "01a+b/c=");
        // The expected sign is the MD5 of the pairs sorted by key and joined as key=value with
        // '&', values raw (no URL encoding, the JSON object as its text), with the key appended
        // directly; so app_id, data, os, time in that order.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                "app_id=1001&data=01a+b/c=&os={\"osv\":\"15\"}&time=1700000000secret".getBytes(StandardCharsets.UTF_8));
        // %02x gives two lowercase hex digits per byte, keeping leading zeros, so the 16-byte
        // digest becomes 32 characters.
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), MyCommon.getSign(params, "secret"));
    }

    @Test
    public void channelConfigGivesValueOrEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1001", MyCommon.getAppID(app));
        assertEquals("USD,US$,coins_100^gp,fb,guest", MyCommon.getChannelXml(app, "APP_PARAM_1"));
        // A key the channel config lacks gives the empty string, not null.
        assertEquals("", MyCommon.getChannelXml(app, "NO_SUCH_KEY"));
    }

    @Test
    public void regionFromOrderAndIntoUrls() {
        // Only a non-empty prefix before an underscore counts: no underscore, a leading
        // underscore, empty and null input all give "".
        assertEquals("eu", MyCommon.getRegionByOrderId("eu_1700000000123001"));
        assertEquals("", MyCommon.getRegionByOrderId("1700000000123001"));
        assertEquals("", MyCommon.getRegionByOrderId("_17"));
        assertEquals("", MyCommon.getRegionByOrderId(""));
        assertEquals("", MyCommon.getRegionByOrderId(null));
        // The region goes before the host with a dash, keeping scheme, port and path; an empty
        // region leaves the URL unchanged.
        assertEquals("http://sg-sdk.test:8080/sdk/api/modNotify",
                MyCommon.addRegionToUrl("sg", "http://sdk.test:8080/sdk/api/modNotify"));
        assertEquals("https://sdk.test/a", MyCommon.addRegionToUrl("", "https://sdk.test/a"));

        // The API region is static and shared with other tests, so it is saved here and restored
        // in finally.
        String before = IntenetUtil.getApiRegion();
        try {
            IntenetUtil.setApiRegion("");
            assertEquals("", FlowHwSdkManager.getInstance().getFlowAppApiRegion());
            IntenetUtil.setApiRegion("us");
            // A set region comes back with a trailing dash, ready to prefix a host name; empty
            // stays empty.
            assertEquals("us-", FlowHwSdkManager.getInstance().getFlowAppApiRegion());
        } finally {
            IntenetUtil.setApiRegion(before);
        }
    }
}
