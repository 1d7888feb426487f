package com.fenmelin.booster.antivirus.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.fenmelin.booster.antivirus.ApkData;
import com.fenmelin.booster.antivirus.R;
import com.fenmelin.booster.antivirus.notification.AntivirusNotification;
import com.fenmelin.booster.antivirus.task.Scanner;

import java.io.IOException;

/**
 * Background scan: checks the installed apps with the scan server as the shield's scan does, and
 * when any are flagged the ongoing notification says how many. The service stops itself when the
 * scan ends; MainActivity cancels the scanner and stops it sooner.
 */
public class MyService extends Service {
    public static AsyncTask<Void, Void, Integer> scanner;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scanner = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                String scanUrl = Scanner.scanUrl(MyService.this);
                ApkData apps = Scanner.readApps(MyService.this);
                int infected = 0;
                try {
                    for (int i = 0; i < apps.size() && !isCancelled(); i++) {
                        if (Scanner.check(scanUrl, apps, i))
                            infected++;
                    }
                } catch (IOException e) {
                    // The server can't be reached: what was found so far is reported.
                    e.printStackTrace();
                }
                return infected;
            }

            @Override
            protected void onPostExecute(Integer infected) {
                if (infected > 0)
                    AntivirusNotification.show(MyService.this, getString(R.string.notification_name), getString(R.string.notification_text_found, infected));
                stopSelf();
            }
        };
        scanner.execute();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
