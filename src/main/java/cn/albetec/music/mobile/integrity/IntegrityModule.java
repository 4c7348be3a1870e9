/*
 * Gives JS a synchronous, cached lowercase-hex SHA-256 of the app's signing certificate.
 * getAppSignature tries the native path, then PackageManager, and stores the first outcome, even
 * the "unavailable" string, so later calls return it without repeating the work. The static block
 * loads the native library once and records success in nativeLoaded, which fromNative checks
 * before any JNI call.
 */
package cn.albetec.music.mobile.integrity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.security.MessageDigest;

/**
 * 读取本应用签名证书的 SHA-256 指纹（小写 hex）。
 *
 * 优先用 JNI；若 JNI 不可用或返回空，回退到 PackageManager 路径。
 */
public class IntegrityModule extends ReactContextBaseJavaModule {
  private static final String TAG = "Integrity";
  private static final String UNAVAILABLE = "unavailable";

  private static boolean nativeLoaded = false;

  static {
    try {
      // Any Throwable, such as UnsatisfiedLinkError for a missing library, is logged and leaves
      // nativeLoaded false rather than breaking class loading.
      System.loadLibrary("integrity");
      nativeLoaded = true;
    } catch (Throwable e) {
      Log.e(TAG, "load libintegrity failed", e);
    }
  }

  /** native：根据 APK 路径计算签名证书的 SHA-256 指纹 */
  private static native String nativeCertSha256(String apkPath);

  private final ReactApplicationContext reactContext;
  /**
   * Null until the first getAppSignature call, then never reset for this instance.
   */
  private String cached = null;

  IntegrityModule(ReactApplicationContext context) {
    super(context);
    this.reactContext = context;
  }

  @NonNull
  @Override
  public String getName() {
    return "IntegrityModule";
  }

  /** JNI 路径：失败或结果为空时返回 null */
  private String fromNative() {
    if (!nativeLoaded) return null;
    try {
      // APK 路径为空时不调用 native
      String apkPath = reactContext.getPackageCodePath();
      if (apkPath == null || apkPath.isEmpty()) return null;
      // Catching Throwable also covers link errors if the native method cannot be bound.
      String hash = nativeCertSha256(apkPath);
      return (hash == null || hash.isEmpty()) ? null : hash;
    } catch (Throwable e) {
      Log.w(TAG, "native signature failed, falling back", e);
      return null;
    }
  }

  /** 回退路径：PackageManager → 签名证书 encoded → SHA-256 hex；失败返回 null */
  private String fromPackageManager() {
    try {
      PackageManager pm = reactContext.getPackageManager();
      String packageName = reactContext.getPackageName();
      Signature[] signatures;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
        SigningInfo si = info.signingInfo;
        if (si == null) return null;
        // With several signers the current APK signers are read; with a single signer its
        // certificate history is read instead.
        signatures = si.hasMultipleSigners() ? si.getApkContentsSigners() : si.getSigningCertificateHistory();
      } else {
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        signatures = info.signatures;
      }
      // 取首条证书的 SHA-256
      if (signatures == null || signatures.length == 0) return null;
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      // Only the first certificate is hashed; toByteArray gives its encoded bytes.
      byte[] encoded = signatures[0].toByteArray();
      return toHex(digest.digest(encoded));
    } catch (Throwable e) {
      Log.e(TAG, "getPackageInfo signature failed", e);
      return null;
    }
  }

  private static String toHex(byte[] bytes) {
    StringBuilder builder = new StringBuilder(bytes.length * 2);
    for (byte aByte : bytes) {
      // Masking with 0xFF turns a signed byte into 0–255, so -1 becomes "ff", not "ffffffff".
      // Single digits get a leading 0, so 10 becomes "0a".
      String hex = Integer.toHexString(aByte & 0xFF);
      if (hex.length() == 1) builder.append('0');
      builder.append(hex);
    }
    return builder.toString();
  }

  /**
   * 同步返回本应用签名证书 SHA-256（小写 hex），结果缓存。
   * - JNI 优先
   * - 回退：PackageManager 取首条证书
   *
   * 均失败时返回 "unavailable"。
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String getAppSignature() {
    if (cached != null) return cached;
    String result = fromNative();
    if (result == null) result = fromPackageManager();
    cached = (result == null) ? UNAVAILABLE : result;
    return cached;
  }
}
