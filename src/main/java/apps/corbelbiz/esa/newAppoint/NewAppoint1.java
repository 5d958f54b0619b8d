/*
 * Shows one day's appointments as 31 half-hour slots from 08:30 to 23:30, each a RecyclerView
 * under a tappable time header. onCreateView resets the per-slot lists and starts a POST request,
 * and onViewCreated binds each slot's view and adapter. When the response arrives, each
 * appointment is spread over the slots it overlaps, and refreshview rebuilds every adapter. The
 * lists in data, the views in lv and tv, and the arrays ids, time and tvs all share one slot
 * index. Tapping an item opens a viewer chosen by its type, and tapping a header offers to add an
 * appointment or a note starting at that slot.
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

public class NewAppoint1 extends Fragment {
    GlobalStuffs globalStuffs;
    private ArrayList<RecyclerView> lv;
    private ArrayList<TextView> tv;
    private ArrayList<ArrayList<AppointModel>> data;

    /**
     * Parallel to time and tvs, so index i is the RecyclerView for the slot starting at time[i],
     * whose header is tvs[i]. All three hold 31 entries, the count the loops below hard-code, so
     * adding a slot means extending all three arrays and those loops.
     */
    int[] ids = {R.id.list830, R.id.list900, R.id.list930, R.id.list1000, R.id.list1030, R.id.list1100, R.id.list1130,
            R.id.list1200, R.id.list1230, R.id.list1300, R.id.list1330, R.id.list1400, R.id.list1430,
            R.id.list1500, R.id.list1530, R.id.list1600, R.id.list1630, R.id.list1700, R.id.list1730,
            R.id.list1800, R.id.list1830, R.id.list1900, R.id.list1930, R.id.list2000, R.id.list2030,
            R.id.list2100, R.id.list2130, R.id.list2200, R.id.list2230, R.id.list2300, R.id.list2330};
    /**
     * Slot starts in 24-hour HH:mm, the same format isTimeWithinInterval parses from the server's
     * from and to fields, and the value sent as the add screens' "time" extra.
     */
    String time[] = {"08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30",
            "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30",
            "18:00", "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30", "22:00",
            "22:30", "23:00", "23:30"};
    int tvs[] = {R.id.tv830, R.id.tv900, R.id.tv930, R.id.tv1000, R.id.tv1030, R.id.tv1100, R.id.tv1130,
            R.id.tv1200, R.id.tv1230, R.id.tv1300, R.id.tv1330, R.id.tv1400, R.id.tv1430,
            R.id.tv1500, R.id.tv1530, R.id.tv1600, R.id.tv1630, R.id.tv1700, R.id.tv1730,
            R.id.tv1800, R.id.tv1830, R.id.tv1900, R.id.tv1930, R.id.tv2000, R.id.tv2030,
            R.id.tv2100, R.id.tv2130, R.id.tv2200, R.id.tv2230, R.id.tv2300, R.id.tv2330};
    private ProgressDialog pDialog;
    SharedPreferences pref;
    private RecyclerView.LayoutManager layoutManager;
    int op=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate", "onCreate");

        // Built once here and reused by getJSON, which runs again on every onCreateView.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading.....");

        globalStuffs=new GlobalStuffs();
        pref=getActivity().getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCreateView", "onCreateView");
        // Reset on every view creation, so a recreated view starts with empty slots and the new
        // response does not add to the old lists.
        lv = new ArrayList<>();
        tv = new ArrayList<>();
        data=new ArrayList<>();
        // one list of appointments per half-hour slot
        for(int i = 0; i < 31; i++) {
            data.add(new ArrayList<AppointModel>());
        }
        // The request starts before the layout is inflated, but its listener calls refreshview,
        // which needs lv filled by onViewCreated, so the response is expected to arrive after
        // that.
        getJSON();
        View v = inflater.inflate(R.layout.fragment_new_appoint_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("onViewCreated", "onViewCreated");


        for(int i = 0; i < 31; i++) {
            lv.add((RecyclerView)view. findViewById(ids[i]));
            tv.add((TextView) view.findViewById(tvs[i]));
            // Copied into a final local so the anonymous listener captures this slot's own index.
            final int jk=i;
            tv.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        tvclick(jk);
                }
            });
            lv.get(i).setHasFixedSize(true);
            // Each RecyclerView gets its own new LinearLayoutManager, since one manager cannot be
            // attached to two views, and the field keeps only the last one.
            layoutManager = new LinearLayoutManager(getActivity());
            lv.get(i).setLayoutManager(layoutManager);

            // This first adapter shows the still-empty slot list, and refreshview replaces it once
            // data arrives.
            lv.get(i).setAdapter(new AppointAdapter(getActivity(), data.get(i), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            }));
        }
    }
    /**
     * Routes a tapped item by its type code. "10" opens NewAppointment and "20" opens
     * AppointNoteView, both in "view" mode, with the item handed over through
     * globalStuffs.setAppointModel rather than an extra. "30" fills the session fields and opens
     * ProgramScheduleActivity, and any other code does nothing.
     */
    public void LvItemClick(AppointModel item)
    {
        if(item.type.contentEquals("10"))
        {
            Intent i=new Intent(getActivity(),NewAppointment.class);
            i.putExtra("type","view");
            globalStuffs.setAppointModel(item);
            startActivity(i);
        }
        else if(item.type.contentEquals("20"))
        {
            Intent i=new Intent(getActivity(),AppointNoteView.class);
            i.putExtra("type","view");
            globalStuffs.setAppointModel(item);
            startActivity(i);
        }
        else if(item.type.contentEquals("30"))
        {
            Log.e("erro",item.getFrom()+"\n"+item.getTo() );
            // The session time text is from and to, each run through time24to12hr, joined by a
            // hyphen.
            String s=globalStuffs.time24to12hr(item.getFrom())+"-"+globalStuffs.time24to12hr(item.getTo());
            globalStuffs.setSessionName(item.getSeminar_name());
            globalStuffs.setSessionTime(s);
            globalStuffs.setSessionDate(item.getDate());
            globalStuffs.setMainSessionID(item.getId());
            startActivity(new Intent(getActivity(), ProgramScheduleActivity.class));
        }

    }
    public void tvclick(int i)
    {
        alert(i);
    }
    // Adds the appointment to every half-hour slot it overlaps
    public boolean isTimeWithinInterval(AppointModel item) {
        try {

                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                Date time1 = dateFormat.parse(item.getFrom());
                Calendar cal1    = Calendar.getInstance();
                cal1.setTime(time1);

            SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
            Date time2 = dateFormat1.parse(item.getTo());
            Calendar cal2    = Calendar.getInstance();
            cal2.setTime(time2);

            for (int i=0;i<time.length;i++)
            {
                Date time3 = new SimpleDateFormat("HH:mm").parse(time[i]);
                Calendar cal3 = Calendar.getInstance();
                cal3.setTime(time3);
                // First slot starting at or after the appointment start. It and each following
                // slot that begins before the end time get the item; the first slot also when it
                // is 08:30 or the start itself. For 09:15-10:30 that gives 09:00 (from the else
                // branch), 09:30 and 10:00, but not 10:30; 09:15-09:20 gets 09:00 only.
                if (cal3.after(cal1) || cal3.equals(cal1))
                {
                    if (i == 0 || cal3.equals(cal1) || cal3.before(cal2))
                        data.get(i).add(item);
                    // Slots after the first are consecutive, so the scan stops at the first one
                    // not before the end time and returns. Slots earlier than the first were
                    // already handled by the else branch on previous iterations.
                    for (int j=i+1;j<time.length;j++)
                    {
                        Date time4 = new SimpleDateFormat("HH:mm").parse(time[j]);
                        Calendar cal4 = Calendar.getInstance();
                        cal4.setTime(time4);
                        if (cal4.before(cal2)) {
                            data.get(j).add(item);
                        }
                        else
                        {
                            return false;
                        }
                    }
                    return false;
                }

                else
                {
                    // A slot that starts before the appointment still gets it when the start falls
                    // before the next slot boundary, i.e. inside this slot. 08:30 is skipped for a
                    // 09:00 start. The last slot, 23:30, runs to the end of the day ("24:00").
                    Date time4 = new SimpleDateFormat("HH:mm").parse(i + 1 < time.length ? time[i+1] : "24:00");
                    Calendar cal4 = Calendar.getInstance();
                    cal4.setTime(time4);
                    if(cal1.before(cal4))
                    {
                        data.get(i).add(item);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public void getJSON()
    {
        // Every path below (success, status false, JSON error, network error) hides and dismisses
        // this dialog, unless the fragment has left its activity by then.
        pDialog.show();
        // Posts to the URL from getB2blist, with the token and day built in getParams below.
        String url=globalStuffs.getB2blist();

        Log.d("url"," "+url);


        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment has left its activity is dropped
                // without touching the dialog or the views.
                if (getActivity() == null) return;
                Log.d("SendPatch", "response" + response);
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("checkPatched", "status obj" + jsonObject.getBoolean("status"));
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray=jsonObject.getJSONArray("info");
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            // Every entry must carry all sixteen keys read below. getString throws
                            // on a missing one, which ends the loop in the JSONException branch.
                            // Entries already placed in data then stay unshown, because
                            // refreshview is skipped.
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            AppointModel appointModel=new AppointModel();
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
                            // Places the model straight into the slot lists, and the views change
                            // only once the whole array is done and refreshview runs.
                            isTimeWithinInterval(appointModel);
                        }
                        refreshview();
                        pDialog.hide();
                        pDialog.dismiss();

                    }else{
                        pDialog.hide();
                        pDialog.dismiss();
                        // An "Invalid Token" message goes to globalStuffs.InvalidToken, and any
                        // other message is shown as a toast. A reply without msg throws here and
                        // ends in the JSONException branch.
                        if(jsonObject.getString("msg").contentEquals("Invalid Token"))
                            globalStuffs.InvalidToken(getActivity());
                        else
                            Toast.makeText(getActivity(),""+jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }


                }catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                    pDialog.hide();
                    pDialog.dismiss();
                    Toast.makeText(getActivity(),""+e.toString(), Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.d("SendPatch", "error");
                pDialog.hide();
                pDialog.dismiss();
                Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // A token missing from the preferences is sent as an empty string, and the date is
                // the day from getDay1, the same value the add screens receive.
                params.put("token", pref.getString(globalStuffs.getPrefToken(),""));
                params.put("date",globalStuffs.getDay1());
                Log.d("params", " " + params.toString());
                return params;
            }
        };

        // A 5000 ms timeout with zero retries, so a slow or failed request reaches the error
        // listener after a single attempt and the dialog is dismissed there.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "api");
    }
    /**
     * Offers a choice for slot i. The lla row opens NewAppointment and the llb row opens
     * AppointNoteView, both in "add" mode with the current day and time[i] as extras. Each row
     * cancels the dialog before starting its activity.
     */
    public void alert( final int i)
    {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

        final View mView = getLayoutInflater().inflate(R.layout.custom, null);
        mBuilder.setView(mView);
        mBuilder.setTitle("What you gonna add?");
        final AlertDialog dialog = mBuilder.create();
        dialog.show();
        final LinearLayout l1=(LinearLayout) mView.findViewById(R.id.lla);
        LinearLayout l2=(LinearLayout)mView.findViewById(R.id.llb);
        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent i2=new Intent(getActivity(),AppointNoteView.class);
                i2.putExtra("type","add");
                i2.putExtra("date",globalStuffs.getDay1());
                i2.putExtra("time",time[i]);
                startActivity(i2);
            }
        });
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent i2=new Intent(getActivity(),NewAppointment.class);
                i2.putExtra("type","add");
                i2.putExtra("date",globalStuffs.getDay1());
                i2.putExtra("time",time[i]);
                startActivity(i2);
            }
        });

    }
    /**
     * Rebuilds every slot's adapter over the same lists in data, then passes each index and its
     * RecyclerView to setRecyclerViewHeightBasedOnChildren. It runs only after a successful
     * response and needs lv already filled by onViewCreated.
     */
    public void refreshview()
    {
        for(int i = 0; i < 31; i++) {
            lv.get(i).setAdapter(new AppointAdapter(getActivity(), data.get(i), new AppointAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(AppointModel item) {
                    LvItemClick(item);
                }
            }));
            globalStuffs.setRecyclerViewHeightBasedOnChildren(i,lv.get(i));
        }
    }
}
