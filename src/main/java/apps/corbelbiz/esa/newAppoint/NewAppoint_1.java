/*
 * Shows one day's entries as 31 half-hour slots from 08:30 to 23:30, each slot a header TextView
 * above its own RecyclerView. onCreate builds the progress dialog, GlobalStuffs and preferences
 * that getJSON needs, and onCreateView then resets the slot lists and starts a POST request with
 * the stored token and date. Each parsed AppointModel is sorted into every slot it overlaps by
 * isTimeWithinInterval, and refreshview then rebinds all adapters, using the views that
 * onViewCreated collected. Tapping an item opens a screen chosen by its type, and tapping a slot
 * header offers adding a note or an appointment at that slot's time.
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

public class NewAppoint_1 extends Fragment {

    /**
     * For each slot index i, lv, tv, data, ids, tvs and time all describe the same slot, so their
     * orders must stay aligned.
     */
    private ArrayList<RecyclerView> lv;
    private ArrayList<TextView> tv;
    /**
     * Holds one list per slot; a single AppointModel appears in several lists when it spans
     * several slots.
     */
    private ArrayList<ArrayList<AppointModel>> data;
    /**
     * Holds only the most recently created manager, because each RecyclerView needs its own
     * LayoutManager instance and cannot share one.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Has 31 entries in the same order as time and tvs; the loops hard-code 31, so all three
     * arrays must keep that length.
     */
    int[] ids = {R.id.list830,R.id.list900,R.id.list930,R.id.list1000,
            R.id.list1030,R.id.list1100,R.id.list1130,R.id.list1200,
            R.id.list1230,R.id.list1300,R.id.list1330,R.id.list1400,
            R.id.list1430,R.id.list1500,R.id.list1530,R.id.list1600,
            R.id.list1630,R.id.list1700,R.id.list1730,R.id.list1800,
            R.id.list1830,R.id.list1900,R.id.list1930,R.id.list2000,
            R.id.list2030,R.id.list2100,R.id.list2130,R.id.list2200,
            R.id.list2230,R.id.list2300,R.id.list2330};
    /**
     * Slot start times in HH:mm, half an hour apart; they are used both for bucketing and as the
     * "time" extra when adding at a slot.
     */
    String[] time = {"08:30","09:00","09:30","10:00","10:30","11:00",
            "11:30","12:00","12:30","13:00","13:30","14:00",
            "14:30","15:00","15:30","16:00","16:30","17:00",
            "17:30","18:00","18:30","19:00","19:30","20:00",
            "20:30","21:00","21:30","22:00","22:30","23:00","23:30"};
    int[] tvs = {R.id.tv830,R.id.tv900,R.id.tv930,R.id.tv1000,
            R.id.tv1030,R.id.tv1100,R.id.tv1130,R.id.tv1200,
            R.id.tv1230,R.id.tv1300,R.id.tv1330,R.id.tv1400,
            R.id.tv1430,R.id.tv1500,R.id.tv1530,R.id.tv1600,
            R.id.tv1630,R.id.tv1700,R.id.tv1730,R.id.tv1800,
            R.id.tv1830,R.id.tv1900,R.id.tv1930,R.id.tv2000,
            R.id.tv2030,R.id.tv2100,R.id.tv2130,R.id.tv2200,
            R.id.tv2230,R.id.tv2300,R.id.tv2330};
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e("onCreate","onCreate");
        // The dialog is built here because getJSON, called from onCreateView, shows it straight
        // away.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading.....");

        globalStuffs=new GlobalStuffs();
        pref = getActivity().getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCreateView","onCreateView");
        // The lists are rebuilt on each view creation and getJSON refetches, so a recreated view
        // starts from empty slots rather than adding items twice.
        lv=new ArrayList<>();
        tv=new ArrayList<>();
        data=new ArrayList<>();
        for(int i=0;i<31;i++)
        {
            data.add(new ArrayList<AppointModel>());
        }
        // The request is asynchronous; its handler calls refreshview, which reads the lv entries
        // that onViewCreated adds.
        getJSON();
        return inflater.inflate(R.layout.fragment_new_appoint_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("onViewCreated","onViewCreated");
        for(int i=0;i<31;i++)
        {
            lv.add((RecyclerView) view.findViewById(ids[i]));
            tv.add((TextView) view.findViewById(tvs[i]));
            // Copies i into a final local because the anonymous listener cannot capture the
            // changing loop variable.
            final int jk=i;
            tv.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvclick(jk);
                }
            });
            lv.get(i).setHasFixedSize(true);
            layoutManager=new LinearLayoutManager(getActivity());
            lv.get(i).setLayoutManager(layoutManager);
            // Binds an adapter over the still-empty slot list; refreshview later replaces it once
            // the response is in.
            lv.get(i).setAdapter(new AppointAdapter(getActivity(), data.get(i), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            }));
        }
    }

    /**
     * Chooses the target screen by the item's type string; a type other than "10", "20" or "30"
     * does nothing. The item is handed over through globalStuffs, not through the Intent.
     */
    public void LvItemClick(AppointModel value)
    {
        if(value.type.contentEquals("10"))
        {
            Intent in=new Intent(getActivity(),NewAppointment.class);
            in.putExtra("type","view");
            globalStuffs.setAppointModel(value);
            startActivity(in);
        }
        else if(value.type.contentEquals("20"))
        {
            Intent in=new Intent(getActivity(),AppointNoteView.class);
            in.putExtra("type","view");
            globalStuffs.setAppointModel(value);
            startActivity(in);
        }
        else if(value.type.contentEquals("30"))
        {
            Log.e("erro",value.getFrom()+"\n"+value.getTo());
            // Joins the 12-hour forms of from and to with "-" to build the session time.
            String time=globalStuffs.time24to12hr(value.getFrom())+"-"+globalStuffs.time24to12hr(value.getTo());
            globalStuffs.setSessionName(value.getSeminar_name());
            globalStuffs.setSessionTime(time);
            globalStuffs.setSessionDate(value.getDate());
            globalStuffs.setMainSessionID(value.getId());
            Intent i=new Intent(getActivity(),ProgramScheduleActivity.class);
            startActivity(i);

        }
    }
    public void tvclick(int i)
    {
        alert(i);
    }

    // Adds the appointment to every half-hour slot list it overlaps; always returns false.
    public boolean isTimeWithinInterval(AppointModel value){
        boolean ret=false;

        try {
            Date date = new SimpleDateFormat("HH:mm").parse(value.getFrom());
            Calendar fromCal = Calendar.getInstance();
            fromCal.setTime(date);

            Date date1 = new SimpleDateFormat("HH:mm").parse(value.getTo());
            Calendar toCal = Calendar.getInstance();
            toCal.setTime(date1);
            // Every parse uses the same HH:mm pattern with no date, so all Calendars share one
            // base day and the comparisons compare only times of day.
            for(int i=0;i<time.length;i++){

                Date date2 = new SimpleDateFormat("HH:mm").parse(time[i]);
                Calendar calchk = Calendar.getInstance();
                calchk.setTime(date2);

                // This is the first slot that starts at or after "from"; it takes the item when it
                // is 08:30, "from" itself or starts before "to". Slots then keep being added while
                // they start before "to", so the end is exclusive. For example, 09:00-10:00 fills
                // 09:00 and 09:30, and 09:15-09:20 only 09:00. A start before 08:30 lands in the
                // 08:30 slot onward.
                if (calchk.after(fromCal) || calchk.equals(fromCal))
                {
                   if (i == 0 || calchk.equals(fromCal) || calchk.before(toCal))
                       data.get(i).add(value);
                   // Reuses i, so once this inner loop and the break below finish, the outer loop
                   // ends; the item always fills one contiguous run of slots. If "to" is at or
                   // before "from", such as 10:00-09:00, only the 10:00 slot gets it.
                   for (i=i+1;i < time.length; i++){
                       date2 = new SimpleDateFormat("HH:mm").parse(time[i]);
                       calchk = Calendar.getInstance();
                       calchk.setTime(date2);
                        if (calchk.before(toCal))
                        {
                            data.get(i).add(value);
                        }
                        else
                        break;

                    }
                    break;
                }
                else {
                    // This slot starts before "from", so the appointment belongs here if it begins
                    // before the next slot starts. For example, 09:15-10:00 fills 09:00 and then
                    // 09:30. The last slot, 23:30, runs to "24:00".
                    date2 = new SimpleDateFormat("HH:mm").parse(i + 1 < time.length ? time[i+1] : "24:00");
                    calchk = Calendar.getInstance();
                    calchk.setTime(date2);

                    if (fromCal.before(calchk)){
                        data.get(i).add(value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private ProgressDialog pDialog;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    int op = 0;

    /**
     * Posts form parameters to the URL from globalStuffs.getB2blist(); the reply must be JSON with
     * a boolean "status", an "info" array on success and a "msg" string otherwise.
     */
    public void getJSON() {
        pDialog.show();

        String url1=globalStuffs.getB2blist();
        Log.d("url", " "+url1);

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fragment can be detached by the time the reply arrives; returning early
                // keeps getActivity() from being null in the toasts and intents.
                if (getActivity() == null) return;
                Log.d("SendPatch","response"+response);
                try {

                    JSONObject jobj =  new JSONObject(response);
                    Log.d("checkPatched", "status obj" + jobj.getBoolean("status"));
                    if (jobj.getBoolean("status")) {
                        JSONArray jsonarray = jobj.getJSONArray("info");

                        // Each field is read with getString, which throws when a key is missing;
                        // that jumps to the catch, so items already sorted stay in data but
                        // refreshview is not called.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsnobject = jsonarray.getJSONObject(i);

                            AppointModel am=new AppointModel();
                            am.setId(jsnobject.getString("id"));
                            am.setDate(jsnobject.getString("date"));
                            am.setFrom(jsnobject.getString("from"));
                            am.setTo(jsnobject.getString("to"));
                            am.setType(jsnobject.getString("type"));
                            am.setRemarks(jsnobject.getString("remarks"));
                            am.setLocation(jsnobject.getString("location"));
                            am.setDelegate_id(jsnobject.getString("delegate_id"));
                            am.setName(jsnobject.getString("name"));
                            am.setBadge(jsnobject.getString("badge"));
                            am.setCompany(jsnobject.getString("company"));
                            am.setB2b_status(jsnobject.getString("b2b_status"));
                            am.setNote(jsnobject.getString("note"));
                            am.setSeminar_name(jsnobject.getString("seminar_name"));
                            am.setSeminar_venue(jsnobject.getString("seminar_venue"));
                            am.setImg_link(jsnobject.getString("img_link"));
                            // Only the side effect on data matters here; the returned value is
                            // ignored.
                            isTimeWithinInterval(am);
                        }

                        // Rebinds once, after all items are sorted, instead of once per item.
                        refreshview();
                        pDialog.hide();
                        pDialog.dismiss();
                    } else {
                        pDialog.hide();
                        pDialog.dismiss();
                        // An "Invalid Token" message is handed to globalStuffs.InvalidToken; any
                        // other message is shown as a toast.
                        if(jobj.getString("msg").contentEquals("Invalid Token"))
                        {
                            globalStuffs.InvalidToken(getActivity());
                        }
                        else
                        {
                            Toast.makeText(getActivity(), ""+jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                    pDialog.hide();
                    pDialog.dismiss();
                    Toast.makeText(getActivity(), ""+e.toString(), Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.d("SendPatch","error");
                pDialog.hide();
                pDialog.dismiss();
                Toast.makeText(getActivity(), ""+error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sends an empty token when none is stored under the preference key.
                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                // This is the same date that alert passes to the add screens, so new entries go to
                // the day being shown.
                params.put("date", globalStuffs.getDay_1());

                Log.d("params", " "+params.toString());
                return params;
            }

        };
        // A 5000 ms timeout with zero retries means a slow server fails once and goes to
        // onErrorResponse; the multiplier of 1 has no effect without retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest,"api");
    }

    /**
     * Opens a dialog built from R.layout.custom; lla starts NewAppointment and llb starts
     * AppointNoteView, both in "add" mode with the day and time[i]. Each click cancels the dialog
     * before starting the screen.
     */
    public void alert(final int i)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getLayoutInflater();

        View v1=inflater.inflate(R.layout.custom, null);

        builder.setView(v1);
        builder.setTitle("What you gonna add?");
        final AlertDialog dialog = builder.create();
        dialog.show();
        final LinearLayout la=(LinearLayout) v1.findViewById(R.id.lla);
        final LinearLayout lb=(LinearLayout) v1.findViewById(R.id.llb);
        lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent i2=new Intent(getActivity(),AppointNoteView.class);
                i2.putExtra("type","add");
                i2.putExtra("date",globalStuffs.getDay_1());
                i2.putExtra("time",time[i]);
                startActivity(i2);
            }
        });
        la.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent i2=new Intent(getActivity(),NewAppointment.class);
                i2.putExtra("type","add");
                i2.putExtra("date",globalStuffs.getDay_1());
                i2.putExtra("time",time[i]);
                startActivity(i2);

            }
        });
    }

    /**
     * Needs onViewCreated to have filled lv, since it indexes all 31 entries. For each slot it
     * binds a fresh adapter over the now-filled list, then passes the slot index and its
     * RecyclerView to globalStuffs.setRecyclerViewHeightBasedOnChildren.
     */
    public void refreshview()
    {
        for(int i=0;i<31;i++)
        {
            lv.get(i).setAdapter(new AppointAdapter(getActivity(), data.get(i), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            }));
            globalStuffs.setRecyclerViewHeightBasedOnChildren(i, lv.get(i));
        }
    }

}
