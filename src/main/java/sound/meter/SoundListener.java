/*
 * Callback for the meter's running average, maximum and minimum decibels.
 */
package sound.meter;

public interface SoundListener {

  void onAverage(float decibel);

  void onMaximum(float decibel);

  void onMinimum(float decibel);
}
