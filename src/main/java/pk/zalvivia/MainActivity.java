/*
 * Entry screen where the user types a bill reference and opens QuickBill with it in the
 * "reference" extra. The field is prefilled from the "reference" entry of the "LESCORef"
 * preferences, which QuickBill writes on each lookup. Connectivity is checked once, in onCreate.
 * When offline, the input and check button are hidden and the red error text appears, and reload
 * recreates the activity to check again.
 */
package pk.zalvivia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // load adMob
        MobileAds.initialize(this, getResources().getString(R.string.admob_id));
        mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        TextView connectionError = findViewById(R.id.connectionError);
        connectionError.setVisibility(View.GONE);
        int color = getResources().getColor(R.color.red);
        connectionError.setTextColor(color);

        EditText editText = findViewById(R.id.reference);
        SharedPreferences sp = getSharedPreferences("LESCORef", MODE_PRIVATE);
        // Prefill only when a value was stored. If QuickBill wrote a null reference, the key was
        // removed and the field stays empty.
        if(null !=sp.getString("reference", null)) {
            editText.setText(sp.getString("reference", ""));
        }

        final Button  settings = findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        final Button  reload = findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishing and restarting with the same intent runs onCreate again, which is the
                // only place the network check happens.
                finish();
                startActivity(getIntent());
            }
        });

        final Button checkBill = findViewById(R.id.checkBill);
        checkBill.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openBillActivity();
            }
        });

        if (!isNetworkAvailable()) {
            checkBill.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            connectionError.setVisibility(View.VISIBLE);
        } else {
            // When online, reload and settings are hidden. When offline, they keep the visibility
            // the layout gives them.
            checkBill.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            connectionError.setVisibility(View.GONE);
            reload.setVisibility(View.GONE);
            settings.setVisibility(View.GONE);
        }
    }

    public void openBillActivity() {
        EditText editText = findViewById(R.id.reference);
        // The text is passed as is, so an empty field sends an empty reference.
        String reference = editText.getText().toString();
        Intent intent = new Intent(this, QuickBill.class);
        intent.putExtra("reference", reference);
        startActivity(intent);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
