package cn.albetec.music.mobile;

/**
 * Declares no members; every behaviour of this activity comes from its superclass.
 */
public class MainActivity extends com.reactnativenavigation.NavigationActivity {
}
