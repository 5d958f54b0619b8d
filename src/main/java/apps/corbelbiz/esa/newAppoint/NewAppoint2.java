/*
 * Shows one day's appointments as 31 half-hour rows from 08:30 to 23:30, each row a RecyclerView
 * under a tappable time label. onCreateView resets the per-slot lists and sends a POST for the
 * day's entries, and onViewCreated binds each row to its list. When the reply arrives,
 * isTimeWithinInterval spreads each parsed AppointModel over the slots it covers, and refreshview
 * rebinds every row. Tapping an entry opens a screen chosen by its type, and tapping a time label
 * offers to add an appointment or a note at that slot.
 */
package apps.corbelbiz.esa.newAppoint;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.ProgramScheduleActivity;
import apps.corbelbiz.esa.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAppoint2 extends Fragment {
    GlobalStuffs globalStuffs;
    /**
     * Private preferences opened in onCreate under the name from GlobalStuffs; getJSON reads the
     * request token from here.
     */
    SharedPreferences pref;
    /**
     * Row views, filled in onViewCreated in the same index order as ids, so lists.get(i) is the
     * row for time[i].
     */
    private ArrayList<RecyclerView> lists;
    private ArrayList<TextView> timeViews;
    /**
     * One list of entries per slot, parallel to ids and time. It is rebuilt empty in each
     * onCreateView, and the same inner lists are handed to the adapters, so an entry added here
     * shows in row i once its adapter is bound.
     */
    private ArrayList<ArrayList<AppointModel>> data;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Created once in onCreate and shown while a request is in flight. The callbacks call hide so
     * it can be shown again, and onDestroy dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * ids, time and tvs are read together by index, so all three must keep the same length (31)
     * and the same slot order.
     */
    int[] ids = {R.id.list830, R.id.list900, R.id.list930, R.id.list1000, R.id.list1030,
            R.id.list1100, R.id.list1130, R.id.list1200, R.id.list1230, R.id.list1300,
            R.id.list1330, R.id.list1400, R.id.list1430, R.id.list1500, R.id.list1530,
            R.id.list1600, R.id.list1630, R.id.list1700, R.id.list1730, R.id.list1800,
            R.id.list1830, R.id.list1900, R.id.list1930, R.id.list2000, R.id.list2030,
            R.id.list2100, R.id.list2130, R.id.list2200, R.id.list2230, R.id.list2300,
            R.id.list2330};
    String[] time = {"08:30", "09:00", "09:30", "10:00", "10:30",
            "11:00", "11:30", "12:00", "12:30", "13:00",
            "13:30", "14:00", "14:30", "15:00", "15:30",
            "16:00", "16:30", "17:00", "17:30", "18:00",
            "18:30", "19:00", "19:30", "20:00", "20:30",
            "21:00", "21:30", "22:00", "22:30", "23:00",
            "23:30"
    };
    int[] tvs = {R.id.tv830, R.id.tv900, R.id.tv930, R.id.tv1000, R.id.tv1030,
            R.id.tv1100, R.id.tv1130, R.id.tv1200, R.id.tv1230, R.id.tv1300,
            R.id.tv1330, R.id.tv1400, R.id.tv1430, R.id.tv1500, R.id.tv1530,
            R.id.tv1600, R.id.tv1630, R.id.tv1700, R.id.tv1730, R.id.tv1800,
            R.id.tv1830, R.id.tv1900, R.id.tv1930, R.id.tv2000, R.id.tv2030,
            R.id.tv2100, R.id.tv2130, R.id.tv2200, R.id.tv2230, R.id.tv2300,
            R.id.tv2330};
    int op = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("onCreate", "onCreate");
        // Built here, before onCreateView runs, because getJSON shows it right away.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();
        pref = getActivity().getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), getActivity().MODE_PRIVATE);

    }

    @Override
    public void onDestroy() {
        // Dismissed so the dialog does not outlive the fragment if a request is still pending.
        pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCreateView", "onCreateView");

        // Fresh containers on every view creation, so a recreated view starts with empty slots
        // instead of adding to the previous results.
        lists = new ArrayList<RecyclerView>();
        timeViews = new ArrayList<TextView>();
        data = new ArrayList<ArrayList<AppointModel>>();
        // One empty list per slot must exist before getJSON's reply and onViewCreated index into
        // data.
        for (int i = 0; i < ids.length; i++) {
            data.add(new ArrayList<AppointModel>());
        }
        // The request is sent before the layout is inflated. Volley delivers the reply later on
        // the main thread, by which point onViewCreated has already filled lists, which
        // refreshview needs.
        getJSON();
        return inflater.inflate(R.layout.fragment_new_appoint_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("onViewCreated", "onViewCreated");
        for (int i = 0; i < ids.length; i++) {

            // Final copy of the loop counter, so each anonymous listener keeps its own slot index.
            final int index = i;
            lists.add(((RecyclerView) view.findViewById(ids[i])));
            timeViews.add(((TextView) view.findViewById(tvs[i])));
            timeViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvclick(index);
                }
            });

            lists.get(index).setHasFixedSize(true);
            // A new LinearLayoutManager for each row, because a RecyclerView's layout manager
            // cannot be shared with another RecyclerView. The field only ever holds the last one.
            layoutManager = new LinearLayoutManager(getActivity());
            lists.get(index).setLayoutManager(layoutManager);

            // The adapter wraps the slot's list from data, which is still empty at this point.
            // Rows fill when refreshview binds new adapters after the reply.
            AppointAdapter adapter = new AppointAdapter(getActivity(), data.get(index), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            });
            lists.get(index).setAdapter(adapter);

        }

    }

    /**
     * Picks the screen from the entry's type string. "10" and "20" pass the model through
     * GlobalStuffs.setAppointModel and open NewAppointment or AppointNoteView in "view" mode. "30"
     * copies session name, 12-hour time range, date and id into GlobalStuffs and opens
     * ProgramScheduleActivity. Any other type does nothing.
     */
    public void LvItemClick(AppointModel appointModel) {
        if (appointModel.type.contentEquals("10")) {
            Intent intent = new Intent(getActivity(), NewAppointment.class);
            intent.putExtra("type", "view");
            GlobalStuffs.setAppointModel(appointModel);
            startActivity(intent);
        } else if (appointModel.type.contentEquals("20")) {
            Intent intent = new Intent(getActivity(), AppointNoteView.class);
            intent.putExtra("type", "view");
            GlobalStuffs.setAppointModel(appointModel);
            startActivity(intent);
        } else if (appointModel.type.contentEquals("30")) {
            Log.e("erro", appointModel.getFrom() + "\n" + appointModel.getTo());
            // The range is built from the 24-hour from/to fields, each converted separately and
            // joined with a hyphen.
            String time = globalStuffs.time24to12hr(appointModel.getFrom()) + "-" + globalStuffs.time24to12hr(appointModel.getTo());
            globalStuffs.setSessionName(appointModel.getSeminar_name());
            globalStuffs.setSessionTime(time);
            globalStuffs.setSessionDate(appointModel.getDate());
            globalStuffs.setMainSessionID(appointModel.getId());
            startActivity(new Intent(getActivity(), ProgramScheduleActivity.class));
        }
    }

    public void tvclick(int index) {
        alert(index);
    }

    // Adds the appointment to every half-hour slot it overlaps
    public boolean isTimeWithinInterval(AppointModel appointModel) {
        // Any parse failure, such as a from/to value not in "HH:mm" form, is caught below. The
        // entry then stays in whichever slots it had already reached. The method returns false on
        // every path, so the filled data lists are its only output.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date = sdf.parse(appointModel.getFrom());
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(date);
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            Date date1 = sdf1.parse(appointModel.getTo());
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(date1);
            for (int i = 0; i < time.length; i++) {
                SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm");
                Date date2 = inFormat.parse(time[i]);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date2);

                // Slot and appointment times are all parsed with "HH:mm" onto the same base date,
                // so these comparisons go by time of day only. The first slot at or after the
                // start takes the appointment when it is 08:30, the start itself or begins before
                // the end, then each later slot that begins before the end. For example,
                // 09:15-10:15 lands in 09:00 (see the else branch), 09:30 and 10:00, and stops at
                // 10:30; 09:15-09:20 lands in 09:00 only.
                if (cal.after(startTime) || cal.equals(startTime)) {
                    if (i == 0 || cal.equals(startTime) || cal.before(endTime))
                        data.get(i).add(appointModel);
                    // Fills the following slots in order while each one begins strictly before the
                    // end. A slot starting exactly at the end is left out, so 09:00-10:00 fills
                    // 09:00 and 09:30 but not 10:00.
                    for (int j = i + 1; j < time.length; j++) {
                        SimpleDateFormat inFormat1 = new SimpleDateFormat("HH:mm");
                        Date date3 = inFormat1.parse(time[j]);
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(date3);
                        if (cal1.before(endTime)) {
                            data.get(j).add(appointModel);
                        } else {

                            // The first slot at or past the end closes the range, so the outer
                            // loop stops here too.
                            return false;
                        }
                    }

                    // Reached only when every slot after i began before the end, for example an
                    // entry running past 23:30. The break keeps later outer iterations from adding
                    // the entry again.
                    break;
                } else {
                    // A slot that begins before the start still gets the appointment when the next
                    // slot begins after the start. So a mid-slot start such as 09:15 also shows
                    // under 09:00, but not under 08:30. The last slot, 23:30, runs to "24:00".
                    SimpleDateFormat inFormat1 = new SimpleDateFormat("HH:mm");
                    // SimpleDateFormat is lenient by default, so "24:00" parses as 00:00 of the
                    // next day, which is after any start time. A start such as 23:45 therefore
                    // still lands in 23:30.
                    Date date3 = inFormat1.parse(i + 1 < time.length ? time[i + 1] : "24:00");
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTime(date3);
                    if (startTime.before(cal1)) {
                        data.get(i).add(appointModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public void getJSON() {
        // Shown before the request is queued. Every reply or error path that gets past the
        // detached-fragment check hides it again.
        pDialog.show();
        String url = globalStuffs.getB2blist();
        Log.d("url", " " + url);
        StringRequest reqPatch = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply can arrive after the fragment has left its activity. Returning early
                // avoids a null context in Toast and in the intents that follow.
                if (getActivity() == null) return;
                Log.d("SendPatch", "response" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.d("checkPatched", "status obj" + jsonObject.getBoolean("status"));
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("info");
                        // Each key is read with getString, which throws JSONException if it is
                        // missing. The catch then reports the error, and refreshview is never
                        // called, so entries already placed in data stay out of view.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            AppointModel appointModel = new AppointModel();
                            appointModel.setId(jsonObject1.getString("id"));
                            appointModel.setDate(jsonObject1.getString("date"));
                            appointModel.setFrom(jsonObject1.getString("from"));
                            appointModel.setTo(jsonObject1.getString("to"));
                            appointModel.setType(jsonObject1.getString("type"));
                            appointModel.setRemarks(jsonObject1.getString("remarks"));
                            appointModel.setLocation(jsonObject1.getString("location"));
                            appointModel.setDelegate_id(jsonObject1.getString("delegate_id"));
                            appointModel.setName(jsonObject1.getString("name"));
                            appointModel.setBadge(jsonObject1.getString("badge"));
                            appointModel.setCompany(jsonObject1.getString("company"));
                            appointModel.setB2b_status(jsonObject1.getString("b2b_status"));
                            appointModel.setNote(jsonObject1.getString("note"));
                            appointModel.setSeminar_name(jsonObject1.getString("seminar_name"));
                            appointModel.setSeminar_venue(jsonObject1.getString("seminar_venue"));
                            appointModel.setImg_link(jsonObject1.getString("img_link"));
                            // The result is ignored; the call matters only for the slot lists it
                            // fills.
                            isTimeWithinInterval(appointModel);
                        }
                        // Runs once after all entries are placed, so every row is rebound a single
                        // time per reply.
                        refreshview();
                        pDialog.hide();
                    } else {
                        pDialog.hide();
                        // "Invalid Token" is handed to GlobalStuffs.InvalidToken. Any other
                        // message is shown to the user as is.
                        if (jsonObject.getString("msg").contentEquals("Invalid Token")) {
                            globalStuffs.InvalidToken(getActivity());
                        } else
                            Toast.makeText(getActivity(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                    pDialog.hide();
                    Toast.makeText(getActivity(), "" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.d("SendPatch", "error");
                pDialog.hide();
                Toast.makeText(getActivity(), "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // An empty string is sent if no token is saved. The date comes from
                // GlobalStuffs.getDay2, the same value that alert passes when adding.
                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                params.put("date", globalStuffs.getDay2());
                Log.d("params", " " + params.toString());
                return params;
            }
        };
        // 5000 ms timeout, zero retries and a backoff multiplier of 1.0, so a failed or slow POST
        // goes straight to the error listener.
        reqPatch.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(reqPatch, "api");
    }

    /**
     * Opens a chooser for the tapped slot. lla starts NewAppointment and llb starts
     * AppointNoteView, both in "add" mode with the day and time[position]. The dialog is cancelled
     * before each start so it is not left open behind the new screen.
     */
    public void alert(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View customLayout = getLayoutInflater().inflate(R.layout.custom, null);
        builder.setView(customLayout);
        builder.setTitle("What you gonna add?");
        final AlertDialog dialog = builder.create();
        dialog.show();
        LinearLayout lla, llb;
        lla = (LinearLayout) customLayout.findViewById(R.id.lla);
        llb = (LinearLayout) customLayout.findViewById(R.id.llb);
        llb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(), AppointNoteView.class);
                intent.putExtra("type", "add");
                intent.putExtra("date", globalStuffs.getDay2());
                intent.putExtra("time", time[position]);
                startActivity(intent);

            }
        });
        lla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(), NewAppointment.class);
                intent.putExtra("type", "add");
                intent.putExtra("date", globalStuffs.getDay2());
                intent.putExtra("time", time[position]);
                startActivity(intent);
            }
        });

    }

    /**
     * Needs onViewCreated to have filled lists. It builds new adapters over the same data lists,
     * then passes each row and its index to GlobalStuffs.setRecyclerViewHeightBasedOnChildren
     * after binding.
     */
    public void refreshview() {

        for (int index = 0; index < ids.length; index++) {
            AppointAdapter adapter = new AppointAdapter(getActivity(), data.get(index), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            });
            lists.get(index).setAdapter(adapter);
            GlobalStuffs.setRecyclerViewHeightBasedOnChildren(index, lists.get(index));
        }
    }
}
