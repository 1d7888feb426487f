package com.fenmelin.booster.antivirus;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Background thread that restarts the drawable's animation every six seconds until
 * stopAnimation() clears the flag.
 */
public class Shield extends Thread {
    private Activity activity;
    private Drawable animation;
    private volatile boolean status = false; //False = terminare esecuzione, True = fare esecuzione

    public Shield(Activity activity, Drawable animation) {
        this.activity = activity;
        this.animation = animation;
    }

    /**
     * Only clears the flag. The loop ends after its current 6000 ms wait.
     */
    public void stopAnimation() {
        this.status = false;
    }

    @Override
    public void run() {
        status = true;
        try {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (animation instanceof Animatable) {
                        ((Animatable) animation).start();
                    }
                }
            });
            while (status == true) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // status is checked again here, so a stop requested after posting does not
                        // restart the animation.
                        if (animation instanceof Animatable && status == true) {
                            ((Animatable) animation).start();
                        }
                    }
                });
                sleep(6000);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
