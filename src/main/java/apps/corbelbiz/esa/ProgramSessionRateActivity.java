package apps.corbelbiz.esa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.model.Delegate;
import apps.corbelbiz.esa.model.ProgramSession;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates a sub-session, or one of its speakers, from one to five stars. ProgramScheduleActivity
 * hands over the sub-sessions open to feedback and their speakers through GlobalStuffs.
 */
public class ProgramSessionRateActivity extends AppCompatActivity {
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    Spinner spTarget;
    RatingBar rbRating;
    /** One entry a spinner row: the sub-session id and the speaker id ("" for the whole sub-session). */
    ArrayList<String[]> targets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_session_rate);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), 0);
        ((ImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ImageView) findViewById(R.id.imageView7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProgramSessionRateActivity.this, UserBadge.class));
            }
        });
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText("Rate the Session");
        ((TextView) findViewById(R.id.tvSessionName)).setText(GlobalStuffs.getSessionName());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        ArrayList<String> labels = new ArrayList<>();
        for (ProgramSession sub : GlobalStuffs.getSubSessionList()) {
            labels.add("Session: " + sub.getName());
            targets.add(new String[]{sub.getId(), ""});
            for (Delegate speaker : GlobalStuffs.getSpeakerList()) {
                if (speaker.getSessionId().contentEquals(sub.getId())) {
                    labels.add("Speaker: " + speaker.getName());
                    targets.add(new String[]{sub.getId(), speaker.getId()});
                }
            }
        }
        spTarget = (Spinner) findViewById(R.id.spTarget);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTarget.setAdapter(adapter);

        rbRating = (RatingBar) findViewById(R.id.rbRating);
        ((Button) findViewById(R.id.btSend)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int rating = Math.round(rbRating.getRating());
                if (rating == 0) {
                    Toast.makeText(ProgramSessionRateActivity.this, "Please select a rating", Toast.LENGTH_SHORT).show();
                } else {
                    sendRating(targets.get(spTarget.getSelectedItemPosition()), String.valueOf(rating));
                }
            }
        });
    }

    public void sendRating(final String[] target, final String rating) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, GlobalStuffs.getSession_ratingURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("session_rating", "response" + response);
                        progressDialog.hide();
                        try {
                            JSONObject obj = new JSONObject(response);
                            Toast.makeText(ProgramSessionRateActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (obj.getBoolean("status")) {
                                finish();
                            } else if (obj.getString("msg").contentEquals("Invalid Token")) {
                                globalStuffs.InvalidToken(ProgramSessionRateActivity.this);
                            }
                        } catch (JSONException e) {
                            Log.d("session_rating", "error" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("session_rating", "error " + error.getMessage());
                progressDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.getPrefToken(), ""));
                params.put("main_seminar_id", GlobalStuffs.getMainSessionID());
                params.put("seminar_id", target[0]);
                params.put("speaker_id", target[1]);
                params.put("rating", rating);
                return params;
            }
        };
        // Single attempt, so a slow answer never sends the rating twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "api");
    }
}
