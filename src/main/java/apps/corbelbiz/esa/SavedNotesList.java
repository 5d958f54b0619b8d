/*
 * Shows the user's saved notes as a list of Delegate rows fetched from the server, with toolbar
 * buttons for back and the badge screen, a scan button and an optional ad banner. onCreate builds
 * the progress dialog and the adapter over the List field before getJSON runs, because the
 * response handler appends to List, notifies the adapter and hides that dialog. getJSON queues one
 * Volley request with the stored token, and Volley delivers its listeners on the main thread, so
 * they touch views directly. setAds runs only when GlobalStuffs reports that ads are available.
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
import android.widget.ArrayAdapter;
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

public class SavedNotesList extends AppCompatActivity {
    ProgressDialog progressDialog;

    GlobalStuffs globalStuffs;
    Button scan;
    /**
     * Rows for the list view. onCreate passes this list to DelegateAdaptor, and only the getJSON
     * response handler fills it. That handler never clears it first, so each call appends to what
     * is already there.
     */
    ArrayList<Delegate> List = new ArrayList<>();
    ArrayList<String> ar = new ArrayList<>();
    ArrayAdapter<String> dataAdapter;
    SharedPreferences pref;
    private ListView listView;
    private DelegateAdaptor adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savednotes);

        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbar.setText("Saved Notes");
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

                Intent i = new Intent(SavedNotesList.this,UserBadge.class);
                startActivity(i);
            }
        });
        globalStuffs = new GlobalStuffs();

        // The token for the request is read from this app-private preference file, whose name
        // comes from GlobalStuffs.
        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);

        // The dialog cannot be cancelled, so the user waits until a handler hides it. Each path of
        // getJSON (success, false status, JSON error, network error) ends in hide().
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);




        // The adapter must exist before getJSON is called, since its response handler calls
        // notifyDataSetChanged on it.
        adapter = new DelegateAdaptor(this, List);

        listView = (ListView) findViewById(R.id.lvList);
        listView.setAdapter(adapter);
        scan = (Button) findViewById(R.id.btScan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SavedNotesList.this, CaptureActivity.class);
                startActivity(intent);
            }
        });


        // The list loads once per creation of this activity. Coming back to the screen does not
        // reload it, because no onResume is defined here.
        getJSON();
        if (globalStuffs.getAdsavailable())
            setAds();
    }

    /**
     * Gets the ad for the "notes" placement from AppController and, if there is one, loads its
     * image into the banner view. The banner is made visible only when the image link is non-null,
     * non-empty and not the literal text "null". A tap opens the web link through
     * GlobalStuffs.OpenUrl when that link is non-empty, and any exception thrown there is logged,
     * not rethrown.
     */
    private void setAds() {
        final NetworkImageView n = (NetworkImageView) findViewById(R.id.ivAd);
        final AdsClass ads = AppController.getInstance().getAds("notes", this);
        if (ads == null) {
            Log.e("ads null", " null");
        } else {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            Log.e(" ad=" + ads.getImagelink(), ads.getWeblink());

            if (ads.getImagelink() != null && !ads.getImagelink().contentEquals("") && !ads.getImagelink().contentEquals("null")) {
                n.setImageUrl(ads.getImagelink(), imageLoader);
                n.setVisibility(View.VISIBLE);

            }
            n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ads.getWeblink() != null && !ads.getWeblink().equals("")) {

                            GlobalStuffs g = new GlobalStuffs();
                            g.OpenUrl(SavedNotesList.this, ads.getWeblink());
                        }
                    } catch (Exception e) {
                        Log.e("exception hm ads", e.toString());
                    }
                }
            });

        }
    }

    /**
     * Builds the URL from the delegate note list address, appending "&token=" and the saved token
     * (empty text if none was saved). It then shows the dialog and queues the request through
     * AppController. On a true status, each element of "info" becomes a Delegate from its
     * delegate_id, badge, designation, company and img_link fields. On a false status, the
     * server's "msg" is toasted and the list is left unchanged.
     */
    public void getJSON() {


        String url = globalStuffs.getDelegate_note_listURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(), "");
        Log.d("str", "url" + globalStuffs.getDelegate_note_listURL());
        progressDialog.show();
        final JsonObjectRequest jsonReq = new JsonObjectRequest(url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("cat", "urlprDet" + globalStuffs.getDelegate_note_listURL() + "  urlprDe response>>>>>>>>>>>>" + jsonObject.toString());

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
                                // The adapter is refreshed after the whole array has been parsed,
                                // or in the catch below with the rows parsed before a bad item.
                                adapter.notifyDataSetChanged();
                                progressDialog.hide();

                            }
                            else {
                                progressDialog.hide();
                                Toast.makeText(SavedNotesList.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ee) {
                            // A missing key lands here, including a missing "status", or a missing
                            // "msg" on a false status, and the JSON error text is toasted.
                            ee.printStackTrace();
                            Log.d("pat", "erorr" + ee);
                            adapter.notifyDataSetChanged();
                            progressDialog.hide();
                            Toast.makeText(SavedNotesList.this, "" + ee.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }


                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error only logs and hides the dialog; the list keeps
                // whatever it already held.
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

    @Override
    protected void onDestroy() {
        // dismiss, unlike the hide calls above, removes the dialog's window before the activity is
        // torn down.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
