/*
 * Activity with no code of its own; NavigationActivity supplies all behaviour.
 */
package cn.albetec.music.mobile;

import com.reactnativenavigation.NavigationActivity;

public class MainActivity extends NavigationActivity {
}
