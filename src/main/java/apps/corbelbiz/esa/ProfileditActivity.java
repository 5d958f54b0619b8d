/*
 * onCreate collects ten EditTexts into fields in the same order as KEYS and then calls getJSON.
 * Both getJSON and saveProfile walk KEYS by index, so position k in the two arrays is what links a
 * view to its JSON or form key. getJSON fills the views from the profile response and loads the
 * picture through the shared ImageLoader. saveProfile posts every field with the token as form
 * parameters. Each request shows the non-cancelable dialog and hides it in both listeners, and an
 * "Invalid Token" msg is handed to GlobalStuffs.InvalidToken.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in delegate's own profile: loaded with profile, edited in place and saved with
 * edit_profile. The fields carry the keys of delegate_profile, spelled the same way.
 */
public class ProfileditActivity extends AppCompatActivity {
    /** The profile keys, in the order of the fields in {@link #fields}. */
    static final String[] KEYS = {"badge", "designation", "company", "mobile", "email", "website",
            "comany_description", "product", "state", "country"};
    /**
     * Indexed in step with KEYS: fields[0] is the badge name and fields[9] the country. Both loops
     * run to KEYS.length, so a key added without a field at the same index throws
     * ArrayIndexOutOfBoundsException.
     */
    EditText[] fields;
    /**
     * A NetworkImageView, so setImageUrl fetches the picture through AppController's ImageLoader
     * and its memory cache of recent bitmaps.
     */
    NetworkImageView ivDP;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        TextView title = (TextView) findViewById(R.id.tvToolbarTitle);
        title.setText("My Profile");
        ImageView ivBack = (ImageView) findViewById(R.id.ivleftIcon);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView badge = (ImageView) findViewById(R.id.imageView7);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileditActivity.this, UserBadge.class));
            }
        });
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        ivDP = (NetworkImageView) findViewById(R.id.ivDP);
        // The order of these views must match KEYS; for example, etCompanyDetails sits at index 6
        // for the seventh key.
        fields = new EditText[]{(EditText) findViewById(R.id.etName), (EditText) findViewById(R.id.etDesignation),
                (EditText) findViewById(R.id.etCompany), (EditText) findViewById(R.id.etMobile),
                (EditText) findViewById(R.id.etEmail), (EditText) findViewById(R.id.etWebsite),
                (EditText) findViewById(R.id.etCompanyDetails), (EditText) findViewById(R.id.etProduct),
                (EditText) findViewById(R.id.etState), (EditText) findViewById(R.id.etCountry)};
        Button save = (Button) findViewById(R.id.btSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
        // The profile is loaded once per creation; it is not reloaded when the screen resumes.
        getJSON();
    }

    public void getJSON() {
        String url = GlobalStuffs.getProfileURL() + "&token=" + pref.getString(GlobalStuffs.getPrefToken(), "");
        progressDialog.show();
        JsonObjectRequest jsonReq = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "profile response>>>>>>>>>>>>" + response.toString());
                progressDialog.hide();
                try {
                    if (response.getBoolean("status")) {
                        JSONArray info = response.getJSONArray("info");
                        // Each item of "info" overwrites all ten fields, so with several items the
                        // last one is shown; an empty array leaves the fields as laid out.
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject cn = info.getJSONObject(i);
                            for (int k = 0; k < KEYS.length; k++) {
                                // getString throws JSONException on a missing key and the catch
                                // only prints it, so the fields after that key keep their earlier
                                // text and the picture is not set.
                                fields[k].setText(cn.getString(KEYS[k]));
                            }
                            ivDP.setImageUrl(cn.getString("img_link"), AppController.getInstance().getImageLoader());
                        }
                    } else if (response.getString("msg").contentEquals("Invalid Token")) {
                        globalStuffs.InvalidToken(ProfileditActivity.this);
                    } else {
                        Toast.makeText(ProfileditActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "profile Error: " + error.getMessage());
                progressDialog.hide();
            }
        });
        // The int 1 is the same multiplier as 1.0f: 2 s first timeout and up to 10 retries, with
        // the timeout growing by its own value after each try.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /** Sends every field with edit_profile and shows the server's msg. */
    public void saveProfile() {
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, GlobalStuffs.getProfileEditURL(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("cat", "edit_profile response>>>>>>>>>>>>" + response);
                progressDialog.hide();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("status")) {
                        // The badge name is what chat shows to others.
                        pref.edit().putString(GlobalStuffs.getPrefBadge(), fields[0].getText().toString()).commit();
                        Toast.makeText(ProfileditActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else if (obj.getString("msg").contentEquals("Invalid Token")) {
                        globalStuffs.InvalidToken(ProfileditActivity.this);
                    } else {
                        Toast.makeText(ProfileditActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "edit_profile Error: " + error.getMessage());
                progressDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.getPrefToken(), ""));
                // Sends the current text of every field, changed or not; an empty field is sent as
                // an empty string under its key.
                for (int k = 0; k < KEYS.length; k++) {
                    params.put(KEYS[k], fields[k].getText().toString());
                }
                return params;
            }
        };
        // No retries: the edit is posted once with a 5 s timeout, and on failure the error
        // listener only hides the dialog, so the user must press save again.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(sr);
    }
}
