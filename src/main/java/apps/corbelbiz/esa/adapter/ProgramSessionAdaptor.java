/*
 * Binds a list of ProgramSession rows into a list view: it picks an icon from the type code, turns
 * start and end times into a 12-hour range, and blanks or hides empty text fields. Tapping the
 * star calls Fav, which sends a favourite request through the app-wide Volley queue. When the
 * reply's status is true, Fav flips the row's favourite code between "10" and "20" and redraws the
 * list. Tapping a row of type "10" passes its name, time, date and id to GlobalStuffs setters and
 * then opens ProgramScheduleActivity. The constructor keeps the caller's list by reference, so the
 * caller and the adapter share it.
 */
package apps.corbelbiz.esa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.ProgramScheduleActivity;
import apps.corbelbiz.esa.R;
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
 * Adaptor class to display the program session list with type specific icons
 */
public class ProgramSessionAdaptor extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The caller's list, held by reference. getCount, getItem, getView and Fav all index into it,
	 * and Fav writes back into it.
	 */
	private ArrayList<ProgramSession> Items;
	/**
	 * Helper used for time formatting, preference keys, request URLs, the session setters and the
	 * invalid-token handling.
	 */
	GlobalStuffs globalStuffs = new GlobalStuffs();
	
	@SuppressWarnings("unchecked")
	public ProgramSessionAdaptor(Activity activity,ArrayList<ProgramSession> programDetailsListItems) {
		this.activity = activity;
		this.Items = programDetailsListItems;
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
		// The id is just the row position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ProgramSession dataModel = Items.get(position);

		// The inflater is fetched from the activity on the first getView call and reused after
		// that.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows are recycled. Every view below is given a value on each call, in both branches, so
		// nothing from an earlier row stays on screen.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_program_details_list, null);

		TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		TextView tvSessionName = (TextView) convertView.findViewById(R.id.tvSessionName);
		TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
		TextView tvVenue = (TextView) convertView.findViewById(R.id.tvVenue);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);
		
		ImageView ivFavorite = (ImageView) convertView.findViewById(R.id.ivFavorite);
		Log.d("type", "type"+dataModel.getType()+" "+dataModel.getFavorite());
		// Type "20" gets the tea-time icon and "30" gets the sponsor icon. Any other code, "10"
		// included, gets the speakers icon. getType is dereferenced here, so it must not be null.
		if(dataModel.getType().contentEquals("20")){
			ivIcon.setImageResource(R.mipmap.tea_time);
		}else if(dataModel.getType().contentEquals("30")){
			ivIcon.setImageResource(R.mipmap.sponsor);
		}else{
			ivIcon.setImageResource(R.mipmap.speakers);
		}
		// Start and end are converted separately and joined with "-". The result is final because
		// the row click listener below also stores it.
		final String textTime = globalStuffs.time24to12hr(dataModel.getStart_time())+"-"+globalStuffs.time24to12hr(dataModel.getEnd_time());
		tvTime.setText(textTime);
		tvSessionName.setText(dataModel.getName());
		
		// The literal text "null" is treated like a missing or empty category and leaves the label
		// empty.
		if(dataModel.getCategory()!=null&&!dataModel.getCategory().contentEquals("null")&&!dataModel.getCategory().contentEquals("")){
			tvCategory.setText("Category: "+dataModel.getCategory());
		}else{
			tvCategory.setText("");
		}
		
		// Venue follows the same rule as category: null, "null" or "" leaves the label blank
		// instead of showing "Venue: null".
		if(dataModel.getVenue()!=null&&!dataModel.getVenue().contentEquals("null")&&!dataModel.getVenue().contentEquals("")){
			tvVenue.setText("Venue: "+dataModel.getVenue());
		}else{
			tvVenue.setText("");
		}
		// An empty description is set to GONE rather than blanked, so it takes no space in the
		// row. A recycled row gets VISIBLE back when it has text.
		if(dataModel.getDescription()==null||dataModel.getDescription().contentEquals("null")||dataModel.getDescription().contentEquals("")){
			tvDescription.setVisibility(View.GONE);
		}else{
			tvDescription.setText(dataModel.getDescription());
			tvDescription.setVisibility(View.VISIBLE);
		}
		// Code "10" shows the selected star. Every other value, "20" included, shows the
		// unselected star.
		if(dataModel.getFavorite().contentEquals("10")){
			ivFavorite.setImageResource(R.mipmap.star_selected);
		}else{
			ivFavorite.setImageResource(R.mipmap.star_unselected);
		}
		// The listener is replaced on each bind, so it always holds this row's model and position,
		// not those of the row the view was recycled from.
		ivFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fav(dataModel,position);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only type "10" rows open the schedule screen. Taps on any other row do nothing.
				if(dataModel.getType().contentEquals("10")){
					globalStuffs.setSessionName(dataModel.getName());
					globalStuffs.setSessionTime(textTime);
					globalStuffs.setSessionDate(dataModel.getDate());
					globalStuffs.setMainSessionID(dataModel.getId());
					Intent i = new Intent(parent.getContext(),ProgramScheduleActivity.class);
					parent.getContext().startActivity(i);
				}
			}
		});

		return convertView;
	}
	/**
	 * Reads the token and guest flag from the private preferences. Guests get a toast and no
	 * request is sent. Everyone else queues a request that carries the token and this session's
	 * id.
	 */
	public void Fav(final ProgramSession dataModel,final int pos) {
    	SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
    	String token = pref.getString(globalStuffs.getPrefToken(), "");
    	
    	
    	Boolean guest = pref.getBoolean(globalStuffs.getPrefguest(), false);//guest login or not
    	if(guest){
    		   Toast.makeText(activity.getApplicationContext(), "Not available for guest users",
                       Toast.LENGTH_SHORT).show();
    	}else{
	    	// The base favourite URL already carries a query string, so the token and id are
	    	// appended as further parameters.
	    	final String url = globalStuffs.getSeminarFavourite()+"&token="+token+"&id="+dataModel.getId();
	    	final JsonObjectRequest jsObjRequest = new JsonObjectRequest(
	    	        url, 
	    	        new Response.Listener<JSONObject>() {
	    	 
	    	            @Override
	    	            public void onResponse(JSONObject response) {
	    	                    Log.d("cat","urlprDet"
	    	                            + "  urlprDe response>>>>>>>>>>>>" + response.toString());
	    	                    
	    	                    try {
	    	                    	if(response.getBoolean("status")){
	    	                    		// The list can change while the request is in flight. The
	    	                    		// toggle is applied only if the item now at pos still has
	    	                    		// this session's id; otherwise nothing changes.
	    	                    		if(Items.get(pos).getId().contentEquals(dataModel.getId())){
	    	                    			// "10" becomes "20" and "20" becomes "10". Any other
	    	                    			// value stays as it is, but the list is still
	    	                    			// refreshed.
	    	                    			if(dataModel.getFavorite().contentEquals("10")){
	                    		        		dataModel.setFavorite("20");
	                    		        		Log.d("changed to", "20");
	                    		        	}else if(dataModel.getFavorite().contentEquals("20")){
	                    		        		dataModel.setFavorite("10");
	                    		        		Log.d("changed to", "10");
	                    		        	}
	    	                    			// Writes the same object back at pos, and
	    	                    			// notifyDataSetChanged makes getView redraw the star.
	    	                    			Items.set(pos, dataModel);
		    	                    		notifyDataSetChanged();
		    	                    	}
	    	                    		
	                    			
	    	                    }else{
	    	                    		// When status is false, the server's msg text is shown. If
	    	                    		// it is exactly "Invalid Token", the activity is passed to
	    	                    		// InvalidToken.
	    	                    		String message = response.getString("msg");
	    	                    		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	    	                    		//check for invalid token
	    	                    		if(message.contentEquals("Invalid Token")){
	    	                    			globalStuffs.InvalidToken(activity);
	    			        			}
	    	                    			    	                    		
	    	                    	}
	    	                    } catch (JSONException e) {
	    	                            // A reply without status, or without msg when status is
	    	                            // false, is only logged. The star keeps its old state.
	    	                            e.printStackTrace();
	    	                            Log.d("pat","erorr" + e);
	    	                         
	    	                    }
	    	            }
	    	        }, new Response.ErrorListener() {
	    	 
	    	            @Override
	    	            public void onErrorResponse(VolleyError error) {
	    	                    // Network errors and timeouts are only logged, so the favourite
	    	                    // stays unchanged on screen.
	    	                    VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
	    	            }
	    	        });
	    	 
               // Adding request to request queue
	    	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
	                    2000, 
	                    0, 
	                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
               // The retry policy set above allows a 2000 ms timeout and zero retries, so each tap
               // sends the request at most once. Volley runs the listeners on the main thread,
               // which lets them touch views and show toasts.
               AppController.getInstance().addToRequestQueue(jsObjRequest);
    	}
    	
}


}
