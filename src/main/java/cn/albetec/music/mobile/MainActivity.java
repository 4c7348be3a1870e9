package cn.albetec.music.mobile;

/**
 * Declares no members; every behaviour of this activity comes from its superclass.
 */
public class MainActivity extends t4.c_2 {
}
