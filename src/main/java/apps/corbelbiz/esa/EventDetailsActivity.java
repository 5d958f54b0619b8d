/*
 * Shows one event's details screen. onCreate reads the stored guest flag and token and sets up the
 * ad banner, toolbar, day panels, map and scan buttons. It then calls getJson, which requests the
 * event details with the token behind a non-cancelable progress dialog. The response sets latitude
 * and longitude, which the map button needs; a false status either sends the user to login on
 * "Invalid Token" or shows the server message. Guests get GuestAlert in place of the badge and
 * scanner screens, and onResume opens Error_activity whenever no network is connected.
 */
package apps.corbelbiz.esa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.model.AdsClass;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsActivity extends AppCompatActivity {
    TextView event_name,event_description,event_core_theme;
    ProgressDialog progressDialog;
    SharedPreferences pref;
    Button scan;
    GlobalStuffs globalStuffs;
    LinearLayout day1,day2,day3,day4,day5;
    /**
     * Read once in onCreate. While true, the message icon and scan button show GuestAlert instead
     * of opening their screens.
     */
    Boolean guest;
    NetworkImageView ivAd;
    /**
     * Both stay empty until a details response with status true sets them. The map button opens a
     * map only when both are non-empty; otherwise it shows a toast.
     */
    String latitude="",longitude="";
    ImageView map;
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        globalStuffs=new GlobalStuffs();
        // Read from the application context under the GlobalStuffs name, the same store the
        // exhibitor screen reads the guest flag and token from.
        pref = this.getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
    setAds();
        guest=pref.getBoolean(GlobalStuffs.getPrefguest(),false);
        // When offline, onResume opens Error_activity on top and this screen keeps setting up. Its
        // retry button comes back here.
        if(globalStuffs.isNetworkConnected(this)){
        globalStuffs.isInternetAvailable();
        }
        ImageView leftIcon = (ImageView) findViewById(R.id.ivleftIcon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
TextView topHeader=(TextView)findViewById(R.id.tvToolbarTitle);
topHeader.setText("Event Details");
        ImageView ivMessage = (ImageView) findViewById(R.id.imageView7);
        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    Intent intent = new Intent(EventDetailsActivity.this, UserBadge.class);
                    startActivity(intent);
                } else {
                    globalStuffs.GuestAlert(EventDetailsActivity.this);
                }
            }
        });
    // Logs only true or false for whether a token is stored, never the token itself.
    Log.d("token","token set: "+!pref.getString(GlobalStuffs.getPrefToken(),"").isEmpty());
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Non-cancelable, so it stays until one of getJson's listeners dismisses it. The success,
        // false-status, parse-error and network-error paths each do.
        progressDialog.setCancelable(false);
    event_name=(TextView)findViewById(R.id.tvAboutHead);
        event_description=(TextView)findViewById(R.id.tvAbout);
        event_core_theme=(TextView)findViewById(R.id.tvCoreAbout);
        day1=(LinearLayout)findViewById(R.id.llday1);
        day1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivty(0);
            }
        });
day2=(LinearLayout)findViewById(R.id.llday2);
        day2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivty(1);
            }
        });
        day3=(LinearLayout)findViewById(R.id.llday3);
        day3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivty(2);
            }
        });
