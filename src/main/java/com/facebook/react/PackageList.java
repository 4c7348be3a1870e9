package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Written in place of the list that React Native's autolinking generates in an app build: this
 * build links no libraries automatically, so it holds React Native's own core package alone.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    // A new mutable list, since MainApplication appends the app's own packages to it.
    List<ReactPackage> packages = new ArrayList<>();
    packages.add(new MainReactPackage());
    return packages;
  }
}
