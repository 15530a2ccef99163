/*
 * Appends one row of minimum, average and maximum decibels plus a time to result.<suffix> in a
 * folder on external storage. A suffix containing csv gives comma-separated rows, and one
 * containing txt gives tab-separated rows. Each file gets a header line when first created. The
 * method returns true unless an exception is thrown.
 */
package sound.storage;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.apache.commons.io.FileUtils;

public final class ResultStorage {

  public static String folderName = "SoundMeter";

  public static boolean saveToFile(final String suffix, String dbMin, String dbMed, String dbMax, String timeout) {

    File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
    File dataFile = new File(folder.getAbsolutePath() + "/result." + suffix);

    Log.d("SaveResults", "saveToFile: " + folder.getAbsolutePath());

    try {
      if (!folder.exists()) {
        // mkdir makes only this one folder; if it fails, the write below throws and the method
        // returns false.
        folder.mkdir();
      }

      // The header is written only when the file does not yet exist, so each file gets it once,
      // ahead of the first row.
      if (!dataFile.exists() && suffix.contains("csv")) {
        FileUtils.write(dataFile, "MIN,AVG,MAX,TIME\n", "UTF-8");
      }

      if (!dataFile.exists() && suffix.contains("txt")) {
        FileUtils.write(dataFile, "MIN\tAVG\tMAX\tTIME\n", "UTF-8");
      }

      if (suffix.contains("csv")) {
        dbMin = String.format("%s,%s,%s,%s\n", dbMin, dbMed, dbMax, timeout);
        // The final true argument appends, keeping earlier rows. Example: 40, 52.5, 71 and 10s
        // give the row 40,52.5,71,10s.
        FileUtils.write(dataFile, dbMin, "UTF-8", true);
      }

      if (suffix.contains("txt")) {
        dbMin = String.format("%s\t%s\t%s\t%s\n", dbMin, dbMed, dbMax, timeout);
        FileUtils.write(dataFile, dbMin, "UTF-8", true);
      }

      // A suffix with neither csv nor txt writes nothing, yet still returns true.
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }
}
