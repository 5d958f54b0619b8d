/*
 * Shows one notification passed in through Intent extras and, when its status is not "20", asks
 * the server to mark it read. onCreate wires the toolbar back and badge icons, fills the four text
 * views from the extras and keeps id and status in fields. It then calls getJSON, which sends the
 * stored token and the id to the mark-read URL. The reply is only checked for a false status
 * carrying an "Invalid Token" message, which is handed to GlobalStuffs.InvalidToken; other replies
 * and network errors are only logged.
 */
package apps.corbelbiz.esa.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.UserBadge;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData extends AppCompatActivity {

    TextView title, content, date, time;
    /**
     * Both come from the extras in onCreate; getJSON reads id when it builds its URL, so id must
     * be set before that call.
     */
    String status, id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_data);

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
                Intent intent = new Intent(NotificationData.this, UserBadge.class);
                startActivity(intent);
            }
        });

        TextView textView = (TextView) findViewById(R.id.tvToolbarTitle);
        textView.setText("Notification");

        title = (TextView) findViewById(R.id.notititle);
        content = (TextView) findViewById(R.id.noticontent);
        date = (TextView) findViewById(R.id.notidate);
        time = (TextView) findViewById(R.id.notitime);

        // Extras are read only when an "id" extra is present; opened without one, the screen keeps
        // the layout's text and sends no request.
        if (getIntent().hasExtra("id")) {
            Bundle b = getIntent().getExtras();

            String val = b.getString("title");
            Log.e("bundle", b.toString() + " " + val);

            id = b.getString("id");

            title.setText(b.getString("title"));
            content.setText(b.getString("content"));
            date.setText(b.getString("date"));
            time.setText(b.getString("time"));

            // NotificationList sets status to "10" on every tapped row before starting this
            // screen, so from there the mark-read request is sent whenever the id is non-null.
            status = b.getString("status");
            // mark the notification as read unless it already is
            if (id != null) {
                // A status of "20" counts as already read, so no request is sent for it.
                if (!status.equals("20")) {
                    getJSON();
                }
            }
        }

    }

    public void getJSON() {
        final GlobalStuffs globalStuffs = new GlobalStuffs();
        SharedPreferences pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        // The token falls back to an empty string when none is stored; token and id are appended
        // as query parameters to the mark-read URL.
        String url = globalStuffs.getNotificationMarkreadURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(), "") + "&id=" + id;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());

                        try {
                            if (response.getBoolean("status")) {
                            } else {
                                // Only an "Invalid Token" message on a false status is acted on;
                                // any other message is ignored.
                                if (response.getString("msg").contentEquals("Invalid Token")) {
                                    globalStuffs.InvalidToken(NotificationData.this);
                                }
                            }

                        } catch (JSONException e) {
                            // A reply without a status or msg field ends up here and is only
                            // logged.
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());

            }
        });

        // Each attempt waits 2000 ms at first, with up to 10 retries and Volley's default backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
