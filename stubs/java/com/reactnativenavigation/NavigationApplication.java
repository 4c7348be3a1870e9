// Stand-in for react-native-navigation's NavigationApplication, which is not served as a Java
// artifact: an Application that is a ReactApplication, with nothing of the library's own.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;

public abstract class NavigationApplication extends Application implements ReactApplication {
}
