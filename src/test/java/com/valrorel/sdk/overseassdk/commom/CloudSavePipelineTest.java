package com.valrorel.sdk.overseassdk.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud-save byte pipeline: LZ4 then RC4 on the way out, RC4 then LZ4 on the way back. */
@RunWith(RobolectricTestRunner.class)
public class CloudSavePipelineTest {
    @Test
    public void lz4ThenRc4RoundTrips() {
        String data = "{\"level\":12,\"gold\":3400,\"name\":\"hero hero hero hero\"}";
        // RC4 with the same key undoes itself, so the way back applies RC4 first and decompresses
        // second, the reverse of the way out.
        byte[] packed = RC4.RC4Base(FlowLZ4Utils.getInstance().lz4CompressorData(data), "key");
        // The bytes must differ from the text, which shows the data was not passed through
        // unchanged.
        assertNotEquals(data, new String(packed));
        assertEquals(data, FlowLZ4Utils.getInstance().lz4Decompressor(RC4.RC4Base(packed, "key")));
    }
}
