/*
 * Shows one day's appointments, notes and sessions in 31 half-hour slots from 08:30 to 23:30, each
 * slot a header TextView above its own RecyclerView. onCreateView resets the per-slot lists and
 * starts a POST fetch for the day from globalStuffs.getDay3(), and onViewCreated binds each slot's
 * views to its list. When the response arrives, each record becomes an AppointModel,
 * isTimeWithinInterval appends it to every slot it covers, and refreshview rebinds the adapters.
 * Tapping a slot header offers to add an appointment or a note at that slot's time, and tapping an
 * item opens a screen chosen by its type.
 */
package apps.corbelbiz.esa.newAppoint;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class NewAppoint3 extends Fragment {
    GlobalStuffs globalStuffs;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressDialog pDialog;
    /**
     * One RecyclerView per slot, filled in onViewCreated; index i here matches index i in time,
     * tvs, ids, tv and data.
     */
    private ArrayList<RecyclerView> lv;
    private ArrayList<TextView> tv;
    /**
     * One bucket per slot. A model that spans several slots is added to each of them, so the same
     * object can appear in more than one list.
     */
    private ArrayList<ArrayList<AppointModel>> data;
    /**
     * Slot start times in HH:mm. time, tvs and ids must keep the same 31 entries in the same
     * order, because the loops index all of them and data with a single i.
     */
    String[] time = {"08:30","09:00","09:30","10:00","10:30","11:00","11:30","12:00","12:30","13:00","13:30","14:00","14:30","15:00","15:30","16:00","16:30","17:00","17:30","18:00","18:30","19:00","19:30","20:00","20:30","21:00","21:30","22:00","22:30","23:00","23:30"};
    int[] tvs = {R.id.tv830,R.id.tv900,R.id.tv930,R.id.tv1000,R.id.tv1030,R.id.tv1100,R.id.tv1130,R.id.tv1200,R.id.tv1230,R.id.tv1300,R.id.tv1330,R.id.tv1400,R.id.tv1430,R.id.tv1500,R.id.tv1530,R.id.tv1600,R.id.tv1630,R.id.tv1700,R.id.tv1730,R.id.tv1800,R.id.tv1830,R.id.tv1900,R.id.tv1930,R.id.tv2000,R.id.tv2030,R.id.tv2100,R.id.tv2130,R.id.tv2200,R.id.tv2230,R.id.tv2300,R.id.tv2330};
    int[] ids = {R.id.list830,R.id.list900,R.id.list930,R.id.list1000,R.id.list1030,R.id.list1100,R.id.list1130,R.id.list1200,R.id.list1230,R.id.list1300,R.id.list1330,R.id.list1400,R.id.list1430,R.id.list1500,R.id.list1530,R.id.list1600,R.id.list1630,R.id.list1700,R.id.list1730,R.id.list1800,R.id.list1830,R.id.list1900,R.id.list1930,R.id.list2000,R.id.list2030,R.id.list2100,R.id.list2130,R.id.list2200,R.id.list2230,R.id.list2300,R.id.list2330};
    int op=0;

    SharedPreferences pref;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate","onCreate");
        // Built here so it exists before onCreateView calls getJSON, which shows it.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();
        // getParams reads the login token from this private preference file.
        pref = getActivity().getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        // getJSON only ever hides the dialog, so it is dismissed here when the fragment is
        // destroyed.
        pDialog.dismiss();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("onCreateView","onCreateView");
        // These lists are recreated with each view. onViewCreated appends views from index 0, and
        // isTimeWithinInterval appends models, so stale entries from an earlier view or load would
        // shift indexes or duplicate items.
        lv = new ArrayList<>();
        tv = new ArrayList<>();
        data = new ArrayList<>();
        for(int i=0;i<31;i++)
            data.add(new ArrayList<AppointModel>());

        // The fetch starts before the layout exists. Volley delivers the response later on the
        // main thread, after onViewCreated has filled lv, which refreshview depends on.
        getJSON();

       return   inflater.inflate(R.layout.fragment_new_appoint_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("onViewCreated","onViewCreated");
            for(int i=0;i<31;i++) {
                lv.add((RecyclerView) view.findViewById(ids[i]));
                tv.add((TextView)view.findViewById(tvs[i]));
                // A final copy of i, so each header's listener keeps its own slot index.
                final int i2=i;
                tv.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvclick(i2);
                    }
                });


                lv.get(i).setHasFixedSize(true);
                // A new LayoutManager is made for every RecyclerView because one instance cannot
                // be attached to several views at once.
                layoutManager = new LinearLayoutManager(getActivity());
                lv.get(i).setLayoutManager(layoutManager);
                // Each adapter holds the slot's bucket from data, which is still empty at this
                // point. refreshview replaces the adapters once the buckets are filled.
                lv.get(i).setAdapter(new AppointAdapter(getActivity(), data.get(i), new AppointAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(AppointModel item) {
                        LvItemClick(item);
                    }
                }));
            }

    }


    /**
     * Opens a screen by the model's type: "10" views an appointment, "20" views a note, and "30"
     * opens the program schedule for a session. Any other type does nothing. The model and session
     * details go through globalStuffs setters, not intent extras.
     */
    public void LvItemClick(AppointModel model) {
        if (model.type.contentEquals("10")) {
            Intent intent = new Intent(getActivity(), NewAppointment.class);
            intent.putExtra("type","view");
            globalStuffs.setAppointModel(model);
            startActivity(intent);


        }else if (model.type.contentEquals("20")) {
            Intent intent = new Intent(getActivity(), AppointNoteView.class);
            intent.putExtra("type","view");
            globalStuffs.setAppointModel(model);
            startActivity(intent);


        } else if (model.type.contentEquals("30")) {
            Log.e("erro",model.getFrom()+"\n"+model.getTo());
            // Builds a "from-to" label from the two times converted by time24to12hr, which the
            // schedule screen reads as the session time.
            String time=(globalStuffs.time24to12hr(model.getFrom())+"-"+globalStuffs.time24to12hr(model.getTo()));
            globalStuffs.setSessionName(model.getSeminar_name());
            globalStuffs.setSessionTime(time);
            globalStuffs.setSessionDate(model.getDate());
            globalStuffs.setMainSessionID(model.getId());
            Intent intent = new Intent(getActivity(), ProgramScheduleActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Called from a slot header with that slot's index into time.
     */
    public void tvclick(int i){
        alert(i);
    }

    /**
     * Places model into every bucket of data whose slot it overlaps, and returns false on every
     * path. Slots before the start take the model only if the start falls before the next slot.
     * Starts before 08:30 land in the first slot. For example, 09:10–10:00 gets slots 09:00 and
     * 09:30.
     */
    public boolean isTimeWithinInterval(AppointModel model) {
        try {
            // Every time here is parsed with the same HH:mm pattern, so only the time of day is
            // compared. If from or to is not HH:mm, parsing throws before any bucket is touched,
            // and the catch leaves the model out of every slot.
            Date t1 = new SimpleDateFormat("HH:mm").parse(model.getFrom());
            Calendar t1calendar = Calendar.getInstance();
            t1calendar.setTime(t1);
            Date t3 = new SimpleDateFormat("HH:mm").parse(model.getTo());
            Calendar t3calendar = Calendar.getInstance();
            t3calendar.setTime(t3);
            for(int i=0;i<time.length;i++){
                Date t2 = new SimpleDateFormat("HH:mm").parse(time[i]);
                Calendar t2calendar = Calendar.getInstance();
                t2calendar.setTime(t2);
                // This is the first slot starting at or after the start time; it takes the model
                // when it is 08:30, the start itself or begins before "to". The inner loop
                // handles every later slot, so the outer loop stops here.
                if( t2calendar.after(t1calendar) || t2calendar.equals(t1calendar) ){
                    if(i==0 || t2calendar.equals(t1calendar) || t2calendar.before(t3calendar))
                        data.get(i).add(model);
                    // Later slots take the model while they begin before "to". For 09:10–10:00,
                    // 10:00 is not before 10:00, so the method returns there. A zero-length
                    // 10:00–10:00 ends up only in the 10:00 slot.
                    for(int j=i+1;j<time.length;j++){
                        Date t4 = new SimpleDateFormat("HH:mm").parse(time[j]);
                        Calendar t4calendar = Calendar.getInstance();
                        t4calendar.setTime(t4);
                        if(t4calendar.before(t3calendar)){
                            data.get(j).add(model);
                        }else {
                            return false;
                        }
                    }

                    // Reached only when every later slot began before "to", meaning the model runs
                    // past the 23:30 slot.
                    break;
                }else{
                    // the appointment starts inside this slot if it starts before the next one
                    Date t4 = new SimpleDateFormat("HH:mm").parse(i+1<time.length ? time[i+1] : "24:00");
                    // A start later than 23:30 goes in the last slot, which runs to "24:00".
                    Calendar t4calendar = Calendar.getInstance();
                    t4calendar.setTime(t4);
                    // Start 09:10 against slot 09:00: the next slot, 09:30, is later than the
                    // start, so the model begins inside this slot.
                    if(t1calendar.before(t4calendar)){
                        data.get(i).add(model);
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts the token and day to the list URL from globalStuffs. On success it fills the buckets
     * and refreshes the slots. On a false status or malformed JSON it hides the progress dialog
     * and shows the server message or the error.
     */
    public void getJSON( ) {
        pDialog.show();
        String url=globalStuffs.getB2blist();
        Log.d("url", " "+url);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fragment may have been detached while the request was in flight, so a late
                // response is dropped.
                if (getActivity() == null) return;
                Log.d("SendPatch", "response" + response);

                try {
                    JSONObject jb=new JSONObject(response);
                    Log.d("checkPatched","status obj"+jb.getBoolean("status"));
                    if(jb.getBoolean("status")) {
                        JSONArray jsounarray=jb.getJSONArray("info");
                        // getString throws if a key is absent. The catch then skips the remaining
                        // records and never calls refreshview, although records placed before the
                        // failure stay in their buckets.
                        for(int i=0;i<jsounarray.length();i++) {
                            JSONObject job = jsounarray.getJSONObject(i);
                            AppointModel newdoc = new AppointModel();
                            newdoc.setId(job.getString("id"));
                            newdoc.setDate(job.getString("date"));
                            newdoc.setFrom(job.getString("from"));
                            newdoc.setTo(job.getString("to"));
                            newdoc.setType(job.getString("type"));
                            newdoc.setRemarks(job.getString("remarks"));
                            newdoc.setLocation(job.getString("location"));
                            newdoc.setDelegate_id(job.getString("delegate_id"));
                            newdoc.setName(job.getString("name"));
                            newdoc.setBadge(job.getString("badge"));
                            newdoc.setCompany(job.getString("company"));
                            newdoc.setB2b_status(job.getString("b2b_status"));
                            newdoc.setNote(job.getString("note"));
                            newdoc.setSeminar_name(job.getString("seminar_name"));
                            newdoc.setSeminar_venue(job.getString("seminar_venue"));
                            newdoc.setImg_link(job.getString("img_link"));
                            // The return value is ignored; only the buckets it fills matter.
                            isTimeWithinInterval(newdoc);
                        }


                            // Runs once after all records are placed, so each slot is rebuilt a
                            // single time.
                            refreshview();
                        pDialog.hide();

                    }else{
                        pDialog.hide();
                        // Only this exact message goes to globalStuffs.InvalidToken. Any other
                        // message is shown as a toast.
                        if(jb.getString("msg").contentEquals("Invalid Token")){
                            globalStuffs.InvalidToken(getActivity());
                        }else
                            Toast.makeText(getActivity(),"" + jb.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat","erorr"+e);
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
                // Without a stored token an empty string is sent, and the server decides the
                // response.
                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                params.put("date", globalStuffs.getDay3());

                Log.d("params", " " + params.toString());
                return params;
            }
        };
        // A 5000 ms timeout with no retries, so one failed attempt goes straight to
        // onErrorResponse.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        // The request is queued under the tag "api" in the app-wide queue.
        AppController.getInstance().addToRequestQueue(strReq, "api");
    }

    /**
     * Shows a chooser for slot i. One option opens NewAppointment and the other opens
     * AppointNoteView, both in "add" mode with the day and the slot's start time.
     */
    public void alert(int i){
        final int i2=i;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.custom, null);
        builder.setView(convertView);
        builder.setTitle("What you gonna add?");
        final AlertDialog dialog = builder.create();
        dialog.show();

        LinearLayout lla=(LinearLayout)convertView.findViewById(R.id.lla);
        LinearLayout llb=(LinearLayout)convertView.findViewById(R.id.llb);
        llb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the new screen starts, so it is gone when the user
                // comes back.
                dialog.cancel();
                Intent intent = new Intent(getActivity(), AppointNoteView.class);
                intent.putExtra("type", "add");
                intent.putExtra("date", globalStuffs.getDay3());
                // The slot's start time, for example "14:30" for index 12.
                intent.putExtra("time", time[i2]);
                startActivity(intent);

            }
        });

        lla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(), NewAppointment.class);
                intent.putExtra("type", "add");
                intent.putExtra("date", globalStuffs.getDay3());
                intent.putExtra("time", time[i2]);
                startActivity(intent);

            }
        });



    }

    /**
     * Swaps in fresh adapters over the filled buckets instead of notifying the old ones, then
     * passes each slot's index and view to globalStuffs to size it. lv must already hold all 31
     * views.
     */
    public void refreshview(){
        for(int i=0;i<31;i++) {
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
