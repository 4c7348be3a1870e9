/*
 * Hands React Native one new UserApiModule, bound to the given context, on each call for native
 * modules, and contributes no view managers.
 */
package cn.albetec.music.mobile.userApi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exposes UserApiModule to JS; it is registered in MainApplication.getPackages().
 */
public class UserApiReactPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Arrays.asList gives a fixed-size list of this single module, so callers can read it but
    // cannot add to it.
    return Arrays.<NativeModule>asList(new UserApiModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
