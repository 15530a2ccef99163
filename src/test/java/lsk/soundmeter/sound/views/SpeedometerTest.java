/*
 * Checks the gauge view alone: how setSpeed clamps and colours the value, and what size the view
 * measures to.
 */
package lsk.soundmeter.sound.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {
    private final Speedometer gauge = new Speedometer(RuntimeEnvironment.getApplication());

    private void assertShows(float speed, float shown, int color) {
        gauge.setSpeed(speed);
        assertEquals(shown, gauge.getCurrentSpeed(), 0);
        assertEquals(color, gauge.progressPaint.getColor());
    }

    @Test
    public void speedIsClampedAndColouredByThresholds() {
        // With max 120, 150 is clamped to 120 and -5 to 0. Above 80 is red, above 50 up to 80 is
        // yellow, and 50 and below is green.
        gauge.maxSpeed = 120;
        assertShows(150, 120, Color.RED);
        assertShows(80.5f, 80.5f, Color.RED);
        assertShows(80, 80, Color.YELLOW);
        assertShows(50.5f, 50.5f, Color.YELLOW);
        assertShows(50, 50, Color.GREEN);
        assertShows(-5, 0, Color.GREEN);
    }

    @Test
    public void gaugeIsSquare() {
        // An exact width of 200 with height at most 400 gives a 200-high view. With no limits it
        // falls back to 300 square, centred at 150.
        gauge.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
        assertEquals(200, gauge.getMeasuredHeight());
        gauge.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(300, gauge.getMeasuredWidth());
        assertEquals(150f, gauge.centerX, 0);
    }
}
