package cn.albetec.music.mobile.utils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered through UtilsReactPackage; no JS-facing method of it is named anywhere yet.
 */
public class UtilsModule extends ReactContextBaseJavaModule {
  UtilsModule(ReactApplicationContext context) {
    super(context);
  }

  @NonNull
  @Override
  public String getName() {
    return "UtilsModule";
  }
}
