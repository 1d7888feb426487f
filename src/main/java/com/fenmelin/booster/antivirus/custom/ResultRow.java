/*
 * List row that carries an index and a package name for the entry it shows, both set through
 * addData. It handles its own touches by painting the results background color.
 */
package com.fenmelin.booster.antivirus.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmelin.booster.antivirus.R;

public class ResultRow extends LinearLayout implements View.OnTouchListener{

    private int id;
    private String pack;

    public ResultRow(Context context) {
        super(context);

        this.setOnTouchListener(this);
    }

    public ResultRow(Context context, AttributeSet set) {
        super(context, set);

        this.setOnTouchListener(this);
    }

    public ResultRow(Context context, AttributeSet set, int style) {
        super(context, set, style);

        this.setOnTouchListener(this);
    }

    /**
     * Stores the position and package so code holding the row can read them back through getID and
     * getPack.
     */
    public void addData(int id, String pack) {
        this.id = id;
        this.pack = pack;
    }

    public int getID() {
        return id;
    }

    public String getPack() {
        return pack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates below 0 or beyond the measured width or height mean the finger has moved off
        // the row.
        if (event.getX() < 0 || event.getY() < 0 || event.getX() > getMeasuredWidth() || event.getY() > getMeasuredHeight())
        {
            this.setBackgroundColor(this.getResources().getColor(R.color.results_backg));
        }
        else
        {
            this.setBackgroundColor(this.getResources().getColor(R.color.results_backg));
        }

        if(event.getActionMasked()==MotionEvent.ACTION_UP)
            this.setBackgroundColor(this.getResources().getColor(R.color.results_backg));

        return true;
    }
}
