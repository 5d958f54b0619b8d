/*
 * Lists exhibitors fetched from the server. onCreate checks the network and opens Error_activity
 * when offline, then reads the guest flag and token. It binds an ExhibitorAdaptor over the List
 * field and calls getJSON, which fills List from the response and notifies the adapter. The ad
 * banner is set up only when GlobalStuffs reports ads available. The listeners only hide the
 * progress dialog, onDestroy dismisses it, and onResume repeats the network check each time the
 * screen returns.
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

import apps.corbelbiz.esa.adapter.ExhibitorAdaptor;
import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.model.AdsClass;
import apps.corbelbiz.esa.model.Exhibitor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorListActivity extends AppCompatActivity {
   /**
    * Handed to the adapter in onCreate and never reassigned. getJSON adds to this same list object
    * and then notifies the adapter.
    */
   ArrayList<Exhibitor> List=new ArrayList<Exhibitor>();
    SharedPreferences pref;
    GlobalStuffs globalStuffs;
    ArrayList<String> ar=new ArrayList<>();
    ProgressDialog progressDialog;
    private ExhibitorAdaptor adapter;
    private ListView listView;
    ArrayAdapter<String> dataAdapter;
    Button scan;
    /**
     * Read once in onCreate. When true, the message icon and scan button show GuestAlert instead
     * of their screens.
     */
    Boolean guest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_list);
        globalStuffs=new GlobalStuffs();
        if(globalStuffs.isNetworkConnected(this)){
            globalStuffs.isInternetAvailable();
        }else{
            startActivity(new Intent(this,Error_activity.class));
        }
        pref = this.getApplicationContext().getSharedPreferences((GlobalStuffs.getPrefName()), Context.MODE_PRIVATE);
        guest=pref.getBoolean(GlobalStuffs.getPrefguest(),false);
        Log.d("token","token set: "+!pref.getString(GlobalStuffs.getPrefToken(),"").isEmpty());
        ImageView leftIcon = (ImageView) findViewById(R.id.ivleftIcon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView ivMessage = (ImageView) findViewById(R.id.imageView7);
        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    Intent intent = new Intent(ExhibitorListActivity.this, UserBadge.class);
                    startActivity(intent);
                } else {
                    globalStuffs.GuestAlert(ExhibitorListActivity.this);
                }
            }
        });
        TextView topHeader=(TextView)findViewById(R.id.tvToolbarTitle);
        topHeader.setText("Exhibitors");
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        // The adapter is bound to an empty list before the request, so the list view stays empty
        // until the response is parsed.
        adapter = new ExhibitorAdaptor(this,List);
        listView=(ListView) findViewById(R.id.lvList);
        listView.setAdapter(adapter);
        scan=(Button)findViewById(R.id.btScan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    Intent scan_intent = new Intent(ExhibitorListActivity.this, CaptureActivity.class);
                    startActivity(scan_intent);
                }else {
                    globalStuffs.GuestAlert(ExhibitorListActivity.this);
                }
            }
        });
        getJSON();
        // Runs once getJSON has only queued its request, so the banner setup never waits on the
        // exhibitor response.
        if(GlobalStuffs.getAdsavailable()) {
            setAds();
        }
    }
    /**
     * Sends the stored token, or an empty one when none is saved, behind a non-cancelable dialog
     * that every listener path hides.
     */
    public void getJSON(){
        progressDialog.setMessage("Loading...");
       String url= GlobalStuffs.getExhibitor_listURL()+"&token="+pref.getString(GlobalStuffs.getPrefToken(),"");
        progressDialog.show ();
        JsonObjectRequest prDetRequest = new JsonObjectRequest( url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat","urlprDet"+GlobalStuffs.getExhibitor_listURL()+"  urlprDe response>>>>>>>>>>>>"+response.toString());
                try {
                    boolean status=response.getBoolean("status");
                    if(status){
                        JSONArray info=response.getJSONArray("info");
                        for(int i=0;i<info.length();i++){
                            JSONObject infoobj=info.getJSONObject(i);
                            Exhibitor ex=new Exhibitor();
                            // getString throws on a missing key. Parsing then stops at that entry
                            // and jumps to the catch below, which shows the entries read so far.
                            ex.setId(infoobj.getString("id"));
                            ex.setName(infoobj.getString("name"));
                            ex.setLogo(infoobj.getString("logo"));
                            ex.setAddress(infoobj.getString("address"));
                            ex.setPic(infoobj.getString("pic"));
                            // Entries are appended without clearing List, so each getJSON call
                            // adds to what is shown. Here it runs once, from onCreate.
                            List.add(ex);
                        }
                        // One notify after the loop redraws the list with all parsed entries at
                        // once.
                        adapter.notifyDataSetChanged();
                        progressDialog.hide();
                    }else{
                        progressDialog.hide();
                        String message = response.getString("msg");
                        // Only the exact text "Invalid Token" goes to GlobalStuffs.InvalidToken.
                        // Any other message becomes a toast, and a missing "msg" key goes through
                        // the catch; neither leaves the screen.
                        if (message.contentEquals("Invalid Token")) {
                            globalStuffs.InvalidToken(ExhibitorListActivity.this);
                        } else
                            Toast.makeText(ExhibitorListActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat","erorr"+e);
                    adapter.notifyDataSetChanged();
                    progressDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts end here once retries run out. List keeps whatever
                // it held, so a failed first load shows no entries.
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
            }
        });
        // Volley waits 2000 ms first and retries up to 10 times. With the default multiplier, each
        // retry's timeout grows by its own length (2000, 4000, 8000 ms and so on) while the dialog
        // blocks the screen.
        prDetRequest.setRetryPolicy(new DefaultRetryPolicy( 2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
        AppController.getInstance().addToRequestQueue(prDetRequest);
    }
    @Override
    protected void onDestroy() {
        // The listeners only hide the dialog, so it is dismissed here before the activity's window
        // goes away.
        progressDialog.dismiss();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        // Checked on every return, so coming back from Error_activity while still offline opens it
        // again.
        if(globalStuffs.isNetworkConnected(this)){
            globalStuffs.isInternetAvailable();
        }else{
            startActivity(new Intent(this,Error_activity.class));
        }
        super.onResume();
    }
    /**
     * Fetches the ad for "exhi_list" from AppController; with none it only logs. Otherwise the
     * image loads through Volley's shared ImageLoader when the link is usable, and a tap opens the
     * web link through GlobalStuffs.OpenUrl.
     */
    private void setAds()
    {
        NetworkImageView ivAd=(NetworkImageView)findViewById(R.id.ivAd);
        final AdsClass ads= AppController.getInstance().getAds("exhi_list",this);
        if(ads==null)
        {
            Log.e("ads null", " null");
        }
        else
        {
            ImageLoader imageLoader=AppController.getInstance().getImageLoader();
            Log.e(" ad=" + ads.getImagelink(),ads.getWeblink());
            // Usable means non-empty and not the text "null"; otherwise ivAd keeps the visibility
            // from the layout.
            if (!ads.getImagelink().contentEquals("") && ads.getImagelink() != null && !ads.getImagelink().contentEquals("null"))
            {
                ivAd.setImageUrl(ads.getImagelink(), imageLoader);
                ivAd.setVisibility(View.VISIBLE);
            }
            ivAd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exceptions from the link checks or from OpenUrl are only logged, so the tap
                    // then does nothing.
                    try
                    {
                        if(!ads.getWeblink().equals("") && ads.getWeblink()!=null)
                        {
                            GlobalStuffs gl=new GlobalStuffs();
                            gl.OpenUrl(ExhibitorListActivity.this,ads.getWeblink());
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e("exception hm ads",ex.toString());
                    }
                }
            });
        }

    }
}
