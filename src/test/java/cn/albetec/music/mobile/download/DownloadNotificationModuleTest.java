package cn.albetec.music.mobile.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationModuleTest {
  /** The events that reach JS, as "name payload". */
  private final List<String> events = new ArrayList<>();
  /** Plays the JS side: its event emitter records what it is sent. */
  private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
    // The cast throws for any interface other than RCTDeviceEventEmitter, so the module must emit
    // through that one for its events to land in the list.
    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
      return jsInterface.cast(
          (DeviceEventManagerModule.RCTDeviceEventEmitter) (name, data) -> events.add(name + " " + data));
    }
  };
  /**
   * Taken from the package's first module, so this also checks that the package puts the
   * notification module first.
   */
  private final DownloadNotificationModule module =
      (DownloadNotificationModule) new DownloadReactPackage().createNativeModules(context).get(0);
  private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

  private Notification onlyNotification() {
    List<Notification> posted = shadowOf(manager).getAllNotifications();
    // Called after every show, this proves each update replaces the previous notification instead
    // of adding another.
    assertEquals(1, posted.size());
    return posted.get(0);
  }

  @Test
  public void showsProgressThenCompletedThenHides() {
    // No show call has run yet, so the channel must already exist once the module is constructed.
    assertEquals(NotificationManager.IMPORTANCE_LOW,
        manager.getNotificationChannel(DownloadNotificationModule.CHANNEL_ID).getImportance());

    module.showProgress("Downloading", "song.mp3", 40, "Pause", "Cancel");
    Notification progress = onlyNotification();
    assertEquals("Downloading", progress.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("song.mp3", progress.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(40, progress.extras.getInt(Notification.EXTRA_PROGRESS));
    assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    assertEquals("Pause", progress.actions[0].title);
    assertEquals("Cancel", progress.actions[1].title);
    assertNotNull(progress.contentIntent);

    // A progress of -1 switches the bar to indeterminate.
    module.showProgress("Downloading", "song.mp3", -1, "Pause", "Cancel");
    assertTrue(onlyNotification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

    module.showCompleted("Done", "song.mp3");
    Notification completed = onlyNotification();
    assertEquals("Done", completed.extras.getString(Notification.EXTRA_TITLE));
    assertTrue((completed.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    // Completion drops the ongoing flag, so the user can dismiss the notification.
    assertFalse((completed.flags & Notification.FLAG_ONGOING_EVENT) != 0);

    module.hide();
    assertEquals(0, shadowOf(manager).getAllNotifications().size());
  }

  @Test
  public void actionsReachJsUntilDestroyed() throws Exception {
    module.showProgress("Downloading", "song.mp3", 10, "Pause", "Cancel");
    onlyNotification().actions[0].actionIntent.send();
    // The action's broadcast waits on the main looper until idled; the payload prints as a Java
    // map, hence {action=pauseAll}.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(DownloadNotificationModule.EVENT_NAME + " {action=pauseAll}"), events);

    // Sent directly rather than through the notification, limited to this app's package.
    Intent cancelAll = new Intent(DownloadNotificationModule.ACTION_CANCEL_ALL).setPackage(context.getPackageName());
    context.sendBroadcast(cancelAll);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(DownloadNotificationModule.EVENT_NAME + " {action=cancelAll}", events.get(1));

    module.onCatalystInstanceDestroy();
    context.sendBroadcast(cancelAll);
    shadowOf(Looper.getMainLooper()).idle();
    // After destroy the receiver no longer answers, so the same broadcast adds no third event.
    assertEquals(2, events.size());
    // A second destroy must not throw, since any exception fails the test.
    module.onCatalystInstanceDestroy();
  }

  @Test
  public void startsOnTargetSdk34() {
    // With this property Robolectric enforces Android 14's rule that a runtime receiver declare
    // whether it is exported, so construction fails if the module's registration omits that flag.
    System.setProperty("robolectric.validateReceiverExportFlags", "true");
    context.getApplicationInfo().targetSdkVersion = 34;
    try {
      new DownloadNotificationModule(context).onCatalystInstanceDestroy();
    } finally {
      // Cleared in finally so the check cannot leak into later tests when construction throws.
      System.clearProperty("robolectric.validateReceiverExportFlags");
    }
  }
}
