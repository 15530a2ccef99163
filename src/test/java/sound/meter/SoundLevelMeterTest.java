/*
 * Drives SoundLevelMeter directly with the shadowed microphone, recording every listener callback
 * as text to check which readings count and in what order the callbacks fire.
 */
package sound.meter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lsk.soundmeter.ShadowMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMicrophone.class)
public class SoundLevelMeterTest {
    private final List<String> calls = new ArrayList<>();
    private final SoundLevelMeter meter = new SoundLevelMeter(RuntimeEnvironment.getApplication());

    private void startMeter() {
        meter.start(new SoundListener() {
            public void onAverage(float decibel) { calls.add("avg " + decibel); }
            public void onMaximum(float decibel) { calls.add("max " + decibel); }
            public void onMinimum(float decibel) { calls.add("min " + decibel); }
        });
    }

    @Test
    public void onlyPositiveReadingsCountAndExtremesFireWhenTheyChange() {
        startMeter();
        ShadowMicrophone.amplitude = 1000;
        // A first reading of 60 sets the maximum, the minimum and the average, in that order; the
        // same 60 again changes only the average.
        assertEquals(60f, meter.measure(), 0);
        meter.measure();
        meter.setCalibration(70);
        // Calibration 70 turns 60 into -10, and amplitude 0 gives 0; neither is positive, so
        // neither adds a callback.
        assertEquals(-10f, meter.measure(), 0);
        ShadowMicrophone.amplitude = 0;
        assertEquals(0f, meter.measure(), 0);
        assertEquals(Arrays.asList("max 60.0", "min 60.0", "avg 60.0", "avg 60.0"), calls);
    }

    @Test
    public void averageKeepsTwoDecimals() {
        startMeter();
        ShadowMicrophone.amplitude = 1000;
        meter.measure();
        meter.measure();
        ShadowMicrophone.amplitude = 2;
        // Two 60s and the small reading for amplitude 2 average to 42.01, kept to two decimals.
        meter.measure();
        assertEquals("avg 42.01", calls.get(calls.size() - 1));
    }

    @Test
    public void measureWithoutAMicrophoneGivesZero() {
        // Before start there is no microphone: measure gives 0 and counts no sample.
        assertEquals(0f, meter.measure(), 0);
        assertEquals(0, meter.sampleCount);
    }
}
