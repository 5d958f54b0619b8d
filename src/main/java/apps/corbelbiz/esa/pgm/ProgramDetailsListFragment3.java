/*
 * Fetches the day-three program schedule and shows the sessions in a list. onCreate sets up the
 * dialog, preferences and adapter and then sends the request; onViewCreated later attaches the
 * adapter to the ListView, and rows already fetched show up then. A successful reply appends a
 * ProgramSession for each info entry. A false status opens LoginActivity when the server reports
 * an invalid token and otherwise does nothing visible.
 */
package apps.corbelbiz.esa.pgm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.LoginActivity;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.adapter.ProgramSessionAdaptor;
import apps.corbelbiz.esa.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailsListFragment3 extends Fragment {
	private ProgressDialog pDialog;
	private ListView listView;
	private ProgramSessionAdaptor adapter;
	/**
	 * Shared with the adapter by reference; only the response listener appends to it, and nothing
	 * here clears it.
	 */
	private ArrayList<ProgramSession> List = new ArrayList<ProgramSession>();
    
    SharedPreferences pref;
    GlobalStuffs globalStuffs;
    
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up before getJSON, which sets the dialog's message.
		pDialog = new ProgressDialog(getContext());
		// Needed before getJSON because the request URL carries the saved token.
		pref = getActivity().getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), getActivity().MODE_PRIVATE);
		// Created in onCreate so the listener has an adapter to notify even if the reply beats
		// view creation.
		adapter = new ProgramSessionAdaptor(getActivity(), List);

		getJSON();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


		// The fragment manager attaches the inflated view, hence attachToRoot is false.
		return inflater.inflate(R.layout.fragment_program_details_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.lvList);
		// Any rows the listener added before this point appear once the adapter is bound.
		listView.setAdapter(adapter);

	}


	public void getJSON() {
		pDialog.setMessage("Loading...");
		// Parameters follow the base URL with &, so it must already contain a query; a missing
		// token is sent empty. Only the date getter differs from the other day fragments.
		String url = globalStuffs.getProgramScheduleURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(), "") + "&date=" + globalStuffs.getDay3();
		JsonObjectRequest movieReq = new JsonObjectRequest(url,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A reply that comes after detaching is dropped, since startActivity below
						// needs an attached fragment.
						if (getActivity() == null) return;

						Log.d("cat", "urlprDet  urlprDe response>>>>>>>>>>>>" + response.toString());
						try {
							boolean status = response.getBoolean("status");
							if (status) {
								JSONArray list = response.getJSONArray("info");

								adapter.notifyDataSetInvalidated();

								// Rows are appended to whatever List already holds, so calling
								// getJSON again repeats them.
								for (int i = 0; i < list.length(); i++) {
									ProgramSession item = new ProgramSession();
									JSONObject obj = list.getJSONObject(i);
									// A missing key throws JSONException and ends the loop. Rows
									// added so far remain in List, and the catch below notifies
									// the adapter of them.
									item.setId(obj.getString("id"));
									item.setName(obj.getString("name"));
									item.setStart_time(obj.getString("start_time"));
									item.setEnd_time(obj.getString("end_time"));
									item.setDescription(obj.getString("description"));
									item.setVenue(obj.getString("venue"));
									item.setType(obj.getString("type"));
									item.setDate(obj.getString("date"));
									item.setFavorite(obj.getString("favorite"));
									List.add(item);
								}
								adapter.notifyDataSetChanged();
								pDialog.hide();
							} else {
								// A false status with any other message produces no toast here,
								// unlike the day-one and day-two fragments.
								if (response.getString("msg").contentEquals("Invalid Token")) {
									Intent in = new Intent(getContext(), LoginActivity.class);
									startActivity(in);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("pat", "erorr" + e);
							// Shows the rows parsed before the failure.
							adapter.notifyDataSetChanged();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
				// A failed or timed-out request leaves the list empty and only hides the dialog.
				pDialog.hide();
			}
		});
		// A 2000 ms timeout, with Volley's default number of retries (none).
		movieReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		// Volley sends the request in the background and calls the listeners on the main thread.
		AppController.getInstance().addToRequestQueue(movieReq);



	}
}
