/*
 * Lists the user's notifications fetched from the server and opens a tapped one in
 * NotificationData. onCreate builds the progress dialog and an adapter over the shared List, wires
 * the toolbar icons, row taps and the scan button, and then calls getJSON, whose response callback
 * fills List and refreshes the adapter. A tapped row gets status "10" locally before its fields
 * are copied into Intent extras. When GlobalStuffs reports that ads are available, setAds shows
 * the image for the "noti_list" slot and opens its web link on tap.
 */
package apps.corbelbiz.esa.notifications;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.UserBadge;
import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.model.AdsClass;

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

public class NotificationList extends AppCompatActivity {

    NotificationAdapter notificationAdapter;
    ProgressDialog progressDialog;
    /**
     * The one list the adapter renders; getJSON and the tap handler change it in place and then
     * call notifyDataSetChanged so the ListView redraws.
     */
    ArrayList<NotificationModel> List = new ArrayList<>();
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    ListView lvnoti;
    Button scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        ImageView back = (ImageView) findViewById(R.id.ivleftIcon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView adduser = (ImageView) findViewById(R.id.imageView7);
        adduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationList.this, UserBadge.class);
                startActivity(intent);
            }
        });

        // globalStuffs and pref must be set before getJSON runs, because it builds its URL from
        // both.
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);

        Log.d("token", "token" + pref.getString(globalStuffs.getPrefToken(), ""));

        TextView textView = (TextView) findViewById(R.id.tvToolbarTitle);
        textView.setText("Notifications list");

        // Created before getJSON, which shows it; being non-cancelable, it blocks the screen until
        // a getJSON callback hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        notificationAdapter = new NotificationAdapter(this, List);
        lvnoti = (ListView) findViewById(R.id.lvnoti);
        lvnoti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Status "10" is not "20", so the adapter shows the row in the unread colour and
                // NotificationData, receiving "10", sends its mark-read request.
                List.get(i).setStatus("10");
                notificationAdapter.notifyDataSetChanged();

                Intent intent = new Intent(NotificationList.this, NotificationData.class);

                NotificationModel notificationModel = new NotificationModel();
                notificationModel = List.get(i);

                // These keys match what NotificationData reads; "id" is the key it checks before
                // reading any of them.
                intent.putExtra("id", notificationModel.getId());
                intent.putExtra("title", notificationModel.getTitle());
                intent.putExtra("content", notificationModel.getContent());
                intent.putExtra("date", notificationModel.getDate());
                intent.putExtra("time", notificationModel.getTime());
                intent.putExtra("status", notificationModel.getStatus());

                startActivity(intent);
            }
        });
        lvnoti.setAdapter(notificationAdapter);

        scan = (Button) findViewById(R.id.btScan);

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationList.this, CaptureActivity.class);
                startActivity(intent);
            }
        });

        // Runs after the adapter is attached, so rows added by the callback appear as soon as
        // notifyDataSetChanged is called.
        getJSON();

        if (GlobalStuffs.getAdsavailable()) {
            setAds();
        }

    }

    @Override
    protected void onDestroy() {
        // The getJSON callbacks only hide the dialog, so it is dismissed here before the activity
        // is torn down.
        progressDialog.dismiss();
        super.onDestroy();
    }

    private void setAds() {
        NetworkImageView ivAd = (NetworkImageView) findViewById(R.id.ivAd);

        // Null when no ad is returned for this slot; the ad view is then left untouched.
        final AdsClass ads = AppController.getInstance().getAds("noti_list", NotificationList.this);

        if (ads == null) {
            Log.e("ads null", " null");

        } else {

            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            Log.e(" ad=" + ads.getImagelink(), ads.getWeblink());

            // The image is loaded and shown only for a link that is non-null, non-empty and not
            // the text "null"; otherwise the view keeps the visibility set by the layout.
            if (ads.getImagelink() != null && !ads.getImagelink().contentEquals("")) {

                if (!ads.getImagelink().contentEquals("null")) {
                    ivAd.setImageUrl(ads.getImagelink(), imageLoader);
                    ivAd.setVisibility(View.VISIBLE);
                }
            }

            // The click handler is attached even when no image was loaded.
            ivAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception thrown while checking or opening the web link is logged
                    // instead of reaching the click dispatch.
                    try {
                        if (!ads.getWeblink().equals("") && ads.getWeblink() != null) {
                            GlobalStuffs globalStuffs = new GlobalStuffs();
                            globalStuffs.OpenUrl(NotificationList.this, ads.getWeblink());
                        }
                    } catch (Exception e) {
                        Log.e("exception hm ads", e.toString());
                    }
                }
            });
        }
    }


    /**
     * Fetches the list for the stored token and shows a non-cancelable dialog. The dialog is
     * hidden on a status reply of either kind, on a malformed reply and on a network error.
     */
    public void getJSON() {
        progressDialog.setMessage("Loading...");
        // The token falls back to an empty string when none is stored; it is appended as a query
        // parameter to the list URL.
        String url = globalStuffs.getNotificationListURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(), "");
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            if (response.getBoolean("status")) {

                                // Each entry needs all six string fields; a missing one throws, so
                                // the catch below runs and entries parsed before it stay in List.
                                JSONArray jsonArray = response.getJSONArray("info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    NotificationModel notificationModel = new NotificationModel();

                                    notificationModel.setId(obj.getString("id"));
                                    notificationModel.setContent(obj.getString("content"));
                                    notificationModel.setTitle(obj.getString("title"));
                                    notificationModel.setDate(obj.getString("date"));
                                    notificationModel.setTime(obj.getString("time"));
                                    notificationModel.setStatus(obj.getString("status"));

                                    // Rows are appended after any already in List; nothing here
                                    // clears it first.
                                    List.add(notificationModel);
                                }
                                notificationAdapter.notifyDataSetChanged();
                                progressDialog.hide();
                            } else {
                                // The dialog is hidden before the token check, because
                                // InvalidToken may take the user away from this screen.
                                progressDialog.hide();
                                if (response.getString("msg").contentEquals("Invalid Token")) {
                                    globalStuffs.InvalidToken(NotificationList.this);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            // Refreshes so that rows added before the parse failure are still
                            // displayed.
                            notificationAdapter.notifyDataSetChanged();
                            progressDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
            }
        });

        // Each attempt waits 2000 ms at first, with up to 10 retries and Volley's default backoff
        // multiplier, so the dialog can stay up across several timeouts.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
