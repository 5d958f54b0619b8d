/*
 * Shows Delegate rows with a remotely loaded photo, name, designation and company. Photos load
 * into a NetworkImageView through the app-wide Volley ImageLoader. Tapping a row shows the guest
 * alert for guest users; otherwise it passes the delegate id to GlobalStuffs and opens
 * DelegateDetailsActivity. SubSessionAdaptor builds one of these for the speakers nested inside
 * each sub-session row.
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
import android.widget.TextView;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.DelegateDetailsActivity;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.model.Delegate;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class SpeakerAdaptor extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The caller's list, held by reference and never changed here.
	 */
	private ArrayList<Delegate> Items;

	GlobalStuffs globalStuffs = new GlobalStuffs();
	/**
	 * Taken from AppController when the adapter is built. getView fetches it again if it is null.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	
	@SuppressWarnings("unchecked")
	public SpeakerAdaptor(Activity activity,ArrayList<Delegate> speakerListItems) {
		this.activity = activity;
		this.Items = speakerListItems;
		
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
		final Delegate dataModel = Items.get(position);

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows are reused. The name, designation, company and photo URL are all
		// overwritten on each bind.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_speakers_of_submission, null);

		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvDesignation = (TextView) convertView.findViewById(R.id.tvDesignation);
		TextView tvCompany = (TextView) convertView.findViewById(R.id.tvCompany);
		
		if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView ivDP = (NetworkImageView) convertView.findViewById(R.id.ivDP);
        
        Log.d("thumb","thumb"+dataModel.getImage()+"<name>"+dataModel.getName());
        
        // Giving a NetworkImageView a new URL drops its earlier image request, so a recycled row
        // does not keep the previous delegate's photo.
        ivDP.setImageUrl(dataModel.getImage(), imageLoader);
		
        tvName.setText(dataModel.getName());
        // The trailing comma makes designation and company read as one phrase, for example
        // "Director," followed by the company.
        tvDesignation.setText(dataModel.getDesignation()+",");
        tvCompany.setText(dataModel.getCompany());
		
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guest flag is read when the row is tapped, not when it is bound, so a change
				// in preferences applies without rebinding.
				SharedPreferences pref = activity.getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
				Boolean guest = pref.getBoolean(globalStuffs.getPrefguest(), false);
				if(guest){
					globalStuffs.GuestAlert(activity);
				}else{
					globalStuffs.setDelegateID(dataModel.getId());
					Intent i = new Intent(parent.getContext(),
							DelegateDetailsActivity.class);
					parent.getContext().startActivity(i);
				}
				
			}
		});
		return convertView;
	}



}
