/*
 * Hands React Native a new UtilsModule, built on the given context, each time native modules are
 * requested, and adds no view managers of its own.
 */
package cn.albetec.music.mobile.utils;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exposes UtilsModule to JS; it is registered in MainApplication.getPackages().
 */
public class UtilsReactPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // The explicit NativeModule type argument makes the list a List<NativeModule>; it is
    // fixed-size, so nothing can be appended.
    return Arrays.<NativeModule>asList(new UtilsModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
