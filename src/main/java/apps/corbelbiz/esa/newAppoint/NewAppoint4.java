/*
 * Shows one day's agenda as 31 half-hour slots from 08:30 to 23:30, each with a label and a list.
 * When the view is created, the fragment resets one bucket per slot and posts the saved token and
 * the day from GlobalStuffs to the list endpoint. Items in the reply are parsed into AppointModel
 * objects, spread over every slot they overlap, and the lists are then rebuilt. Tapping a slot
 * label offers to add a note or an appointment at that time, and tapping an item opens a screen
 * chosen by its type. The ids, tvs and time arrays and the data buckets are parallel, so index i
 * means the same slot in all four.
 */
package apps.corbelbiz.esa.newAppoint;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.android.volley.Request;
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

public class NewAppoint4 extends Fragment {

    GlobalStuffs globalStuffs;
    /**
     * Recycler list for each slot, in the same order as time and tvs; there are 31 entries,
     * matching the loop bound of 31 used throughout.
     */
    int[] ids = new int[]{R.id.list830, R.id.list900, R.id.list930, R.id.list1000, R.id.list1030, R.id.list1100, R.id.list1130,
            R.id.list1200, R.id.list1230, R.id.list1300, R.id.list1330, R.id.list1400, R.id.list1430, R.id.list1500, R.id.list1530,
            R.id.list1600, R.id.list1630, R.id.list1700, R.id.list1730, R.id.list1800, R.id.list1830, R.id.list1900, R.id.list1930,
            R.id.list2000, R.id.list2030, R.id.list2100, R.id.list2130, R.id.list2200, R.id.list2230, R.id.list2300, R.id.list2330};
    /**
     * Slot start times in HH:mm, half an hour apart; isTimeWithinInterval compares item times
     * against these, and alert passes the tapped one to the add screens.
     */
    String[] time = new String[]{"08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30",
            "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00",
            "16:30", "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30",
            "21:00", "21:30", "22:00", "22:30", "23:00", "23:30"};
    /**
     * Slot labels; clicking the one at index i opens the add dialog for time[i].
     */
    int[] tvs = new int[]{R.id.tv830, R.id.tv900, R.id.tv930, R.id.tv1000, R.id.tv1030, R.id.tv1100, R.id.tv1130,
            R.id.tv1200, R.id.tv1230, R.id.tv1300, R.id.tv1330, R.id.tv1400, R.id.tv1430, R.id.tv1500, R.id.tv1530,
            R.id.tv1600, R.id.tv1630, R.id.tv1700, R.id.tv1730, R.id.tv1800, R.id.tv1830, R.id.tv1900, R.id.tv1930,
            R.id.tv2000, R.id.tv2030, R.id.tv2100, R.id.tv2130, R.id.tv2200, R.id.tv2230, R.id.tv2300, R.id.tv2330};
    SharedPreferences pref;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressDialog pDialog;
    private ArrayList<RecyclerView> lv;
    private ArrayList<TextView> tv;
    /**
     * One list of items per slot; each adapter is built over the bucket with the same index, so an
     * item appears once its bucket is filled and the adapter is rebuilt.
     */
    private ArrayList<ArrayList<AppointModel>> data;
    int op = 0;

