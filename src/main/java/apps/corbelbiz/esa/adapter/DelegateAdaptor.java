/*
 * Binds a list of Delegate records to rows showing photo, name, designation and company, and
 * decides what a tap on a row does. The two constructors set the mode: the short one turns
 * appointment and chat picking off, and the long one takes both flags. Both constructors read the
 * guest flag from shared preferences once, so every tap is checked against the value it had at
 * construction. In appointment or chat mode, a tap hands the chosen delegate back to the calling
 * activity as a result and finishes that activity. Otherwise the tap records the delegate through
 * GlobalStuffs and opens DelegateDetailsActivity.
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
import apps.corbelbiz.esa.DelegateDetailsActivity;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.model.Delegate;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class DelegateAdaptor extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    private ArrayList<Delegate> Items;

    /**
     * Appointment-picking mode. It is checked before chat, so if both flags are true a tap follows
     * the appointment path only.
     */
    Boolean appoint;
    Boolean chat = false;

    ImageView star;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    SharedPreferences pref;
    /**
     * Read once in the constructor. A guest gets the GuestAlert dialog instead of any tap action.
     */
    Boolean guest;

    public DelegateAdaptor(Activity activity, ArrayList<Delegate> Items) {
        this.activity = activity;
        this.Items = Items;
        appoint = false;
        chat = false;
        pref = activity.getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        guest = pref.getBoolean(globalStuffs.getPrefguest(), false);
    }

    public DelegateAdaptor(Activity activity, ArrayList<Delegate> Items, Boolean appoint, Boolean chat) {
        this.activity = activity;
        this.Items = Items;
        this.appoint = appoint;
        this.chat = chat;
        pref = activity.getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        guest = pref.getBoolean(globalStuffs.getPrefguest(), false);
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
        // The row position serves as the id, so ids do not stay with a delegate if Items is
        // reordered or changed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Kept final so the click listener set below acts on this row's delegate even after the
        // view is recycled for another position.
        final Delegate dataModel = Items.get(position);
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old texts, image and listener until the lines below overwrite
        // them, which is why every view and the listener are set again on each call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_delegate, null);
        // Re-reads the same preferences file through the application context. The click handler
        // looks up the stored delegate ID here.
        pref = activity.getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvDesignation = (TextView) convertView.findViewById(R.id.tvDesignation);
        TextView tvCompany = (TextView) convertView.findViewById(R.id.tvCompany);
        star = (ImageView) convertView.findViewById(R.id.ivFavorite);
        // Fetches the shared loader again if the field initializer left it null.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        final NetworkImageView ivDP = (NetworkImageView) convertView.findViewById(R.id.ivDP);
        Log.d("thumb", "thumb" + dataModel.getImage() + "<name>" + dataModel.getName());
        ivDP.setImageUrl(dataModel.getImage(), imageLoader);
        tvName.setText(dataModel.getName());
        // The trailing comma separates the designation from the company shown in the next view.
        tvDesignation.setText(dataModel.getDesignation() + ",");
        tvCompany.setText(dataModel.getCompany());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guest) {
                    globalStuffs.GuestAlert(activity);
                } else {
                    if (appoint == true) {
                        // Comparing the stored delegate ID with the row's ID stops an appointment
                        // with oneself, and this check runs before the block flag is looked at.
                        if (pref.getString(globalStuffs.getPrefDelegateID(), "").equals(dataModel.getId())) {
                            Toast.makeText(activity, "Self Appointments are not Allowed", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only the exact string "10" lets the appointment go ahead. Any other
                        // value shows the blocked message instead.
                        if (dataModel.getBlock_appointment().contentEquals("10")) {

                            // The delegate's id, name, company, designation and image URL go back
                            // with result code 100. The picker activity is then finished so that
                            // its caller receives them.
                            Intent intent = new Intent();
                            intent.putExtra("delegid", dataModel.getId());
                            intent.putExtra("badge", dataModel.getName());
                            intent.putExtra("comp", dataModel.getCompany());
                            intent.putExtra("design", dataModel.getDesignation());
                            intent.putExtra("img", dataModel.getImage());
                            ((Activity) view.getContext()).setResult(100, intent);
                            ((Activity) view.getContext()).finish();

                        } else {
                            Toast.makeText(activity, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
                        }
                        // Returning here keeps appointment mode from falling through to the
                        // details screen, whichever branch ran above.
                        return;
                    } else if (chat == true) {
                        // A delegate whose fcmid is null or empty cannot be picked for chat. This
                        // is checked first, before the self check.
                        if (dataModel.getFcmid() == null || dataModel.getFcmid().equals("")) {
                            Toast.makeText(activity, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (pref.getString(globalStuffs.getPrefDelegateID(), "").equals(dataModel.getId())) {
                            Toast.makeText(activity, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (dataModel.getBlock_chat().contentEquals("10")) {

                            // The chat pick returns id, name, company and fcmid with result code
                            // 200, which lets the caller tell it apart from an appointment pick
                            // (100).
                            Intent intent = new Intent();
                            intent.putExtra("delegid", dataModel.getId());
                            intent.putExtra("badge", dataModel.getName());
                            intent.putExtra("comp", dataModel.getCompany());
                            intent.putExtra("fcmid", dataModel.getFcmid());
                            ((Activity) view.getContext()).setResult(200, intent);
                            ((Activity) view.getContext()).finish();
                            return;

                        } else {
                            // A blocked chat stays in the chat picker.
                            Toast.makeText(activity, "Chat Blocked", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Reached only when neither mode flag is true. The details screen is started
                    // without extras, so the chosen delegate is passed only through this
                    // GlobalStuffs setter.
                    globalStuffs.setDelegateID(dataModel.getId());
                    Intent intent = new Intent(parent.getContext(), DelegateDetailsActivity.class);
                    parent.getContext().startActivity(intent);
                }
            }
        });


        return convertView;
    }
}
