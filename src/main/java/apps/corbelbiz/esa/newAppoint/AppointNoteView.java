/*
 * Shows a single to-do note for a date and time and lets the user add, edit or delete it through
 * POST requests. onCreate reads the "type" extra. "add" takes date and time from the intent and
 * starts editable with a Save button; any other value loads the note from
 * GlobalStuffs.getAppointModel(), read-only, with a delete button. Tapping the edit label restores
 * the field's saved key listener and relabels the button Save, and the button's current text then
 * decides whether saveNote, editNote or deleteNote runs. All three show the progress dialog and
 * post the stored token with their fields. On a true status they show the server message and leave
 * the screen.
 */
package apps.corbelbiz.esa.newAppoint;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointNoteView extends AppCompatActivity {
    ProgressDialog progressDialog;
    SharedPreferences pref;
    GlobalStuffs globalStuffs;
    EditText editText;
    TextView tvdate,tvtime,tvedit;
    Button bt1;
    /**
     * Mode taken from the "type" extra; it stays empty if the activity starts without extras.
     */
    String type="";
    /**
     * Date and time are sent with save and edit. The id identifies the note for edit and delete
     * and is set only when an existing note is loaded.
     */
    String date="",time="",id="";
    /**
     * Holds the EditText's original key listener so that typing can be turned back on after
     * setKeyListener(null) removed it.
     */
    KeyListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_note_view);
        globalStuffs=new GlobalStuffs();
        pref=getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), MODE_PRIVATE);

        ImageView ivleftIcon = (ImageView) findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvedit=(TextView)findViewById(R.id.imageView7);

        // Switches an existing note into edit mode. The label hides and typing is re-enabled, and
        // the button's new text reroutes bt1 from delete to save.
        tvedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvedit.setVisibility(View.GONE);
                editText.setKeyListener(listener);
                bt1.setText("Save");
            }
        });

        TextView toolbar=(TextView)findViewById(R.id.tvToolbarTitle);
        toolbar.setText("To Do");
        tvdate=(TextView)findViewById(R.id.tvDate);
        tvtime=(TextView)findViewById(R.id.tvtime);
        editText=(EditText)findViewById(R.id.editText);
        // This must run before the read-only branch below clears the key listener; otherwise there
        // would be nothing to restore when editing is enabled.
        listener= editText.getKeyListener();
        bt1=(Button)findViewById(R.id.bt1);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label acts as the mode flag. "Save" with type "add" creates a note,
                // "Save" with any other type updates the note with this id, and any other label
                // deletes it.
                if(bt1.getText().toString().contentEquals("Save")) {
                    if(type.contentEquals("add"))
                        saveNote();
                    else
                        editNote();
                }
                else {
                    deleteNote();
                }
                Log.e("bt1 click",bt1.getText().toString());
            }
        });
        // The dialog is not cancelable, so the user cannot dismiss it while a request is pending.
        // Every response path in the three requests hides or dismisses it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        Bundle in=getIntent().getExtras();
        if(in!=null){
            type=(String) in.get("type");
            // New notes start editable with the passed date and time and with no edit label, since
            // there is nothing yet to unlock.
            if(type.contentEquals("add")) {
                date = (String) in.get("date");
                time = (String) in.get("time");
                tvedit.setVisibility(View.GONE);
                tvdate.setText(date);
                tvtime.setText(time);
                bt1.setText("Save");
            }
            else{
                // existing note: read-only until the edit button is pressed
                AppointModel model=GlobalStuffs.getAppointModel();
                // The model is read from GlobalStuffs, so whatever opens this screen for an
                // existing note must have stored it there first. The time shown and later sent is
                // the model's "from" value.
                date= model.getDate();
                time=model.getFrom();
                editText.setKeyListener(null);
                tvdate.setText(date);
                tvtime.setText(time);
                bt1.setText("Delete this event");
                editText.setText(model.getNote());
                id= model.getId() ;
            }
        }
    }

    /**
     * Posts a new note with the current text, date and time; no id is sent.
     */
    public void saveNote() {
        progressDialog.show();
        String url = globalStuffs.getSaveTodo();
        Log.d("url", " "+url);
        // A response body without a boolean "status" or a "msg" throws JSONException, which is
        // caught below and shown as a toast.
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SendPatch", "response" + response);
                try {
                    JSONObject obj = new JSONObject(response);

                    Log.d("checkPatched", "status obj" + obj.getBoolean("status"));

                    // On success the dialog is dismissed and onBackPressed closes the screen. On
                    // failure it is only hidden, so the same dialog can be shown again on another
                    // tap.
                    if (obj.getBoolean("status")) {
                        progressDialog.dismiss();
                        Toast.makeText(AppointNoteView.this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        // The exact message "Invalid Token" goes to GlobalStuffs.InvalidToken
                        // instead of being shown as a toast.
                        if (obj.getString("msg").contentEquals("Invalid Token")) {
                            progressDialog.hide();
                            globalStuffs.InvalidToken(AppointNoteView.this);
                        } else {
                            Toast.makeText(AppointNoteView.this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            progressDialog.hide();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(AppointNoteView.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("pat", "erorr" + e);

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");
                progressDialog.hide();
                Toast.makeText(AppointNoteView.this, "" + error.toString(), Toast.LENGTH_SHORT).show();

            }
        }) {
            // Volley calls this when it builds the request body, so the note text is read at send
            // time. A missing stored token is sent as an empty string.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<String, String>();
                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                params.put("note", editText.getText().toString());
                params.put("date",date);
                params.put("time",time);

                Log.d("params", " " + params.keySet());
                return params;
            }

        };
        // A 5000 ms timeout with zero retries means a slow POST goes to the error listener rather
        // than being sent a second time.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(sr,"api");
    }

    /**
     * Deletes the note identified by id. Only the token and id are posted, and the response
     * handling matches saveNote.
     */
    public void deleteNote() {
        progressDialog.show();
        String url = globalStuffs.getDeleteTodo();
        Log.d("url", " "+url);
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SendPatch", "response" + response);
                try {
                    JSONObject obj = new JSONObject(response);

                    Log.d("checkPatched", "status obj" + obj.getBoolean("status"));

                    if (obj.getBoolean("status")) {
                        progressDialog.dismiss();
                        Toast.makeText(AppointNoteView.this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        if(obj.getString("msg").contentEquals("Invalid Token")){
                            progressDialog.hide();
                            globalStuffs.InvalidToken(AppointNoteView.this);
                        }
                        else{
                        Toast.makeText(AppointNoteView.this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        progressDialog.hide();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(AppointNoteView.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("pat", "erorr" + e);

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");
                progressDialog.hide();
                Toast.makeText(AppointNoteView.this, "" + error.toString(), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<String, String>();
                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                params.put("id", id);

                Log.d("params", " " + params.keySet());
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(sr,"api");
    }

    /**
     * Updates the existing note by posting the same fields as saveNote plus the id of the note
     * loaded in onCreate.
     */
    public void editNote() {
        progressDialog.show();
        String url = globalStuffs.getEditTodo();
        Log.d("url", " "+url);
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SendPatch", "response" + response);
                try {
                    JSONObject obj = new JSONObject(response);

                    Log.d("checkPatched", "status obj" + obj.getBoolean("status"));

                    if (obj.getBoolean("status")) {
                        progressDialog.dismiss();
                        Toast.makeText(AppointNoteView.this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        if(obj.getString("msg").contentEquals("Invalid Token")){
                            progressDialog.hide();
                            globalStuffs.InvalidToken(AppointNoteView.this);
                        }
                        else{
                            Toast.makeText(AppointNoteView.this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            progressDialog.hide();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(AppointNoteView.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("pat", "erorr" + e);

                }


            }
        }, new Response.ErrorListener() {
            // Network failures and timeouts arrive here. The dialog is hidden and the error text
            // is shown, leaving the screen open for another attempt.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");
                progressDialog.hide();
                Toast.makeText(AppointNoteView.this, "" + error.toString(), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<String, String>();
                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                params.put("note", editText.getText().toString());
                params.put("date",date);
                params.put("time",time);
                params.put("id",id);

                Log.d("params", " " + params.keySet());
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under the same "api" tag as the save and delete requests.
        AppController.getInstance().addToRequestQueue(sr,"api");
    }
}
