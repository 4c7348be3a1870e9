package cn.albetec.music.mobile.cache;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered through CacheReactPackage; no JS-facing method of it is named anywhere yet.
 */
public class CacheModule extends ReactContextBaseJavaModule {
  CacheModule(ReactApplicationContext context) {
    super(context);
  }

  @NonNull
  @Override
  public String getName() {
    return "CacheModule";
  }
}
