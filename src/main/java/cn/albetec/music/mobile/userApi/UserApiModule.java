package cn.albetec.music.mobile.userApi;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered through UserApiReactPackage; no JS-facing method of it is named anywhere yet.
 */
public class UserApiModule extends ReactContextBaseJavaModule {
  UserApiModule(ReactApplicationContext context) {
    super(context);
  }

  @NonNull
  @Override
  public String getName() {
    return "UserApiModule";
  }
}
