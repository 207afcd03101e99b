/*
 * Hashing contract that turns a string into its MD5 or SHA-256 text.
 */
package com.valrorel.sdk.overseassdk.statistics.interf;

public interface IHash {
    String md5(String str);
    String sha256(String str);
}
