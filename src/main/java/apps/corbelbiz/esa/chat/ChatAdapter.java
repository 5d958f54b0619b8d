/*
 * Renders chat messages as chat bubbles. The adapter reads the list it was given by reference, so
 * rows appear when the caller adds to that list and calls notifyDataSetChanged. Each row's
 * alignment and bubble background depend on whether the message's sender equals the stored user
 * id.
 */
package apps.corbelbiz.esa.chat;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.corbelbiz.esa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The messages of one chat over the caller's list: the signed-in delegate's own messages on the
 * right in one colour, the other delegate's on the left in another.
 */
class ChatAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ChatMessage> Items;
    /**
     * The signed-in user's chat id, compared with each message's sender.
     */
    private String myid;

    public ChatAdapter(Activity activity, ArrayList<ChatMessage> list, String myid) {
        this.activity = activity;
        this.Items = list;
        this.myid = myid;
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
        // The inflater is fetched once, on the first row drawn.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            // The row is inflated with no parent, so the layout params set on the row layout's
            // root are not applied.
            convertView = inflater.inflate(R.layout.row_chat_message, null);
        }
        LinearLayout row = (LinearLayout) convertView.findViewById(R.id.llChatRow);
        LinearLayout bubble = (LinearLayout) convertView.findViewById(R.id.llBubble);
        TextView message = (TextView) convertView.findViewById(R.id.tvMessage);
        TextView time = (TextView) convertView.findViewById(R.id.tvTime);
        boolean mine = myid.equals(m.getSender());
        // Both alignment and background are set on every call, so a recycled row never keeps the
        // previous message's side.
        row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        bubble.setBackgroundResource(mine ? R.drawable.chat_bubble_mine : R.drawable.chat_bubble_theirs);
        message.setText(m.getMessage());
        // time is in milliseconds and is shown as day, short month name and 12-hour time with AM
        // or PM, in the device's time zone.
        time.setText(new SimpleDateFormat("dd MMM, hh:mm a").format(new Date(m.getTime())));
        return convertView;
    }
}
