/*
 * Lists speakers fetched from the server as Delegate rows and keeps guests out of the badge and
 * scan screens. onCreate reads the guest flag and the token from the app's preference file, builds
 * the dialog and adapter, then calls getJSON; its response handler appends to List and refreshes
 * the adapter. onResume repeats the network check each time the screen comes forward. setAds fills
 * an ad banner when GlobalStuffs reports ads are available.
 */
package apps.corbelbiz.esa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.adapter.DelegateAdaptor;
import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.model.AdsClass;
import apps.corbelbiz.esa.model.Delegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakersListActivity extends AppCompatActivity {

    ProgressDialog progressDialog;

    GlobalStuffs globalStuffs;
    ArrayList<Delegate> List = new ArrayList<>();
    SharedPreferences pref;
    private ListView listView;
    private DelegateAdaptor adapter;
    /**
     * Read once in onCreate with false as the default, so a missing preference counts as a
     * non-guest. A change made while this screen is open is not seen until the activity is
     * recreated.
     */
    Boolean guest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers_list);

        globalStuffs = new GlobalStuffs();

        // Without a network connection onResume starts Error_activity on top. The rest of onCreate
        // still runs.
        if (globalStuffs.isNetworkConnected(this))
            globalStuffs.isInternetAvailable();

        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        guest = this.pref.getBoolean(globalStuffs.getPrefguest(), false);

        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbar.setText("Speakers");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        ImageView leftIcon = (ImageView) findViewById(R.id.ivleftIcon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView rightIcon = (ImageView) findViewById(R.id.imageView7);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Guests get GuestAlert instead of the badge screen, and the scan button below
                // follows the same rule.
                if (!guest) {
                    Intent i = new Intent(SpeakersListActivity.this, UserBadge.class);
                    startActivity(i);
                } else {
                    globalStuffs.GuestAlert(SpeakersListActivity.this);

                }
            }
        });

        final Button scan = (Button)findViewById(R.id.btScan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!guest){

                Intent intent =  new Intent(SpeakersListActivity.this,CaptureActivity.class);
                startActivity(intent);
            }
            else {
                globalStuffs.GuestAlert(SpeakersListActivity.this);

            }

            }
        });

        // Built before getJSON because the response handler calls notifyDataSetChanged on it.
        adapter = new DelegateAdaptor(this, List);

        listView = (ListView) findViewById(R.id.lvList);
        listView.setAdapter(adapter);


        getJSON();
        if (globalStuffs.getAdsavailable())
            setAds();
    }

    /**
     * Requests the speaker list, appending "&token=" and the stored token (empty text if none). On
     * a true status, each "info" element becomes a Delegate from delegate_id, badge, designation,
     * company and img_link, appended to List without clearing it first. A JSON error, such as an
     * element missing "company", refreshes the adapter with the rows parsed before it and hides
     * the dialog; unlike the notes screen, it shows no toast.
     */
    public void getJSON() {
        progressDialog.setMessage("Loading...");

        String url =  globalStuffs.getSpeaker_listURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(), "");
        progressDialog.show();
        final JsonObjectRequest jsonReq = new JsonObjectRequest(url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("cat", "urlprDet" + globalStuffs.getSpeaker_listURL() + "  urlprDe response>>>>>>>>>>>>" + jsonObject.toString());

                        try {



                            if (jsonObject.getBoolean("status")) {


                                JSONArray res = jsonObject.getJSONArray("info");

                                for(int i=0;i<res.length();i++){

                                    JSONObject jo = res.getJSONObject(i);
                                    Delegate obj = new Delegate();



                                    obj.setId(jo.getString("delegate_id"));
                                    obj.setName(jo.getString("badge"));
                                    obj.setDesignation(jo.getString("designation"));
                                    obj.setCompany(jo.getString("company"));
                                    obj.setImage(jo.getString("img_link"));


                                    List.add(obj);
                                }
                                adapter.notifyDataSetChanged();
                                progressDialog.hide();

                            }
                            else {
                                // On a false status "msg" must be present and is shown. Only the
                                // exact text "Invalid Token" triggers InvalidToken.
                                String msg = jsonObject.getString("msg");
                                progressDialog.hide();
                                Toast.makeText(SpeakersListActivity.this, msg, Toast.LENGTH_SHORT).show();
                                if (msg.contentEquals("Invalid Token")){

                                    globalStuffs.InvalidToken(SpeakersListActivity.this);
                                }


                            }
                        } catch (JSONException ee) {
                            ee.printStackTrace();
                            Log.d("pat", "erorr" + ee);
                            adapter.notifyDataSetChanged();
                            progressDialog.hide();
                        }
                    }


                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only logs and hides the dialog, so on the first load the list
                // stays empty.
                VolleyLog.d("cat", "urlEveDet Error: " + volleyError.getMessage());
                progressDialog.hide();
            }
        });
        // A 2000 ms timeout, with Volley's default number of retries (none).
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
    /**
     * Runs after onCreate and on each return to this screen, so a lost connection is caught
     * whenever the user comes back. The list itself is not reloaded here.
     */
    @Override
    protected void onResume() {


        if (globalStuffs.isNetworkConnected(this))
            globalStuffs.isInternetAvailable();
        else
            startActivity(new Intent(this, Error_activity.class));

        super.onResume();
    }

    /**
     * Works like the notes screen's banner, but for the "speakers_list" placement. The image shows
     * only for a link that is non-null, non-empty and not "null", and a tap opens a non-empty web
     * link through GlobalStuffs.OpenUrl, logging any exception.
     */
    private void setAds() {
        final NetworkImageView n = (NetworkImageView) findViewById(R.id.ivAd);
        final AdsClass ads = AppController.getInstance().getAds("speakers_list", this);
        if (ads == null) {
            Log.e("ads null", " null");
        } else {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            Log.e(" ad=" + ads.getImagelink(), ads.getWeblink());
            if (ads.getImagelink() != null && !ads.getImagelink().contentEquals("") && !ads.getImagelink().contentEquals("null")) {
                n.setImageUrl(ads.getImagelink(), imageLoader);
                n.setVisibility(View.VISIBLE);

            }
            // The click handler is attached even when the banner stays hidden because it has no
            // image.
            n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ads.getWeblink() != null && !ads.getWeblink().equals("")) {

                            GlobalStuffs g = new GlobalStuffs();
                            g.OpenUrl(SpeakersListActivity.this, ads.getWeblink());
                        }
                    } catch (Exception e) {
                        Log.e("exception hm ads", e.toString());
                    }
                }
            });

        }
    }
}
