/*
 * Lets the user pick a sub-session, or one of its speakers, and posts a typed question about it to
 * the server. onCreate builds the spinner rows and the matching targets list in step from the
 * sub-session and speaker lists in GlobalStuffs. The Send button calls answer(), then send().
 * send() posts the chosen target's ids, the main session id, the stored token and the answer to
 * url(). layout(), heading(), url(), key() and answer() are the only points a subclass overrides,
 * so the spinner, the request and the response handling stay the same for each screen built on
 * this one.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Sends a question on a sub-session, or to one of its speakers. ProgramScheduleActivity hands over
 * the sub-sessions that take questions and their speakers through GlobalStuffs before starting it.
 * ProgramSessionRateActivity is this screen with stars in place of the question.
 */
public class ProgramSessionAskActivity extends AppCompatActivity {
    /**
     * Used only to call InvalidToken when the server rejects the stored token.
     */
    GlobalStuffs globalStuffs;
    /**
     * Holds the login token that getParams reads when the request body is built.
     */
    SharedPreferences pref;
    /**
     * It is not cancelable, so while a request is pending the dialog blocks the screen and Send
     * cannot be pressed again.
     */
    ProgressDialog progressDialog;
    Spinner spTarget;
    /** One entry a spinner row: the sub-session id and the speaker id ("" for the whole sub-session). */
    ArrayList<String[]> targets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any layout returned by layout() must contain the same view ids this method and answer()
        // look up, or findViewById returns null and the cast call fails.
        setContentView(layout());
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        ((ImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ImageView) findViewById(R.id.imageView7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProgramSessionAskActivity.this, UserBadge.class));
            }
        });
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(heading());
        ((TextView) findViewById(R.id.tvSessionName)).setText(GlobalStuffs.getSessionName());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        // The labels and targets lists grow together, so spinner position i matches targets entry
        // i. With sub-session A having speakers X and Y, and sub-session B having none, the rows
        // are "Session: A", "Speaker: X", "Speaker: Y", "Session: B" and the targets are {A,""},
        // {A,X}, {A,Y}, {B,""}.
        ArrayList<String> labels = new ArrayList<>();
        for (ProgramSession sub : GlobalStuffs.getSubSessionList()) {
            labels.add("Session: " + sub.getName());
            targets.add(new String[]{sub.getId(), ""});
            // The full speaker list is scanned for every sub-session, so each speaker is listed
            // under the sub-session whose id equals their session id.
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

        ((Button) findViewById(R.id.btSend)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // answer() has already shown its own toast when it returns null, so in that case
                // nothing is sent.
                String answer = answer();
                if (answer != null) {
                    send(targets.get(spTarget.getSelectedItemPosition()), answer);
                }
            }
        });
    }

    /** The screen's layout, its toolbar title, the request it sends and the answer's parameter. */
    int layout() {
        // The question layout; it must hold the etQuestion field that answer() reads.
        return R.layout.activity_program_session_ask;
    }

    String heading() {
        return "Ask a Question";
    }

    String url() {
        return GlobalStuffs.getSession_queryURL();
    }

    /**
     * The same string is used as the log tag and as the name of the POST parameter that carries
     * the answer.
     */
    String key() {
        return "question";
    }

    /** The question typed, or null with a toast when there is none. */
    String answer() {
        // The text is trimmed, so a question made only of spaces counts as empty and is refused.
        String question = ((EditText) findViewById(R.id.etQuestion)).getText().toString().trim();
        if (question.contentEquals("")) {
            Toast.makeText(this, "Please enter your question", Toast.LENGTH_SHORT).show();
            return null;
        }
        return question;
    }

    public void send(final String[] target, final String answer) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(key(), "response" + response);
                        progressDialog.hide();
                        try {
                            JSONObject obj = new JSONObject(response);
                            Toast.makeText(ProgramSessionAskActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            // The server's msg is always toasted first; only a true status closes
                            // the screen.
                            if (obj.getBoolean("status")) {
                                finish();
                            } else if (obj.getString("msg").contentEquals("Invalid Token")) {
                                globalStuffs.InvalidToken(ProgramSessionAskActivity.this);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks msg or status, is only
                            // logged. The dialog is already hidden and the screen stays open.
                            Log.d(key(), "error" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(key(), "error " + error.getMessage());
                // On a network or server error the dialog is hidden and nothing is shown to the
                // user.
                progressDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the form body, so the token is read at send
                // time. speaker_id is "" when the whole sub-session was chosen.
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.getPrefToken(), ""));
                params.put("main_seminar_id", GlobalStuffs.getMainSessionID());
                params.put("seminar_id", target[0]);
                params.put("speaker_id", target[1]);
                params.put(key(), answer);
                return params;
            }
        };
        // Single attempt, so a slow answer never sends the question or rating twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "api");
    }
}
