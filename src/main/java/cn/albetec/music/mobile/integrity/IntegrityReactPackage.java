/*
 * createNativeModules returns a one-element list holding a new IntegrityModule on each call, so
 * each module keeps its own cached signature. The static library load in that class runs once per
 * class load. No view managers are added.
 */
package cn.albetec.music.mobile.integrity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * RN 注册入口：向 JS 暴露 IntegrityModule（getAppSignature，读本应用签名证书 SHA-256），
 * 注册到 MainApplication 的 getPackages()。
 */
public class IntegrityReactPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new IntegrityModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
