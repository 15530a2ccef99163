/*
 * Reads and writes single boolean and integer values in the app's default SharedPreferences. The
 * setters use commit, which writes synchronously and returns whether the write succeeded. The
 * boolean methods fall back to the default, or to false, when no preferences object comes back;
 * the integer methods make no such check.
 */
package sound.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceHelper {

  public static boolean getBooleanPreference(Context context, String key, boolean defValue) {

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (null != sharedPreferences) {

      return sharedPreferences.getBoolean(key, defValue);
    }

    return defValue;
  }

  public static boolean setBooleanPreference(Context context, String key, boolean value) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    if (null != sharedPref) {

      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putBoolean(key, value);

      return editor.commit();
    }
    return false;
  }

  /**
   * Returns defValue when the key is absent; a value of another type under the same key makes
   * getInt throw.
   */
  public static int getIntegerPreference(Context context, String key, int defValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
  }

  public static boolean setIntegerPreference(Context context, String key, int value) {
    return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
  }
}
