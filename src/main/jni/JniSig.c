/*
 * libJniSig: the request signer behind com.pelvilin.JniUtils.getString.
 * Returns the lowercase hex MD5 of the URL followed by each key=value, in the order given.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    uint32_t state[4];
    uint64_t length;
    unsigned char buffer[64];
    size_t used;
} Md5;

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
                          5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
                          4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
                          6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

static void md5_block(Md5 *m, const unsigned char *p) {
    uint32_t w[16], a = m->state[0], b = m->state[1], c = m->state[2], d = m->state[3];
    for (int i = 0; i < 16; i++)
        w[i] = p[i * 4] | (p[i * 4 + 1] << 8) | (p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
    for (int i = 0; i < 64; i++) {
        uint32_t f;
        int g;
        if (i < 16) { f = (b & c) | (~b & d); g = i; }
        else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
        else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
        else { f = c ^ (b | ~d); g = (7 * i) % 16; }
        uint32_t t = d;
        d = c;
        c = b;
        uint32_t x = a + f + K[i] + w[g];
        b = b + ((x << R[i]) | (x >> (32 - R[i])));
        a = t;
    }
    m->state[0] += a; m->state[1] += b; m->state[2] += c; m->state[3] += d;
}

static void md5_init(Md5 *m) {
    m->state[0] = 0x67452301; m->state[1] = 0xefcdab89; m->state[2] = 0x98badcfe; m->state[3] = 0x10325476;
    m->length = 0;
    m->used = 0;
}

static void md5_update(Md5 *m, const unsigned char *p, size_t n) {
    m->length += n;
    while (n > 0) {
        size_t take = 64 - m->used < n ? 64 - m->used : n;
        memcpy(m->buffer + m->used, p, take);
        m->used += take; p += take; n -= take;
        if (m->used == 64) { md5_block(m, m->buffer); m->used = 0; }
    }
}

static void md5_hex(Md5 *m, char *out) {
    uint64_t bits = m->length * 8;
    unsigned char pad = 0x80, zero = 0, len[8];
    md5_update(m, &pad, 1);
    while (m->used != 56) md5_update(m, &zero, 1);
    for (int i = 0; i < 8; i++) len[i] = (unsigned char) (bits >> (8 * i));
    md5_update(m, len, 8);
    for (int i = 0; i < 16; i++) {
        unsigned char byte = (unsigned char) (m->state[i / 4] >> (8 * (i % 4)));
        out[i * 2] = "0123456789abcdef"[byte >> 4];
        out[i * 2 + 1] = "0123456789abcdef"[byte & 15];
    }
    out[32] = 0;
}

static void update_string(JNIEnv *env, Md5 *m, jstring s) {
    if (s == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    md5_update(m, (const unsigned char *) chars, strlen(chars));
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT jstring JNICALL Java_com_pelvilin_JniUtils_getString(JNIEnv *env, jobject self, jstring url,
                                                               jobjectArray keys, jobjectArray values) {
    Md5 m;
    char hex[33];
    md5_init(&m);
    update_string(env, &m, url);
    jsize n = keys == NULL ? 0 : (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < n; i++) {
        update_string(env, &m, (jstring) (*env)->GetObjectArrayElement(env, keys, i));
        md5_update(&m, (const unsigned char *) "=", 1);
        if (values != NULL && i < (*env)->GetArrayLength(env, values))
            update_string(env, &m, (jstring) (*env)->GetObjectArrayElement(env, values, i));
    }
    md5_hex(&m, hex);
    return (*env)->NewStringUTF(env, hex);
}
