/*
 * Custom header layout that inflates the front layout, applies a Roboto font to the title and
 * wires three controls. The settings row opens a dialog bound to the background and wifi
 * preferences, the privacy button shows an alert with the policy text, and the menu button toggles
 * the MainActivity pager between pages 0 and 1. The pager, the menu icon and the title are reached
 * through static fields, so MainActivity must have set its viewPager before the menu is tapped.
 * The settings dialog reads and writes the same preference keys MainActivity seeds, and toggling
 * background also posts or removes the notification.
 */
package com.fenmelin.booster.antivirus.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenmelin.booster.antivirus.MainActivity;
import com.fenmelin.booster.antivirus.R;
import com.fenmelin.booster.antivirus.notification.AntivirusNotification;

import java.util.Calendar;

public class FrontView extends LinearLayout {


    /**
     * These fields are static, so each new FrontView overwrites them, and any code reading them
     * gets the most recently inflated header's views.
     */
    public static AppCompatImageView menuButton;
    public static TextView menuName;
    public static AppCompatButton btnPrivacy;
    /**
     * Reassigned each time the settings dialog opens; the touch listener reads it to recolor the
     * close label.
     */
    public TextView closeDialog;

    private LayoutInflater inflater;
    private LinearLayout settingsButtonParent;
    private LinearLayout menuButtonParent;
    private LinearLayout btnPrivacyParent;

    private SharedPreferences sharedPref;

    /**
     * Holds the menu icon's drawable after each swap, so it can be started if it is animatable.
     */
    private Drawable animation;

    /**
     * Time of the last ACTION_DOWN on the close label, in milliseconds. ACTION_UP compares the
     * elapsed time against MAX_CLICK_DURATION.
     */
    private long startClickTime;
    /**
     * Longest press, in milliseconds, that still counts as a tap and closes the dialog.
     */
    private int MAX_CLICK_DURATION = 200;
    private Typeface fontRegular;
    private Typeface fontThin;