    /**
     * Runs before onCreateView, so the progress dialog, GlobalStuffs and the preferences that
     * getJSON uses already exist when the request starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate", "onCreate");
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();
        pref = getActivity().getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        // Removes the dialog, which the response handlers only hide.
        pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCreateView", "onCreateView");
        lv = new ArrayList<>();
        tv = new ArrayList<>();
        data = new ArrayList<>();
        // Fresh empty buckets are made each time the view is created, so a rebuilt view does not
        // show items from an earlier load twice.
        for (int i = 0; i < 31; i++) {
            data.add(new ArrayList<AppointModel>());
        }
        // The request starts before the views exist; Volley delivers the response later on the
        // main thread, and refreshview then relies on the lists that onViewCreated has collected.
        getJSON();
        return inflater.inflate(R.layout.fragment_new_appoint_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("onViewCreated", "onViewCreated");
        for (int i = 0; i < 31; i++) {
            lv.add((RecyclerView) view.findViewById(ids[i]));
            tv.add((TextView) view.findViewById(tvs[i]));
            // Copy of the loop index, because the anonymous listener can only capture an
            // effectively final variable.
            int num = i;
            tv.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvclick(num);
                }
            });
            lv.get(i).setHasFixedSize(true);
            // A new layout manager for each list, because one LayoutManager can be attached to
            // only one RecyclerView at a time.
            layoutManager = new LinearLayoutManager(getActivity());
            lv.get(i).setLayoutManager(layoutManager);
            // The bucket is still empty here; it is filled when the response arrives, and
            // refreshview then swaps in new adapters.
            lv.get(i).setAdapter(new AppointAdapter(getActivity(), data.get(i), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            }));
        }
    }

    /**
     * Opens a screen by the item's type code: 10 opens NewAppointment and 20 opens
     * AppointNoteView, both in view mode, and 30 opens ProgramScheduleActivity; any other code
     * does nothing. The model is handed over through globalStuffs, not the intent.
     */
    public void LvItemClick(AppointModel item) {
        if (item.type.contentEquals("10")) {
            Intent i = new Intent(getActivity(), NewAppointment.class);
            i.putExtra("type", "view");
            globalStuffs.setAppointModel(item);
            startActivity(i);
        } else if (item.type.contentEquals("20")) {
            Intent i = new Intent(getActivity(), AppointNoteView.class);
            i.putExtra("type", "view");
            globalStuffs.setAppointModel(item);
            startActivity(i);
        } else if (item.type.contentEquals("30")) {
            Log.e("erro", item.getFrom() + "\n" + item.getTo());
            // Builds the session time as from-to, with each end converted by time24to12hr; it is
            // stored in globalStuffs with the name, date and id before the activity starts.
            String time = globalStuffs.time24to12hr(item.getFrom()) + "-" + globalStuffs.time24to12hr(item.getTo());
            globalStuffs.setSessionName(item.getSeminar_name());
            globalStuffs.setSessionTime(time);
            globalStuffs.setSessionDate(item.getDate());
            globalStuffs.setMainSessionID(item.getId());
            startActivity(new Intent(getActivity(), ProgramScheduleActivity.class));
        }
    }

    public void tvclick(int position) {
        alert(position);
    }

