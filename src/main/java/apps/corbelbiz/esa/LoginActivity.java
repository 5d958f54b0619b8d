/*
 * onCreate first decides whether to show anything: only a launch with ACTION_MAIN and a non-empty
 * stored token skips ahead. Otherwise it builds the form and wires the two buttons to validateUser
 * and guestLogin. Each of these shows the shared non-cancelable dialog, sends one Volley request
 * through AppController, and hides the dialog in both the success and the error listener. A true
 * status stores the returned delegate_id or token in the shared preferences before the next screen
 * opens; a false status shows the server's msg.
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
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Started by Android's launcher with a token stored, it goes straight on to the home
 * screen. Otherwise (and whenever the app itself opens it: guest alert, invalid token, logout) it asks
 * for the e-mail or phone number the delegate registered with, sends it to user_validation and
 * opens ValidationActivity for the one-time password; or it signs in as a guest.
 */
public class LoginActivity extends AppCompatActivity {
    EditText identity;
    Button signIn, guest;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    GlobalStuffs globalStuffs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())
                && !pref.getString(GlobalStuffs.getPrefToken(), "").contentEquals("")) {
            startActivity(new Intent(LoginActivity.this, HomeScreenActivity.class));
            // finish plus return keeps this screen out of the back stack and skips setContentView,
            // so none of the views below are looked up or wired.
            finish();
            return;
        }
        setContentView(R.layout.activity_login_identity);
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        //Checking connectivity
        if (!globalStuffs.isNetworkConnected(LoginActivity.this)) {
            // The form is still built after starting Error_activity, so it is ready when the user
            // comes back from the error screen.
            startActivity(new Intent(LoginActivity.this, Error_activity.class));
        }
        identity = (EditText) findViewById(R.id.etIdentity);
        signIn = (Button) findViewById(R.id.btSignIn);
        guest = (Button) findViewById(R.id.btGuest);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed first, so input made only of spaces is treated as
                // empty and no request is sent.
                String who = identity.getText().toString().trim();
                if (who.contentEquals("")) {
                    Toast.makeText(LoginActivity.this, "Please enter your registered email or phone number", Toast.LENGTH_SHORT).show();
                } else {
                    validateUser(who);
                }
            }
        });
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guestLogin();
            }
        });
    }

    /** Asks the server to send a one-time password to the delegate registered as {@code who}. */
    public void validateUser(String who) {
        // A GET with the trimmed identity in the username query parameter; no token exists yet at
        // this point, so none is sent.
        String url = GlobalStuffs.getValidationURL() + "&username=" + who;
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "user_validation response>>>>>>>>>>>>" + response.toString());
                progressDialog.hide();
                try {
                    if (response.getBoolean("status")) {
                        // commit writes synchronously, so the delegate_id is saved before
                        // ValidationActivity is started on the next line.
                        pref.edit().putString(GlobalStuffs.getPrefDelegateID(), response.getString("delegate_id")).commit();
                        startActivity(new Intent(LoginActivity.this, ValidationActivity.class));
                    } else {
                        Toast.makeText(LoginActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "user_validation Error: " + error.getMessage());
                progressDialog.hide();
            }
        });
        // 2 s first timeout and up to 10 retries; Volley adds timeout × 1.0 after each try, so
        // waits grow 2, 4, 8 s and onwards, and the dialog stays up until the last try ends.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /** Signs in as a guest: the token is kept with "guest" = true, so guest blocks apply. */
    public void guestLogin() {
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(GlobalStuffs.getGuestLoginURL(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "guest response>>>>>>>>>>>>" + response.toString());
                progressDialog.hide();
                try {
                    if (response.getBoolean("status")) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(GlobalStuffs.getPrefToken(), response.getString("token"));
                        // Token and guest flag go into one editor and one commit, so both are
                        // saved together before the home screen reads them.
                        editor.putBoolean(GlobalStuffs.getPrefguest(), true);
                        editor.commit();
                        Intent i = new Intent(LoginActivity.this, HomeScreenActivity.class);
                        // NEW_TASK with CLEAR_TASK removes this login screen and everything under
                        // it, so Back from the home screen leaves the app.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        Toast.makeText(LoginActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "guest Error: " + error.getMessage());
                progressDialog.hide();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
