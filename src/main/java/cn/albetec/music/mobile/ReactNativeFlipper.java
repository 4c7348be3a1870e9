package cn.albetec.music.mobile;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

/**
 * The template's Flipper hook, called from MainApplication.onCreate.
 */
public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    // Developer support is off in this app, so no Flipper client is attached.
  }
}
