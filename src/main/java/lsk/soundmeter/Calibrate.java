/*
 * Shows a small dialog that lets the user step a shared integer offset up or down by one per tap
 * and displays its current value. newInstance creates the fragment with an empty argument bundle.
 * onCreateView inflates the layout, binds the three views, attaches the click handlers and then
 * writes the initial text, so the dialog opens showing whatever offset already held.
 */
package lsk.soundmeter;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class Calibrate extends DialogFragment {
    /**
     * Static, so the value outlives each dialog instance and is shared by all of them for the life
     * of the process; it starts at 0 and has no bounds, so repeated minus taps make it negative.
     */
    public static int offset;
    private ImageView minusButton;
    private TextView valueText;
    private ImageView plusButton;

    public static DialogFragment newInstance() {
        Bundle args = new Bundle();
        DialogFragment fragment = new Calibrate();
        fragment.setArguments(args);

        return fragment;
    }

    private void setListeners() {
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offset++;
                updateText();
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offset--;
                updateText();
            }
        });

    }

    private void bindViews(View v) {
        minusButton = (ImageView) v.findViewById(R.id.imgMinus);
        valueText = (TextView) v.findViewById(R.id.txtCalibration);
        plusButton = (ImageView) v.findViewById(R.id.imgPlus);
    }

    private void updateText() {
        // Concatenating with an empty string turns the int into text, e.g. an offset of -3 shows
        // as "-3".
        valueText.setText("" + offset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calibration, container, false);

        bindViews(v);
        // Listeners must be attached after bindViews, because they use the button fields that
        // bindViews fills.
        setListeners();
        updateText();
        return v;
    }
}
