/*
 * libintegrity: the SHA-256 of the app's signing certificate, read from the APK Signing Block.
 * Every failure returns null, so IntegrityModule falls back to the PackageManager.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define EOCD_SIZE 22
#define SIG_V2_ID 0x7109871aU
#define SIG_V3_ID 0xf05368c0U

static const uint32_t K[64] = {
  0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
  0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
  0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
  0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
  0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
  0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
  0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
  0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(uint32_t h[8], const unsigned char *p) {
  uint32_t w[64], s[8];
  for (int i = 0; i < 16; i++) w[i] = (uint32_t) p[4 * i] << 24 | p[4 * i + 1] << 16 | p[4 * i + 2] << 8 | p[4 * i + 3];
  for (int i = 16; i < 64; i++) {
    uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
    uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
    w[i] = w[i - 16] + s0 + w[i - 7] + s1;
  }
  memcpy(s, h, sizeof(s));
  for (int i = 0; i < 64; i++) {
    uint32_t t1 = s[7] + (ROR(s[4], 6) ^ ROR(s[4], 11) ^ ROR(s[4], 25)) + ((s[4] & s[5]) ^ (~s[4] & s[6])) + K[i] + w[i];
    uint32_t t2 = (ROR(s[0], 2) ^ ROR(s[0], 13) ^ ROR(s[0], 22)) + ((s[0] & s[1]) ^ (s[0] & s[2]) ^ (s[1] & s[2]));
    memmove(s + 1, s, 7 * sizeof(uint32_t));
    s[4] += t1;
    s[0] = t1 + t2;
  }
  for (int i = 0; i < 8; i++) h[i] += s[i];
}

/* Writes the lowercase hex SHA-256 of data into hex (65 bytes with the terminator). */
static void sha256_hex(const unsigned char *data, size_t len, char *hex) {
  uint32_t h[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
  unsigned char tail[128] = {0};
  size_t full = len / 64 * 64, rest = len - full, tail_len = rest < 56 ? 64 : 128;
  for (size_t i = 0; i < full; i += 64) sha256_block(h, data + i);
  memcpy(tail, data + full, rest);
  tail[rest] = 0x80;
  for (int i = 0; i < 8; i++) tail[tail_len - 1 - i] = (unsigned char) ((uint64_t) len * 8 >> (8 * i));
  for (size_t i = 0; i < tail_len; i += 64) sha256_block(h, tail + i);
  for (int i = 0; i < 32; i++) sprintf(hex + 2 * i, "%02x", (h[i / 4] >> (24 - 8 * (i % 4))) & 0xff);
}

static uint64_t le(const unsigned char *p, int bytes) {
  uint64_t v = 0;
  while (bytes--) v = v << 8 | p[bytes];
  return v;
}

/* Reads len bytes at off into a new buffer; NULL when the file is shorter. */
static unsigned char *read_at(FILE *f, long off, size_t len) {
  unsigned char *buf = malloc(len ? len : 1);
  if (buf && (fseek(f, off, SEEK_SET) != 0 || fread(buf, 1, len, f) != len)) {
    free(buf);
    buf = NULL;
  }
  return buf;
}

/* Steps *p past a uint32 length-prefixed field inside [*p, end); returns the field, or NULL when it overruns. */
static const unsigned char *field(const unsigned char **p, const unsigned char *end, uint32_t *len) {
  if (!*p || end - *p < 4) return NULL;
  *len = (uint32_t) le(*p, 4);
  const unsigned char *value = *p + 4;
  if ((size_t) (end - value) < *len) return NULL;
  *p = value + *len;
  return value;
}

/* The central directory's offset from the End of Central Directory record, or -1. */
static long central_directory(FILE *f) {
  if (fseek(f, 0, SEEK_END) != 0) return -1;
  long size = ftell(f), tail_len = size < EOCD_SIZE + 0xffff ? size : EOCD_SIZE + 0xffff, offset = -1;
  if (tail_len < EOCD_SIZE) return -1;
  unsigned char *tail = read_at(f, size - tail_len, tail_len);
  if (!tail) return -1;
  for (long i = tail_len - EOCD_SIZE; i >= 0; i--) {
    if (le(tail + i, 4) == 0x06054b50 && (long) le(tail + i + 20, 2) == tail_len - i - EOCD_SIZE) {
      offset = (long) le(tail + i + 16, 4);
      break;
    }
  }
  free(tail);
  return offset;
}

/* Hashes the first signer's first certificate of a v2 or v3 signature block into hex; 0 on success. */
static int first_certificate_hex(const unsigned char *block, uint32_t block_len, char *hex) {
  const unsigned char *p = block, *end = block + block_len, *signers, *signer, *signed_data, *certs, *cert;
  uint32_t len;
  if (!(signers = field(&p, end, &len))) return -1;
  p = signers;
  if (!(signer = field(&p, signers + len, &len))) return -1;
  p = signer;
  if (!(signed_data = field(&p, signer + len, &len))) return -1;
  end = signed_data + len;
  p = signed_data;
  if (!field(&p, end, &len) || !(certs = field(&p, end, &len))) return -1;
  p = certs;
  if (!(cert = field(&p, certs + len, &len))) return -1;
  sha256_hex(cert, len, hex);
  return 0;
}

static int apk_cert_sha256(const char *path, char *hex) {
  FILE *f = fopen(path, "rb");
  if (!f) return -1;
  int result = -1;
  long cd = central_directory(f);
  unsigned char *footer = cd >= 32 ? read_at(f, cd - 24, 24) : NULL;
  if (footer && memcmp(footer + 8, "APK Sig Block 42", 16) == 0) {
    uint64_t size = le(footer, 8);
    unsigned char *pairs = size >= 24 && size <= (uint64_t) cd - 8 ? read_at(f, cd - (long) size, size - 24) : NULL;
    const unsigned char *v2 = NULL, *v3 = NULL;
    uint32_t v2_len = 0, v3_len = 0;
    for (uint64_t i = 0; pairs && i + 12 <= size - 24;) {
      uint64_t len = le(pairs + i, 8);
      if (len < 4 || len > size - 24 - i - 8) break;
      uint32_t id = (uint32_t) le(pairs + i + 8, 4);
      if (id == SIG_V2_ID && !v2) v2 = pairs + i + 12, v2_len = (uint32_t) len - 4;
      if (id == SIG_V3_ID && !v3) v3 = pairs + i + 12, v3_len = (uint32_t) len - 4;
      i += 8 + len;
    }
    if (v2) result = first_certificate_hex(v2, v2_len, hex);
    else if (v3) result = first_certificate_hex(v3, v3_len, hex);
    free(pairs);
  }
  free(footer);
  fclose(f);
  return result;
}

JNIEXPORT jstring JNICALL
Java_cn_albetec_music_mobile_integrity_IntegrityModule_nativeCertSha256(JNIEnv *env, jclass clazz, jstring apkPath) {
  if (!apkPath) return NULL;
  const char *path = (*env)->GetStringUTFChars(env, apkPath, NULL);
  if (!path) return NULL;
  char hex[65];
  int result = apk_cert_sha256(path, hex);
  (*env)->ReleaseStringUTFChars(env, apkPath, path);
  return result == 0 ? (*env)->NewStringUTF(env, hex) : NULL;
}
