/*
 * Builds a single screen in one of three modes, chosen in onCreate from the intent extras, and
 * routes all three action buttons through send. send posts a form request and closes the screen
 * when the server reports success. The mode string in type is set once and read again later: the
 * date and time pickers only respond when the mode is neither view nor add, and getParams sends
 * either the meeting id or the new request's fields depending on it. Delegate details come either
 * from the launching intent or from the delegate list through onActivityResult, and both paths go
 * through setDelegate.
 */
package apps.corbelbiz.esa.newAppoint;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.DelegateListActivity;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.UserBadge;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a meeting (B2B appointment) with another delegate. "type"="view": the meeting in
 * GlobalStuffs.getAppointModel(), to accept or cancel. "type"="add" with "date" and "time": a new
 * request from a slot, the delegate picked from the delegate list. No "type" but "delegid",
 * "badge", "comp", "design", "img": a new request from a delegate's profile, date and time picked here.
 */
public class NewAppointment extends AppCompatActivity {
    /**
     * Shared by every send call, and hidden rather than dismissed on each outcome.
     */
    ProgressDialog progressDialog;
    SharedPreferences pref;
    GlobalStuffs globalStuffs;
    NetworkImageView ivDP;
    TextView tvName, tvDesignation, tvCompany, tvdate, tvtime, tvStatus;
    EditText etRemarks;
    Button btDelegate, btSend, btAccept, btCancel;
    /**
     * These all start empty rather than null, so the contentEquals checks never see null. btSend
     * requires delegid, date and time to be non-empty before it sends.
     */
    String type = "", date = "", time = "", delegid = "", id = "";

    /** the days and half-hour slots offered when the caller gave none, as in the day tabs. */
    String[] dayNames = {GlobalStuffs.day_1Name, GlobalStuffs.day1Name, GlobalStuffs.day2Name, GlobalStuffs.day3Name, GlobalStuffs.day_11Name};
    /**
     * Parallel to dayNames: the picker shows dayNames[i] and stores days[i], so the two arrays
     * must keep the same length and order.
     */
    String[] days = {GlobalStuffs.getDay_1(), GlobalStuffs.getDay1(), GlobalStuffs.getDay2(), GlobalStuffs.getDay3(), GlobalStuffs.getDay11()};
    /**
     * Each slot is sent exactly as shown, as HH:mm text; chooseTime puts the chosen string
     * straight into time.
     */
    String[] times = {"08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30",
            "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30",
            "18:00", "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30", "22:00",
            "22:30", "23:00", "23:30"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_appointment);
        globalStuffs = new GlobalStuffs();
        // Supplies the token sent with every request and the user's own delegate id, which is
        // checked in the profile path below.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), MODE_PRIVATE);

