/*
 * Shows a bill in a WebView for the reference passed in the launching intent's "reference" extra,
 * along with a banner ad and a back button. onCreate loads the fullBill.php page for that
 * reference straight away and starts MyTask, which fetches the same address again on a worker
 * thread. When the task finishes, onPostExecute runs on the UI thread: it hides the progress bar,
 * reconfigures the same WebView, replaces its page with the view-bill page for the activity's
 * reference and shows the back button. The reference survives recreation through the saved
 * instance state.
 */
package pk.zalvivia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class FullBill extends AppCompatActivity {
    WebView webView;
    URL url;
    String fullString = "";
    public String reference;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_bill);
        // load adMob
        MobileAds.initialize(this, getResources().getString(R.string.admob_id));
        mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Button back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A fresh start reads the reference from the intent, while a recreated activity takes it
        // from the bundle written by onSaveInstanceState, so it survives rotation. With no extras,
        // reference stays null, and string concatenation makes the URLs below end in
        // "reference=null".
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
        // The up arrow reaches onOptionsItemSelected as android.R.id.home and closes the activity,
        // just like the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webEngine = this.findViewById(R.id.webView);
        WebSettings wSet = webEngine.getSettings();
        // Pinch zoom is allowed, but the on-screen zoom buttons are hidden.
        wSet.setBuiltInZoomControls(true);
        wSet.setDisplayZoomControls(false);
        String url="https://bills.example/android/php/fullBill.php?reference=" + reference;
        webEngine.loadUrl(url);
        // The activity itself goes in as params[0] so the static task can reach its views. The
        // task keeps it in a field set in doInBackground and read in onPostExecute, which
        // AsyncTask runs afterwards on the UI thread.
        new MyTask().execute(this, reference);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("reference", reference);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be shown, though no items are added here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class MyTask extends AsyncTask<Object, Void, String> {
        FullBill activity;
        public String reference;

        @Override
        protected String doInBackground(Object... params) {
            activity = (FullBill) params[0];
            reference = (String) params[1];
            try {
                StringBuilder response = new StringBuilder();
                URL url = new URL("https://bills.example/android/php/fullBill.php?reference=" + reference);
                // Try-with-resources closes the stream even when reading fails. readLine drops
                // line breaks, so the lines are joined with no separators.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as an I/O error, gives null. onPostExecute goes on the same
                // way whatever is returned.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressBar progressBar = activity.findViewById(R.id.progressBar);
            // hiding progress bar
            progressBar.setVisibility(View.GONE);
            WebView webEngine = activity.findViewById(R.id.webView);
            WebSettings wSet = webEngine.getSettings();
            wSet.setJavaScriptEnabled(true);
            wSet.setAllowFileAccessFromFileURLs(true);
            wSet.setAllowUniversalAccessFromFileURLs(true);
            wSet.setBuiltInZoomControls(true);
            webEngine.requestFocus();
            webEngine.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true tells the WebView the host handled the link. Since nothing is
                    // done with it, tapping a link leaves the current page in place.
                    return true;
                }
            });
            webEngine.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    ProgressBar bar = activity.findViewById(R.id.progressBar);
                    // The bar shows while a page loads and hides once progress reaches 100, so a
                    // value such as 40 keeps it visible.
                    if(progress < 100){
                        bar.setVisibility(ProgressBar.VISIBLE);
                    }
                    if (progress == 100) {
                        bar.setVisibility(ProgressBar.GONE);
                    }
                }
            });
            String pdfLocation = "bills.example/view-bill/pdf/" + activity.reference + ".pdf";
            String url = "https://bills.example/view-bill/?ref=" + activity.reference;
            // This load replaces whatever the WebView got from the fullBill.php request started in
            // onCreate.
            webEngine.loadUrl(url);
            Button back = activity.findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
        }
    }
}