map=(ImageView)findViewById(R.id.ivMap);
map.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if(!latitude.contentEquals("") && !longitude.contentEquals(""))
        {
            // The place name is appended straight after the longitude. For example, latitude "9.9"
            // and longitude "76.3" give q=loc:9.9,76.3 followed directly by the name.
            String uri = String.format("http://maps.google.com/maps?q=loc:"+latitude+","+longitude+GlobalStuffs.getEventPlacename());
            Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent1);
        }
        else
        {
            Toast.makeText(EventDetailsActivity.this,"Location not available",Toast.LENGTH_SHORT).show();
        }

    }
});
        scan=(Button)findViewById(R.id.btScan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    Intent scan_intent = new Intent(EventDetailsActivity.this, CaptureActivity.class);
                    startActivity(scan_intent);
                }else {
                    globalStuffs.GuestAlert(EventDetailsActivity.this);
                }
            }
        });
        getJson();
    }
    /**
     * The day panels pass 0, 1 and 2. The index reaches ProgramDetailsListActivity as the int
     * extra "position".
     */
    public void nextActivty(int position){
Intent nextActivity=new Intent(this,ProgramDetailsListActivity.class);
        nextActivity.putExtra("position",position);
        startActivity(nextActivity);
    }
    /**
     * Reads the token at call time, so an empty string is sent when none is stored. The request
     * goes on AppController's shared queue, and Volley runs both listeners on the main thread,
     * which lets them update the dialog and start activities.
     */
    public void getJson(){
        String urlEveDet= GlobalStuffs.getEventDetailsURL()+"&token="+pref.getString(GlobalStuffs.getPrefToken(),"");
        progressDialog.show();
        Log.d("cat","urlEveDet"+GlobalStuffs.getEventDetailsURL());
        JsonObjectRequest eveDetRequest = new JsonObjectRequest( urlEveDet, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat","urlEveDet"+GlobalStuffs.getEventDetailsURL()+"  urlEveDet response>>>>>>>>>>>>"+response.toString());
                try {
                    // A missing or non-boolean "status" throws JSONException, which the catch
                    // below handles by logging and dismissing the dialog.
                    boolean status=response.getBoolean("status");
                    if(status){
                        JSONArray info=response.getJSONArray("info");
                        // Each entry overwrites latitude and longitude, so with several entries
                        // the last one's venue wins; an empty array leaves them empty.
                        for(int i=0;i<info.length();i++){
                            JSONObject infoobject=info.getJSONObject(i);
                            // A missing longitude key throws after latitude is already set.
                            // Longitude then stays empty, and the map button shows its toast.
                            latitude=infoobject.getString("event_venue_latitude");
                            longitude=infoobject.getString("event_venue_longitude");
                            JSONArray dates=infoobject.getJSONArray("dates");
                            for(int j=0;j<dates.length();j++){
                                dates.getJSONObject(j);
                            }
                        }
                        progressDialog.hide();
                        progressDialog.dismiss();
                    }
                    else {
                        String message = response.getString("msg");
                        progressDialog.hide();
                        progressDialog.dismiss();

                        // Only "Invalid Token" is acted on: this screen closes and login opens.
                        // Other messages are shown.
                        if (message.contentEquals("Invalid Token")) {
                            // Finishing before starting login keeps this screen off the back
                            // stack, so back from login does not return here.
                            finish();
                            Intent intent = new Intent(EventDetailsActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(EventDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat","erorr"+e);
                    progressDialog.hide();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors land here. Only the message is logged, and the
                // coordinates keep whatever they held.
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
                progressDialog.dismiss();
            }
        });
        // A 1000 ms timeout, with Volley's default number of retries (none).
        eveDetRequest.setRetryPolicy(new DefaultRetryPolicy( 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
        AppController.getInstance().addToRequestQueue(eveDetRequest);

    }
    @Override
    protected void onResume() {
        // Runs on first start and on every return, including after Error_activity closes. If still
        // offline, a new Error_activity opens.
        if(globalStuffs.isNetworkConnected(this)){
            globalStuffs.isInternetAvailable();
        }else{
            startActivity(new Intent(this,Error_activity.class));
        }
        super.onResume();
    }
/**
 * Fetches the ad stored for "event_details" from AppController; with none it only logs and leaves
 * ivAd as the layout has it. With an ad, Volley's shared ImageLoader loads the picture, and a tap
 * opens the web link through GlobalStuffs.OpenUrl.
 */
private void setAds()
{
    ivAd=(NetworkImageView)findViewById(R.id.ivAd);
    final AdsClass ads= AppController.getInstance().getAds("event_details",this);
    if(ads==null)
    {
        Log.e("ads null", " null ");
    }
    else
    {
        Log.e("ads not null", " not null");
        ImageLoader imageLoader=AppController.getInstance().getImageLoader();
        Log.e(" ad=" + ads.getImagelink(),ads.getWeblink());
        // The image is set only when the link is neither null, empty nor the literal text "null".
        if (ads.getImagelink() != null && !ads.getImagelink().contentEquals("") && !ads.getImagelink().contentEquals("null"))
        {
            ivAd.setImageUrl(ads.getImagelink(), imageLoader);
            ivAd.setVisibility(View.VISIBLE);
        }
        // The listener is attached whether or not the image was set above.
        ivAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    // Exceptions from checking the link or from OpenUrl are only logged, so a bad
                    // link leaves the tap doing nothing.
                    if(!ads.getWeblink().equals("") && ads.getWeblink()!=null)
                    {
                        GlobalStuffs gl=new GlobalStuffs();
                        gl.OpenUrl(EventDetailsActivity.this,ads.getWeblink());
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