    /**
     * All three constructors fetch the inflater before init, because init uses it to inflate the
     * layout.
     */
    public FrontView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        init();
    }

    public FrontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        init();
    }

    public FrontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        init();
    }

    public void init() {
        // With attachToRoot true the layout's children are added to this view and the returned
        // view is this one, so the later lookups search inside it.
        View view = inflater.inflate(R.layout.front, this, true);

        // Both typefaces are loaded from assets on every init, and createFromAsset throws if a
        // file is missing.
        fontRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        fontThin = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Thin.ttf");

        menuName = (TextView) view.findViewById(R.id.menuName);
        menuName.setTypeface(fontRegular);

        settingsButtonParent = (LinearLayout) view.findViewById(R.id.settingsButtonParent);
        settingsButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

        btnPrivacyParent = (LinearLayout) view.findViewById(R.id.btnPrivacyParent);
        btnPrivacy = (AppCompatButton) view.findViewById(R.id.buttonPolicy);
        // Builds a new alert on each tap with the full policy text inline. Both button handlers
        // are empty, so either button just dismisses the alert.
        btnPrivacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Privacy Policy");
                builder.setMessage("WARNING \n" +
                        "We uploaded data about the installed applications and packages to the url: https://scanner.example/antivirus/check in order to be able to scan the phone in depth for viruses. \n" +
                        "If you have any doubt about it you can consult us in the email" +
                        "\n" +
                        "What kinds of information do we collect? \n" +
                        "Depending on which Services you use, we collect different kinds of information from or about you. \n" +
                        "Things you do and information you provide. \n" +
                        "We collect the content and other information you provide when you use our Services, including when you create or share a post, and message or communicate with others. This can include information in or about the content you provide. We also collect information about how you use our Services, such as the types of content you view or engage with or the frequency and duration of your activities. \n" +
                        "Device information. \n" +
                        "We collect information from or about the smartphones, tablets or other devices where you install or access our Services, depending on the permissions you have granted. We may associate the information we collect from your different devices, which helps us provide consistent Services across your devices. Here are some examples of the device information we collect: \n" +
                        "Attributes such as the operating system, hardware version, device settings, file and software names and types, battery and signal strength, and device identifiers. \n" +
                        "Device locations, including specific geographic locations, such as through GPS, Bluetooth, or WiFi signals. \n" +
                        "Connection information such as the name of your mobile operator or ISP, browser type, language and time zone, mobile phone number and IP address. \n" +
                        "List of installed apps on your device. \n" +
                        "How do we use this information? \n" +
                        "We are passionate about creating engaging and customized experiences for people. We use all of the information we have to help us provide and support our Services. Here is how: \n" +
                        "Provide, improve and develop Services. \n" +
                        "We are able to deliver our Services, personalize content, and make suggestions for you by using this information to understand how you use and interact with our Services and the people or things you are connected to and interested in on and off our Services. \n" +
                        "We conduct surveys and research, test features in development, and analyze the information we have to evaluate and improve products and services, develop new products or features, and conduct audits and troubleshooting activities. \n" +
                        "Communicate with you. \n" +
                        "We use your information to send you marketing communications, communicate with you about our Services and let you know about our policies and terms. We also use your information to respond to you when you contact us. \n" +
                        "Show and measure ads and services. \n" +
                        "We use the information we have to improve our advertising and measurement systems so we can show you relevant ads on and off our Services and measure the effectiveness and reach of ads and services. \n" +
                        "Promote safety and security. \n" +
                        "We use the information we have to help verify accounts and activity, and to promote safety and security on and off of our Services, such as by investigating suspicious activity or violations of our terms or policies. We work hard to protect your account using teams of engineers, automated systems, and advanced technology such as encryption and machine learning. ");

                // With cancelable off, the back key and outside taps do not close the alert, so
                // the user must press one of the two buttons.
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Accept",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                builder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                builder.show();
            }
        });

        menuButtonParent = (LinearLayout) view.findViewById(R.id.menuButtonParent);
        menuButton = (AppCompatImageView) view.findViewById(R.id.menuButton);
        // The current pager page picks the branch. On page 0 it shows the menu icon, sets the
        // title and moves to page 1. On any other page it shows the back icon, clears the title
        // and returns to page 0.
        menuButtonParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.viewPager must already be set when this runs; if it is null this
                // call throws.
                if (MainActivity.viewPager.getCurrentItem() == 0) {
                    menuButton.setImageResource(R.drawable.menu_button);
                    // The same view is looked up again to fetch the drawable just assigned, so the
                    // animation started is the new icon's.
                    final ImageView customImage = (ImageView) findViewById(R.id.menuButton);
                    animation = customImage.getDrawable();
                    if (animation instanceof Animatable) {
                        ((Animatable) animation).start();
                    }
                    menuName.setText(getContext().getText(R.string.title));
                    MainActivity.viewPager.setCurrentItem(1);
                } else {
                    menuButton.setImageResource(R.drawable.back_button);
                    final ImageView customImage = (ImageView) findViewById(R.id.menuButton);
                    animation = customImage.getDrawable();
                    if (animation instanceof Animatable) {
                        ((Animatable) animation).start();
                    }
                    menuName.setText("");
                    MainActivity.viewPager.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Builds a new untitled, non-cancelable dialog on each call and reloads the preferences. It
     * binds two switches to the background and wifi keys, and the close label is the only way to
     * dismiss it.
     */
    private void showPopup() {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        Dialog settingsDialog = new Dialog(getContext());
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.settings_dialog);
        settingsDialog.setCancelable(false);

        Switch backgSwitch = (Switch) settingsDialog.findViewById(R.id.backgSwitch);
        Switch wifiSwitch = (Switch) settingsDialog.findViewById(R.id.wifiSwitch);
        closeDialog = (TextView) settingsDialog.findViewById(R.id.closeDialog);
        // The close label uses raw touch events. ACTION_DOWN records the time and tints the label,
        // and ACTION_UP restores the color and dismisses only if the press was shorter than
        // MAX_CLICK_DURATION. For example, a 150 ms press closes the dialog, while a 250 ms press
        // leaves it open.
        closeDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        closeDialog.setBackgroundColor(getResources().getColor(R.color.behind_result_virus));
                        break;
                    case MotionEvent.ACTION_UP: {
                        closeDialog.setBackgroundColor(getResources().getColor(R.color.background));
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            settingsDialog.dismiss();
                        }
                    }
                }
                // Returning true claims the gesture, so the ACTION_UP that can close the dialog is
                // delivered to this listener.
                return true;
            }
        });

        // getBoolean defaults to false, so a stored false or a missing key unchecks the switch.
        // Otherwise it keeps the checked state from the layout.
        if (sharedPref.getBoolean("background", false) == false)
            backgSwitch.setChecked(false);

        if (sharedPref.getBoolean("wifi", false) == false)
            wifiSwitch.setChecked(false);

        // These listeners are attached after the initial setChecked calls, so loading the stored
        // state writes nothing and does not change the notification.
        backgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit stores the value synchronously before the notification is posted or
                // removed.
                SharedPreferences.Editor mEditor = sharedPref.edit();
                mEditor.putBoolean("background", isChecked);
                mEditor.commit();

                // Turning background on posts the running notification with the same strings
                // MainActivity uses; turning it off removes it.
                if (isChecked)
                    AntivirusNotification.show(getContext(), getContext().getString(R.string.notification_name), getContext().getString(R.string.notification_text_run));
                else
                    AntivirusNotification.close(getContext());
            }
        });

        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor mEditor = sharedPref.edit();
                // The wifi key is only stored here; nothing in this view acts on its value.
                mEditor.putBoolean("wifi", isChecked);
                mEditor.commit();
            }
        });

        settingsDialog.show();

    }
}
