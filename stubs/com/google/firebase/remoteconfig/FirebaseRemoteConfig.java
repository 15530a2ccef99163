/*
 * Stand-in for Firebase Remote Config, which no registry here serves: only the members this app
 * calls. Defaults come from the app's XML resource; there is no config server, so a fetch fails
 * and nothing fetched is ever made current.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

  private static final String TAG = "FirebaseRemoteConfig";
  private static FirebaseRemoteConfig instance;
  private final Map<String, String> defaults = new HashMap<>();

  /**
   * No FirebaseApp needs to exist here, whereas the real getInstance throws when the default app
   * has not been initialized.
   */
  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) {
      instance = new FirebaseRemoteConfig();
    }
    return instance;
  }

  /** Reads the key/value entries of a defaults XML resource (defaultsMap of entry elements). */
  public void setDefaults(int resourceId) {
    defaults.clear();
    XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
    try {
      String element = null, key = null, value = null;
      for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlResourceParser.START_TAG) {
          element = parser.getName();
        } else if (event == XmlResourceParser.TEXT && "key".equals(element)) {
          key = parser.getText().trim();
        } else if (event == XmlResourceParser.TEXT && "value".equals(element)) {
          value = parser.getText().trim();
        } else if (event == XmlResourceParser.END_TAG) {
          element = null;
          if ("entry".equals(parser.getName()) && key != null) {
            defaults.put(key, value == null ? "" : value);
            key = value = null;
          }
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "setDefaults: cannot read resource " + resourceId, e);
    } finally {
      parser.close();
    }
  }

  public Task<Void> fetch(long cacheExpirationSeconds) {
    return Tasks.forException(new IOException("no config server is reachable"));
  }

  public boolean activateFetched() {
    Log.d(TAG, "activateFetched: nothing fetched to activate");
    return false;
  }

  public double getDouble(String key) {
    try {
      return Double.parseDouble(defaults.get(key));
    } catch (RuntimeException e) {
      return 0;
    }
  }
}
