/*
 * Renders a list of AppointModel rows in a RecyclerView, choosing each row's title, description,
 * background and title color from its type and, for one type, its status. onCreateViewHolder
 * inflates a row and MyViewHolder caches its three views. onBindViewHolder fills those views for a
 * position and attaches a click handler that passes that row's model to the OnItemClickListener
 * given to the constructor. The list is stored as passed, not copied, so the item count and
 * contents follow whatever the caller's list holds when the RecyclerView asks.
 */
package apps.corbelbiz.esa.newAppoint;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.corbelbiz.esa.R;

import java.util.List;

public class AppointAdapter extends RecyclerView.Adapter<AppointAdapter.MyViewHolder>{


    public Context mContext;
    /**
     * Receives the bound model when a row is tapped; it is set once, in the constructor.
     */
    private final OnItemClickListener listener;

    private List<AppointModel> Items;

    public interface OnItemClickListener {
        void onItemClick(AppointModel item);
    }


    public AppointAdapter(Context context, List<AppointModel> data, final OnItemClickListener listener) {
        this.Items = data;
        this.mContext=context;
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.appoint_new_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Type "10" shows as an appointment and "20" as a to-do. Any other value falls through to
        // the business session branch. All comparisons are exact string matches.
        final AppointModel dataModel = Items.get(position);
        String str;
        if (dataModel.getType().contentEquals("10")) {
            holder.tvtitle.setText("Appointments");

            str = dataModel.getBadge();
            // For example, badge "A" and remarks "B" produce the text "with A, B".
            str = "with " + str + ", " + dataModel.getRemarks();
            holder.tvdesc.setText(str);

            // Within appointments the b2b status picks the look: "10" and "30" each have their own
            // drawable and color, and every other status uses the third pair.
            if (dataModel.getB2b_status().contentEquals("10")) {

                holder.ll.setBackgroundResource(R.drawable.appoint_view_confirm);
                // getColor(int, Theme) exists only from API 23, so older devices use the
                // single-argument form. The same split repeats in each branch below.
                if (android.os.Build.VERSION.SDK_INT >= 23)
                    holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.appoint_confirmed,null));
                else
                    holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.appoint_confirmed));

            } else if (dataModel.getB2b_status().contentEquals("30")) {

                holder.ll.setBackgroundResource(R.drawable.appoint_view_request);
                if (android.os.Build.VERSION.SDK_INT >= 23)
                    holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.appoint_received,null));
                else
                    holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.appoint_received));
            } else {

                holder.ll.setBackgroundResource(R.drawable.appoint_view_received);
                if (android.os.Build.VERSION.SDK_INT >= 23)
                    holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.appoint_requested,null));
                else
                    holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.appoint_requested));
            }

        } else if (dataModel.getType().contentEquals("20")) {
            holder.tvtitle.setText("To Do");
            holder.tvdesc.setText(dataModel.getNote());
            holder.ll.setBackgroundResource(R.drawable.appoint_view_todo);
            if (android.os.Build.VERSION.SDK_INT >= 23)
                holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.appoint_TODO,null));
            else
                holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.appoint_TODO));
        } else {
            holder.tvtitle.setText("Business session");
            holder.tvdesc.setText(dataModel.getSeminar_name());
            holder.ll.setBackgroundResource(R.drawable.appoint_view_session);
            if (android.os.Build.VERSION.SDK_INT >= 23)
                holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.Black,null));
            else
                holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.Black));
        }

        // A new listener is set on every bind because row views are recycled. Capturing the final
        // dataModel makes a tap report the item bound most recently, not the one first shown in
        // this view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(dataModel);
            }
        });
    }



    @Override
    public int getItemCount() {
        // The size is read from the stored list on each call, so it always matches the list that
        // onBindViewHolder indexes.
        return Items.size();
    }

    /**
     * Looks the views up once per inflated row, so rebinding a recycled row skips findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public  TextView tvtitle,tvdesc;
        public LinearLayout ll;

        public MyViewHolder(View view) {
            super(view);

            tvtitle=(TextView)view.findViewById(R.id.tvtitle);
            tvdesc=(TextView)view.findViewById(R.id.tvdesc);
            ll=(LinearLayout) view.findViewById(R.id.ll1);

        }

    }
}
