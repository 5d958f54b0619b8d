/*
 * Lets the user turn appointment requests and chat on or off through two switches that mirror
 * server state. onCreate disables both switches and calls getstatus. getstatus reads the current
 * values and only then, in setSwitch, enables the switches and attaches this activity as their
 * listener; this order keeps the initial setChecked calls from sending updates. Each later toggle
 * reaches onCheckedChanged, which sends the new value through setchangeAppoint or setchangeChat.
 * Here "20" goes with a checked switch and "10" with an unchecked one, both when reading and when
 * sending.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Both switches share one listener, this activity, and onCheckedChanged tells them apart by
     * view id.
     */
    Switch switch1appo,switch2chat;
    GlobalStuffs globalStuffs;
    ProgressDialog progressDialog;
    SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbar.setText("Settings");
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
                Intent i = new Intent(Settings.this, UserBadge.class);
                startActivity(i);
            }
        });
        globalStuffs = new GlobalStuffs();

        // Without a network connection, Error_activity is started on top. The rest of onCreate
        // still runs, and getstatus is still sent.
        if (globalStuffs.isNetworkConnected(this))
            globalStuffs.isInternetAvailable();
        else
            startActivity(new Intent(this, Error_activity.class));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        switch1appo = (Switch) findViewById(R.id.switch1appo);
        switch2chat = (Switch) findViewById(R.id.switch2chat);
        // The switches stay disabled until getstatus has applied the server values, so the user
        // cannot toggle a switch whose state is not yet known. If that response fails or cannot be
        // parsed, they stay disabled.
        switch1appo.setEnabled(false);
        switch2chat.setEnabled(false);
        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);

