/*
 * Shows the sub-sessions of the main session whose ID, name, time and date are held in
 * GlobalStuffs. getJSON fills two shared lists: List holds the sub-sessions, and speakerList holds
 * every speaker of every sub-session. The speakers are linked back to their sub-session by session
 * ID, and SubSessionAdaptor reads both lists. The ask and rate buttons call the seminar status
 * endpoint. On success they filter the cached lists by the sub-session's question or feedback
 * value. They then pass the matches through GlobalStuffs to the ask or rate screen. All user
 * actions except back are blocked for guests.
 */
package apps.corbelbiz.esa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.adapter.SubSessionAdaptor;
import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.model.Delegate;
import apps.corbelbiz.esa.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramScheduleActivity extends AppCompatActivity {
    private static final String TAG = ProgramScheduleActivity.class.getSimpleName();
    SharedPreferences pref;
    GlobalStuffs globalStuffs;
    private ProgressDialog pDialog;
    private SubSessionAdaptor adapter;
    /**
     * Shared with the adapter by reference and only appended to. The adapter, getQueryStatus and
     * getRateStatus all read this same list.
     */
    private ArrayList<ProgramSession> List = new ArrayList<ProgramSession>();
    /**
     * A flat list of speakers from all sub-sessions. Each speaker carries the sub-session ID it
     * came from, which is how it is matched back to a sub-session.
     */
    private ArrayList<Delegate> speakerList = new ArrayList<Delegate>();

    TextView sessionName, ssTime, ssDate, title;
    ListView listSubSession;
    Button scan;
    Boolean guest;
    LinearLayout ask, rate;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_schedule);

        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        guest = pref.getBoolean(globalStuffs.getPrefguest(), false);
        // Without a connection onResume starts the error screen on top, but this screen still
        // builds and sends its request.
        if (globalStuffs.isNetworkConnected(this))
            globalStuffs.isInternetAvailable();

        /* get screen size */

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Derives 75 percent of the display height, for example 1920 pixels becomes 1440.
        int height = (size.y) * 75 / 100;

        ((ImageView) findViewById(R.id.ivleftIcon))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        ((ImageView) findViewById(R.id.imageView7))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!guest) {
                            Intent intent = new Intent(ProgramScheduleActivity.this, UserBadge.class);
                            startActivity(intent);
                        } else
                            globalStuffs.GuestAlert(ProgramScheduleActivity.this);
                    }
                });

        title = (TextView) findViewById(R.id.tvToolbarTitle);
        title.setText("Subsession Details");
        sessionName = (TextView) findViewById(R.id.tvSessionName);
        sessionName.setText(globalStuffs.getSessionName());
        ssTime = (TextView) findViewById(R.id.tvTime);
        ssTime.setText(globalStuffs.getSessionTime());
        ssDate = (TextView) findViewById(R.id.tvDate);
        Log.d("date", "date" + globalStuffs.getSessionDate());
        ssDate.setText(globalStuffs.dateFormat(globalStuffs.getSessionDate()));

        listSubSession = (ListView) findViewById(R.id.lvSubSession);


        pDialog = new ProgressDialog(this);

        scan = (Button) findViewById(R.id.btScan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!guest) {
                    Intent intent = new Intent(ProgramScheduleActivity.this, CaptureActivity.class);
                    startActivity(intent);
                } else
                    globalStuffs.GuestAlert(ProgramScheduleActivity.this);
            }
        });
        // The adapter is built over the two empty lists before the request is sent, so the later
        // appends become visible through notifyDataSetChanged rather than a new adapter.
        adapter = new SubSessionAdaptor(ProgramScheduleActivity.this, List, speakerList);
        listSubSession.setAdapter(adapter);
        ask = (LinearLayout) findViewById(R.id.llAsk);
        rate = (LinearLayout) findViewById(R.id.llRate);

        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!guest) {

                    getQueryStatus();
                } else
                    globalStuffs.GuestAlert(ProgramScheduleActivity.this);
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!guest) {
                    getRateStatus();
                } else
                    globalStuffs.GuestAlert(ProgramScheduleActivity.this);
            }
        });
        // getJSON is called last, after the adapter and views exist, because its response handler
        // uses the adapter, the list view and pDialog.
        getJSON();

    }

    /**
     * Requests the sub-sessions of the main session, passing the stored token and the main session
     * ID as query parameters. When status is true it appends each "info" entry and its nested
     * speakers to the shared lists. When status is false it shows the server's msg.
     */
    public void getJSON() {
        pDialog.setMessage("Loading...");
        String urlprDe = globalStuffs.getSession_scheduleURL();
        urlprDe = urlprDe + "&token=" + pref.getString(globalStuffs.getPrefToken(), "") +
                "&id=" + globalStuffs.getMainSessionID();
        pDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlprDe,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" +
                                "  urlprDe response>>>>>>>>>>>>" + response.toString());

                        try {
                            boolean status = response.getBoolean("status");

                            if (status) {
                                JSONArray array = response.getJSONArray("info");
                                // Invalidates the list before it is refilled.
                                adapter.notifyDataSetInvalidated();
                                for (int i = 0; i < array.length(); i++) {

                                    ProgramSession pss = new ProgramSession();

                                    JSONObject in = array.getJSONObject(i);
                                    // Each of these keys is read with getString, so a missing key
                                    // throws JSONException and ends the whole loop.
                                    pss.setId((in.getString("id")));
                                    pss.setName((in.getString("name")));
                                    pss.setNote((in.getString("note")));
                                    pss.setQuestion((in.getString("question")));
                                    pss.setFeedback((in.getString("feedback")));
                                    pss.setPdf((in.getString("pdf")));
                                    List.add(pss);

                                    // Every info entry must have a "speakers" array, even an empty
                                    // one, or parsing stops here.
                                    JSONArray speakers = in.getJSONArray("speakers");

                                    for (int j = 0; j < speakers.length(); j++) {
                                        JSONObject obj = speakers.getJSONObject(j);
                                        Delegate speaker = new Delegate();
                                        // The speaker's sub-session link comes from "seminar_id".
                                        // getQueryStatus and getRateStatus compare it with the
                                        // sub-session's "id" as plain text.
                                        speaker.setId(obj.getString("delgate_id"));
                                        speaker.setSessionId(obj.getString("seminar_id"));
                                        speaker.setName(obj.getString("badge"));
                                        speaker.setDesignation(obj.getString("designation"));
                                        speaker.setCompany(obj.getString("company"));
                                        speaker.setImage(obj.getString("img_link"));
                                        Log.d("img_link", "img_link" + obj.getString("img_link"));
                                        speakerList.add(speaker);
                                    }
                                }
                                // Height is recomputed after notifyDataSetChanged so the helper
                                // works from the rows just added.
                                adapter.notifyDataSetChanged();
                                globalStuffs.setListViewHeightBasedOnChildren(listSubSession);
                                pDialog.hide();
                            } else {

                                pDialog.hide();
                                Toast.makeText(ProgramScheduleActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                // Only the exact message "Invalid Token" triggers the token
                                // handling. Any other failure message is only shown.
                                if (response.getString("msg").contentEquals("Invalid Token"))
                                    globalStuffs.InvalidToken(ProgramScheduleActivity.this);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            // Entries parsed before the failing one stay in the lists and are
                            // shown. For example, if the third entry lacks "pdf", the first two
                            // sub-sessions and their speakers appear.
                            adapter.notifyDataSetChanged();
                            pDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error or timeout only a log line is written and the dialog is
                // hidden. The list stays as it was, with no message to the user.
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                pDialog.hide();


            }
        });
        // A 2000 ms timeout, with Volley's default number of retries (none).
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Asks the server for the seminar status, but on success it uses only the "status" flag. The
     * choice of sub-sessions comes from the lists already loaded by getJSON, so it reflects the
     * schedule as last fetched.
     */
    public void getQueryStatus() {
        pDialog.setMessage("Loading...");
        String urlprDe = globalStuffs.getSeminar_query_statusURL();
        urlprDe = urlprDe + "&token=" + pref.getString(globalStuffs.getPrefToken(), "") +
                "&main_seminar_id=" + globalStuffs.getMainSessionID();
        pDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlprDe,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("status", "urlprDet" +
                                "  urlprDe response>>>>>>>>>>>>" + response.toString());

                        try {
                            boolean status = response.getBoolean("status");

                            if (status) {
                                ArrayList<ProgramSession> Suquetion = new ArrayList<>();
                                ArrayList<Delegate> SdeleList = new ArrayList<>();
                                for (int i = 0; i < List.size(); i++) {

                                    // A sub-session qualifies for questions only when its question
                                    // value is exactly "10". Its speakers are those whose session
                                    // ID equals its id.
                                    if (List.get(i).getQuestion().contentEquals("10")) {
                                        Suquetion.add(List.get(i));
                                        for (int j = 0; j < speakerList.size(); j++) {
                                            if (speakerList.get(j).getSessionId().contentEquals(List.get(i).getId())) {
                                                SdeleList.add(speakerList.get(j));
                                            }


                                        }
                                    }
                                }
                                pDialog.hide();
                                // Both lists must be non-empty. For example, sub-session id "7"
                                // with question "10" but no speaker whose session ID is "7" leaves
                                // SdeleList empty, so the "not allowed" toast is shown.
                                if (SdeleList.size() > 0 && Suquetion.size() > 0) {
                                    // The ask screen gets its data through these GlobalStuffs
                                    // setters, so they are set before startActivity.
                                    globalStuffs.setSpeakerList(SdeleList);
                                    globalStuffs.setSubSessionList(Suquetion);
                                    Intent intent = new Intent(ProgramScheduleActivity.this, ProgramSessionAskActivity.class);
                                    startActivity(intent);
                                } else
                                    Toast.makeText(ProgramScheduleActivity.this, "Questions are not allowed for this session", Toast.LENGTH_SHORT).show();


                            } else {

                                pDialog.hide();
                                Toast.makeText(ProgramScheduleActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (response.getString("msg").contentEquals("Invalid Token"))
                                    globalStuffs.InvalidToken(ProgramScheduleActivity.this);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            pDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                pDialog.hide();


            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Calls the same status URL as getQueryStatus, but filters on the feedback value and opens the
     * rating screen instead.
     */
    public void getRateStatus() {
        pDialog.setMessage("Loading...");
        String urlprDe = globalStuffs.getSeminar_query_statusURL();
        urlprDe = urlprDe + "&token=" + pref.getString(globalStuffs.getPrefToken(), "") +
                "&main_seminar_id=" + globalStuffs.getMainSessionID();
        pDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlprDe,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("status", "urlprDet" +
                                "  urlprDe response>>>>>>>>>>>>" + response.toString());

                        try {
                            boolean status = response.getBoolean("status");

                            if (status) {
                                ArrayList<ProgramSession> Suquetion = new ArrayList<>();
                                ArrayList<Delegate> sdeleList = new ArrayList<>();
                                for (int i = 0; i < List.size(); i++) {

                                    // Rating is offered only for sub-sessions whose feedback value
                                    // is exactly "10". Their speakers are matched by session ID,
                                    // as in the ask path.
                                    if (List.get(i).getFeedback().contentEquals("10")) {
                                        Suquetion.add(List.get(i));
                                        for (int j = 0; j < speakerList.size(); j++) {
                                            if (speakerList.get(j).getSessionId().contentEquals(List.get(i).getId())) {
                                                sdeleList.add(speakerList.get(j));
                                            }


                                        }
                                    }
                                }
                                pDialog.hide();
                                // Both lists must be non-empty, as in the ask path; otherwise the
                                // rating "not allowed" toast is shown.
                                if (sdeleList.size() > 0 && Suquetion.size() > 0) {
                                    globalStuffs.setSpeakerList(sdeleList);
                                    globalStuffs.setSubSessionList(Suquetion);
                                    Intent intent = new Intent(ProgramScheduleActivity.this, ProgramSessionRateActivity.class);
                                    startActivity(intent);
                                } else
                                    Toast.makeText(ProgramScheduleActivity.this, "Rating is not allowed for this session", Toast.LENGTH_SHORT).show();


                            } else {

                                // A false status here only shows the server message. It is not
                                // checked for "Invalid Token" as the other two handlers do.
                                pDialog.hide();
                                Toast.makeText(ProgramScheduleActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            pDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                pDialog.hide();


            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate and each return from
        // another screen. While offline, the error screen is started again each time.
        if (!globalStuffs.isNetworkConnected(ProgramScheduleActivity.this)) {
            startActivity(new Intent(ProgramScheduleActivity.this, Error_activity.class));
        } else
            globalStuffs.isInternetAvailable();
        super.onResume();


    }
}
