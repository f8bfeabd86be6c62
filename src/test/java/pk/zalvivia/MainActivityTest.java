/*
 * Checks the main screen's two states under Robolectric: with a network it shows the banner, the
 * reference field and the check bill button, and without one it shows a red connection error with
 * reload and settings buttons instead. The offline state is set up by clearing the active network
 * before the activity is built, since the screen decides which views to show while it is created.
 * Further tests follow each button to the intent it starts, and the last one checks that the field
 * is filled with the reference a QuickBill screen stored.
 */
package pk.zalvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Built with no extras, then taken through create, start and resume.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity startOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, and it has to be set before start() because
        // the screen checks it during creation.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return start();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsBannerFieldAndCheckBillOnly() {
        MainActivity activity = start();
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertEquals(View.VISIBLE, visibility(activity, R.id.adView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.reference));
        assertEquals(View.VISIBLE, visibility(activity, R.id.checkBill));
        assertEquals(View.GONE, visibility(activity, R.id.connectionError));
        assertEquals(View.GONE, visibility(activity, R.id.reload));
        // The offline controls stay hidden while a network is present.
        assertEquals(View.GONE, visibility(activity, R.id.settings));
    }

    @Test
    public void noNetworkShowsRedErrorReloadAndSettings() {
        MainActivity activity = startOffline();
        assertEquals(View.GONE, visibility(activity, R.id.reference));
        assertEquals(View.GONE, visibility(activity, R.id.checkBill));
        assertEquals(View.VISIBLE, visibility(activity, R.id.connectionError));
        assertEquals(View.VISIBLE, visibility(activity, R.id.reload));
        assertEquals(View.VISIBLE, visibility(activity, R.id.settings));
        TextView error = activity.findViewById(R.id.connectionError);
        // The error text must use the app's red colour resource.
        assertEquals(activity.getResources().getColor(R.color.red), error.getCurrentTextColor());
    }

    @Test
    public void reloadRestartsTheMainScreen() {
        MainActivity activity = startOffline();
        activity.findViewById(R.id.reload).performClick();
        // Reload finishes this screen and starts a fresh MainActivity, so the connection check
        // runs again.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void settingsOpensSystemSettings() {
        MainActivity activity = startOffline();
        activity.findViewById(R.id.settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void checkBillOpensQuickBillWithTheReferenceAsTyped() {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.reference)).setText(" 0123 ");
        activity.findViewById(R.id.checkBill).performClick();
        Intent quick = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickBill.class.getName(), quick.getComponent().getClassName());
        // The reference is passed on untrimmed, spaces included.
        assertEquals(" 0123 ", quick.getStringExtra("reference"));
    }

    @Test
    public void fieldHoldsTheReferenceThatQuickBillStored() {
        // The fetch is held back: only the storing in onCreate matters here.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickBill.class)
                .putExtra("reference", "4321");
        // Creating QuickBill stores "4321" in the app's preferences, and the MainActivity started
        // next must read it back into its field.
        Robolectric.buildActivity(QuickBill.class, intent).setup();
        EditText field = start().findViewById(R.id.reference);
        assertEquals("4321", field.getText().toString());
    }
}
