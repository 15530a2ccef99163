/*
 * One-method interface: whatever implements it receives each new reading through setSpeed.
 */
package sound.meter.ui.display;

/**
 * A display that shows one reading, such as the gauge that SoundMeter updates each second.
 */
public interface SpeedDisplay {

  void setSpeed(float speed);
}