getstatus();



    }

    /**
     * Must run only after the switches hold the server's values. From this point on, any
     * setChecked call goes to onCheckedChanged and sends a request.
     */
    public void setSwitch(){
        switch1appo.setEnabled(true);
        switch2chat.setEnabled(true);
        switch1appo.setOnCheckedChangeListener(this);
        switch2chat.setOnCheckedChangeListener(this);

    }

    /**
     * Fetches the current settings with the stored token. Both "appointment" and "chat" must be
     * present; otherwise the JSON exception path runs and toasts the server's "msg", which
     * optString turns into empty text when it is absent.
     */
    public void getstatus() {


        String url = globalStuffs.getSettingsurl() +
                "&token=" +  pref.getString(globalStuffs.getPrefToken(), "");
        Log.d("str", "url" + globalStuffs.getSettingsurl());
        progressDialog.show();
        final JsonObjectRequest jsonReq = new JsonObjectRequest(url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("cat", "urlprDet" + globalStuffs.getSettingsurl() + "  urlprDe response>>>>>>>>>>>>" + jsonObject.toString());

                        try {




                                    String s1 = jsonObject.getString("appointment");
                                    String s2 = jsonObject.getString("chat");

                                    // A value other than "10" or "20" leaves that switch in its
                                    // layout state. For example, "appointment":"30" changes
                                    // nothing, yet setSwitch still enables the switch.
                                    if (s1.contentEquals("10")){

                                        switch1appo.setChecked(false);

                                    }
                                    else if (s1.contentEquals("20")){

                                        switch1appo.setChecked(true);

                                    }
                                    if (s2.contentEquals("10")){

                                        switch2chat.setChecked(false);

                                    }
                                    else if (s2.contentEquals("20")){

                                        switch2chat.setChecked(true);

                                    }

                            // Reached only when both keys parsed, so a failed parse leaves both
                            // switches disabled and without a listener.
                            setSwitch();
                                    progressDialog.hide();



                        } catch (JSONException ee) {
                            ee.printStackTrace();
                            progressDialog.hide();
                            Toast.makeText(Settings.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            Log.d("pat", "erorr" + ee);
                        }
                    }


                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("cat", "urlEveDet Error: " + volleyError.getMessage());
                progressDialog.hide();
            }
        });
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);


    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the two switches are registered with this listener, so these two ids are the only
        // ones expected.
        switch (compoundButton.getId()){
            case R.id.switch1appo :
                setchangeAppoint();
                break;
            case R.id.switch2chat :
                setchangeChat();
                break;
        }

    }

    /**
     * Sends the switch's new state. By the time onCheckedChanged calls this, isChecked already
     * reports the value the user chose, so checking sends "20" and unchecking sends "10". For
     * example, turning appointments on sends "&status=20"; if the reply has a false status or the
     * request fails, the switch goes back to unchecked.
     */
    public void setchangeAppoint() {

        String status = "10";
        if (switch1appo.isChecked()) {


            status = "20";


        } else {
            status = "10";

        }

        String url = globalStuffs.getBlock_appointmenturl() +
                "&token=" +  pref.getString(globalStuffs.getPrefToken(), "") +
                "&status=" +status;
        Log.d("str", "url" + globalStuffs.getBlock_appointmenturl());
        progressDialog.show();
        final JsonObjectRequest jsonReq = new JsonObjectRequest(url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("cat", "urlprDet" + globalStuffs.getBlock_appointmenturl() + "  urlprDe response>>>>>>>>>>>>" + jsonObject.toString());

                        try {


                            // A false status flips the switch back to its state before the tap,
                            // without sending that flip to the server again.
                            if (jsonObject.getBoolean("status")) {

                                Toast.makeText(Settings.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            else {

                                // The revert reads the current state, so it works for a tap in
                                // either direction.
                                switch1appo.setOnCheckedChangeListener(null);
                                if (  switch1appo.isChecked()){

                                    switch1appo.setChecked(false);

                                }
                                else {

                                    switch1appo.setChecked(true);

                                }
                                switch1appo.setOnCheckedChangeListener(Settings.this);

                            }
                            progressDialog.hide();
                            // On a true status this toasts "msg" again after the toast above; on a
                            // false status it is the only toast, shown after the revert.
                            Toast.makeText(Settings.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        } catch (JSONException ee) {
                            // A reply without "status" lands here before any revert, so the switch
                            // keeps the user's new value. A missing "msg" also lands here, after
                            // the revert has already run on a false status.
                            ee.printStackTrace();
                            progressDialog.hide();
                            Log.d("pat", "erorr" + ee);
                        }
                    }


                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("cat", "urlEveDet Error: " + volleyError.getMessage());
                progressDialog.hide();
                // The server has not stored the change: the switch goes back, as on a false status.
                switch1appo.setOnCheckedChangeListener(null);
                switch1appo.setChecked(!switch1appo.isChecked());
                switch1appo.setOnCheckedChangeListener(Settings.this);
            }
        });
        // A 2000 ms timeout and no retry, so a change is sent once and a failure shows at once.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                0,
                1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);


    }

    /**
     * Same flow as setchangeAppoint, but for the chat switch and the block-chat address. Checked
     * sends "20" and unchecked sends "10". A false status or a network error flips switch2chat
     * back with its listener detached, so the flip sends nothing.
     */
    public void setchangeChat(){
        String status = "10";
        if (switch2chat.isChecked()) {


            status = "20";


        } else {
            status = "10";

        }

        String url = globalStuffs.getBlock_chaturl() +
                "&token=" +  pref.getString(globalStuffs.getPrefToken(), "") +
                "&status=" +status;
        Log.d("str", "url" + globalStuffs.getBlock_chaturl());
        progressDialog.show();
        final JsonObjectRequest jsonReq = new JsonObjectRequest(url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("cat", "urlprDet" + globalStuffs.getBlock_chaturl() + "  urlprDe response>>>>>>>>>>>>" + jsonObject.toString());

                        try {


                            if (jsonObject.getBoolean("status")) {

                                Toast.makeText(Settings.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            else {

                                switch2chat.setOnCheckedChangeListener(null);
                                if (  switch2chat.isChecked()){

                                    switch2chat.setChecked(false);

                                }
                                else {

                                    switch2chat.setChecked(true);

                                }
                                switch2chat.setOnCheckedChangeListener(Settings.this);

                            }
                            progressDialog.hide();
                            Toast.makeText(Settings.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        } catch (JSONException ee) {
                            // As for appointments, a reply missing "status" leaves switch2chat at
                            // the user's new value.
                            ee.printStackTrace();
                            progressDialog.hide();
                            Log.d("pat", "erorr" + ee);
                        }
                    }


                }, new com.android.volley.Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("cat", "urlEveDet Error: " + volleyError.getMessage());
                progressDialog.hide();
                switch2chat.setOnCheckedChangeListener(null);
                switch2chat.setChecked(!switch2chat.isChecked());
                switch2chat.setOnCheckedChangeListener(Settings.this);
            }
        });
        // With zero retries, one toggle sends at most one update request.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                0,
                1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);


    }
}
