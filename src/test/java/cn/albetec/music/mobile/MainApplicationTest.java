/*
 * Starts the app as Robolectric builds it from the manifest, then checks three things startup must
 * leave in place: both custom font families resolve through React Native's font manager to the
 * bundled font resources, the instance manager's package list includes the app's six own packages,
 * and the manifest's launcher activity reaches the resumed stage.
 */
package cn.albetec.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.facebook.react.ReactPackage;
import com.facebook.react.views.text.ReactFontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The app as Robolectric starts it from the manifest; the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
  @Test
  public void startsWithFontsPackagesAndLauncherActivity() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    // Equality with the resource-loaded Typeface holds only if each family was registered with the
    // font manager under exactly this name before the test runs.
    ReactFontManager fonts = ReactFontManager.getInstance();
    assertEquals(ResourcesCompat.getFont(app, R.font.instrument_sans),
        fonts.getTypeface("InstrumentSans", Typeface.NORMAL, app.getAssets()));
    assertEquals(ResourcesCompat.getFont(app, R.font.sora), fonts.getTypeface("Sora", Typeface.NORMAL, app.getAssets()));

    List<String> packages = new ArrayList<>();
    for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
      packages.add(reactPackage.getClass().getSimpleName());
    }
    // Only simple class names are compared, so the core package and any others may sit in the list
    // too; the joined names serve as the failure message.
    assertTrue(packages.toString(), packages.containsAll(List.of("CacheReactPackage", "UtilsReactPackage",
        "CryptoReactPackage", "UserApiReactPackage", "DownloadReactPackage", "IntegrityReactPackage")));

    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // setup() runs the activity's lifecycle callbacks up to resume, so an exception in any of them
    // fails the test here.
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
    assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity.get()));
    System.out.println("Started " + app.getClass().getSimpleName() + " with packages " + packages
        + "; " + launch.getComponent().getShortClassName() + " resumed");
  }
}
