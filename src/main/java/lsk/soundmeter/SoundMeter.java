/*
 * Serves as the main screen of a sound level meter. It records through SoundLevelMeter, updates a
 * gauge and a running mm:ss clock once per second, and shows the minimum, average and maximum
 * reported through a SoundListener. Recording starts in onResume when RECORD_AUDIO is already
 * granted, or from the permission callback after a grant, and onPause stops it and cancels the
 * timer. A calibration value from Firebase Remote Config is applied when recording starts and
 * again when a fetch completes. Buttons open the save-format and calibration dialogs and reset the
 * readings.
 */
package lsk.soundmeter;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

import lsk.soundmeter.sound.views.Speedometer;

import rafal.leoszkiewicz.rateapplication.RateApplication;

import sound.meter.SoundLevelMeter;
import sound.meter.SoundListener;
import sound.storage.PreferenceHelper;

public class SoundMeter extends AppCompatActivity {
    private final String tag = SoundMeter.class.getName();

    /* Android */
    private Context context = this;
    private FirebaseRemoteConfig remoteConfig;
    private TextView timeText, minText, avgText, maxText;
    private ImageView saveButton, settingsButton, timeButton;

    /* Recording */
    private SoundLevelMeter recorder;
    private Speedometer speedometer;
    private SoundListener levelListener;
    private Timer timer;
    /**
     * Counts timer ticks since launch or the last reset; stopping does not clear it, so after
     * onPause and onResume the clock continues from where it was.
     */
    private int seconds = 0;

    /* Helper */
    private String prefsKey = "SHOW_INFORMATION_PREFS";

    /* Firebase */
    public static FirebaseAnalytics analytics;

