package com.fenmelin.booster.antivirus.task;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenmelin.booster.antivirus.ApkData;
import com.fenmelin.booster.antivirus.R;
import com.fenmelin.booster.antivirus.Shield;
import com.fenmelin.booster.antivirus.pages.Results;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Scan started by a tap on the shield: reads the installed apps, checks each in turn with the scan
 * server and lists the flagged ones on the results page. A task runs only once, so each scan builds
 * a new one; the next tap stops it with cancel(true).
 */
public class Scanner extends AsyncTask<Void, Integer, Integer> {
    /** What doInBackground returns when the server can't be reached. */
    private static final int UNREACHABLE = -1;

    private Activity activity;
    private TextView messageText;
    private TextView scannedFile;
    private TextView infectedFile;
    private TextView allFile;
    private TextView statusIndicator;
    private TextView brandText;
    private Drawable animation;

    private Shield shield;
    private Results results;
    private ApkData apps;
    private String scanUrl;

    public Scanner(Activity activity, TextView messageText, TextView scannedFile, TextView infectedFile, TextView allFile, TextView statusIndicator, TextView brandText, Drawable animation) {
        this.activity = activity;
        this.messageText = messageText;
        this.scannedFile = scannedFile;
        this.infectedFile = infectedFile;
        this.allFile = allFile;
        this.statusIndicator = statusIndicator;
        this.brandText = brandText;
        this.animation = animation;
    }

    /**
     * The scan server's address: the "scan_url" preference, by default the scan_url string.
     */
    public static String scanUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("scan_url", context.getString(R.string.scan_url));
    }

    /**
     * Reads every installed app: its label, package, APK path and length, version code and whether
     * it is a system app.
     */
    public static ApkData readApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ApkData apps = new ApkData();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            apps.add(pm.getApplicationLabel(app).toString(), info.packageName, app.sourceDir,
                    new File(app.sourceDir).length(), info.versionCode,
                    (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        }
        return apps;
    }

    /**
     * Posts the fields of app id to the scan server, which answers "true" when it flags the app.
     * Throws IOException when the server can't be reached or refuses the post.
     */
    public static boolean check(String scanUrl, ApkData apps, int id) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(scanUrl).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            String form = "name=" + URLEncoder.encode(apps.getName(id), "UTF-8")
                    + "&package=" + URLEncoder.encode(apps.getPackage(id), "UTF-8")
                    + "&uri=" + URLEncoder.encode(apps.getUri(id), "UTF-8")
                    + "&size=" + apps.getSize(id)
                    + "&version=" + apps.getVersionCode(id)
                    + "&system=" + apps.isSystem(id);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            BufferedReader answer = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            return Boolean.parseBoolean(answer.readLine());
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPreExecute() {
        scanUrl = scanUrl(activity);
        results = new Results(activity);
        results.clear();
        scannedFile.setText("0");
        infectedFile.setText("0");
        messageText.setText("");
        statusIndicator.setText(R.string.status_scanning);
        brandText.setText(R.string.brand_scanning);
        shield = new Shield(activity, animation);
        shield.start();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        apps = readApps(activity);
        int infected = 0;
        for (int i = 0; i < apps.size() && !isCancelled(); i++) {
            // Names the app being checked, with the counts of those already checked.
            publishProgress(i, infected);
            try {
                if (check(scanUrl, apps, i)) {
                    infected++;
                    results.addRow(apps.getName(i), apps.getPackage(i));
                }
            } catch (IOException e) {
                return UNREACHABLE;
            }
        }
        return infected;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        allFile.setText("" + apps.size());
        messageText.setText(apps.getName(values[0]));
        scannedFile.setText("" + values[0]);
        infectedFile.setText("" + values[1]);
    }

    @Override
    protected void onPostExecute(Integer infected) {
        if (infected == UNREACHABLE) {
            stop(R.string.message_unreachable);
            return;
        }
        shield.stopAnimation();
        allFile.setText("" + apps.size());
        scannedFile.setText("" + apps.size());
        infectedFile.setText("" + infected);
        messageText.setText(R.string.message_done);
        if (infected == 0) {
            statusIndicator.setText(R.string.status_clean);
            brandText.setText(R.string.brand_clean);
        } else {
            statusIndicator.setText(R.string.status_threats);
            brandText.setText(activity.getString(R.string.brand_threats, infected));
        }
    }

    @Override
    protected void onCancelled(Integer infected) {
        stop(R.string.message_cancelled);
    }

    private void stop(int message) {
        shield.stopAnimation();
        statusIndicator.setText(R.string.status_stopped);
        brandText.setText(R.string.app_name);
        messageText.setText(message);
    }
}
