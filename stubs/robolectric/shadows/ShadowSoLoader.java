// Stand-in for the Android host's native loader: React Native's libraries are Android binaries
// that cannot load on this JVM, so SoLoader.init puts SoLoader into its own test mode instead.
package shadows;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
  @Implementation
  protected static void init(Context context, boolean nativeExopackage) {
    SoLoader.setInTestMode();
  }
}
