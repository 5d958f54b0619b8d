/*
 * Renders one row per conversation from the list it was given by reference, showing the other
 * delegate's name, the last message and that message's time. Rows appear when the caller refills
 * the list and calls notifyDataSetChanged. getView recycles row views and sets all three fields on
 * each call.
 */
package apps.corbelbiz.esa.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.corbelbiz.esa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The signed-in delegate's chats over the caller's list: the other delegate's name, the last
 * message and its time.
 */
class ConversationAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ChatMessage> Items;

    public ConversationAdapter(Activity activity, ArrayList<ChatMessage> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage m = Items.get(position);
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            // The row is inflated with no parent, so the root layout params of row_conversation
            // are not applied.
            convertView = inflater.inflate(R.layout.row_conversation, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tvName);
        TextView message = (TextView) convertView.findViewById(R.id.tvMessage);
        TextView time = (TextView) convertView.findViewById(R.id.tvTime);
        // This is the other delegate's name, as ChatActivity wrote it into this user's
        // conversation entry.
        name.setText(m.getName());
        message.setText(m.getMessage());
        // This is the time of the last message, in milliseconds, formatted the same way as in the
        // chat rows.
        time.setText(new SimpleDateFormat("dd MMM, hh:mm a").format(new Date(m.getTime())));
        return convertView;
    }
}
