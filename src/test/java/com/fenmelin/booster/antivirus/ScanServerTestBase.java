/*
 * Gives each subclass test three installed apps and a running ScanServer that flags two of them by
 * package name, with the "scan_url" preference pointing the app at it. JUnit runs startServer
 * before the subclass's own @Before methods, so the preference is set before any activity or
 * service reads it, and stopServer runs after each test. waitUntil lets tests wait for AsyncTask
 * results, which come back through the main looper.
 */
package com.fenmelin.booster.antivirus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;

import scanserver.ScanServer;

/**
 * Three installed apps, two of them flagged by the stand-in scan server, which runs on a free
 * port of this machine with the "scan_url" preference pointed at it.
 */
public abstract class ScanServerTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application context;
    protected HttpServer server;
    protected String scanUrl;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        install("org.example.notes", "Notes");
        install("org.example.miner", "Miner");
        install("org.example.spy", "Spy");
        Path flagged = folder.newFile().toPath();
        // The list names two of the three packages, one per line, so a full scan finds 2.
        Files.write(flagged, Arrays.asList("org.example.miner", "org.example.spy"));
        server = ScanServer.start(0, flagged);
        // The server was started on port 0, so its real port is read back from its address to
        // build the URL.
        scanUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/antivirus/check";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scan_url", scanUrl).commit();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    protected void install(String pack, String label) {
        // Sets only what readApps reads; sourceDir names an APK that does not exist, so
        // File.length gives 0 and the posted size is 0.
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pack + ".apk";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 20 ms to give the background thread time, then idles the main looper
        // so posted results run; past 10000 ms the assert fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
