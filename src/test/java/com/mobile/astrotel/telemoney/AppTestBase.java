package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mobile.astrotel.telemoney.activity.MainActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStandIn;

/**
 * Drives the app from MainActivity as a user does, against the portal stand-in (stubs/portal), which each
 * test starts afresh in @Before: its https context must come from Robolectric's security provider, which
 * is in force only once the test's sandbox is up. The family of the stand-in's seed has registry 7001.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final long REGISTRY_ID = 7001;
    protected static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private PortalStandIn portal;
    private ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** AppLauncher talks to a stand-in already running in its own JVM. */
    protected boolean ownPortal() {
        return true;
    }

    @Before
    public void startPortal() throws Exception {
        if (ownPortal()) restartPortal(seed -> { });
    }

    /** The stand-in afresh, with its seed changed first. */
    protected void restartPortal(Consumer<JsonObject> change) throws Exception {
        stopPortal();
        portal = PortalStandIn.start(System.getProperty("portal.tls.keystore"),
                System.getProperty("portal.tls.password"), change);
    }

    @After
    public void stopPortal() {
        if (portal != null) portal.stop();
        portal = null;
    }

    /** Starts the app as the launcher does and waits for Home's list of children. */
    protected void launch(long registryID) {
        start(registryID);
        waitForHome();
    }

    protected void start(long registryID) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("registryID", registryID);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Opens a screen and turns the device while it waits for its reply: the activity is made again, and
     * the old screen's waiting dialog must go with it. The stand-in answers one request at a time, under
     * its lock, so holding that lock keeps the reply back until then.
     */
    protected void rotateWhileLoading(Runnable open) {
        synchronized (portal) {
            open.run();
            Dialog waiting = ShadowDialog.getLatestDialog();
            activity = controller.recreate().get();
            assertFalse("the old screen's dialog is still shown", waiting.isShowing());
        }
    }

    protected void waitForHome() {
        waitFor("Home's children and badge", () -> rows(R.id.rv_children_list) > 0 && !text(R.id.ab_badge).isEmpty());
    }

    /** Lets the main thread run (Volley delivers there) until done, for 20 s at the most. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("waited in vain for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** The text of a view; "" when it is not on the screen. */
    protected String text(int id) {
        TextView v = view(id);
        return v == null ? "" : v.getText().toString();
    }

    protected String title() {
        return text(R.id.ab_title);
    }

    protected void tap(int id) {
        view(id).performClick();
        idle();
    }

    /** Taps one of Home's menu entries and checks that its screen opened with its title. */
    protected void openFromMenu(int entry, String title) {
        tap(entry);
        assertEquals(title, title());
    }

    /**
     * Picks an item of a spinner, as from its list; setSelection(position, false) because Robolectric's
     * setSelection(position) tells the listener at once and once more at the next layout.
     */
    protected void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position, false);
        idle();
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    protected int rows(int listId) {
        RecyclerView list = view(listId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at position of a list, scrolled into view. */
    protected View row(int listId, int position) {
        RecyclerView list = view(listId);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String rowText(int listId, int position, int textId) {
        return ((TextView) row(listId, position).findViewById(textId)).getText().toString();
    }

    protected void tapRow(int listId, int position) {
        touchRow(listId, position);
        idle();
    }

    /** A finger's tap on a row: down and up at its centre, as the lists' touch listener reads it. */
    protected void touchRow(int listId, int position) {
        View row = row(listId, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        RecyclerView list = view(listId);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the dialog on the screen. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog on the screen (support or framework). */
    protected static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    protected static String today() {
        return LocalDate.now().format(DAY);
    }

    /** The calendar year in which the running academic year began (in September, as in the stand-in). */
    protected static int runningYearStart() {
        LocalDate today = LocalDate.now();
        return today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1;
    }
}
