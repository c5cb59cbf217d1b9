/*
 * Sets up crash reporting and AppsFlyer tracking when the process starts, then stores the
 * application context and the default display's density and pixel size in static fields for other
 * code to read. MultiDex is installed in attachBaseContext, which the framework calls before
 * onCreate. getVersionNumber reads through the stored context, so it relies on onCreate having
 * run.
 */
package com.fenrolia.me;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class FenroliaApplication extends MultiDexApplication {
  public static String _appName = "Fenrolia";

  public static Context _context;

  /**
   * These three stay 0 until onCreate fills them from the display metrics.
   */
  public static int _screenDensity = 0;

  public static int _screenWidth = 0;

  public static int _screenHeight = 0;

  @Override
  public void onCreate() {
    super.onCreate();
    Fabric.with(this, new Crashlytics());
    AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");
    _context = getApplicationContext();
    WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    _screenDensity = metrics.densityDpi;
    _screenWidth = metrics.widthPixels;
    _screenHeight = metrics.heightPixels;
  }

  @Override
  protected void attachBaseContext(Context context) {
    super.attachBaseContext(context);
    MultiDex.install(this);
  }

  public static String getVersionNumber() {
    String version = "";
    try {
      PackageInfo pi = _context.getPackageManager()
          .getPackageInfo(_context.getPackageName(), 0);
      version = pi.versionName;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return version;
  }
}
