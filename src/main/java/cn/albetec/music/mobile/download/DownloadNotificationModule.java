/*
 * Keeps one download notification in sync with JS. showProgress, showCompleted and hide all use
 * the same notification id, so each call replaces or removes what was shown before. The
 * constructor creates the channel and registers a receiver for the two button actions. Those
 * buttons send broadcasts addressed to this package, and the receiver turns them into device
 * events for JS. The receiver stays registered until onCatalystInstanceDestroy removes it.
 */
package cn.albetec.music.mobile.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * 原生下载通知：显示带进度的常驻通知与完成通知，
 * 点击"暂停"/"取消"按钮后经广播以事件形式转回 JS。
 */
public class DownloadNotificationModule extends ReactContextBaseJavaModule {
  /** 通知渠道 id */
  public static final String CHANNEL_ID = "lx_download";
  /** 单条复用的通知 id */
  public static final int NOTIFICATION_ID = 20260905;

  /**
   * JS subscribes to this event; each payload is a map with one "action" key, either "pauseAll" or
   * "cancelAll".
   */
  public static final String EVENT_NAME = "download-notification-action";
  public static final String ACTION_PAUSE_ALL = "cn.albetec.music.mobile.download.PAUSE_ALL";
  public static final String ACTION_CANCEL_ALL = "cn.albetec.music.mobile.download.CANCEL_ALL";

  private final ReactApplicationContext reactContext;
  private BroadcastReceiver actionReceiver;

  DownloadNotificationModule(ReactApplicationContext context) {
    super(context);
    this.reactContext = context;
    // On Android 8.0+ a notification posted to a channel that does not exist is not shown, so the
    // channel is made first.
    createChannel();
    registerActionReceiver();
  }

  @NonNull
  @Override
  public String getName() {
    return "DownloadNotificationModule";
  }

  /** 创建下载通知渠道（Android 8.0 及以上） */
  private void createChannel() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    NotificationManager nm = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if (nm == null) return;
    // Low importance keeps download updates silent; badge and vibration are turned off as well.
    NotificationChannel channel = NotificationChannels.createChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW);
    channel.setShowBadge(false);
    channel.enableVibration(false);
    nm.createNotificationChannel(channel);
  }

  private void registerActionReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_PAUSE_ALL);
    filter.addAction(ACTION_CANCEL_ALL);
    actionReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        WritableMap params = Arguments.createMap();
        // Any other action maps to "cancelAll"; the filter admits only two actions, so that means
        // CANCEL_ALL.
        params.putString("action", ACTION_PAUSE_ALL.equals(action) ? "pauseAll" : "cancelAll");
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(EVENT_NAME, params);
      }
    };
    // Registered against the React context, so it must be unregistered in
    // onCatalystInstanceDestroy; not exported, so only this app's own PendingIntents reach it.
    ContextCompat.registerReceiver(reactContext, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  @Override
  public void onCatalystInstanceDestroy() {
    if (actionReceiver != null) {
      try {
        // This throws if the receiver is no longer registered; the error is ignored, and nulling
        // the field makes a repeat call do nothing.
        reactContext.unregisterReceiver(actionReceiver);
      } catch (Exception ignored) {}
      actionReceiver = null;
    }
  }

  /**
   * A negative percent draws an indeterminate bar; otherwise it is the position out of 100, so 42
   * gives setProgress(100, 42, false). setOnlyAlertOnce keeps repeated updates under the same id
   * from alerting again.
   */
  @ReactMethod
  public void showProgress(String title, String body, int percent, String pauseText, String cancelText) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext, CHANNEL_ID)
      .setSmallIcon(android.R.drawable.stat_sys_download) // 小图标
      .setContentTitle(title) // 标题
      .setContentText(body) // 正文
      .setOnlyAlertOnce(true) // 仅首次提醒
      .setOngoing(true) // 常驻
      .setPriority(NotificationCompat.PRIORITY_LOW) // 低优先级
      .addAction(0, pauseText, buildActionIntent(ACTION_PAUSE_ALL, 1))
      .addAction(0, cancelText, buildActionIntent(ACTION_CANCEL_ALL, 2));
    // Without a launch activity there is no tap action; otherwise tapping opens the app.
    PendingIntent contentIntent = buildContentIntent();
    if (contentIntent != null) builder.setContentIntent(contentIntent);
    // 进度：负数表示不确定进度
    if (percent < 0) builder.setProgress(0, 0, true);
    else builder.setProgress(100, percent, false);
    // notify may throw SecurityException when posting is not allowed; it is caught so the JS call
    // returns normally.
    try {
      NotificationManagerCompat.from(reactContext).notify(NOTIFICATION_ID, builder.build());
    } catch (SecurityException ignored) {}
  }

  /**
   * Replaces the progress notification under the same id with a dismissible one that has no
   * buttons or progress bar; tapping it opens the app and clears it.
   */
  @ReactMethod
  public void showCompleted(String title, String body) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext, CHANNEL_ID)
      .setSmallIcon(android.R.drawable.stat_sys_download_done) // 小图标
      .setContentTitle(title) // 标题
      .setContentText(body) // 正文
      .setAutoCancel(true) // 点击后自动取消
      .setOngoing(false) // 非常驻
      .setPriority(NotificationCompat.PRIORITY_LOW); // 低优先级
    PendingIntent contentIntent = buildContentIntent();
    if (contentIntent != null) builder.setContentIntent(contentIntent);
    try {
      NotificationManagerCompat.from(reactContext).notify(NOTIFICATION_ID, builder.build());
    } catch (SecurityException ignored) {}
  }

  @ReactMethod
  public void hide() {
    NotificationManagerCompat.from(reactContext).cancel(NOTIFICATION_ID);
  }

  // 事件订阅的空实现
  @ReactMethod
  public void addListener(String eventName) {}

  /**
   * NativeEventEmitter on the JS side calls these two methods; emitting in the receiver does not
   * depend on them.
   */
  @ReactMethod
  public void removeListeners(Integer count) {}

  private PendingIntent buildActionIntent(String action, int requestCode) {
    Intent intent = new Intent(action).setPackage(reactContext.getPackageName());
    // Request codes 1 and 2 keep the two button intents apart, and FLAG_UPDATE_CURRENT reuses each
    // one across progress updates.
    return PendingIntent.getBroadcast(reactContext, requestCode, intent, pendingIntentFlags());
  }

  private PendingIntent buildContentIntent() {
    Intent launchIntent = reactContext.getPackageManager().getLaunchIntentForPackage(reactContext.getPackageName());
    if (launchIntent == null) return null;
    return PendingIntent.getActivity(reactContext, 0, launchIntent, pendingIntentFlags());
  }

  private int pendingIntentFlags() {
    // FLAG_IMMUTABLE exists only from API 23, so older versions pass FLAG_UPDATE_CURRENT alone.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
      ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      : PendingIntent.FLAG_UPDATE_CURRENT;
  }
}
