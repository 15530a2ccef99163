/*
 * Robolectric shadow that replaces MediaRecorder's amplitude and stop with values the tests set
 * through static fields. Because the fields are static, every recorder shares them and they
 * outlive a test, so SoundMeterTest resets them before each one.
 */
package lsk.soundmeter;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Test stand-in for the device's microphone: the amplitude that MediaRecorder reports, and a stop that can fail. */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    public static int amplitude;
    /** A device's stop throws when no audio has been captured yet. */
    public static boolean stopFails;

    @Implementation
    protected int getMaxAmplitude() {
        return amplitude;
    }

    @Implementation
    protected void stop() {
        if (stopFails) throw new RuntimeException("stop failed");
        super.stop();
    }
}
