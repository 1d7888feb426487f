/*
 * Opens MainActivity under Robolectric and checks what a user sees: the preferences seeded on
 * first launch, the notification shown once per process, the two pager pages, the ad banner, the
 * menu and infected panel switching pages, the settings popup writing its switches to preferences,
 * and the policy dialog and screen. Each test opens the activity through open(), which idles the
 * main looper so work posted during setup has run before the asserts. touch() builds the motion
 * events that ScanTest also uses.
 */
package com.fenmelin.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenmelin.booster.antivirus.custom.FrontView;
import com.fenmelin.booster.antivirus.service.BootBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context context;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // oldBoot is static; left true by an earlier test, it would keep the first launch here
        // from posting the notification.
        BootBroadcastReceiver.oldBoot = false;
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs anything posted to the main looper during setup, so the asserts see its effects in
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstLaunchSeedsPrefsAndShowsNotificationPagesAndBanner() {
        MainActivity activity = open();

        // With no stored choice, the first launch is expected to write both switches on and post
        // the notification.
        assertTrue(prefs.getBoolean("background", false));
        assertTrue(prefs.getBoolean("wifi", false));
        assertEquals(1, shadowOf(notifications).size());
        // viewPager is static on MainActivity; its two pages are the main page and the results
        // page.
        assertEquals(2, MainActivity.viewPager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.animated));
        assertNotNull(activity.findViewById(R.id.result_table));
        // The ad view gets a background only once loadAd has run, so a non-null background shows
        // the request was made.
        assertNotNull(activity.findViewById(R.id.adView).getBackground());

        // Within the same process the notification is not posted again.
        notifications.cancelAll();
        // This second open runs in the same process with oldBoot now true, so nothing is posted
        // after the cancelAll.
        open();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void laterLaunchKeepsChoices() {
        // Stored false values must survive the launch, so seeding is expected only when no choice
        // is stored; with background off no notification is posted.
        prefs.edit().putBoolean("background", false).putBoolean("wifi", false).commit();
        open();
        assertFalse(prefs.getBoolean("background", true));
        assertFalse(prefs.getBoolean("wifi", true));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void menuButtonAndInfectedPanelSwitchPages() {
        MainActivity activity = open();
        View menu = activity.findViewById(R.id.menuButtonParent);

        // The first tap opens the results page, sets the title and shows the menu_button drawable;
        // the second tap returns and shows back_button with an empty title.
        menu.performClick();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.title), FrontView.menuName.getText().toString());
        assertEquals(R.drawable.menu_button, shadowOf(FrontView.menuButton.getDrawable()).getCreatedFromResId());

        menu.performClick();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        assertEquals("", FrontView.menuName.getText().toString());
        assertEquals(R.drawable.back_button, shadowOf(FrontView.menuButton.getDrawable()).getCreatedFromResId());

        // From the main page, a click on the infected panel also opens the results page and sets
        // the title.
        activity.findViewById(R.id.infectedBottom).performClick();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.title), FrontView.menuName.getText().toString());
    }

    @Test
    public void settingsPopupShowsAndStoresPrefs() throws InterruptedException {
        // Mixed values make the switches' starting states prove they were read from preferences,
        // not defaulted.
        prefs.edit().putBoolean("background", true).putBoolean("wifi", false).commit();
        MainActivity activity = open();

        activity.findViewById(R.id.settingsButtonParent).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        Switch background = (Switch) popup.findViewById(R.id.backgSwitch);
        Switch wifi = (Switch) popup.findViewById(R.id.wifiSwitch);
        assertTrue(background.isChecked());
        assertFalse(wifi.isChecked());

        // Each switch change must write its preference at once; background off removes the
        // notification posted at open, and back on posts it again, so the count goes 0 then 1.
        background.setChecked(false);
        assertFalse(prefs.getBoolean("background", true));
        assertEquals(0, shadowOf(notifications).size());
        background.setChecked(true);
        assertTrue(prefs.getBoolean("background", false));
        assertEquals(1, shadowOf(notifications).size());
        wifi.setChecked(true);
        assertTrue(prefs.getBoolean("wifi", false));

        // A long press on the close label leaves the popup; a short tap dismisses it.
        View close = popup.findViewById(R.id.closeDialog);
        close.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The sleep puts time between the down and the up of this press; the pair below has none.
        Thread.sleep(300);
        close.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue(popup.isShowing());
        close.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        close.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertFalse(popup.isShowing());
    }

    static MotionEvent touch(int action) {
        // Builds a touch at (1, 1) with no meta state, its down time and event time both the
        // current uptime.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0);
    }

    @Test
    public void policyButtonShowsPrivacyDialog() {
        MainActivity activity = open();
        activity.findViewById(R.id.buttonPolicy).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message is expected to carry the scan address.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("https://scanner.example/antivirus/check"));
    }

    @Test
    public void privacyPolicyScreenShowsPolicy() {
        PrivacyPolicy policy = Robolectric.setupActivity(PrivacyPolicy.class);
        // The policy screen's content view holds a ScrollView whose first child is the TextView
        // compared here.
        ScrollView page = (ScrollView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.policy_text), ((TextView) page.getChildAt(0)).getText().toString());
    }
}
