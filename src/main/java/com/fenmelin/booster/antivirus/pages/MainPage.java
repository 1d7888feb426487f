/*
 * Builds the first pager page, which shows installed, scanned and infected counts and starts or
 * cancels a Scanner from the animated image. AppCounter fills the installed count as soon as the
 * view is built. Scanner receives the text views and the image's drawable, so it updates this page
 * as it runs. Tapping the infected area switches the pager between this page and the results page
 * and sets FrontView's menu button and title to match. infectedFile is static so the results page
 * can lower the count through setInfectedFileMinus without holding this fragment.
 */
package com.fenmelin.booster.antivirus.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmelin.booster.antivirus.MainActivity;
import com.fenmelin.booster.antivirus.R;
import com.fenmelin.booster.antivirus.custom.FrontView;
import com.fenmelin.booster.antivirus.task.AppCounter;
import com.fenmelin.booster.antivirus.task.Scanner;

/**
 * Main Page, first page of ViewPage
 */

public class MainPage extends Fragment {
    private RelativeLayout infectedBottom;
    private AppCompatImageView uploadButton;
    private Drawable animation;
    private TextView statusIndicator;
    private TextView brandText;
    private TextView messageText;

    private TextView allFile;
    private TextView scannedFile;
    /**
     * Static and shared by every instance, so it points at the view from the most recently created
     * page.
     */
    private static TextView infectedFile;

    private Scanner scanner;
    private AppCounter appCounter;

    private Typeface fontRegular;
    private Typeface fontThin;

    private SharedPreferences sharedPref;

    /**
     * True from the start of a scan until a tap cancels it, or until a later tap finds the scan
     * finished.
     */
    private boolean run = false;


    /**
     * Reads the displayed count as an integer and writes it back one lower, for example "3"
     * becomes "2". Results calls this once for each row it drops.
     */
    public static void setInfectedFileMinus() {
        infectedFile.setText("" + (Integer.parseInt((String) infectedFile.getText()) - 1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_viewpage, container, false);

        fontRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        fontThin = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Thin.ttf");

        /** Find Objects */
        animation = ((ImageView) view.findViewById(R.id.animated)).getDrawable();

        statusIndicator = ((TextView) view.findViewById(R.id.statusText));
        statusIndicator.setTypeface(fontRegular);
        brandText = ((TextView) view.findViewById(R.id.brandText));
        brandText.setTypeface(fontRegular);
        messageText = ((TextView) view.findViewById(R.id.messageText));
        messageText.setTypeface(fontThin);

        allFile = ((TextView) view.findViewById(R.id.installedResult));
        scannedFile = ((TextView) view.findViewById(R.id.scannedResult));
        infectedFile = ((TextView) view.findViewById(R.id.infectedResult));

        // Both the start button and the animated drawable come from R.id.animated, so the control
        // the user taps is also the picture the scan animates.
        uploadButton = ((AppCompatImageView) view.findViewById(R.id.animated));
        infectedBottom = ((RelativeLayout) view.findViewById(R.id.infectedBottom));

        allFile.setText("-");
        scannedFile.setText("0");

        // The installed count starts as "-" and AppCounter replaces it when its task runs; the
        // scanned count starts at "0".
        appCounter = new AppCounter(getActivity(), allFile);
        appCounter.execute();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        infectedBottom.setOnClickListener(new AppCompatImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 0 the menu button becomes a back arrow, the title is set and the pager
                // moves to page 1. From any other page the title is cleared and the pager returns
                // to page 0.
                if (MainActivity.viewPager.getCurrentItem() == 0) {
                    FrontView.menuButton.setImageResource(R.drawable.back_button);
                    FrontView.menuName.setText(getText(R.string.title));
                    MainActivity.viewPager.setCurrentItem(1);
                } else {
                    FrontView.menuName.setText("");
                    MainActivity.viewPager.setCurrentItem(0);
                }
            }
        });
        // One tap starts a scan and the next cancels it; run tracks which of the two the next tap
        // does, and a scan that has finished counts as not running. A new Scanner is built each
        // start because a task instance runs only once.
        uploadButton.setOnClickListener(new AppCompatImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scanner is read only when run is true, and run is set only after a scanner is
                // built, so it is never read before the first start.
                if (run && scanner.getStatus() == AsyncTask.Status.FINISHED)
                    run = false;
                ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // On Wi-Fi the tap starts or cancels the scan at once, whatever the preference
                // says.
                if (mWifi.isConnected()) {
                    if (!run) {
                        scanner = new Scanner(getActivity(), messageText, scannedFile, infectedFile, allFile, statusIndicator, brandText, animation);
                        scanner.execute();
                        run = true;
                    } else {
                        // cancel(true) asks the AsyncTask to stop and lets it interrupt its worker
                        // thread.
                        scanner.cancel(true);
                        run = false;
                    }
                } else {
                    // Off Wi-Fi, the "wifi" preference (false when unset) decides whether the user
                    // must confirm first. The negative button only closes the dialog and leaves
                    // run unchanged.
                    if (sharedPref.getBoolean("wifi", false)) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(getText(R.string.alert_title))
                                .setMessage(getText(R.string.alert_message))
                                .setPositiveButton(getText(R.string.alert_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // run is checked when the positive button is pressed, not
                                        // when the dialog opens, so the toggle acts on the state
                                        // at that moment.
                                        if (!run) {
                                            scanner = new Scanner(getActivity(), messageText, scannedFile, infectedFile, allFile, statusIndicator, brandText, animation);
                                            scanner.execute();
                                            run = true;
                                        } else {
                                            scanner.cancel(true);
                                            run = false;
                                        }
                                    }
                                })
                                .setNegativeButton(getText(R.string.alert_negative), null).show();
                    } else {
                        // With the preference off, the same start or cancel toggle runs without
                        // asking.
                        if (!run) {
                            scanner = new Scanner(getActivity(), messageText, scannedFile, infectedFile, allFile, statusIndicator, brandText, animation);
                            scanner.execute();
                            run = true;
                        } else {
                            scanner.cancel(true);
                            run = false;
                        }
                    }
                }
            }
        });
        return view;
    }
}
