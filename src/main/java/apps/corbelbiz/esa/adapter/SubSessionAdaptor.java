/*
 * Displays sub-sessions, each with a name, an optional slides link and a nested list of its
 * speakers. For each row, getView keeps only the speakers whose session id matches the row's id,
 * copies them into a new SpeakerAdaptor on an inner list view, and has GlobalStuffs size that list
 * to its children. Tapping the name shows the note in a dialog, or a toast when the note is empty.
 * Tapping the slides link first queues countppt, a request that is not awaited, and then opens the
 * PDF address with an ACTION_VIEW intent.
 */
package apps.corbelbiz.esa.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.model.Delegate;
import apps.corbelbiz.esa.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adaptor class to display sub sessions together with their speakers
 */
public class SubSessionAdaptor extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<ProgramSession> Items;
	GlobalStuffs globalStuffs = new GlobalStuffs();
	View v;
	/**
	 * Speakers for all sub-sessions together. Each row is matched to its speakers by comparing
	 * getSessionId with the row's getId.
	 */
	private ArrayList<Delegate> speakerList;
	
	@SuppressWarnings("unchecked")
	public SubSessionAdaptor(Activity activity,ArrayList<ProgramSession> programDetailsListItems,ArrayList<Delegate> speakList) {
		this.activity = activity;
		this.Items = programDetailsListItems;
		this.speakerList = speakList;
	}

	@Override
	public int getCount() {
		return Items.size();
	}

	@Override
	public Object getItem(int location) {
		return Items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ProgramSession dataModel = Items.get(position);

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_sub_session_list, null);

		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		tvName.setText(dataModel.getName());
		tvName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getNote must not be null. An empty note shows a toast instead of the dialog.
				if(!dataModel.getNote().contentEquals("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		            builder.setMessage(dataModel.getNote());
		            builder.setCancelable(true);

		            builder.setPositiveButton(
		                    "OK",new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int id) {
		                             dialog.cancel();
		                        }
		                    });
		            AlertDialog alert11 = builder.create();
		            alert11.show();
				}else{
					Toast.makeText(v.getContext(), "Synopsis not available",
                            Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		TextView tvPpt = (TextView) convertView.findViewById(R.id.tvPpt);
		// INVISIBLE rather than GONE, so the link keeps its space and the row layout does not
		// shift when a session has no PDF.
		if(!dataModel.getPdf().contentEquals("")){
			tvPpt.setVisibility(View.VISIBLE);
		}else{
			tvPpt.setVisibility(View.INVISIBLE);
		}
		tvPpt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check is repeated at tap time because the listener works from the model it
				// captured when the row was bound.
				if(!dataModel.getPdf().contentEquals("")){
					// The count request is only queued here. The viewer opens right away, whether
					// or not the server replies.
					countppt(dataModel.getId());
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataModel.getPdf()));
					parent.getContext().startActivity(browserIntent);
				}
			}
		});
		
		ListView MyList = (ListView) convertView.findViewById(R.id.lvList);
		ArrayList<Delegate> arrayList = new ArrayList<>();
		// A linear scan on every bind. For example, 3 sub-sessions and 20 speakers make 60 id
		// comparisons each time all rows are drawn. Matches are copied field by field into new
		// Delegate objects, so the inner adapter never holds the objects in speakerList.
		for(int i=0;i < speakerList.size();i++){
			if(speakerList.get(i).getSessionId().contentEquals(dataModel.getId())){
				Delegate obj = new Delegate();
				obj.setId(speakerList.get(i).getId());
				obj.setName(speakerList.get(i).getName());
				obj.setDesignation(speakerList.get(i).getDesignation());
				obj.setCompany(speakerList.get(i).getCompany());
				obj.setSessionId(speakerList.get(i).getSessionId());
				obj.setImage(speakerList.get(i).getImage());
				arrayList.add(obj);
			}
		}
		SpeakerAdaptor speakerAdaptor = new SpeakerAdaptor(activity, arrayList);
		speakerAdaptor.notifyDataSetChanged();
		MyList.setAdapter(speakerAdaptor);
		// This runs after setAdapter, so the helper works with this row's filtered speakers when
		// it sets the inner list's height.
		globalStuffs.setListViewHeightBasedOnChildren(MyList);


		
		// The row has a listener with no action, so tapping the row itself does nothing. Only the
		// name and the slides link respond.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}
	/**
	 * Sends the token from the private preferences and the sub-session id as parameters on the
	 * count URL. It uses the same 2000 ms timeout and zero retries as the favourite request.
	 * Nothing on screen depends on the reply.
	 */
	public void countppt(String id) {
    	SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
    	String token = pref.getString(globalStuffs.getPrefToken(), "");
		final String url = globalStuffs.getCountPPT()+"&token="+token+"&id="+id;
    	final JsonObjectRequest jsObjRequest = new JsonObjectRequest(
    	        url, 
    	        new Response.Listener<JSONObject>() {
    	 
    	            @Override
    	            public void onResponse(JSONObject response) {
    	                    Log.d("cat","urlprDet"
    	                            + "  urlprDe response>>>>>>>>>>>>" + response.toString());
    	                    
    	                    try {
    	                    	// The status value is read and thrown away. Its only effect is a
    	                    	// logged JSONException when the reply has no status field.
    	                    	response.getBoolean("status");
    	                    } catch (JSONException e) {
    	                            e.printStackTrace();
    	                            Log.d("pat","erorr" + e);
    	                         
    	                    }
    	            }
    	        }, new Response.ErrorListener() {
    	 
    	            @Override
    	            public void onErrorResponse(VolleyError error) {
    	                    VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
    	            }
    	        });
    	 
             // Adding request to request queue
    	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    2000, 
                    0, 
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
             // Failures reach the error listener above and are only logged, so each slide open is
             // counted at most once.
             AppController.getInstance().addToRequestQueue(jsObjRequest);
    	
    	
    	
}
}