    /**
     * Adds the model to the bucket of each slot its from-to range overlaps, parsing every time as
     * HH:mm on the same day so that only clock time is compared. Example: for 09:10 to 10:15,
     * 08:30 is skipped, 09:00 is taken through the else branch because 09:10 is before 09:30, then
     * 09:30 and 10:00 are added, and the scan stops at 10:30 since that is not before 10:15.
     */
    public boolean isTimeWithinInterval(AppointModel model) {
        try {
            // A from or to value that does not parse throws here, before any bucket is touched,
            // and is only printed by the catch below.
            Date start = new SimpleDateFormat("HH:mm").parse(model.getFrom());
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(start);

            Date end = new SimpleDateFormat("HH:mm").parse(model.getTo());
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(end);

            for (int i = 0; i < time.length; i++) {
                Date temp = new SimpleDateFormat("HH:mm").parse(time[i]);
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTime(temp);

                // First slot at or after the start: the model goes here (when it is 08:30, the
                // start itself or begins before the end time) and into each following slot that
                // begins before the end time.
                if (tempCal.after(startCal) || tempCal.equals(startCal)) {
                    // The i == 0 case puts any item that starts at or before 08:30 into the first
                    // slot even if it ends sooner, so 08:00 to 08:15 shows only under 08:30.
                    if (i == 0 || tempCal.equals(startCal) || tempCal.before(endCal))
                        data.get(i).add(model);
                    // Later slots are checked in order, and the scan ends at the first one that is
                    // not before the end time, so an end exactly on a slot boundary leaves that
                    // slot out.
                    for (int j = i + 1; j < time.length; j++) {
                        Date tem = new SimpleDateFormat("HH:mm").parse(time[j]);
                        Calendar te = Calendar.getInstance();
                        te.setTime(tem);
                        if (te.before(endCal)) {
                            data.get(j).add(model);
                        } else return false;
                    }
                    return false;
                } else {
                    // Slot begins before the start: the model belongs here only if it starts
                    // before the next slot begins; the last slot, 23:30, runs to "24:00".
                    Date end1 = new SimpleDateFormat("HH:mm").parse(i + 1 < time.length ? time[i + 1] : "24:00");
                    Calendar endCal1 = Calendar.getInstance();
                    endCal1.setTime(end1);
                    // Only the slot whose half hour contains the start passes this test; for
                    // example, a start of 23:45 fails every earlier slot and lands in 23:30.
                    if (startCal.before(endCal1)) {
                        data.get(i).add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts the token and day and fills the buckets from the reply, making one attempt with a 5 s
     * timeout; the progress dialog stays up until a response or an error arrives.
     */
    public void getJSON() {
        pDialog.show();
        String url = globalStuffs.getB2blist();
        Log.d("url", " " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns early if the fragment has been detached, because the code below needs
                // the activity for toasts and intents.
                if (getActivity() == null) return;
                Log.d("SendPatch", "response" + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.d("checkPatched", "status obj" + jObj.getBoolean("status"));
                    // A false status carries a msg: Invalid Token is passed to InvalidToken, and
                    // any other text is shown as a toast.
                    if (jObj.getBoolean("status")) {
                        JSONArray jsonArray = jObj.getJSONArray("info");
                        // Every field is read with getString, so a missing key throws
                        // JSONException and ends the loop; items placed before that stay in their
                        // buckets, but refreshview is not reached.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            final AppointModel item = new AppointModel();
                            item.setId(c.getString("id"));
                            item.setDate(c.getString("date"));
                            item.setFrom(c.getString("from"));
                            item.setTo(c.getString("to"));
                            item.setType(c.getString("type"));
                            item.setRemarks(c.getString("remarks"));
                            item.setLocation(c.getString("location"));
                            item.setDelegate_id(c.getString("delegate_id"));
                            item.setName(c.getString("name"));
                            item.setBadge(c.getString("badge"));
                            item.setCompany(c.getString("company"));
                            item.setB2b_status(c.getString("b2b_status"));
                            item.setNote(c.getString("note"));
                            item.setSeminar_name(c.getString("seminar_name"));
                            item.setSeminar_venue(c.getString("seminar_venue"));
                            item.setImg_link(c.getString("img_link"));
                            isTimeWithinInterval(item);
                        }
                        // Rebuilds all 31 adapters once, after every item has been placed.
                        refreshview();
                        pDialog.hide();
                    } else {
                        pDialog.hide();
                        if (jObj.getString("msg").contentEquals("Invalid Token")) {
                            globalStuffs.InvalidToken(getActivity());
                        } else
                            Toast.makeText(getActivity(), "" + jObj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                // Same detach check; network or server failures are shown as a toast of the
                // error's text.
                if (getActivity() == null) return;
                Log.d("SendPatch", "error");
                pDialog.hide();
                Toast.makeText(getActivity(), "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                map.put("date", globalStuffs.getDay4());
                Log.d("params", " " + map.toString());
                return map;
            }
        };
        // 5000 ms timeout, no retries, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        AppController.getInstance().addToRequestQueue(stringRequest, "api");
    }

    /**
     * Dialog for adding at a slot: llb starts AppointNoteView and lla starts NewAppointment, each
     * in add mode with the day and the slot's time, so position 3 sends 10:00.
     */
    public void alert(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is shown before its click handlers are attached; each handler cancels it
        // before starting the next screen.
        final View v = getLayoutInflater().inflate(R.layout.custom, null);
        builder.setView(v);
        builder.setTitle("What you gonna add?");
        final AlertDialog dialog = builder.create();
        dialog.show();
        LinearLayout lla = (LinearLayout) v.findViewById(R.id.lla);
        LinearLayout llb = (LinearLayout) v.findViewById(R.id.llb);
        llb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent i = new Intent(getActivity(), AppointNoteView.class);
                i.putExtra("type", "add");
                i.putExtra("date", globalStuffs.getDay4());
                i.putExtra("time", time[position]);
                startActivity(i);
            }
        });
        lla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent i = new Intent(getActivity(), NewAppointment.class);
                i.putExtra("type", "add");
                i.putExtra("date", globalStuffs.getDay4());
                i.putExtra("time", time[position]);
                startActivity(i);
            }
        });
    }

    /**
     * New adapters over the same bucket lists make each list show the items added since
     * onViewCreated; each list's height is then set from its children, by index.
     */
    public void refreshview() {
        for (int i = 0; i < 31; i++) {
            lv.get(i).setAdapter(new AppointAdapter(getActivity(), data.get(i), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            }));
            GlobalStuffs.setRecyclerViewHeightBasedOnChildren(i, lv.get(i));
        }
    }
}
