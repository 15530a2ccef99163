/*
 * Shows a dialog that asks whether a measurement should be saved as CSV or plain text. The caller
 * passes the displayed min, average, max and time strings to newInstance, which stores them in the
 * argument bundle. onCreateView copies them back into fields. A tap on either icon logs an
 * analytics selection, hands the values and the chosen type to ResultStorage.saveToFile, shows a
 * toast when that returns true, and closes the dialog.
 */
package lsk.soundmeter;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import sound.storage.ResultStorage;

public class ChooseFormat extends DialogFragment {
    private ImageView csvButton;
    private ImageView txtButton;
    private String minValue;
    private String avgValue;
    private String maxValue;
    private String timeValue;

    public static DialogFragment newInstance(String min, String avg, String max, String time) {
        Bundle args = new Bundle();
        DialogFragment fragment = new ChooseFormat();
        args.putString("min", min);
        args.putString("avg", avg);
        args.putString("max", max);
        args.putString("time", time);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The values travel in the argument bundle rather than constructor parameters, so they are
     * still available when the framework recreates the fragment.
     */
    private void readArguments() {
        Bundle args = getArguments();

        minValue = args.getString("min");
        avgValue = args.getString("avg");
        maxValue = args.getString("max");
        timeValue = args.getString("time");
    }

    private void bindViews(View v) {
        csvButton = (ImageView) v.findViewById(R.id.imgCSV);
        txtButton = (ImageView) v.findViewById(R.id.imgTXT);
    }

    private void saveFile(String type) {
        logSelection("SAVE_FILE", type);

        // A false return shows nothing, so a failed save produces no message.
        if(ResultStorage.saveToFile(type, minValue, avgValue, maxValue, timeValue))
            Toast.makeText(getActivity(), R.string.save_file_done, Toast.LENGTH_SHORT).show();

    }

    private void logSelection(String itemId, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        // Depends on SoundMeter.analytics having been assigned in the activity's onCreate; the
        // item id is always "SAVE_FILE" and the content type is the format string, "csv" or "txt".
        SoundMeter.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    private void setListeners() {

        csvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFile("csv");
                // The dialog closes whether or not the save succeeded.
                dismiss();
            }
        });

        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFile("txt");
                dismiss();
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_save_file, container, false);

        bindViews(v);
        setListeners();
        // Arguments are read after the listeners are attached, which works because the fields are
        // only used on a tap, and no tap can happen before this view is returned.
        readArguments();
        return v;
    }
}
