/*
 * Looks up a short bill summary for the reference received in the "reference" extra and shows it
 * in a WebView, along with a banner ad. onCreate stores the reference in the "LESCORef"
 * preferences for MainActivity to prefill, then starts MyTask, which downloads quickBill.php for
 * the reference on a worker thread. onPostExecute splits the answer into a status and HTML, hides
 * the progress bar, shows the back button and renders the HTML. Status 1 also reveals the button
 * that opens the view-bill page in an outside app through openFullBill.
 */
package pk.zalvivia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class QuickBill extends AppCompatActivity {
    ProgressBar progressBar;
    URL url;
    String fullString = "";
    public String reference;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_bill);
        // load adMob
        MobileAds.initialize(this, getResources().getString(R.string.admob_id));
        mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        progressBar = this.findViewById(R.id.progressBar);
        // Raised above the other views so the WebView does not cover it while loading.
        progressBar.bringToFront();

        Button back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Back stays hidden until onPostExecute, which shows it on both success and failure.
        back.setVisibility(View.GONE);

        Button  full = findViewById(R.id.fullBill);
        // The full-bill button appears only when the server answers with status 1.
        full.setVisibility(View.GONE);
        // get the reference passed as intent parameters
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                reference = null;
            } else {
                reference= extras.getString("reference");
            }
        } else {
            reference= (String) savedInstanceState.getSerializable("reference");
        }

        full.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openFullBill();
            }
        });
        // save the reference on shared preferences to use for next time
        SharedPreferences sp = getSharedPreferences("LESCORef", MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sp.edit();
        myEdit.putString("reference", reference);
        // commit writes synchronously before the task starts. A null reference removes the key
        // instead of storing it.
        myEdit.commit();
        // call MyTask to perform data call in background
        try {
            MyTask task = new MyTask();
            // params[0] hands the activity to the static task, which keeps it for onPostExecute on
            // the UI thread.
            task.execute(this, reference);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("reference", reference);
    }

    public void openFullBill() {
        Uri webpage = Uri.parse("https://bills.example/view-bill/?ref=" + reference);
        // ACTION_VIEW hands the link to whichever app handles it, so the page opens there and not
        // in this activity's WebView.
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    private static class MyTask extends AsyncTask<Object, Void, String> {
        QuickBill activity;
        String reference;

        @Override
        protected String doInBackground(Object... params) {
            activity = (QuickBill) params[0];
            reference = (String) params[1];
            try {
                StringBuilder response = new StringBuilder();
                URL url = new URL("https://bills.example/android/php/quickBill.php?reference=" + reference);
                // Lines are joined with no separators because readLine drops line breaks. The
                // reader is closed even on failure.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception leads to null, which onPostExecute treats as a failed request.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                // request failed; let the user go back
                activity.findViewById(R.id.back).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                return;
            }
            // Expected form is "<status>&&&<html>"; an answer without the separator or a numeric
            // status, such as a server's error page, is taken as a failed request.
            String resp[] = result.split("&&&");
            // The pattern takes an optional minus and one to nine digits, which always fit in an
            // int, so parseInt below cannot throw. For example, "1&&&<p>x</p>" gives status 1 and
            // HTML "<p>x</p>". "1&&&" splits to ["1"] because trailing empty strings are dropped,
            // so it counts as a failure. In "1&&&a&&&b", only "a" is shown.
            if (resp.length < 2 || !resp[0].matches("-?\\d{1,9}")) {
                // Reuses the null branch so both kinds of failure show back and hide the progress
                // bar in the same way.
                onPostExecute(null);
                return;
            }
            WebView webEngine = activity.findViewById(R.id.webView);
            Button back = activity.findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
            ProgressBar progressBar = activity.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            Button  full = activity.findViewById(R.id.fullBill);
            // Only status 1 reveals the full-bill button; both branches load resp[1] as UTF-8 HTML.
            if(Integer.parseInt(resp[0]) == 1) {
                full.setVisibility(View.VISIBLE);
                webEngine.loadData(resp[1], "text/html; charset=UTF-8", null);
            } else {
                // Any other status, such as 0 or -1, keeps the full-bill button hidden.
                Log.d("case", "2");
                webEngine.loadData(resp[1], "text/html; charset=UTF-8", null);
            }
        }
    }
}
