/*
 * Taps the shield in a Robolectric MainActivity and follows the scan against the server of
 * ScanServerTestBase: a full scan listing the two flagged apps, a second tap that cancels, the
 * dialog shown off Wi-Fi, an unreachable server, and uninstalling from a result row. Outcomes are
 * awaited with waitUntil on the status text, because the scan's results come back through the main
 * looper. Wi-Fi state is set on the shadow ConnectivityManager before each tap, because the tap is
 * expected to behave differently on and off Wi-Fi.
 */
package com.fenmelin.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenmelin.booster.antivirus.custom.ResultRow;
import com.fenmelin.booster.antivirus.pages.Results;
import com.fenmelin.booster.antivirus.service.BootBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends ScanServerTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() {
        // Reset for the same reason as in the other tests: the static flag would otherwise carry
        // over from an earlier test.
        BootBroadcastReceiver.oldBoot = false;
        // setup runs create, start and resume and keeps the controller, so a test can later pause
        // and resume the same activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifi(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The detailed state is looked up by the coarse state's name, so both report CONNECTED or
        // both DISCONNECTED; 0 is the subtype and true marks the network available.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private TableLayout table() {
        return (TableLayout) activity.findViewById(R.id.result_table);
    }

    private void tapShield() {
        activity.findViewById(R.id.animated).performClick();
    }

    private void waitForOutcome() throws Exception {
        // The wait ends when onPostExecute or stop in Scanner replaces status_scanning with the
        // threats, clean or stopped status.
        waitUntil(() -> !text(R.id.statusText).equals(activity.getString(R.string.status_scanning)));
    }

    @Test
    public void mainPageShowsInstalledCount() throws Exception {
        // The count comes from the package manager rather than being fixed at 3, so any other
        // package it lists is counted too; AppCounter fills the view off the UI thread, hence the
        // wait.
        int installed = context.getPackageManager().getInstalledPackages(0).size();
        waitUntil(() -> text(R.id.installedResult).equals("" + installed));
    }

    @Test
    public void tapOnShieldScansAndListsFlaggedApps() throws Exception {
        wifi(true);
        tapShield();
        waitForOutcome();

        int installed = context.getPackageManager().getInstalledPackages(0).size();
        assertEquals(activity.getString(R.string.status_threats), text(R.id.statusText));
        assertEquals(activity.getString(R.string.brand_threats, 2), text(R.id.brandText));
        assertEquals("" + installed, text(R.id.installedResult));
        assertEquals("" + installed, text(R.id.scannedResult));
        assertEquals("2", text(R.id.infectedResult));
        // The test expects the package manager's order to put Miner first and Spy second, since
        // rows are added in the order apps are checked.
        assertEquals(2, table().getChildCount());
        assertEquals("Miner", ((TextView) table().getChildAt(0).findViewById(R.id.programName)).getText().toString());
        assertEquals("org.example.spy", ((ResultRow) table().getChildAt(1)).getPack());
    }

    @Test
    public void secondTapCancelsTheScan() throws Exception {
        wifi(true);
        tapShield();
        // This tap lands while the first scan is still running and is expected to cancel it;
        // onCancelled then shows status_stopped with message_cancelled.
        tapShield();
        waitUntil(() -> text(R.id.statusText).equals(activity.getString(R.string.status_stopped)));
        assertEquals(activity.getString(R.string.message_cancelled), text(R.id.messageText));
    }

    @Test
    public void offWifiTheDialogAsksFirstUnlessWifiIsOff() throws Exception {
        wifi(false);
        tapShield();
        // Off Wi-Fi the tap shows a dialog and does not scan, so the status stays at ready until
        // the positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.status_ready), text(R.id.statusText));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the scan has started before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        waitForOutcome();
        assertEquals("2", text(R.id.infectedResult));

        // With "wifi" off, the tap after the finished scan starts a new one without asking.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wifi", false).commit();
        // Clearing the last dialog lets the null check below prove this tap showed none.
        ShadowDialog.reset();
        tapShield();
        waitForOutcome();
        assertNull(ShadowDialog.getLatestDialog());
        // Scanner clears the results in onPreExecute, so the second run ends with the same two
        // rows, not four.
        assertEquals(2, table().getChildCount());
    }

    @Test
    public void serverDownStopsTheScanWithAMessage() throws Exception {
        // With the server stopped, the first check throws IOException, so doInBackground returns
        // UNREACHABLE before any row is added.
        server.stop(0);
        wifi(true);
        tapShield();
        waitForOutcome();
        assertEquals(activity.getString(R.string.status_stopped), text(R.id.statusText));
        assertEquals(activity.getString(R.string.message_unreachable), text(R.id.messageText));
        assertEquals(0, table().getChildCount());
    }

    @Test
    public void deleteIconUninstallsAndResumeDropsTheRow() throws Exception {
        wifi(true);
        tapShield();
        waitForOutcome();

        ResultRow row = (ResultRow) table().getChildAt(0);
        // The icon is pressed with a down then an up touch event, and is expected to start the
        // system uninstall screen for the row's package.
        row.findViewById(R.id.programDelete).dispatchTouchEvent(MainActivityTest.touch(MotionEvent.ACTION_DOWN));
        row.findViewById(R.id.programDelete).dispatchTouchEvent(MainActivityTest.touch(MotionEvent.ACTION_UP));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.miner", uninstall.getDataString());

        shadowOf(context.getPackageManager()).deletePackage("org.example.miner");
        // Removing the package and cycling pause and resume is expected to drop the row whose
        // package is gone and lower the infected count from 2 to 1.
        controller.pause().resume();
        assertEquals(1, table().getChildCount());
        assertEquals("org.example.spy", ((ResultRow) table().getChildAt(0)).getPack());
        assertEquals("1", text(R.id.infectedResult));
    }

    @Test
    public void resultsPageMadeWithoutActivityAddsRowsAndOpensUninstall() {
        // The pager, like the system when it restores a page, builds Results through its no-argument constructor.
        Results page = (Results) activity.getSupportFragmentManager().getFragments().get(1);
        // Index 1 of the fragment list is taken to be the results page; a row added through it
        // must appear in the result_table the activity shows.
        page.addRow("Miner", "org.example.miner");
        assertEquals(1, table().getChildCount());

        View delete = table().getChildAt(0).findViewById(R.id.programDelete);
        delete.dispatchTouchEvent(MainActivityTest.touch(MotionEvent.ACTION_DOWN));
        delete.dispatchTouchEvent(MainActivityTest.touch(MotionEvent.ACTION_UP));
        // The row's delete icon on this page must still start the uninstall screen for its
        // package.
        assertEquals("package:org.example.miner", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
