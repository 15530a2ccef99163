/*
 * Runs the rate prompt inside SoundMeter. Each test seeds the run counter and cancel flag in
 * preferences, launches the activity and takes the RateFragment tagged dialog. It then taps stars,
 * presses back or sends an opinion. Finally it checks star colours, toasts, the started store
 * page, dismissal and the stored flag.
 */
package rafal.leoszkiewicz.rateapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import lsk.soundmeter.SoundMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import rafal.leoszkiewicz.rateapplication.fragments.RateFragment;
import sound.storage.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateApplicationTest {
    private ActivityController<SoundMeter> controller;
    private Activity activity;

    /** Starts the app with the stored run counter and cancel flag, and returns the rate dialog if shown. */
    private RateFragment start(int counter, boolean cancelled) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both values are written before each launch, so an earlier start in the same test does
        // not decide the next one.
        PreferenceHelper.setIntegerPreference(RuntimeEnvironment.getApplication(), RateApplication.RUN_COUNTER_NAME, counter);
        PreferenceHelper.setBooleanPreference(RuntimeEnvironment.getApplication(), RateApplication.LAST_CANCEL_NAME, cancelled);
        controller = Robolectric.buildActivity(SoundMeter.class).setup();
        activity = controller.get();
        activity.getFragmentManager().executePendingTransactions();
        // Null when the activity decided not to prompt on this run.
        return (RateFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    private int colorOf(ImageView star) {
        // Draws the star's drawable at its own size and samples the centre pixel, the star's fill
        // colour; real pixels need the NATIVE graphics mode.
        Drawable drawable = star.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private boolean dismissed() {
        // Dismissal is committed later, so the looper and pending transactions run before checking
        // that the tag is gone.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentByTag("dialog") == null;
    }

    /** Waits out the dialog's 700 ms pause after a star tap, then runs what it posted. */
    private void waitOutThePause() throws InterruptedException {
        // 900 ms leaves a 200 ms margin over the pause before the posted action runs.
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(RateFragment rate, int star) throws InterruptedException {
        // Stars are indexed from 0, so index 4 is the fifth star and 1 the second.
        rate.stars[star].performClick();
        waitOutThePause();
    }

    @Test
    public void counterDecidesWhenThePromptShows() {
        // A stored 0 shows no prompt and is saved back as 1; 4 prompts; 7 prompts only when the
        // cancel flag is set.
        assertNull(start(0, false));
        assertEquals(1, PreferenceHelper.getIntegerPreference(activity, RateApplication.RUN_COUNTER_NAME, 0));
        assertTrue(start(4, false) != null);
        assertNull(start(7, false));
        assertTrue(start(7, true) != null);
    }

    @Test
    public void highStarOpensTheStorePage() throws Exception {
        RateFragment rate = start(4, false);
        // Unrated stars are grey; tapping the fifth turns all five to #FC6471.
        assertEquals(Color.parseColor("#d7d7d7"), colorOf(rate.stars[0]));
        tap(rate, 4);
        for (ImageView star : rate.stars) {
            assertEquals(Color.parseColor("#FC6471"), colorOf(star));
        }
        assertEquals(activity.getString(R.string.rate_please), ShadowToast.getTextOfLatestToast());
        // A high rating starts an activity for the app's Play store page and closes the dialog.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=lsk.soundmeter", store.getDataString());
        assertTrue(dismissed());
    }

    @Test
    public void lowStarAsksForAnOpinion() throws Exception {
        RateFragment rate = start(4, false);
        tap(rate, 1);
        // Only stars up to the tapped one take the colour; the stars row is then hidden and the
        // opinion form shown.
        assertEquals(Color.parseColor("#FC6471"), colorOf(rate.stars[1]));
        assertEquals(Color.parseColor("#d7d7d7"), colorOf(rate.stars[2]));
        assertEquals(View.GONE, rate.layoutStars.getVisibility());
        assertEquals(View.VISIBLE, rate.layoutOpinion.getVisibility());
        rate.btnSend.performClick();
        assertTrue(dismissed());
        // Sending closes the dialog without setting the cancel flag, unlike back below.
        assertEquals(false, PreferenceHelper.getBooleanPreference(activity, RateApplication.LAST_CANCEL_NAME, false));
    }

    @Test
    public void backSetsTheCancelFlag() {
        RateFragment rate = start(4, false);
        rate.getDialog().onBackPressed();
        assertTrue(dismissed());
        // Back both dismisses and stores the cancel flag, which by the counter test lets a later
        // run at 7 prompt again.
        assertTrue(PreferenceHelper.getBooleanPreference(activity, RateApplication.LAST_CANCEL_NAME, false));
    }

    @Test
    public void leavingRightAfterATapDoesNotCrash() throws Exception {
        // Failures on other threads reach the default handler, not the test, so they are collected
        // here, and the previous handler is restored in finally.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            RateFragment rate = start(4, false);
            // The first case leaves by back before the pause ends. The second pauses, saves state
            // and stops the activity. Either way the delayed action runs after the dialog or
            // activity has gone.
            rate.stars[1].performClick();
            rate.getDialog().onBackPressed();
            assertTrue(dismissed());
            waitOutThePause();
            rate = start(4, false);
            rate.stars[4].performClick();
            controller.pause().saveInstanceState(new Bundle()).stop();
            waitOutThePause();
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
