/*
 * libibnfmdsz: the native side of com.bn.bnnative.BnFmdsz, the SDK's traffic encoding.
 * textEncode(ctx, text, key) = "01" + Base64(seed, text XOR stream(seed)), seed taken from key,
 * so the same text encodes differently per key. textDecode(ctx, body) takes the part after the
 * two-character header and returns the Base64 of the text (FmdszUtils decodes that Base64).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *b64_encode(const unsigned char *in, size_t n) {
    char *out = malloc(4 * ((n + 2) / 3) + 1), *p = out;
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
        *p++ = B64[v >> 18 & 63];
        *p++ = B64[v >> 12 & 63];
        *p++ = i + 1 < n ? B64[v >> 6 & 63] : '=';
        *p++ = i + 2 < n ? B64[v & 63] : '=';
    }
    *p = 0;
    return out;
}

static unsigned char *b64_decode(const char *in, size_t *n) {
    size_t len = strlen(in), bits = 0;
    unsigned acc = 0;
    unsigned char *out = malloc(len * 3 / 4 + 1);
    *n = 0;
    for (size_t i = 0; i < len; i++) {
        const char *c = strchr(B64, in[i]);
        if (in[i] == '=' || !in[i] || !c) continue;
        acc = acc << 6 | (unsigned) (c - B64);
        if ((bits += 6) >= 8) out[(*n)++] = acc >> (bits -= 8) & 0xff;
    }
    return out;
}

static void mix(unsigned char *buf, size_t n, unsigned char seed) {
    for (size_t i = 0; i < n; i++) buf[i] ^= (unsigned char) (seed + i * 31);
}

JNIEXPORT jstring JNICALL Java_com_bn_bnnative_BnFmdsz_textEncode(JNIEnv *env, jobject self, jobject ctx, jstring text, jstring key) {
    const char *k = key ? (*env)->GetStringUTFChars(env, key, 0) : 0;
    unsigned char seed = 0x5a;
    for (const char *p = k; p && *p; p++) seed = seed * 33 + (unsigned char) *p;
    if (k) (*env)->ReleaseStringUTFChars(env, key, k);
    const char *t = text ? (*env)->GetStringUTFChars(env, text, 0) : "";
    size_t n = strlen(t);
    unsigned char *buf = malloc(n + 1);
    buf[0] = seed;
    memcpy(buf + 1, t, n);
    if (text) (*env)->ReleaseStringUTFChars(env, text, t);
    mix(buf + 1, n, seed);
    char *b = b64_encode(buf, n + 1), *out = malloc(strlen(b) + 3);
    strcpy(out, "01");
    strcat(out, b);
    jstring r = (*env)->NewStringUTF(env, out);
    free(buf); free(b); free(out);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_bn_bnnative_BnFmdsz_textDecode(JNIEnv *env, jobject self, jobject ctx, jstring body) {
    const char *s = body ? (*env)->GetStringUTFChars(env, body, 0) : "";
    size_t n;
    unsigned char *buf = b64_decode(s, &n);
    if (body) (*env)->ReleaseStringUTFChars(env, body, s);
    if (n > 0) mix(buf + 1, n - 1, buf[0]);
    char *out = b64_encode(n > 0 ? buf + 1 : buf, n > 0 ? n - 1 : 0);
    jstring r = (*env)->NewStringUTF(env, out);
    free(buf); free(out);
    return r;
}
