package cn.albetec.music.mobile.crypto;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered through CryptoReactPackage; no JS-facing method of it is named anywhere yet.
 */
public class CryptoModule extends ReactContextBaseJavaModule {
  CryptoModule(ReactApplicationContext context) {
    super(context);
  }

  @NonNull
  @Override
  public String getName() {
    return "CryptoModule";
  }
}
