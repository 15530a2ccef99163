/*
 * Samples microphone loudness and keeps running decibel statistics, pushing them to a
 * SoundListener. start opens a MediaRecorder writing to /dev/null, so only its peak amplitude is
 * used. Each measure call turns the peak since the previous call into decibels; positive values
 * update the count, the sum and the extremes, with changes reported to the listener. stop releases
 * the recorder, and reset clears the statistics but leaves calibration as it was.
 */
package sound.meter;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

import lsk.soundmeter.Calibrate;

public class SoundLevelMeter {

  public MediaRecorder recorder = null;
  public SoundListener listener;
  public String tag = SoundLevelMeter.class.getName();

  /**
   * BigDecimal keeps the running total exact across many float samples.
   */
  public BigDecimal sum = new BigDecimal(0);
  public float maxDb = 0;
  /**
   * These starting values make the first positive reading become both the minimum and the maximum.
   */
  public float minDb = 9999;
  public int sampleCount = 0;
  public float jitter = 0;
  public float calibration = 0;

  public SoundLevelMeter(Context context) {

  }

  public void start(SoundListener listener) {
    jitter = new Random().nextInt(6);
    Log.d(tag, "initialize: add = " + jitter);
    this.listener = listener;

    // A recorder left from an earlier start is kept as is, though the listener is still replaced.
    if (null == recorder) {
      try {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile("/dev/null");
        recorder.prepare();
        recorder.start();
      } catch (Exception ex) {
        ex.printStackTrace();
        // Releasing and nulling the field frees the microphone and lets a later start try again.
        releaseRecorder();
      }
    }
  }

  public float measure() {
    float db = 0;
    try {
      // getMaxAmplitude gives the peak since the previous call, so the polling interval sets the
      // window. A null recorder throws here, and the catch makes the result 0.
      float amplitude = recorder.getMaxAmplitude();
      if (amplitude > 0) {
        // Example: amplitude 1000 gives 20*log10(1000) = 60; Calibrate.offset is then added and
        // the user calibration subtracted.
        db = (float) (20 * Math.log10(amplitude)) + Calibrate.offset - calibration;
        Log.d(tag, "SoundDB = " + db + ", amplitude = " + amplitude + ", calibration_config = " + calibration);

        if (db > 0) {
          // The count must rise before addSample, which divides the sum by it.
          sampleCount++;
          updateExtremes(db);
          addSample(db);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // The caller gets whole decibels, while the listener gets unrounded values.
    return Math.round(db);
  }

  public void stop() {
    if (null != recorder) {
      try {
        // stop can throw if recording never started; the finally still frees the recorder.
        recorder.stop();
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        releaseRecorder();
      }
    }
  }

  public final void releaseRecorder() {
    if (null != recorder) {
      recorder.release();
    }
    recorder = null;
  }

  public void setCalibration(float newCalibration) {
    Log.d(tag, "setCalibration: set new calibration = " + newCalibration);
    this.calibration = newCalibration;
  }

  public final void addSample(float soundDb) {
    sum = sum.add(new BigDecimal(soundDb));

    BigDecimal count = new BigDecimal(sampleCount);
    // Example: samples 50 and 61 give a sum of 111 over a count of 2, which is 55.50, kept to two
    // decimals rounded half-up.
    BigDecimal decimal = sum.divide(count, 2, RoundingMode.HALF_UP);
    float average = decimal.floatValue();

    listener.onAverage(average);
  }

  public final void updateExtremes(float soundDb) {
    if (soundDb > maxDb) {
      maxDb = soundDb;
      listener.onMaximum(maxDb);
    }
    if (soundDb < minDb) {
      minDb = soundDb;
      listener.onMinimum(minDb);
    }
  }

  public void reset() {
    minDb = 9999;
    sum = new BigDecimal(0);
    maxDb = 0;
    sampleCount = 0;
  }

}
