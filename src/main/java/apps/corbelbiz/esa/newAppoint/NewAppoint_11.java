/*
 * Shows one day's schedule as 31 half-hour rows from 08:30 to 23:30, each row a header TextView
 * above a RecyclerView of items. Creating the view starts a POST for the day's items. The response
 * places each item into per-slot lists in data, and refreshview then rebinds every row. Tapping an
 * item opens a screen chosen by its type, and tapping a row header opens a dialog to add an
 * appointment or a note at that row's time. The arrays ids, tvs and time, the lists lv and tv, and
 * data are all indexed by the same slot number j, so they must keep the same order and length.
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

public class NewAppoint_11 extends Fragment {
    /**
     * Row views, filled in onViewCreated in slot order: lv holds the RecyclerViews and tv the
     * header labels.
     */
    private ArrayList<RecyclerView> lv;
    private ArrayList<TextView> tv;
    /**
     * One item list per slot, each handed directly to that slot's adapter. An item spanning
     * several slots appears in every list it is placed in.
     */
    private ArrayList<ArrayList<AppointModel>> data;
    /**
     * Reassigned for every row because a RecyclerView cannot share a LayoutManager with another
     * one; the field ends up holding only the last row's manager.
     */
    private RecyclerView.LayoutManager layoutManager;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    private ProgressDialog pDialog;
    /**
     * Slot j's RecyclerView id. Entry j must match time[j] and tvs[j].
     */
    int ids[] = {
            R.id.list830, R.id.list900, R.id.list930, R.id.list1000, R.id.list1030, R.id.list1100,
            R.id.list1130, R.id.list1200, R.id.list1230, R.id.list1300, R.id.list1330, R.id.list1400,
            R.id.list1430, R.id.list1500, R.id.list1530, R.id.list1600, R.id.list1630, R.id.list1700,
            R.id.list1730, R.id.list1800, R.id.list1830, R.id.list1900, R.id.list1930, R.id.list2000,
            R.id.list2030, R.id.list2100, R.id.list2130, R.id.list2200, R.id.list2230, R.id.list2300,
            R.id.list2330
    };

    /**
     * Slot start times, parsed as HH:mm when placing items and passed as the "time" extra when
     * adding at a slot.
     */
    String time[] = {
            "08:30", "09:00", "09:30", "10:00", "10:30", "11:00",
            "11:30", "12:00", "12:30", "13:00", "13:30", "14:00",
            "14:30", "15:00", "15:30", "16:00", "16:30", "17:00",
            "17:30", "18:00", "18:30", "19:00", "19:30", "20:00",
            "20:30", "21:00", "21:30", "22:00", "22:30", "23:00",
            "23:30"
    };

    int tvs[] = {
            R.id.tv830, R.id.tv900, R.id.tv930, R.id.tv1000, R.id.tv1030, R.id.tv1100,
            R.id.tv1130, R.id.tv1200, R.id.tv1230, R.id.tv1300, R.id.tv1330, R.id.tv1400,
            R.id.tv1430, R.id.tv1500, R.id.tv1530, R.id.tv1600, R.id.tv1630, R.id.tv1700,
            R.id.tv1730, R.id.tv1800, R.id.tv1830, R.id.tv1900, R.id.tv1930, R.id.tv2000,
            R.id.tv2030, R.id.tv2100, R.id.tv2130, R.id.tv2200, R.id.tv2230, R.id.tv2300,
            R.id.tv2330
    };

    int op = 0;

    /**
     * Builds the progress dialog and reads the preferences here, before onCreateView calls
     * getJSON, which shows the dialog and whose getParams reads pref.
     */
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
        // Dismissed rather than hidden, as it is everywhere else, so the dialog does not outlive
        // the fragment's window.
        pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCreateView", "onCreateView");
        // The lists are rebuilt on every onCreateView, so a recreated view starts empty and
        // fetches again instead of adding duplicates to old data.
        lv = new ArrayList<RecyclerView>();
        tv = new ArrayList<TextView>();
        data = new ArrayList<ArrayList<AppointModel>>();
        // Gives data one empty list per slot before any adapter or response reads data.get(j).
        for (int i = 0; i < time.length; i++) {
            data.add(new ArrayList<AppointModel>());
        }
        // The request starts before the layout exists. Volley delivers the response later on the
        // main thread, so onViewCreated has already filled lv by the time refreshview runs.
        getJSON();
        return inflater.inflate(R.layout.fragment_new_appoint_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("onViewCreated", "onViewCreated");
        // Loops over ids.length but also indexes tvs and data, so the arrays must stay the same
        // length.
        for (int j = 0; j < ids.length; j++) {
            lv.add((RecyclerView) view.findViewById(ids[j]));
            tv.add((TextView) view.findViewById(tvs[j]));
            // Final copy of j so the click listener captures this row's index rather than the
            // changing loop variable.
            final int k = j;
            tv.get(j).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tvclick(k);
                }
            });
            lv.get(j).setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            lv.get(j).setLayoutManager(layoutManager);

            // The list is still empty here; refreshview replaces this adapter once the response
            // has filled data.
            lv.get(j).setAdapter(new AppointAdapter(getActivity(), data.get(j), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            }));
        }
    }


    /**
     * Chooses a screen by the item's type string. "10" and "20" hand the item over through
     * globalStuffs rather than as an extra, "30" stores the session's name, time range, date and
     * id, and any other type does nothing.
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
            // Builds the range shown for the session as two converted times joined by "-".
            String timeStr = globalStuffs.time24to12hr(item.getFrom()) + "-" + globalStuffs.time24to12hr(item.getTo());
            globalStuffs.setSessionName(item.getSeminar_name());
            globalStuffs.setSessionTime(timeStr);
            globalStuffs.setSessionDate(item.getDate());
            globalStuffs.setMainSessionID(item.getId());
            startActivity(new Intent(getActivity(), ProgramScheduleActivity.class));
        }
    }

    /**
     * k is the slot index, which alert uses to look up time[k].
     */
    public void tvclick(int k) {
        alert(k);
    }

    // Adds the item to every half-hour slot it overlaps; always returns false
    public boolean isTimeWithinInterval(AppointModel item) {

        try {
            // Parsing HH:mm yields times on the same epoch day, so all the Calendar comparisons
            // below compare only the time of day. A malformed from or to throws before anything is
            // added, so that item is placed in no slot.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date startTimeDate = sdf.parse(item.getFrom());
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(startTimeDate);
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            Date endTimeDate = sdf2.parse(item.getTo());
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(endTimeDate);
            // The scan stops at the first slot at or after the item's start. Earlier slots only
            // reach the else branch.
            for (int i = 0; i < time.length; i++) {
                Date timeDate = new SimpleDateFormat("HH:mm").parse(time[i]);
                Calendar slotTime = Calendar.getInstance();
                slotTime.setTime(timeDate);
                // The first slot at or after the start takes the item when it is 08:30, the start
                // itself or begins before the end, then each later slot whose start is strictly
                // before the end. For 09:15–10:10 the slots are 09:00 (from the branch below),
                // 09:30 and 10:00; for 09:15-09:25 only 09:00. An end of exactly 10:30 would not
                // add the 10:30 slot. An item starting before 08:30 is placed from 08:30 on.
                if (slotTime.after(startTime) || slotTime.equals(startTime)) {
                    if (i == 0 || slotTime.equals(startTime) || slotTime.before(endTime))
                        data.get(i).add(item);
                    // Adds the item to each later slot that starts before its end, then returns so
                    // the outer loop cannot add it again.
                    for (int j = i + 1; j < time.length; j++) {
                        Date nextDate = new SimpleDateFormat("HH:mm").parse(time[j]);
                        Calendar nextTime = Calendar.getInstance();
                        nextTime.setTime(nextDate);
                        if (nextTime.before(endTime)) {
                            data.get(j).add(item);
                        } else {
                            return false;
                        }
                    }
                    return false;
                } else {
                    SimpleDateFormat sdfn = new SimpleDateFormat("HH:mm");
                    // This branch runs only while no slot has taken the item yet. A start inside
                    // this slot, such as 09:15 against 09:00 and 09:30, places the item here. The
                    // last slot runs to "24:00", so an item starting after 23:30 goes there.
                    Date timeDaten = sdfn.parse(i + 1 < time.length ? time[i + 1] : "24:00");
                    Calendar timen = Calendar.getInstance();
                    timen.setTime(timeDaten);
                    if (startTime.before(timen)) {
                        data.get(i).add(item);
                    }
                }
            }
            // Reached only when no slot begins at or after the start, that is, a start after
            // 23:30, which the else branch has already placed in the last slot.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the progress dialog and posts the token and day. On success it places each returned
     * item into slots, then rebinds all rows. Every failure path hides the dialog and shows a
     * Toast, except an "Invalid Token" reply, which is handed to globalStuffs.
     */
    public void getJSON() {
        pDialog.show();
        String url = globalStuffs.getB2blist();
        Log.d("url", " " + url);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The fragment may have been detached while the request was in flight;
                        // without this return, the Toast and Intents below would get a null
                        // context.
                        if (getActivity() == null) return;
                        Log.d("SendPatch", "response" + response);
                        try {
                            JSONObject myobj = new JSONObject(response);
                            Log.d("checkPatched", "status obj" + myobj.getBoolean("status"));

                            if (myobj.getBoolean("status")) {
                                JSONArray jarr = myobj.getJSONArray("info");

                                // Every key is read with getString, so one missing field throws
                                // JSONException. That ends the loop, skips refreshview and leaves
                                // the earlier items in data without rebinding.
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject post = jarr.getJSONObject(i);
                                    AppointModel item = new AppointModel();
                                    item.setId(post.getString("id"));
                                    item.setDate(post.getString("date"));
                                    item.setFrom(post.getString("from"));
                                    item.setTo(post.getString("to"));
                                    item.setType(post.getString("type"));
                                    item.setRemarks(post.getString("remarks"));
                                    item.setLocation(post.getString("location"));
                                    item.setDelegate_id(post.getString("delegate_id"));
                                    item.setName(post.getString("name"));
                                    item.setBadge(post.getString("badge"));
                                    item.setCompany(post.getString("company"));
                                    item.setB2b_status(post.getString("b2b_status"));
                                    item.setNote(post.getString("note"));
                                    item.setSeminar_name(post.getString("seminar_name"));
                                    item.setSeminar_venue(post.getString("seminar_venue"));
                                    item.setImg_link(post.getString("img_link"));
                                    // The return value is ignored; the call only adds the item
                                    // into data.
                                    isTimeWithinInterval(item);


                                }

                                // Rebinds the rows only after every item has been placed, then
                                // hides the dialog.
                                refreshview();
                                pDialog.hide();

                            } else {
                                pDialog.hide();
                                if (myobj.getString("msg").contentEquals("Invalid Token")) {
                                    globalStuffs.InvalidToken(getActivity());
                                } else {
                                    Toast.makeText(getActivity(), "" + myobj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            pDialog.hide();
                            Toast.makeText(getActivity(), "" + e.toString(), Toast.LENGTH_SHORT).show();

                        }


                    }
                },
                new Response.ErrorListener() {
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
                Map<String, String> params = new HashMap<String, String>();
                // Sends an empty token when none is stored.
                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                // The same day value is passed to the add screens in alert, so items added there
                // belong to the day listed here.
                params.put("date", globalStuffs.getDay11());
                Log.d("params", " " + params.toString());
                return params;
            }


        };
        // A 5000 ms timeout with zero retries, so the POST is sent once and a slow server leads to
        // onErrorResponse after about five seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "api");

    }

    /**
     * Offers two choices for slot i: lla opens NewAppointment and llb opens AppointNoteView, both
     * in "add" mode with this day and time[i]. Each choice cancels the dialog before starting its
     * activity.
     */
    public void alert(final int i) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because the dialog supplies the container through setView.
        View view = getLayoutInflater().inflate(R.layout.custom, null);
        builder.setView(view);
        builder.setTitle("What you gonna add?");
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The views are looked up after show(); the listeners only need to be set before the user
        // taps.
        LinearLayout lla = (LinearLayout) view.findViewById(R.id.lla);
        LinearLayout llb = (LinearLayout) view.findViewById(R.id.llb);
        llb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(), AppointNoteView.class);
                intent.putExtra("type", "add");
                intent.putExtra("date", globalStuffs.getDay11());
                intent.putExtra("time", time[i]);
                startActivity(intent);
            }
        });

        lla.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                Intent intent = new Intent(getActivity(), NewAppointment.class);
                intent.putExtra("type", "add");
                intent.putExtra("date", globalStuffs.getDay11());
                intent.putExtra("time", time[i]);
                startActivity(intent);
            }
        });


    }

    /**
     * Creates a fresh adapter for every slot over its now-filled list and passes each row with its
     * index to globalStuffs.setRecyclerViewHeightBasedOnChildren. Assumes lv has all time.length
     * rows, which onViewCreated provides.
     */
    public void refreshview() {
        for (int j = 0; j < time.length; j++) {
            lv.get(j).setAdapter(new AppointAdapter(getActivity(), data.get(j), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            }));
            globalStuffs.setRecyclerViewHeightBasedOnChildren(j, lv.get(j));
        }


    }
}