        ((ImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ImageView) findViewById(R.id.imageView7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewAppointment.this, UserBadge.class));
            }
        });
        TextView toolbar = (TextView) findViewById(R.id.tvToolbarTitle);
        ivDP = (NetworkImageView) findViewById(R.id.ivDP);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDesignation = (TextView) findViewById(R.id.tvDesignation);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvdate = (TextView) findViewById(R.id.tvDate);
        tvtime = (TextView) findViewById(R.id.tvtime);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        btDelegate = (Button) findViewById(R.id.btDelegate);
        btSend = (Button) findViewById(R.id.btSend);
        btAccept = (Button) findViewById(R.id.btAccept);
        btCancel = (Button) findViewById(R.id.btCancel);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        Bundle in = getIntent().getExtras();
        // Without a type extra, type stays empty, and the empty type selects the profile path
        // below.
        if (in != null && in.getString("type") != null)
            type = in.getString("type");

        if (type.contentEquals("view")) {
            // an existing meeting: read-only, accept only a request received, cancel any
            toolbar.setText("Appointment");
            // Reads the meeting from static state, so the caller must store it in GlobalStuffs
            // before it opens this screen in view mode. The id is kept for getParams.
            AppointModel model = GlobalStuffs.getAppointModel();
            id = model.getId();
            // The badge fills the name line and the designation is left blank, because the model
            // holds no designation field.
            showDelegate(model.getBadge(), "", model.getCompany(), model.getImg_link());
            tvdate.setText(globalStuffs.dateFormat(model.getDate()));
            tvtime.setText(globalStuffs.time24to12hr(model.getFrom()) + "-" + globalStuffs.time24to12hr(model.getTo()));
            etRemarks.setText(model.getRemarks());
            // Removing the key listener makes the remarks read-only while the text stays visible.
            etRemarks.setKeyListener(null);
            if (model.getB2b_status().contentEquals("10"))
                tvStatus.setText("Confirmed");
            else if (model.getB2b_status().contentEquals("30"))
                tvStatus.setText("Request received");
            else
                tvStatus.setText("Request sent, awaiting reply");
            // Location must be non-null at this point; an empty string adds no venue line.
            if (!model.getLocation().contentEquals(""))
                tvStatus.append("\nVenue: " + model.getLocation());
            btDelegate.setVisibility(View.GONE);
            btSend.setVisibility(View.GONE);
            btAccept.setVisibility(model.getB2b_status().contentEquals("30") ? View.VISIBLE : View.GONE);
            btCancel.setVisibility(View.VISIBLE);
        } else {
            toolbar.setText("New Appointment");
            tvStatus.setVisibility(View.GONE);
            btAccept.setVisibility(View.GONE);
            btCancel.setVisibility(View.GONE);
            if (type.contentEquals("add")) {
                // type can only be "add" if the extras were non-null, so in is safe to read here.
                // The slot's date and time are then fixed, and the pickers ignore taps on them.
                date = in.getString("date", "");
                time = in.getString("time", "");
            } else if (in != null && in.getString("delegid") != null) {
                // from a delegate's profile, which does not stop the user's own profile
                if (pref.getString(GlobalStuffs.getPrefDelegateID(), "").equals(in.getString("delegid"))) {
                    Toast.makeText(this, "Self Appointments are not Allowed", Toast.LENGTH_SHORT).show();
                    // Calling finish and then returning stops onCreate before any listener is
                    // attached, so nothing more happens on this closing screen.
                    finish();
                    return;
                }
                // Fills delegid and the header from the intent extras, the same way a
                // delegate-list result is handled.
                setDelegate(in);
            }
            // An empty date or time shows a prompt instead. Otherwise the date goes through
            // dateFormat and the time is shown as given, e.g. "09:30".
            tvdate.setText(date.contentEquals("") ? "Choose a day" : globalStuffs.dateFormat(date));
            tvtime.setText(time.contentEquals("") ? "Choose a time" : time);
        }

        btDelegate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewAppointment.this, DelegateListActivity.class);
                // The Appoint flag puts the delegate list into picking mode; the choice comes back
                // through onActivityResult with request code 100.
                intent.putExtra("Appoint", true);
                startActivityForResult(intent, 100);
            }
        });
        tvdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day and time are fixed in view mode and add mode, so only the profile path,
                // where type is empty, opens the pickers.
                if (!type.contentEquals("view") && !type.contentEquals("add"))
                    chooseDay();
            }
        });
        tvtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!type.contentEquals("view") && !type.contentEquals("add"))
                    chooseTime();
            }
        });
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, delegate first, so when nothing has been chosen the
                // user sees only the delegate prompt.
                if (delegid.contentEquals(""))
                    Toast.makeText(NewAppointment.this, "Please choose a delegate", Toast.LENGTH_SHORT).show();
                else if (date.contentEquals("") || time.contentEquals(""))
                    Toast.makeText(NewAppointment.this, "Please choose the day and time", Toast.LENGTH_SHORT).show();
                else
                    send(GlobalStuffs.getNewAppointAddURL());
            }
        });
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept and Cancel are visible only in view mode, so for them getParams sends
                // just the token and this meeting's id.
                send(GlobalStuffs.getAppointacceptURL());
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(GlobalStuffs.getAppointcancelURL());
            }
        });
    }

    /** the delegate list in "Appoint" mode answers result code 100 with the chosen delegate. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 100 and data must be present; any other result, such as a cancelled
        // list, leaves the current delegate unchanged.
        if (requestCode == 100 && resultCode == 100 && data != null)
            setDelegate(data.getExtras());
    }

    void setDelegate(Bundle b) {
        // Missing extras become empty strings, so an empty delegid later makes Send stop at the
        // delegate prompt.
        delegid = b.getString("delegid", "");
        showDelegate(b.getString("badge", ""), b.getString("design", ""), b.getString("comp", ""), b.getString("img", ""));
        btDelegate.setText("Change delegate");
    }

    void showDelegate(String name, String designation, String company, String img) {
        tvName.setText(name);
        tvDesignation.setText(designation);
        tvCompany.setText(company);
        // Loads the picture through the app's shared Volley image loader.
        ivDP.setImageUrl(img, AppController.getInstance().getImageLoader());
    }

    void chooseDay() {
        new AlertDialog.Builder(this).setTitle("Day").setItems(dayNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes days in step with dayNames. The raw day string is stored for
                // sending, while the label shows it through dateFormat.
                date = days[which];
                tvdate.setText(globalStuffs.dateFormat(date));
            }
        }).show();
    }

    void chooseTime() {
        new AlertDialog.Builder(this).setTitle("Time").setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen slot string is stored and shown unchanged.
                time = times[which];
                tvtime.setText(time);
            }
        }).show();
    }

    /**
     * add_b2b (a new request), b2b_accept or b2b_cancel (this meeting, by id); when status is true
     * the server msg is shown and the screen closes, and the day lists reload on return.
     */
    public void send(final String url) {
        // Shown before the request is queued and hidden in every branch of both listeners, so the
        // non-cancelable dialog never stays up after a reply or an error.
        progressDialog.show();
        Log.d("url", " " + url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SendPatch", "response" + response);
                try {
                    // Parsing happens before hide, so a body that is not JSON goes to the catch,
                    // which hides the dialog itself.
                    JSONObject obj = new JSONObject(response);
                    progressDialog.hide();
                    // On success the server's msg is toasted and onBackPressed closes the screen.
                    // Any other failure toasts the msg and leaves the screen open for another try.
                    if (obj.getBoolean("status")) {
                        Toast.makeText(NewAppointment.this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else if (obj.getString("msg").contentEquals("Invalid Token")) {
                        // Invalid Token goes to the shared GlobalStuffs.InvalidToken handling
                        // instead of a toast.
                        globalStuffs.InvalidToken(NewAppointment.this);
                    } else {
                        Toast.makeText(NewAppointment.this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(NewAppointment.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");
                progressDialog.hide();
                // Network failures and timeouts end up here, and the raw error text is toasted.
                Toast.makeText(NewAppointment.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", pref.getString(GlobalStuffs.getPrefToken(), ""));
                // View mode sends only the token and id, as accept and cancel need. The other
                // modes send the chosen delegate, day, time and remarks for a new request.
                if (type.contentEquals("view")) {
                    params.put("id", id);
                } else {
                    params.put("delegate_id", delegid);
                    params.put("date", date);
                    params.put("time", time);
                    params.put("remarks", etRemarks.getText().toString());
                }
                Log.d("params", " " + params.keySet());
                return params;
            }
        };
        // sent at most once, like the to-do requests
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app's shared Volley queue under the tag "api".
        AppController.getInstance().addToRequestQueue(sr, "api");
    }
}
