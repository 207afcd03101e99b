/*
 * Implements the RC4 stream cipher and wraps it in two text forms: Base64 through encodeRC4 and
 * decodeRC4, and lowercase hex through encry_RC4_string and decry_RC4(String, String). Every path
 * ends in RC4Base, which schedules a new state from the key through initKey on each call. Calls
 * therefore share no state, and encrypting and decrypting are the same operation. Input text is
 * turned into bytes with the platform default charset, while decry_RC4(byte[], String) reads the
 * result back as UTF-8.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.util.Base64;

public class RC4 {
    /**
     * Any Throwable raised while encrypting or Base64-encoding is swallowed, and the method then
     * returns "".
     */
    public static String encodeRC4(String str, String key) {
        String ret = "";
        try {
            byte[] bytes = encry_RC4_byte(str, key);
            // NO_WRAP keeps the output on one line with no line breaks.
            ret = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Throwable e) {
        }
        return ret;
    }

    public static String decodeRC4(String inputString, String decodeKey) {
        // Invalid Base64 is not caught here, so its exception reaches the caller, unlike the
        // errors that encodeRC4 swallows.
        byte[] inputByte = Base64.decode(inputString, Base64.DEFAULT);
        String s = decry_RC4(inputByte, decodeKey);
        return s;
    }

    /**
     * Returns null for a null argument and "" if the decryption or the UTF-8 decoding throws.
     */
    public static String decry_RC4(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        String ret = "";
        try {
            ret = new String(RC4Base(data, key), "UTF-8");
        } catch (Throwable e) {
        }
        return ret;
    }

    // Generates the keystream from the scheduled key and XORs it with the input
    public static byte[] RC4Base(byte[] input, String mKkey) {
        int x = 0;
        int y = 0;
        byte[] key = initKey(mKkey);
        int xorIndex;
        byte[] result = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            // x steps through the state one slot at a time, and y adds in the byte at x, both mod
            // 256.
            x = (x + 1) & 0xff;
            y = ((key[x] & 0xff) + y) & 0xff;
            byte tmp = key[x];
            key[x] = key[y];
            key[y] = tmp;
            xorIndex = ((key[x] & 0xff) + (key[y] & 0xff)) & 0xff;
            // XOR with the keystream is its own inverse: running the same key over the output
            // restores the input.
            result[i] = (byte) (input[i] ^ key[xorIndex]);
        }
        return result;
    }

    public static String decry_RC4(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // Accepts the hex text made by encry_RC4_string: two hex characters per byte, decrypted
        // and decoded with the default charset.
        return new String(RC4Base(HexString2Bytes(data), key));
    }

    public static byte[] encry_RC4_byte(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // getBytes() uses the platform default charset, so the ciphertext depends on that charset
        // for non-ASCII text.
        byte b_data[] = data.getBytes();
        return RC4Base(b_data, key);
    }

    public static String encry_RC4_string(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // asString casts each byte to a char, which sign-extends negative bytes. For example, byte
        // 0x9c becomes char 0xff9c, and toHexString masks it back to "9c".
        return toHexString(asString(encry_RC4_byte(data, key)));
    }

    private static String asString(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length);
        int i;
        for (i = 0; i < buf.length; i++) {
            strbuf.append((char) buf[i]);
        }
        return strbuf.toString();
    }

    // Key scheduling: permutes the 256-byte state with the key bytes; null for an empty key
    private static byte[] initKey(String aKey) {
        // The state starts as the identity 0..255 before the key is mixed in.
        byte[] b_key = aKey.getBytes();
        byte state[] = new byte[256];

        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        int index1 = 0;
        int index2 = 0;
        if (b_key == null || b_key.length == 0) {
            return null;
        }
        for (int i = 0; i < 256; i++) {
            // index1 cycles through the key bytes. With a 3-byte key it goes 0,1,2,0,... over all
            // 256 rounds.
            index2 = ((b_key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;
            byte tmp = state[i];
            state[i] = state[index2];
            state[index2] = tmp;
            index1 = (index1 + 1) % b_key.length;
        }
        return state;
    }

    private static String toHexString(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            String s4 = Integer.toHexString(ch & 0xFF);
            // Single-digit values get a leading zero, so 0x0a becomes "0a" and every byte gives
            // exactly two characters.
            if (s4.length() == 1) {
                s4 = '0' + s4;
            }
            str = str + s4;
        }
        return str;
    }


    private static byte[] HexString2Bytes(String hexstr) {
        // Integer division means an odd-length string has its last character ignored.
        int size = hexstr.length() / 2;
        byte[] b = new byte[size];
        byte[] tmp = hexstr.getBytes();
        for (int i = 0; i < size; i++) {
            int j = i << 1;
            b[i] = uniteBytes(tmp[j], tmp[j + 1]);
        }
        return b;
    }


    private static byte uniteBytes(byte src0, byte src1) {
        // Each ASCII hex character is parsed as "0x" plus that character. For "41", 4 shifted left
        // by 4 gives 0x40, XOR 1 gives 0x41, because the two nibbles' bits never overlap.
        char _b0 = (char) Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        _b0 = (char) (_b0 << 4);
        char _b1 = (char) Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

}
