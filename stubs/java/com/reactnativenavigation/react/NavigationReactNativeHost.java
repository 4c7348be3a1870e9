// Stand-in for react-native-navigation's NavigationReactNativeHost, which is not served as a Java
// artifact: React Native's DefaultReactNativeHost with nothing of the library's own.
package com.reactnativenavigation.react;

import android.app.Application;

import com.facebook.react.defaults.DefaultReactNativeHost;

public abstract class NavigationReactNativeHost extends DefaultReactNativeHost {
  public NavigationReactNativeHost(Application application) {
    super(application);
  }
}
