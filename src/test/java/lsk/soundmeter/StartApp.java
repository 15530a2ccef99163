/*
 * Runs as a JUnit test but asserts nothing. Its output is what it prints and the image it writes,
 * and it fails only if startup, drawing or the file write throws.
 */
package lsk.soundmeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under its host, Robolectric: `mvn -q test -Dtest=StartApp`. Opens SoundMeter
 * with the microphone allowed, lets the meter tick a few seconds, prints the screen's texts and
 * saves the window to target/soundmeter.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The permission is granted before setup so the activity records from its first timer
        // tick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<SoundMeter> controller = Robolectric.buildActivity(SoundMeter.class).setup();
        SoundMeter activity = controller.get();
        // Thirty rounds of 100 ms sleep and looper draining let the real-time one-second timer
        // tick about three times.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int[] ids = {R.id.txtMin, R.id.txtAvg, R.id.txtMax, R.id.txtTime};
        String[] names = {"min", "avg", "max", "time"};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(names[i] + ": " + ((TextView) activity.findViewById(ids[i])).getText());
        }
        // The decor view covers the whole window, so drawing it into a bitmap of its size captures
        // the screen. The NATIVE graphics mode is what gives real pixels.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must already exist
        // there or the write throws.
        try (FileOutputStream out = new FileOutputStream("target/soundmeter.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/soundmeter.png");
        controller.pause().stop().destroy();
    }
}
