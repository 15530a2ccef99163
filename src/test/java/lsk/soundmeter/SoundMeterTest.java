/*
 * Drives the SoundMeter activity under Robolectric with the microphone shadowed. Tests start it
 * with or without the audio permission, let its one-second timer tick at chosen amplitudes, and
 * read the gauge and the min, average, max and time texts. Dialogs are found by the fragment tag
 * dialog once their commits have run. The expected texts rely on amplitude 1000 reading 60 and 100
 * reading 40.
 */
package lsk.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lsk.soundmeter.sound.views.Speedometer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sound.meter.SoundLevelMeter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMicrophone.class)
public class SoundMeterTest {
    private ActivityController<SoundMeter> controller;
    private SoundMeter activity;

    /**
     * Static state survives from test to test, so the amplitude, the failing stop and the
     * calibration offset are set back to zero first.
     */
    @Before
    public void setUp() {
        ShadowMicrophone.amplitude = 0;
        ShadowMicrophone.stopFails = false;
        Calibrate.offset = 0;
    }

    @After
    public void tearDown() {
        // Tears the activity down so its timer and recorder stop before the next test builds
        // another.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void start(boolean allowed) {
        // Granting must happen before setup, since the activity checks the permission while it is
        // created.
        if (allowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        controller = Robolectric.buildActivity(SoundMeter.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String stats() {
        // Joins the four texts with spaces, e.g. 60 60 60 00:01.
        return text(R.id.txtMin) + " " + text(R.id.txtAvg) + " " + text(R.id.txtMax) + " " + text(R.id.txtTime);
    }

    /** Lets the one-second timer tick once at the given amplitude. */
    private void tick(int amplitude) throws InterruptedException {
        ShadowMicrophone.amplitude = amplitude;
        // The timer runs in real time, so this sleeps and drains the main looper until the time
        // text changes. If it never changes, as when recording is off, it returns after 40 rounds
        // of 50 ms, about two seconds.
        String before = text(R.id.txtTime);
        for (int i = 0; i < 40 && before.equals(text(R.id.txtTime)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Speedometer gauge() {
        return activity.findViewById(R.id.Speedometer);
    }

    private DialogFragment dialog() {
        // A shown DialogFragment is committed later, so the looper and pending transactions run
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void startShowsTheGaugeAndTheStatistics() {
        start(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(120f, gauge().maxSpeed, 0);
        assertEquals(Color.parseColor("#e8e8e8"), gauge().backgroundPaint.getColor());
        assertEquals("0 0 0 00:00", stats());
        assertNotNull(activity.findViewById(R.id.imgSettings));
    }

    @Test
    public void firstStartShowsTheNoticeOnce() {
        start(true);
        Dialog notice = ShadowDialog.getLatestDialog();
        String message = ((TextView) notice.findViewById(android.R.id.message)).getText().toString();
        assertEquals(activity.getString(R.string.thanks) + "\n" + activity.getString(R.string.result_db) + "\n"
                + activity.getString(R.string.remember_calibration) + "\n" + activity.getString(R.string.data_save), message);
        notice.dismiss();
        controller.pause().stop().destroy();
        // Clears the remembered latest dialog, so a null afterwards means the second start showed
        // none.
        ShadowDialog.reset();
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutPermissionItAsksAndRecordsOnlyWhenGranted() throws Exception {
        start(false);
        // The results below reuse 324, the request code the activity asked with.
        assertEquals(324, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(324, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the tick waits its full two seconds and nothing is recorded. Only the
        // grant starts recording, so one tick at 1000 then gives 60 in every column.
        tick(1000);
        assertEquals("0 0 0 00:00", stats());
        activity.onRequestPermissionsResult(324, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        tick(1000);
        assertEquals("60 60 60 00:01", stats());
    }

    @Test
    public void meteringShowsEachSecondsReading() throws Exception {
        start(true);
        tick(1000);
        assertEquals(60f, gauge().getCurrentSpeed(), 0);
        // 60 falls in the gauge's yellow band and 40 in its green one.
        assertEquals(Color.YELLOW, gauge().progressPaint.getColor());
        assertEquals("60 60 60 00:01", stats());
        tick(100);
        assertEquals(40f, gauge().getCurrentSpeed(), 0);
        assertEquals(Color.GREEN, gauge().progressPaint.getColor());
        // Min 40 and max 60 come from the two seconds, and the average is (60 + 40) / 2 = 50.
        assertEquals("40 50 60 00:02", stats());
        tick(0);
        // A zero reading adds no sample, so only the clock moves on.
        assertEquals("40 50 60 00:03", stats());
    }

    @Test
    public void timeButtonResetsTheStatistics() throws Exception {
        start(true);
        tick(1000);
        activity.findViewById(R.id.imgTime).performClick();
        assertEquals("0 0 0 00:00", stats());
        assertEquals(activity.getString(R.string.time_reset), ShadowToast.getTextOfLatestToast());
        tick(100);
        // After the reset the reading at 100 alone sets min, average and max.
        assertEquals("40 40 40 00:01", stats());
    }

    @Test
    public void calibrationMovesLaterReadings() throws Exception {
        start(true);
        activity.findViewById(R.id.imgSettings).performClick();
        DialogFragment calibrate = dialog();
        // The dialog stays open while readings go on, so its value text and buttons come from the
        // same view throughout.
        TextView value = calibrate.getView().findViewById(R.id.txtCalibration);
        assertEquals("0", value.getText().toString());
        calibrate.getView().findViewById(R.id.imgPlus).performClick();
        calibrate.getView().findViewById(R.id.imgPlus).performClick();
        assertEquals("2", value.getText().toString());
        tick(1000);
        // Offset 2 raises the 60 reading to 62; after one minus step it gives 61.
        assertEquals(62f, gauge().getCurrentSpeed(), 0);
        calibrate.getView().findViewById(R.id.imgMinus).performClick();
        assertEquals("1", value.getText().toString());
        tick(1000);
        assertEquals(61f, gauge().getCurrentSpeed(), 0);
    }

    /**
     * Opens the save dialog and presses one of its format buttons, imgCSV or imgTXT.
     */
    private void save(int format) {
        activity.findViewById(R.id.imgSave).performClick();
        dialog().getView().findViewById(format).performClick();
    }

    @Test
    public void saveAppendsRowsUnderOneHeader() throws Exception {
        start(true);
        tick(1000);
        File folder = new File(Environment.getExternalStorageDirectory(), "SoundMeter");
        save(R.id.imgCSV);
        assertEquals(activity.getString(R.string.save_file_done), ShadowToast.getTextOfLatestToast());
        save(R.id.imgCSV);
        // Two CSV saves append two rows under a single header; the TXT file, saved once, holds the
        // same row with tabs.
        assertEquals("MIN,AVG,MAX,TIME\n60,60,60,00:01\n60,60,60,00:01\n",
                new String(Files.readAllBytes(new File(folder, "result.csv").toPath()), StandardCharsets.UTF_8));
        save(R.id.imgTXT);
        assertEquals("MIN\tAVG\tMAX\tTIME\n60\t60\t60\t00:01\n",
                new String(Files.readAllBytes(new File(folder, "result.txt").toPath()), StandardCharsets.UTF_8));
        // The analytics stub logs each event under this tag, so the first entry shows the save
        // logged select_content.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("select_content"));
    }

    @Test
    public void remoteCalibrationFallsBackToTheDefaults() throws Exception {
        start(true);
        // The Remote Config stub's fetch always fails, and the activity then logs Fetch failed
        // under its class name.
        assertTrue(ShadowLog.getLogsForTag(SoundMeter.class.getName()).stream().anyMatch(l -> l.msg.equals("Fetch failed")));
        SoundLevelMeter meter = ReflectionHelpers.getField(activity, "recorder");
        // Calibration 5 lowers 60 to 55. After a pause and resume, 1000 reads 60 again, so the
        // hand-set value does not survive a resume.
        meter.setCalibration(5);
        tick(1000);
        assertEquals(55f, gauge().getCurrentSpeed(), 0);
        controller.pause().resume();
        tick(1000);
        assertEquals(60f, gauge().getCurrentSpeed(), 0);
    }

    @Test
    public void pauseStopsAndReleasesTheRecorder() throws Exception {
        start(true);
        tick(1000);
        SoundLevelMeter meter = ReflectionHelpers.getField(activity, "recorder");
        // The shadow is taken before pausing, since the released check must be made on this
        // recorder object.
        ShadowMediaRecorder microphone = shadowOf(meter.recorder);
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphone.getState());
        // While paused the tick finds no change and gives up, so the statistics stay at the first
        // second and the later 40 joins them.
        tick(100);
        assertEquals("60 60 60 00:01", stats());
        controller.resume();
        tick(100);
        assertEquals("40 50 60 00:02", stats());
        ShadowMicrophone.stopFails = true;
        // meter.recorder is read again after resume, so the check follows whatever recorder the
        // field now holds.
        microphone = shadowOf(meter.recorder);
        controller.pause();
        // Even when stop throws, pausing still leaves the recorder released, and resuming records
        // again.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphone.getState());
        controller.resume();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(meter.recorder).getState());
    }
}
