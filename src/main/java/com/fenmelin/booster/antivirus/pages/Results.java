/*
 * Second pager page, which lists flagged apps as rows that each carry a package name and a delete
 * icon. addRow and clear post their table changes to the UI thread, and the empty message shows
 * only while the table has no rows. The inflater, table and empty message are static and set by
 * whichever instance last built its view, so calls on any instance act on that view. When the page
 * resumes, rows whose package is no longer installed are removed and the infected count on
 * MainPage goes down by one for each.
 */
package com.fenmelin.booster.antivirus.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenmelin.booster.antivirus.R;
import com.fenmelin.booster.antivirus.custom.ResultRow;

import java.util.Calendar;
import java.util.List;

/**
 * Detect virus result page, second page of it
 */
public class Results extends Fragment {
    /**
     * Kept from onCreateView so addRow can inflate rows later without its own inflater.
     */
    private static LayoutInflater inflater;
    private Activity activity;

    private static ViewGroup container;
    private static View view;
    private static TableLayout table;
    private static TextView emptyResult;

    private Typeface fontRegular;
    private Typeface fontThin;

    public Results() {
    }

    /**
     * Lets a caller supply the activity up front; the no-argument constructor relies on
     * onCreateView to fill it in.
     */
    @SuppressLint("ValidFragment")
    public Results(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        super.onResume();
        // Walks the rows and drops those whose package is no longer installed, e.g. after an
        // uninstall started from a row. The index steps back after each removal so the row that
        // moves into the same slot is still checked. With no rows left the empty message shows.
        for (int it = 0; it < table.getChildCount(); it++) {
            if (!isPackageExisted(((ResultRow)table.getChildAt(it)).getPack())) {
                table.removeViewAt(it);
                it--;
                MainPage.setInfectedFileMinus();
            }
        }
        if (table.getChildCount() == 0)
            emptyResult.setVisibility(View.VISIBLE);
    }

    /**
     * Lists every installed application with no extra flags and compares names one by one, so
     * onResume pays a full listing for each row. A null target matches nothing and returns false.
     */
    public boolean isPackageExisted(String targetPackage){
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getContext().getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle savedInstanceState) {
        inflater = _inflater;
        container = _container;
        // A page built through the no-argument constructor (by the pager, or by the system when
        // it restores the page) takes the activity it is attached to.
        if (activity == null)
            activity = getActivity();

        view = inflater.inflate(R.layout.results_viewpage, _container, false);
        table = ((TableLayout) view.findViewById(R.id.result_table));
        fontRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        fontThin = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Thin.ttf");
        emptyResult = ((TextView) view.findViewById(R.id.virusMessage));
        emptyResult.setTypeface(fontRegular);
        return view;
    }

    public void addRow(String name, final String pack) {
        try {
            // attachToRoot is false, so the row gets layout parameters from the container but is
            // added to the table only later, on the UI thread.
            final ResultRow resultRow = (ResultRow) inflater.inflate(R.layout.results_row, container, false);
            // Ties the package name to the row; onResume later reads it back through getPack to
            // see whether the app is still installed.
            resultRow.addData(1, pack);

            TextView programName = (TextView) resultRow.findViewById(R.id.programName);
            programName.setTypeface(fontRegular);
            programName.setText(name);

            // Every touch darkens the row and ACTION_UP restores results_backg, giving press
            // feedback. Returning true consumes all of the row's touch events.
            resultRow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if ((motionEvent.getX() < 0)
                            || (motionEvent.getY() < 0)
                            || (motionEvent.getX() > view.getMeasuredWidth())
                            || (motionEvent.getY() > view.getMeasuredHeight())) {
                        view.setBackgroundColor(Color.parseColor("#FF1E1E1E"));
                    } else {
                        view.setBackgroundColor(Color.parseColor("#FF1E1E1E"));
                    }
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
                        view.setBackgroundColor(view.getResources().getColor(R.color.results_backg));
                    }
                    return true;
                }
            });

            ImageView deleteImage = (ImageView) resultRow.findViewById(R.id.programDelete);
            // Highlights the whole row the same way, with bounds measured against the row rather
            // than the icon, and opens the uninstall screen only for a quick tap.
            deleteImage.setOnTouchListener(new View.OnTouchListener() {
                private static final int MAX_CLICK_DURATION = 200;
                private long startClickTime;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if ((motionEvent.getX() < 0)
                            || (motionEvent.getY() < 0)
                            || (motionEvent.getX() > resultRow.getMeasuredWidth())
                            || (motionEvent.getY() > resultRow.getMeasuredHeight())) {
                        resultRow.setBackgroundColor(Color.parseColor("#FF1E1E1E"));
                    } else {
                        resultRow.setBackgroundColor(Color.parseColor("#FF1E1E1E"));
                    }
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
                        resultRow.setBackgroundColor(resultRow.getResources().getColor(R.color.results_backg));
                    }
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            startClickTime = Calendar.getInstance().getTimeInMillis();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                            // The duration runs from the last ACTION_DOWN. For example, down at
                            // 1000 ms and up at 1150 ms gives 150, under 200, so the uninstall
                            // screen opens; an up at 1250 ms gives 250 and does nothing.
                            if(clickDuration < MAX_CLICK_DURATION) {
                                Intent myIntent = new Intent(Intent.ACTION_DELETE);
                                // A package: URI with ACTION_DELETE asks the system to uninstall
                                // that app. If it is removed, the next onResume drops its row.
                                myIntent.setData(Uri.parse("package:" + pack));
                                activity.startActivity(myIntent);
                            }
                        }
                    }
                    return true;
                }
            });
            // Posted to the UI thread so addRow can be called off the main thread; hiding the
            // empty message and adding the row happen together.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyResult.setVisibility(View.INVISIBLE);
                    table.addView(resultRow);
                }
            });
        } catch (Exception exc) {
            // Any error while building the row is swallowed, and that row is simply not added.
            exc.getMessage();
        }
    }

    /**
     * Removes every row and shows the empty message again, posted to the UI thread like addRow.
     */
    public void clear() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    table.removeAllViews();
                    try {
                        emptyResult.setVisibility(View.VISIBLE);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception exc) {
            exc.getMessage();
        }
    }
}
