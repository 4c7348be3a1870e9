/*
 * Checks how the integrity module derives the app's signature hash: first from the signer
 * certificate in the APK signing block found at the context's code path, otherwise from the
 * package manager's signing info, and "unavailable" when neither yields a certificate. A minimal
 * APK is assembled byte by byte so each scheme id can be tried with one known certificate, whose
 * SHA-256 is the expected answer.
 */
package cn.albetec.music.mobile.integrity;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class IntegrityModuleTest {
  private static final byte[] CERTIFICATE = {0x30, (byte) 0x82, 0x01, 0x0a, 0x02, 0x7f, (byte) 0xff};

  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  private static IntegrityModule module(ReactApplicationContext context) {
    return (IntegrityModule) new IntegrityReactPackage().createNativeModules(context).get(0);
  }

  private static String sha256(byte[] bytes) throws Exception {
    // BigInteger drops leading zero bytes, so the %064x pad restores all 64 hex digits of the
    // 32-byte digest.
    return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
  }

  /** The parts behind their uint32 length, as the signature scheme's fields are written. */
  private static byte[] field(byte[]... parts) {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (byte[] part : parts) body.writeBytes(part);
    // With no parts this is a bare zero length of 4 bytes; around the 7-byte certificate it is 11
    // bytes.
    return ByteBuffer.allocate(4 + body.size()).order(ByteOrder.LITTLE_ENDIAN)
        .putInt(body.size()).put(body.toByteArray()).array();
  }

  /** An APK with only a signing block holding one signer of the given scheme, and the EOCD record after it. */
  private File signedApk(int schemeId) throws Exception {
    // signers > signer > signed data > (digests, certificates > certificate)
    byte[] scheme = field(field(field(field(), field(field(CERTIFICATE)))));
    // The size excludes its own leading 8 bytes: 12 for the pair's length and id, the scheme
    // value, then 24 for the repeated size and 16-byte magic. Here the value is 31 bytes, so size
    // is 67 and the file 8 + 67 + 22 = 97 bytes.
    int size = 12 + scheme.length + 24;
    ByteBuffer apk = ByteBuffer.allocate(8 + size + 22).order(ByteOrder.LITTLE_ENDIAN);
    apk.putLong(size).putLong(4 + scheme.length).putInt(schemeId).put(scheme);
    apk.putLong(size).put("APK Sig Block 42".getBytes(US_ASCII));
    int centralDirectory = apk.position();
    // The end-of-central-directory record begins where the block ends, and its offset field at
    // byte 16 points back there, so a reader finds the block just before an empty central
    // directory.
    apk.putInt(0x06054b50).position(centralDirectory + 16);
    apk.putInt(centralDirectory).putShort((short) 0);
    File file = folder.newFile();
    Files.write(file.toPath(), apk.array());
    return file;
  }

  @Test
  public void nativeLibraryReadsV2ElseV3SignerCertificate() throws Exception {
    for (int schemeId : new int[]{0x7109871a, 0xf05368c0}) {
      File apk = signedApk(schemeId);
      ReactApplicationContext context = new ReactApplicationContext(app) {
        @Override
        public String getPackageCodePath() {
          return apk.getPath();
        }
      };
      assertEquals(sha256(CERTIFICATE), module(context).getAppSignature());
    }
  }

  @Test
  public void fallsBackToPackageManagerAndCachesTheAnswer() throws Exception {
    ReactApplicationContext context = new ReactApplicationContext(app);
    IntegrityModule unsigned = module(context);
    // Neither source yields a certificate yet, so the fixed fallback comes back.
    assertEquals("unavailable", unsigned.getAppSignature());

    SigningInfo signingInfo = new SigningInfo();
    shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(CERTIFICATE)});
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signingInfo;
    // The same instance keeps its first answer after signing info appears, while a new module
    // reads the certificate from the package manager.
    assertEquals("unavailable", unsigned.getAppSignature());
    assertEquals(sha256(CERTIFICATE), module(context).getAppSignature());
  }
}
