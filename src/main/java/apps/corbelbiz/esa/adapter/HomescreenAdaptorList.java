/*
 * Builds the home menu. Each ItemsOfHome supplies an icon resource and a title, and the title
 * alone decides where a tap leads. Most entries start a listing or detail activity with no extras,
 * and several titles share the same target activity. Delegates, Appointments and Chat are refused
 * for guests with the GuestAlert dialog, based on a guest flag read from shared preferences once
 * in the constructor. The Chat entry only asks for the read-storage permission, and the hosting
 * activity handles the permission result under the request code held here.
 */
package apps.corbelbiz.esa.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.corbelbiz.esa.DelegateListActivity;
import apps.corbelbiz.esa.EventDetailsActivity;
import apps.corbelbiz.esa.ExhibitorListActivity;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.ProgramDetailsListActivity;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.SpeakersListActivity;
import apps.corbelbiz.esa.drawer.AdapterDrawer;
import apps.corbelbiz.esa.model.ItemsOfHome;
import apps.corbelbiz.esa.newAppoint.Appointment;
import apps.corbelbiz.esa.sponsorlist.OrganizersListActivity;
import apps.corbelbiz.esa.sponsorlist.SponsorListActivity;

import java.util.List;

public class HomescreenAdaptorList extends BaseAdapter {
    private static final String TAG = AdapterDrawer.class.getSimpleName();
    private Activity activity;
    private LayoutInflater inflater;
    private List<ItemsOfHome> Items;
    /**
     * Request code sent with the storage permission request. The hosting activity's
     * onRequestPermissionsResult receives this value and must compare against it.
     */
    private int CHAT_STORAGE_PERMISSION_CODE = 34;
    GlobalStuffs globalStuffs;
    SharedPreferences prefs;
    /**
     * Captured at construction, so a later change to the stored guest flag is seen only by a newly
     * built adapter.
     */
    Boolean guest;

    public HomescreenAdaptorList(Activity activity, List<ItemsOfHome> Items) {
        this.activity = activity;
        this.Items = Items;
        globalStuffs = new GlobalStuffs();
        prefs = activity.getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        guest = prefs.getBoolean(globalStuffs.getPrefguest(), false);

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
        final ItemsOfHome dataModel = Items.get(position);
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_home_list, null);
        // The first and last rows get 20 px of outer padding at the top or bottom, and inner edges
        // get 10. With five items, position 0 gets top 20, position 4 gets bottom 20, and
        // positions 1 to 3 get 10 on both. A single-item list matches position 0 first, so its
        // bottom padding stays 10.
        if (position == 0) {
            convertView.setPadding(20, 20, 20, 10);
        } else if (position == Items.size() - 1) {
            convertView.setPadding(20, 10, 20, 20);
        } else {
            convertView.setPadding(20, 10, 20, 10);

        }
        TextView listText = (TextView) convertView.findViewById(R.id.ListText);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.ListIcon);
        // Fetches the same element as dataModel. The row shows its icon id and title field, while
        // the tap handler switches on getTitle().
        final ItemsOfHome item = Items.get(position);
        imgIcon.setImageResource(item.getIconId());
        listText.setText(item.title);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Matching is by exact, case-sensitive title text, so a title outside these cases
                // makes the tap do nothing.
                switch (dataModel.getTitle()) {
                    case "Event Details":
                        // The intent variable declared here is in scope for the whole switch
                        // block, which is why later cases assign it without declaring it again.
                        Intent intent = new Intent(parent.getContext(), EventDetailsActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    case "Program Schedule":
                        intent = new Intent(parent.getContext(), ProgramDetailsListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    case "Speakers":
                        intent = new Intent(parent.getContext(), SpeakersListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    // A guest sees GuestAlert instead of the delegate list. The same check guards
                    // Appointments and Chat.
                    case "Delegates":
                        if (!guest) {
                            intent = new Intent(parent.getContext(), DelegateListActivity.class);
                            parent.getContext().startActivity(intent);
                        } else
                            globalStuffs.GuestAlert(activity);
                        break;
                    case "Exhibitors":
                        intent = new Intent(parent.getContext(), ExhibitorListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    // Demo Zone, Experience Zone, Pitch and Trade Fest all open
                    // ExhibitorListActivity with no extras, exactly as Exhibitors does.
                    case "Demo Zone":
                        intent = new Intent(parent.getContext(), ExhibitorListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    case "Experience Zone":
                        intent = new Intent(parent.getContext(), ExhibitorListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    case "Appointments":
                        if (!guest) {
                            intent = new Intent(parent.getContext(), Appointment.class);
                            parent.getContext().startActivity(intent);
                        } else
                            globalStuffs.GuestAlert(activity);
                        break;
                    case "Organizers":
                        intent = new Intent(parent.getContext(), OrganizersListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    case "Sponsors":
                        intent = new Intent(parent.getContext(), SponsorListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    // Event Partners opens the same SponsorListActivity as Sponsors.
                    case "Event Partners":
                        intent = new Intent(parent.getContext(), SponsorListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    case "Pitch":
                        intent = new Intent(parent.getContext(), ExhibitorListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    case "Trade Fest":
                        intent = new Intent(parent.getContext(), ExhibitorListActivity.class);
                        parent.getContext().startActivity(intent);
                        break;
                    case "Chat":
                        if (!guest) {
                            OpenchatWindow();
                        } else
                            globalStuffs.GuestAlert(activity);
                        break;

                }

            }
        });
        return convertView;
    }

    /**
     * A Chat tap from a non-guest leads only to the permission request below.
     */
    private void OpenchatWindow() {
        requestStoragePermission();
    }

    private void requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        }
        // ActivityCompat shows the system prompt when one is needed and delivers the outcome to
        // the activity's onRequestPermissionsResult with CHAT_STORAGE_PERMISSION_CODE.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                CHAT_STORAGE_PERMISSION_CODE);
    }
}