    /**
     * Both dialogs extend android.app.DialogFragment, so they are shown through the framework
     * fragment manager under the same "dialog" tag.
     */
    private void showDialog(DialogFragment dialog) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        dialog.show(ft, "dialog");
    }

    private void bindViews() {
        timeText = (TextView) findViewById(R.id.txtTime);
        speedometer = (Speedometer) findViewById(R.id.Speedometer);
        minText = (TextView) findViewById(R.id.txtMin);
        avgText = (TextView) findViewById(R.id.txtAvg);
        maxText = (TextView) findViewById(R.id.txtMax);
        settingsButton = (ImageView) findViewById(R.id.imgSettings);
        timeButton = (ImageView) findViewById(R.id.imgTime);
        saveButton = (ImageView) findViewById(R.id.imgSave);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_meter);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Must be assigned before any dialog can open, because ChooseFormat logs through this
        // static field.
        analytics = FirebaseAnalytics.getInstance(this);
        // Defaults make getDouble("calibration_config") return a value even before any fetch has
        // succeeded.
        remoteConfig.setDefaults(R.xml.remote_config_default);
        bindViews();
        // Runs after bindViews because it attaches handlers to the bound buttons, and after
        // remoteConfig is set because it starts the fetch.
        setupListeners();
        showInfoOnce();


        /* Permission check */
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request code 324 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.RECORD_AUDIO},
                    324);
        } else {
            // The RateApplication helper is only created on launches where the permission was
            // already held.
            new RateApplication(this, R.drawable.ic_launcher, "#FC6471");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 324: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(tag, "onRequestPermissionsResult: PASS");
                    // onResume can also call startRecording after the permission dialog closes;
                    // the null check on timer keeps a second call from scheduling another timer.
                    startRecording();
                } else {
                    Log.d(tag, "onRequestPermissionsResult: DENIED");
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    /**
     * Clears the recorder's statistics when one exists, plus the on-screen values. The timer keeps
     * running, so the next tick raises seconds from 0 to 1 and shows "00:01".
     */
    private void resetValues() {
        if (recorder != null)
            recorder.reset();

        seconds = 0;
        avgText.setText("0");
        maxText.setText("0");
        minText.setText("0");
        timeText.setText("00:00");
    }

    private void setupListeners() {
        // Each callback writes straight to its text view, rounding to the nearest integer, e.g.
        // 42.6 becomes "43".
        levelListener = new SoundListener() {
            @Override
            public void onMinimum(float value) {
                minText.setText("" + Math.round(value));
            }

            @Override
            public void onAverage(float value) {
                avgText.setText("" + Math.round(value));
            }

            @Override
            public void onMaximum(float value) {
                // The log truncates while the display rounds, so 42.6 logs as 42 but shows as 43.
                Log.d(getClass().getName(), "onChangeMax: " + (int) value);
                maxText.setText("" + Math.round(value));
            }
        };

        /* Button click */
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the strings currently on screen, so a saved file holds the rounded,
                // formatted values the user sees.
                showDialog(ChooseFormat.newInstance(minText.getText().toString(), avgText.getText().toString(), maxText.getText().toString(), timeText.getText().toString()));
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(Calibrate.newInstance());
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetValues();
                Toast.makeText(context, R.string.time_reset, Toast.LENGTH_SHORT).show();
            }
        });

        // Fetched values are cached for 3600 seconds. A successful fetch is activated before the
        // calibration is read, so the new value is applied; after a failure the value already
        // active, or the default, is applied.
        remoteConfig.fetch(3600L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(tag, "Fetch Succeeded");

                    remoteConfig.activateFetched();
                } else {
                    Log.d(tag, "Fetch failed");
                }

                // The recorder is still null if the fetch finishes before recording has started;
                // startRecording then applies the calibration itself.
                if(recorder != null)
                    recorder.setCalibration((float) remoteConfig.getDouble("calibration_config"));
            }
        });

    }

    /* Shows the information dialog only on the first launch */
    private void showInfoOnce() {

        // The flag is saved before the dialog is shown, so the dialog appears only once even if it
        // is never confirmed.
        if (!PreferenceHelper.getBooleanPreference(this, prefsKey, false)) {
            PreferenceHelper.setBooleanPreference(this, prefsKey, true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String text = getString(R.string.thanks)
                    + "\n" + getString(R.string.result_db)
                    + "\n" + getString(R.string.remember_calibration)
                    + "\n" + getString(R.string.data_save);

            builder.setMessage(text);
            // Not cancelable, so the dialog closes only through the OK button.
            builder.setCancelable(false);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    private void startRecording() {
        Log.d(tag, "startRecord: ");
        if (recorder == null) {
            // The recorder is created once and reused across pause and resume; only the timer is
            // rebuilt.
            recorder = new SoundLevelMeter(this);
        }
        recorder.start(levelListener);
        recorder.setCalibration((float) remoteConfig.getDouble("calibration_config"));
        /* Poll the sound level once per second */
        if (timer == null) {
            timer = new Timer();
            // The first tick fires after 1000 ms, then one tick every 1000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the gauge and clock updates are
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float value = recorder.measure();
                            speedometer.setSpeed(value);
                            updateTime();
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private void stopRecording() {
        if (recorder != null)
            recorder.stop();
        if (timer != null)
            timer.cancel();
        // A cancelled Timer cannot schedule new tasks, so the field is cleared and the next
        // startRecording creates a new one.
        timer = null;
    }

    /**
     * Adds one second per tick and formats mm:ss, e.g. seconds 125 gives minutes 2 and sec 5,
     * shown as "02:05"; only single digits get a leading zero, so 6000 seconds shows as "100:00".
     */
    private void updateTime() {
        seconds++;
        int minutes = seconds / 60;
        int sec = seconds % 60;
        String minutesString = String.valueOf(minutes);
        if (String.valueOf(minutes).length() == 1) {
            minutesString = "0" + String.valueOf(minutes);
        }

        String secondString = String.valueOf(sec);
        if (String.valueOf(sec).length() == 1) {
            secondString = "0" + String.valueOf(sec);
        }
        Log.d(tag, "updateTime: " + minutes + ", " + sec + ", " + seconds);
        timeText.setText(minutesString + ":" + secondString);
    }
}
