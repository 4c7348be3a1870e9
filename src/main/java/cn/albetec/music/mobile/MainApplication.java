/*
 * Application entry point that supplies the React Native host and does start-up work. The host is
 * built once as a field and handed out by getReactNativeHost, so onCreate and the runtime use the
 * same instance. It turns developer support and the new architecture off, turns Hermes on, and
 * loads the "index" JS module. onCreate then registers two bundled fonts and passes the host's
 * instance manager to ReactNativeFlipper.
 */
package cn.albetec.music.mobile;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.views.text.ReactFontManager;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.NavigationReactNativeHost;

import java.util.List;

public class MainApplication extends NavigationApplication {
  private final ReactNativeHost reactNativeHost = new NavigationReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();
      // Local packages are appended after the autolinked ones that PackageList returns, in the
      // order written here.
      packages.add(new cn.albetec.music.mobile.cache.CacheReactPackage());
      packages.add(new cn.albetec.music.mobile.utils.UtilsReactPackage());
      packages.add(new cn.albetec.music.mobile.crypto.CryptoReactPackage());
      packages.add(new cn.albetec.music.mobile.userApi.UserApiReactPackage());
      packages.add(new cn.albetec.music.mobile.download.DownloadReactPackage());
      packages.add(new cn.albetec.music.mobile.integrity.IntegrityReactPackage());
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected boolean isNewArchEnabled() {
      return false;
    }

    @Override
    protected Boolean isHermesEnabled() {
      return Boolean.TRUE;
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // 注册自定义字体
    ReactFontManager.getInstance().addCustomFont(this, "InstrumentSans", R.font.instrument_sans);
    ReactFontManager.getInstance().addCustomFont(this, "Sora", R.font.sora);
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }
}
