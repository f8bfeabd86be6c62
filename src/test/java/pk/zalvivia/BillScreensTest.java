/*
 * Drives the quick bill and full bill screens under Robolectric against a local bill server,
 * checking what each screen loads into its WebView and which buttons it shows before and after its
 * fetch. setUp starts a fresh server before each test and tearDown stops it. Background tasks that
 * the screens submit are queued instead of run, so a test can check the loading state first and
 * then call finishBackground to release the fetch and deliver its result on the main looper. open
 * takes a screen through setup, so creation-time work has already happened when a test first
 * looks.
 */
package pk.zalvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import example.bills.BillServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The quick bill and full bill screens, against the bill server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillScreensTest {
    /**
     * Reference that the server knows as a bill, since the quick test expects a table for it.
     */
    private static final String BILL = "01234567890123";

    /**
     * Filled by the overridden executor; nothing in it runs until finishBackground.
     */
    private final List<Runnable> background = new ArrayList<>();
    private BillServer server;

    @Before
    public void setUp() throws Exception {
        // The screens' background fetches wait until finishBackground() runs them.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        server = BillServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup runs create, start and resume, so each screen's onCreate has already run with the
     * "reference" extra when this returns.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, String reference) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("reference", reference);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Order matters: the queued fetches run first and post their results to the main looper, and
     * idling it afterwards delivers them to the screen.
     */
    private void finishBackground() {
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Returns null when no reference has been stored under that key.
     */
    private static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LESCORef", Context.MODE_PRIVATE)
                .getString("reference", null);
    }

    @Test
    public void quickBillShowsTheSummaryOfAKnownBill() {
        QuickBill quick = open(QuickBill.class, BILL).get();
        // The reference is stored on creation, before any fetch has run.
        assertEquals(BILL, stored());
        // Back stays hidden while the fetch is pending.
        assertEquals(View.GONE, visibility(quick, R.id.back));
        finishBackground();
        String html = shadowOf(webView(quick)).getLastLoadData().data;
        // The server answers "1&&&" plus the table, so the screen must drop that prefix for the
        // page to start with <table>; the page is also the failure message.
        assertTrue(html, html.startsWith("<table>") && html.contains("Ali Raza") && html.contains("Rs 8,450"));
        assertFalse(html, html.contains("Lahore"));
        assertEquals(View.GONE, visibility(quick, R.id.progressBar));
        assertEquals(View.VISIBLE, visibility(quick, R.id.back));
        assertEquals(View.VISIBLE, visibility(quick, R.id.fullBill));
    }

    @Test
    public void quickBillSaysWhenThereIsNoBill() {
        // "555" is not a bill, so the server answers "0&&&<p>There is no bill for 555.</p>" and
        // the screen shows only the part after the prefix.
        QuickBill quick = open(QuickBill.class, "555").get();
        finishBackground();
        assertEquals("<p>There is no bill for 555.</p>", shadowOf(webView(quick)).getLastLoadData().data);
        assertEquals(View.GONE, visibility(quick, R.id.progressBar));
        assertEquals(View.VISIBLE, visibility(quick, R.id.back));
    }

    @Test
    public void failedFetchOffersOnlyBack() {
        // This body has neither prefix, unlike a normal answer.
        server.failWith("<h1>Service unavailable</h1>");
        QuickBill errorPage = open(QuickBill.class, BILL).get();
        finishBackground();
        // With the server stopped, the second fetch cannot connect at all.
        server.stop();
        QuickBill down = open(QuickBill.class, BILL).get();
        finishBackground();
        for (QuickBill quick : new QuickBill[] {errorPage, down}) {
            // In both failures nothing is loaded into the WebView and the full bill button stays
            // hidden.
            assertNull(shadowOf(webView(quick)).getLastLoadData());
            assertEquals(View.GONE, visibility(quick, R.id.progressBar));
            assertEquals(View.VISIBLE, visibility(quick, R.id.back));
            assertEquals(View.GONE, visibility(quick, R.id.fullBill));
        }
    }

    @Test
    public void backClosesQuickBill() {
        QuickBill quick = open(QuickBill.class, BILL).get();
        finishBackground();
        quick.findViewById(R.id.back).performClick();
        assertTrue(quick.isFinishing());
    }

    @Test
    public void fullBillButtonViewsTheBillPage() {
        QuickBill quick = open(QuickBill.class, BILL).get();
        finishBackground();
        quick.findViewById(R.id.fullBill).performClick();
        Intent view = shadowOf(quick).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The button opens the view-bill page through an ACTION_VIEW intent, not through the
        // FullBill screen.
        assertEquals(Uri.parse("https://bills.example/view-bill/?ref=" + BILL), view.getData());
    }

    @Test
    public void quickBillKeepsItsReferenceWhenRecreated() {
        ActivityController<QuickBill> controller = open(QuickBill.class, BILL);
        controller.recreate();
        // reference is read straight from the recreated instance, which must still hold the
        // original value.
        assertEquals(BILL, controller.get().reference);
        assertEquals(BILL, stored());
    }

    @Test
    public void fullBillShowsTheBillThenItsViewBillPage() {
        FullBill full = open(FullBill.class, BILL).get();
        WebView web = webView(full);
        // FullBill loads the fullBill.php URL at creation, before any background work runs.
        assertEquals("https://bills.example/android/php/fullBill.php?reference=" + BILL,
                shadowOf(web).getLastLoadedUrl());
        // Pinch zoom is on while the on-screen zoom buttons stay hidden.
        assertTrue(web.getSettings().getBuiltInZoomControls());
        assertFalse(web.getSettings().getDisplayZoomControls());
        assertEquals(View.GONE, visibility(full, R.id.back));
        finishBackground();
        // After the background work, the last URL loaded is the view-bill page for the same
        // reference.
        assertEquals("https://bills.example/view-bill/?ref=" + BILL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, visibility(full, R.id.progressBar));
        assertEquals(View.VISIBLE, visibility(full, R.id.back));
    }

    @Test
    public void backAndUpCloseFullBill() {
        FullBill viaBack = open(FullBill.class, BILL).get();
        viaBack.findViewById(R.id.back).performClick();
        assertTrue(viaBack.isFinishing());
        FullBill viaUp = open(FullBill.class, BILL).get();
        // android.R.id.home is the action bar's up item.
        shadowOf(viaUp).clickMenuItem(android.R.id.home);
        assertTrue(viaUp.isFinishing());
    }

    @Test
    public void fullBillKeepsItsReferenceWhenRecreated() {
        ActivityController<FullBill> controller = open(FullBill.class, BILL);
        controller.recreate();
        assertEquals(BILL, controller.get().reference);
    }
}
