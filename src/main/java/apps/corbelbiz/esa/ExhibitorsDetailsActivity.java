/*
 * Shows one exhibitor's profile screen. onCreate binds the views and their click handlers, then
 * getJSON fetches the exhibitor record, using the stored token and the exhibitor id held by
 * GlobalStuffs, and writes its fields into those views. Several click handlers later read those
 * values back: the phone, email and web text views, plus the brochureURL and videoURL fields.
 * These stay empty until a response arrives, so early taps do nothing or show a "not available"
 * toast. Guest users, flagged in shared preferences, get GuestAlert instead of the badge or
 * scanner screens. When GlobalStuffs reports that ads are available, setAds adds an optional
 * banner.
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

public class ExhibitorsDetailsActivity extends AppCompatActivity {

    SharedPreferences pref;
    GlobalStuffs globalStuffs;

    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    ProgressDialog progressDialog;
    TextView name,address,email,no,webAdd,about,products,contactName,contactNumber,contactEamil,certification;
    NetworkImageView image,icon;
    TextView title;

    Button brochure,scan;
    /**
     * Empty until getJSON's response fills them; the brochure and video click handlers treat empty
     * as "not available".
     */
    String brochureURL="",videoURL="";
    ImageView ivVideo;

    /**
     * Read once in onCreate; when the preference was never written it defaults to false, so the
     * user is treated as a regular user.
     */
    Boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors_details);
        globalStuffs=new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        guest=pref.getBoolean(globalStuffs.getPrefguest(),false);
        // Without a network, Error_activity is started but onCreate keeps going, so the views are
        // still bound and getJSON still queues its request.
        if (globalStuffs.isNetworkConnected(ExhibitorsDetailsActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else
            startActivity(new Intent(ExhibitorsDetailsActivity.this, Error_activity.class));

        ImageView back=(ImageView) findViewById(R.id.ivleftIcon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        ImageView username =(ImageView) findViewById(R.id.imageView7);
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!guest) {
                    Intent i=new Intent(ExhibitorsDetailsActivity.this,UserBadge.class);
                    startActivity(i);
                }else{
                    globalStuffs.GuestAlert(ExhibitorsDetailsActivity.this);
                }
            }
        });
        title= (TextView) findViewById(R.id.tvToolbarTitle);
        title.setText("Exhibitor Details");
        // Not cancelable, so the user cannot close it; only the response and error handlers in
        // getJSON hide it.
        progressDialog=new ProgressDialog(ExhibitorsDetailsActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);


        image=(NetworkImageView) findViewById(R.id.imageView3);
        icon=(NetworkImageView) findViewById(R.id.imageView4);
        name=(TextView) findViewById(R.id.tvExhibitorName);
        address=(TextView) findViewById(R.id.tvExhibitorAddress);
        email=(TextView) findViewById(R.id.tvExhibitorEmail);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips empty text, which covers taps before the response has arrived and records
                // with no email.
                if(!email.getText().toString().contentEquals("")) {
                    globalStuffs.sendEmail(ExhibitorsDetailsActivity.this, email.getText().toString());
                }
            }
        });
        no=(TextView) findViewById(R.id.tvExhibitorNo);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //call
                if(!no.getText().toString().contentEquals("")) {
                    globalStuffs.CallPhone(ExhibitorsDetailsActivity.this, no.getText().toString());
                }

            }
        });
        webAdd=(TextView) findViewById(R.id.tvExhibitorWebAddress);
        webAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!webAdd.getText().toString().contentEquals(""))
                    globalStuffs.OpenBrowser(ExhibitorsDetailsActivity.this,webAdd.getText().toString());
            }
        });
        about=(TextView) findViewById(R.id.tvExhibitorAboutTheCompany);
        products=(TextView) findViewById(R.id.tvExhibitorProducts);
        contactName=(TextView) findViewById(R.id.tvExhibitorContactName);
        contactNumber=(TextView) findViewById(R.id.tvExhibitorContactNo);
        contactNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //call
                if(!contactNumber.getText().toString().contentEquals("")) {
                    globalStuffs.CallPhone(ExhibitorsDetailsActivity.this, contactNumber.getText().toString());
                }
            }
        });

        // Uses the same view id as email, so both fields refer to one TextView. A view keeps only
        // one click listener, so this one replaces the listener set above; both send mail to the
        // shown text.
        contactEamil=(TextView) findViewById(R.id.tvExhibitorEmail);
        contactEamil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!contactEamil.getText().toString().contentEquals("")) {
                    globalStuffs.sendEmail(ExhibitorsDetailsActivity.this, contactEamil.getText().toString());
                }
            }
        });
        certification=(TextView) findViewById(R.id.tvCertifications);

        brochure=(Button) findViewById(R.id.btBrochure);
        brochure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // brochureURL is still empty before the response arrives, or when the server sends
                // an empty "brochure" value.
                if(brochureURL.contentEquals("")){
                    Toast.makeText(ExhibitorsDetailsActivity.this,"Brochure not available",Toast.LENGTH_SHORT).show();
                }else{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(brochureURL));
                    startActivity(i);
                }
             }
        });
        ivVideo=(ImageView) findViewById(R.id.ivVideo);
        ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoURL.contentEquals("")){
                    Toast.makeText(ExhibitorsDetailsActivity.this,"Video not available",Toast.LENGTH_SHORT).show();
                }else{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(videoURL));
                    startActivity(i);
                }
            }
        });
        scan=(Button) findViewById(R.id.btScan);

        // scan

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests cannot open the scanner; they get the guest alert instead.
                if(!guest) {
                    Intent i=new Intent(ExhibitorsDetailsActivity.this,CaptureActivity.class);
                    startActivity(i);
                }else{
                    globalStuffs.GuestAlert(ExhibitorsDetailsActivity.this);
                }
            }
        });

        getJSON();

        // Checked after getJSON has only queued its request, so the ad banner is set up while the
        // exhibitor data is still loading.
        if(GlobalStuffs.getAdsavailable())
        setAds();
    }
    /**
     * Builds the request URL by appending the token and exhibitor id to the base URL with '&', so
     * they follow whatever query the base URL already has. A missing token becomes an empty
     * string. The dialog is shown before queuing and hidden on each outcome: success, status
     * false, a JSON error or a network error.
     */
    public void getJSON(){
        progressDialog.setMessage("Loading...");
        String url = globalStuffs.getExhibitor_detURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(),"") + "&id=" + globalStuffs.getExhibitorID();

        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("cat", "urlprDet  urlprDe response>>>>>>>>>>>>" + response.toString());
                try {// parsing json
                    // When status is false, only the message "Invalid Token" leads to
                    // InvalidToken; any other message just hides the dialog. A missing "msg" key
                    // throws JSONException, which the catch below handles.
                    if (response.getBoolean("status")) {
                        JSONArray jsonArray = response.getJSONArray("info");
                        // Each element overwrites every view and both URLs, so with several
                        // elements the last one is shown. An empty array leaves the views as they
                        // were and the URLs empty.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = jsonArray.getJSONObject(i);
                            // getString throws when a key is missing. The jump to the catch then
                            // leaves the fields set before that key filled in and the later ones
                            // untouched.
                            icon.setImageUrl(j.getString("logo"), imageLoader);
                            image.setImageUrl(j.getString("pic"), imageLoader);
                            name.setText(j.getString("name"));
                            address.setText(j.getString("address"));
                            certification.setText(j.getString("certifications"));
                            email.setText(j.getString("email"));
                            // The same "phone" value goes to both no and contactNumber, so both
                            // views dial the same number.
                            no.setText(j.getString("phone"));
                            webAdd.setText(j.getString("web"));
                            about.setText(j.getString("about"));
                            products.setText(j.getString("products"));
                            contactName.setText(j.getString("contact_name"));
                            contactNumber.setText(j.getString("phone"));
                            contactEamil.setText(j.getString("email"));
                            brochureURL=j.getString("brochure");
                            videoURL=j.getString("video");
                        }
                        // Runs after the loop, so only the URLs from the last element decide the
                        // placeholder image and the grey button.
                        if(videoURL.contentEquals("")) {
                            ivVideo.setImageResource(R.drawable.novideo);
                        }
                        if(brochureURL.contentEquals("")) {
                            brochure.setBackground(getResources().getDrawable(R.drawable.shape_button_grey));
                        }
                        // hide() keeps the dialog attached to the activity; onDestroy dismisses it
                        // for good.
                        progressDialog.hide();

                    }else {
                        progressDialog.hide();
                        if(response.getString("msg").contentEquals("Invalid Token")){
                            globalStuffs.InvalidToken(ExhibitorsDetailsActivity.this);
                        }
                    }}catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    Log.d("pat","erorr"+ e);
                }

            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the views keep their layout defaults and the URLs stay empty, so the
                // brochure and video taps report "not available".
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
            }
        });
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000,
                10,
                1.0f));
        // The retry policy set just before gives a 2000 ms starting timeout and up to 10 retries.
        // With a backoff multiplier of 1.0, Volley adds the current timeout to itself on each
        // retry, so the wait doubles: 2 s, 4 s, 8 s and so on. The non-cancelable dialog stays up
        // until a response arrives or the retries run out.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, because a dialog that was only hidden is still
        // attached to the activity's window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Rechecks the connection each time the screen comes back, for example when returning from
        // Error_activity. When connected, no new fetch is made; the data loaded in onCreate stays.
        if (globalStuffs.isNetworkConnected(ExhibitorsDetailsActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else
            startActivity(new Intent(ExhibitorsDetailsActivity.this, Error_activity.class));
        super.onResume();
    }

    /**
     * Asks AppController for the ad stored under the key "exhi_det". A null ad is only logged, and
     * the banner keeps its layout visibility. The image is loaded and shown only when the link is
     * not null, not empty and not the literal text "null".
     */
    private void setAds(){
        NetworkImageView iv= (NetworkImageView) findViewById(R.id.ivAd);

        final AdsClass ads= AppController.getInstance().getAds("exhi_det",ExhibitorsDetailsActivity.this );
        if(ads==null){
            Log.e("ads null"," null");
        }else {
            ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
            Log.e(" ad=" + ads.getImagelink(), ads.getWeblink());
            if (!(ads.getImagelink() == null || ads.getImagelink().contentEquals("") || ads.getImagelink().contentEquals("null"))) {
                iv.setImageUrl(ads.getImagelink(), mImageLoader);
                iv.setVisibility(View.VISIBLE);
            }
            // The listener is attached even when the image link was rejected; whether it can be
            // tapped then depends on the visibility the banner has in the layout.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception thrown while reading or opening the web link is logged, and
                    // the tap has no further effect.
                    try {

                        if(!(ads.getWeblink().equals("") || ads.getWeblink()==null)) {
                            new GlobalStuffs().OpenUrl(ExhibitorsDetailsActivity.this, ads.getWeblink());
                        }
                    }catch (Exception e){
                        Log.e("exception hm ads",e.toString());
                    }
                }
            });
        }
    }
}
