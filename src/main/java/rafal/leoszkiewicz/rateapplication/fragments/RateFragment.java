/*
 * Shows a rating dialog with a logo and five stars tinted in a caller-chosen color. newInstance
 * packs the logo id and color into arguments that onCreate reads back, and onCreateView inflates
 * the layout, gray-tints the stars and wires the listeners. Tapping a star colors it and those
 * before it; after 700 ms the fourth or fifth star opens the store, and any other star swaps the
 * stars for an opinion form. Canceling the dialog records a flag in preferences that
 * RateApplication reads on later starts.
 */
package rafal.leoszkiewicz.rateapplication.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import rafal.leoszkiewicz.rateapplication.R;
import rafal.leoszkiewicz.rateapplication.RateApplication;
import sound.storage.PreferenceHelper;

public class RateFragment extends DialogFragment implements View.OnClickListener {
    public String TAG = RateFragment.class.getName();
    public int    imageLogo;
    public String selectedColor;
    public String normalColor  = "#d7d7d7";
    public ImageView[] stars;
    public ImageView imgLogo;
    public LinearLayout layoutStars;
    public RelativeLayout layoutOpinion;
    public Button btnSend, btnCancel;
    public EditText txtOpinion;

    /**
     * Keys into the argument bundle, which the framework keeps when it recreates the fragment,
     * unlike plain fields.
     */
    public static final String ARG_IMAGE_LOGO = "param1";
    public static final String ARG_SELECTED_COLOR = "param2";

    private void findViews(View v) {
        imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
        layoutOpinion = (RelativeLayout) v.findViewById(R.id.layoutOpinion);
        layoutStars = (LinearLayout) v.findViewById(R.id.layoutRate);
        btnSend = (Button) v.findViewById(R.id.btnSend);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        txtOpinion = (EditText) v.findViewById(R.id.txtOpinion);
        // The order gives indices 0 to 4 for the first to fifth star, which the click logic relies
        // on.
        stars = new ImageView[]{
                (ImageView) v.findViewById(R.id.imgR1),
                (ImageView) v.findViewById(R.id.imgR2),
                (ImageView) v.findViewById(R.id.imgR3),
                (ImageView) v.findViewById(R.id.imgR4),
                (ImageView) v.findViewById(R.id.imgR5)
        };
    }

    public static DialogFragment newInstance(int imageLogoId, String selectedColor) {
        DialogFragment fragment = new RateFragment();
        // STYLE_NO_TITLE drops the dialog title bar, and theme 0 keeps the default theme.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_LOGO, imageLogoId);
        args.putString(ARG_SELECTED_COLOR, selectedColor);
        fragment.setArguments(args);
        return fragment;
    }

    // Opens the Play Store app if installed, otherwise the store web page.
    final void openMarket() {
        try {
            // getPackageInfo throws when the store app is absent, which sends control to the web
            // fallback.
            getActivity().getPackageManager().getPackageInfo("com.android.vending", 0);
            String uri = "market://details?id=" + getActivity().getPackageName();
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK and NEW_DOCUMENT start the store screen in a separate task from this app.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            getActivity().startActivity(goToMarket);
        } catch (Exception e) {
            String uri = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            getActivity().startActivity(goToMarket);
        }
    }

    // Tints the star by replacing its RGB channels with the given color's channel offsets.
    final void setColorStar(ImageView img, int colorHex) {
        // mutate gives this star its own drawable state, so the filter does not spread to other
        // drawables loaded from the same resource.
        Drawable drawable = getResources().getDrawable(R.drawable.star).mutate();
        // The masks drop the alpha byte that parseColor sets, and the integer divisions truncate
        // before conversion to float; #d7d7d7 yields 215 for each channel.
        float blueValue = colorHex & 0x0000ff;
        float greenValue = (colorHex & 0x00ff00) / 255;
        float redValue = (colorHex & 0xff0000) / 65535;
        // In this 4x5 matrix every source color weight is zero and only the offsets and the alpha
        // weight of 1 remain, so each pixel takes the fixed color while keeping the star's own
        // alpha.
        float[] array = {0, 0, 0, 0, redValue, 0, 0, 0, 0, greenValue, 0, 0, 0, 0,
                blueValue, 0, 0, 0, 1, 0};
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(array);
        drawable.setColorFilter(colorFilter);
        img.setImageDrawable(drawable);
    }

    private void setListeners() {
        for (int i = 0; i < stars.length; i++) {
            final int index = i;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: start = " + index);
                    // Tints stars 0 through index only; no star is reset here, so the rest keep
                    // whatever tint they last had.
                    for (int j = 0; j <= index; j++) {
                        setColorStar(stars[j], Color.parseColor(selectedColor));
                    }
                    // Lets the highlighted stars show briefly before moving on. The activity is kept
                    // because the fragment may be detached by then.
                    final Activity activity = getActivity();
                    // A background thread does the waiting so the UI thread stays free; the result
                    // is posted back because views may only be changed on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(700);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Back, or closing the screen, during the pause has removed the dialog.
                                    if (!isAdded()) return;
                                    // Indices 3 and 4 are the fourth and fifth stars.
                                    if (index != 3 && index != 4) {
                                        layoutStars.setVisibility(View.GONE);
                                        layoutOpinion.setVisibility(View.VISIBLE);
                                        txtOpinion.requestFocus();
                                    } else {
                                        Toast.makeText(getActivity(), R.string.rate_please, Toast.LENGTH_LONG).show();
                                        openMarket();
                                        // The screen may have been left, and its state saved, during the pause.
                                        RateFragment.this.dismissAllowingStateLoss();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
        }
        // Both buttons just dismiss; dismiss does not call onCancel, so neither button sets the
        // cancel flag.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateFragment.this.dismiss();
            }
        };
        btnCancel.setOnClickListener(onClickListener);
        btnSend.setOnClickListener(onClickListener);
    }

    private void setOpinionColorsAndLogo() {
        // imageLogo is the drawable resource id taken from the arguments in onCreate.
        imgLogo.setImageDrawable(getResources().getDrawable(imageLogo));
        btnSend.setTextColor(Color.parseColor(selectedColor));
    }

    private void starsResetColor() {
        Log.d(TAG, "starsResetColor");
        for (ImageView img : stars) {
            setColorStar(img, Color.parseColor(normalColor));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "onCancel");
        // Runs when the dialog is canceled, by back or an outside touch; the flag lets
        // RateApplication show the dialog again on the start whose count is 7.
        PreferenceHelper.setBooleanPreference(getActivity(), RateApplication.LAST_CANCEL_NAME, true);
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: " + v.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here from the arguments rather than passed through a constructor, so the values
            // come back after recreation.
            imageLogo = getArguments().getInt(ARG_IMAGE_LOGO);
            selectedColor = getArguments().getString(ARG_SELECTED_COLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate_app, container, false);
        findViews(v);
        // findViews must run first because these later steps use the fields it fills.
        starsResetColor();
        setListeners();
        setOpinionColorsAndLogo();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
