package com.valrorel.sdk.overseassdk.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The traffic encoding over the JNI library: decode(encode(x)) == x, Base64 text with a header. */
@RunWith(RobolectricTestRunner.class)
public class FmdszUtilsTest {

    @Test
    public void encodeDecodeRoundTrip() {
        FmdszUtils utils = FmdszUtils.getFmdszUtils();
        StringBuilder longText = new StringBuilder();
        // 300 numbers with commas make 1,090 characters: 20 for 0-9, 270 for 10-99 and 800 for
        // 100-299.
        for (int i = 0; i < 300; i++) {
            longText.append(i).append(',');
        }
        // Lengths 0-3 cover each Base64 padding case; the rest are shapes the SDK sends.
        String[] texts = {"", "a", "ab", "abc", "com.valrorel.sdk.overseassdk,3f2a-did,",
                "1001_^1700000000,did", "42&1001", longText.toString()};
        for (String text : texts) {
            String encoded = utils.encode(text);
            // Even "" encodes to at least two Base64 characters.
            assertTrue(encoded, encoded.matches("[A-Za-z0-9+/=]{2,}"));
            assertEquals(text, utils.decode(encoded));
        }
        // Input that does not decode gives "", not an exception.
        assertEquals("", utils.decode("x"));
    }
}
