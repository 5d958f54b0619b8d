package apps.corbelbiz.esa.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;

import java.util.ArrayList;

/**
 * Adapter over a list it does not copy. The caller's ArrayList is read directly, so new rows
 * appear only after adding to that list and calling notifyDataSetChanged.
 */
class NotificationAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<NotificationModel> Items;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    SharedPreferences pref;

    public NotificationAdapter(Activity activity, ArrayList<NotificationModel> list) {
        this.activity = activity;
        this.Items = list;
    }

    /**
     * The Boolean flag is accepted but not stored, so this behaves like the two-argument
     * constructor.
     */
    public NotificationAdapter(Activity activity, ArrayList<NotificationModel> list, Boolean ok) {
        this.activity = activity;
        this.Items = list;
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
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getting notification data for the row
        NotificationModel m = Items.get(position);

        // LayoutInflater to represent the contents of a XML file as a view object.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // if component view not available, inflate its contents
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_notification, null);
        }

        pref = activity.getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);

        TextView title = (TextView) convertView.findViewById(R.id.notititle);
        TextView date = (TextView) convertView.findViewById(R.id.notitime);

        // Only rows whose status is the string "20" get black text. Other statuses get the
        // layout's unread colour back, as a recycled row may have turned black.
        if (m.getStatus().equals("20")) {
            title.setTextColor(activity.getResources().getColor(R.color.Black));
            date.setTextColor(activity.getResources().getColor(R.color.Black));
        } else {
            title.setTextColor(activity.getResources().getColor(R.color.notification_unread));
            date.setTextColor(activity.getResources().getColor(R.color.notification_unread));
        }

        title.setText(m.getTitle());
        date.setText(m.getDate() + "\n" + m.getTime());

        return convertView;
    }
}
