/*
 * Counts app starts in preferences and shows the rating dialog through the activity's fragment
 * manager. It does so on the start whose stored count is 4, or on the start whose count is 7 when
 * the cancel flag set by RateFragment.onCancel is true.
 */
package rafal.leoszkiewicz.rateapplication;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;

import rafal.leoszkiewicz.rateapplication.fragments.RateFragment;
import sound.storage.PreferenceHelper;

public class RateApplication {

    public String                   TAG                 = RateApplication.class.getName();
    public static        String         RUN_COUNTER_NAME    = "run_counter";
    public static        String         LAST_CANCEL_NAME    = "last_action_cancel";
    public               Activity       activity;

    public RateApplication(Activity a, int imageLogoId, String selectedColor) {
        this.activity = a;
        int currentCounter = PreferenceHelper.getIntegerPreference(activity, RUN_COUNTER_NAME, 0);
        boolean lastCancel = PreferenceHelper.getBooleanPreference(activity, LAST_CANCEL_NAME, false);
        // The count is stored already incremented, so the first start reads 0 and the fifth reads
        // 4; once past 7, no condition matches again.
        PreferenceHelper.setIntegerPreference(activity, RUN_COUNTER_NAME, currentCounter + 1);
        Log.d(TAG, "RateApplication: currentCounter = " + currentCounter + ", lastCancel = " + lastCancel);
        if (currentCounter == 4 || (currentCounter == 7 && lastCancel)) {
            show(imageLogoId, selectedColor);
        }
    }

    private void show(int imageLogoId, String selectedColor) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragment dialogFragment = RateFragment.newInstance(imageLogoId, selectedColor);

        // show adds the dialog to this transaction under the tag dialog and commits it.
        dialogFragment.show(ft, "dialog");
    }
}
