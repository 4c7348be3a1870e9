// Stand-in for react-native-navigation's NavigationActivity, which is not served as a Java
// artifact: a plain Activity, with no navigation root of its own.
package com.reactnativenavigation;

import android.app.Activity;

public class NavigationActivity extends Activity {
}
