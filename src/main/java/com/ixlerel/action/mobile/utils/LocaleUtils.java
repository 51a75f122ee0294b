/*
 * Keeps one app-wide locale in a static field and applies it to resources by one of two paths,
 * chosen by API level. From API 17 (Jelly Bean MR1) up, it sets an override configuration on a
 * themed context. Below that, it updates the application's base resources. setLocale must be
 * called first, and both update methods do nothing while the stored locale is null.
 */
package com.ixlerel.action.mobile.utils;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.Locale;

public class LocaleUtils {
  private static Locale sLocale;

  public static void setLocale(Locale locale) {
    sLocale = locale;
    // A null locale clears the stored value but leaves the JVM default locale as it was.
    if (sLocale != null) {
      Locale.setDefault(sLocale);
    }
  }

  public static void updateConfig(ContextThemeWrapper wrapper) {
    if (sLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      Configuration configuration = new Configuration();
      configuration.setLocale(sLocale);
      // This has to happen before the wrapper's resources are first used, or ContextThemeWrapper
      // throws.
      wrapper.applyOverrideConfiguration(configuration);
    }
  }

  public static void updateConfig(Application application, Configuration configuration) {
    if (sLocale != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Works on a copy, so the configuration passed in is left unchanged.
      Configuration config = new Configuration(configuration);
      // We must use the now-deprecated property to change the Locale for older devices.
      config.locale = sLocale;
      Resources res = application.getBaseContext().getResources();
      res.updateConfiguration(config, res.getDisplayMetrics());
    }
  }
}
