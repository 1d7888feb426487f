/*
 * Main screen: seeds two boolean preferences and shows the running notification once per process
 * when background mode is on. It also hosts the tab pager, stops a running MyService scan and can
 * load a banner ad. The pager is kept in a static field so other views, such as the header's menu
 * button, can switch pages.
 */
package com.fenmelin.booster.antivirus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.fenmelin.booster.antivirus.notification.AntivirusNotification;
import com.fenmelin.booster.antivirus.pages.TabPagerAdapter;
import com.fenmelin.booster.antivirus.service.BootBroadcastReceiver;
import com.fenmelin.booster.antivirus.service.MyService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {
    public static ViewPager viewPager;
    private AdView mAdView;
    private SharedPreferences sharedPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Both keys are rewritten to true when either one is missing. For example, a stored false
        // for background becomes true if wifi is absent.
        if (sharedPref.contains("background") == false || sharedPref.contains("wifi") == false) {
            SharedPreferences.Editor mEditor = sharedPref.edit();
            mEditor.putBoolean("background", true);
            mEditor.putBoolean("wifi", true);
            mEditor.commit();
        }

        // oldBoot is a static flag on the receiver, so the notification is posted only on the
        // first create in a process where it is still false.
        if (sharedPref.getBoolean("background", false) == true && BootBroadcastReceiver.oldBoot == false) {
            AntivirusNotification.show(this, getString(R.string.notification_name), getString(R.string.notification_text_run));
            BootBroadcastReceiver.oldBoot = true;
        }

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // If the service is running, its scanner task is cancelled and the service is stopped
        // through the intent the receiver holds. Any exception, such as a null static, is only
        // printed.
        try {
            if (isMyServiceRunning(MainActivity.this, MyService.class) == true) {
                MyService.scanner.cancel(true);
                stopService(BootBroadcastReceiver.serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The banner loads only when the string resource parses as true, ignoring case; any other
        // text leaves it unloaded.
        if (Boolean.parseBoolean(getString(R.string.admob_banner))) {
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

    }

    /**
     * Matches by fully qualified class name against every running service the system reports.
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
