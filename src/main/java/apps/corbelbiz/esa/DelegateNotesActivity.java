/*
 * Lets the user view and edit a free-text note about the delegate whose id GlobalStuffs returns.
 * onCreate sets up the toolbar, loads any saved note into the text box through getJSONNOTE, and
 * wires the OK button to JSONPost. JSONPost posts the note; on success it calls exit() to open
 * DelegateDetailsActivity, then finishes this screen. setJSONNote sends a note as query parameters
 * to the same note URL and only reports the server's message. Each request carries the saved
 * token.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.adapter.DelegateAdaptor;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelegateNotesActivity extends AppCompatActivity {
    ProgressDialog progressDialog;

    EditText notes;
    Button ok;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    private DelegateAdaptor adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_notes);
        globalStuffs = new GlobalStuffs();
        // As in the list screen, a missing connection opens the error screen while the rest of
        // setup continues.
        if (globalStuffs.isNetworkConnected(DelegateNotesActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(DelegateNotesActivity.this, Error_activity.class));
        }
        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        // Setting the Toolbar

        final ImageView ivleftIcon = (ImageView) this.findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelegateNotesActivity.this.onBackPressed();
            }
        });
        ((TextView)this.findViewById(R.id.tvToolbarTitle)).setText("Notes");
        notes=(EditText)findViewById(R.id.etNotes);
        // Runs before progressDialog is built, which is fine since this request never uses it; it
        // needs pref, set above, and its response writes into notes, assigned just before.
        getJSONNOTE();
        ok=(Button)findViewById(R.id.btOk);

        Log.d("token", "token loaded");

        progressDialog = new ProgressDialog(DelegateNotesActivity.this);
        progressDialog.setMessage("Loading.....");

        progressDialog.setCancelable(false);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a completely empty box is rejected; text made of spaces is still sent.
                if(notes.getText().toString().contentEquals("")) {
                    Toast.makeText(DelegateNotesActivity.this,"Pls enter notes to be saved",Toast.LENGTH_SHORT).show();
                }
                else {
                    // exit() runs from the listener once the server has saved the note, before its
                    // own toast and finish().
                    JSONPost(notes.getText().toString());

                }

            }
        });

    }

    /**
     * Reopens DelegateDetailsActivity with CLEAR_TOP, so an instance already in the task is
     * brought back and the screens above it are removed; the intent carries no extras.
     */
    public void exit(){

        Toast.makeText(this,"Updated successfully",Toast.LENGTH_SHORT).show();
        Intent i = new Intent(DelegateNotesActivity.this, DelegateDetailsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Posts the note as form parameters with the token and delegate id; the server's status
     * decides between leaving the screen and only showing its msg.
     */
    public void JSONPost(final String note) {

        final SharedPreferences pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        final String url = globalStuffs.getDelegate_noteURL();

        StringRequest jsonObjReq = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SendPatch", "respone" + response);
                        try {
                            Log.d("SendPatch", "response" + response);
                            JSONObject obj = new JSONObject(response);
                            Log.d("checkPatched", "status obj" + obj.getBoolean("status"));
                            if(obj.getBoolean("status")) {

                                // exit() only starts the next screen; finish() below closes this
                                // one, after the toast with the server's msg.
                                exit();
                                Toast.makeText(DelegateNotesActivity.this,obj.getString("msg"),Toast.LENGTH_SHORT).show();
                                finish();

                            }
                            else {
                                // On a false status the screen stays open with the typed text, so
                                // the user can try again.
                                Toast.makeText(DelegateNotesActivity.this,obj.getString("msg"),Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("SendPatch", "error>>" + e);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("SendPatch", "error");
                Toast.makeText(DelegateNotesActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();


                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                params.put("note", note);
                params.put("delegate_id", globalStuffs.getDelegateID());


                return params;
            }
        };


        // 5000 ms timeout and no retries, so a slow save is reported once through the error toast
        // and is not posted again.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "api");


    }
    /**
     * Builds a GET URL with token, note and delegate id; Uri.encode escapes the note so spaces or
     * '&' in it cannot split the query. A false status is ignored.
     */
    public void setJSONNote(String note)

    {

        final String baseUrl = globalStuffs.getDelegate_noteURL();
        String url = baseUrl + "&token=" + pref.getString(globalStuffs.getPrefToken(), "") + "&note="+Uri.encode(note)+"&delegate_id="+globalStuffs.getDelegateID();
        Log.d("cat", "urlLogin" + baseUrl);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlLogin" + baseUrl + "  urlLogin response>>>>>>>>>>>>" + response.toString());

                        try {
                            boolean success = response.getBoolean("status");
                            if (success) {
                                Toast.makeText(DelegateNotesActivity.this,response.getString("msg"),Toast.LENGTH_SHORT).show();

                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });

        // 1000 ms timeout with up to 10 retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(1000,
                10, 1.0f));

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Fetches the saved note for the current delegate; a non-empty note replaces the box's text,
     * while an empty note or a false status leaves the box as it is.
     */
    public void getJSONNOTE()

    {

        final String baseUrl = globalStuffs.getDelegate_note_detURL();
        String url = baseUrl + "&token=" + pref.getString(globalStuffs.getPrefToken(), "")+"&delegate_id="+globalStuffs.getDelegateID();
        Log.d("cat", "urlLogin" + baseUrl);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlLogin" + baseUrl + "  urlLogin response>>>>>>>>>>>>" + response.toString());


                        try {
                            boolean success = response.getBoolean("status");
                            if (success) {
                                if(!response.getString("note").contentEquals(""))
                                notes.setText(response.getString("note"));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });

        // Short 1000 ms timeout, with up to 10 retries for this read.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(1000,
                10, 1.0f));

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }
    @Override
    protected void onResume() {
        // Rechecks the network whenever the screen comes back to the foreground.
        if (globalStuffs.isNetworkConnected(DelegateNotesActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(DelegateNotesActivity.this, Error_activity.class));
        }
        super.onResume();
    }
}
