/*
 * Shows one row per ProgramSession, with the main session title above the session name, and opens
 * ProgramScheduleActivity when a row is tapped. The Intent carries no extras. Instead, the tap
 * first stores the main session name, the formatted time range, the date and the main session id
 * through GlobalStuffs setters, and only then starts the activity.
 */
package apps.corbelbiz.esa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.ProgramScheduleActivity;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.model.ProgramSession;

import java.util.ArrayList;

public class DelegateSessionAdaptor extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    private ArrayList<ProgramSession> Items;

    public DelegateSessionAdaptor(Activity activity, ArrayList<ProgramSession> Items) {
        this.activity = activity;
        this.Items = Items;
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Kept final so the listener below keeps this row's session even when convertView is later
        // reused for another position.
        final ProgramSession dataModel = Items.get(position);
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_speakers_sessions, null);
        TextView tvMainSession = (TextView) convertView.findViewById(R.id.tvMainSession);
        TextView tvSubSession = (TextView) convertView.findViewById(R.id.tvSubSession);

        Log.d("type", "type" + dataModel.getType());

        // Each end is converted with time24to12hr and the two are joined with a hyphen. Building
        // the string here lets the listener capture it ready-made instead of formatting it again
        // on tap.
        final String time = globalStuffs.time24to12hr(dataModel.getStart_time()) + "-" + globalStuffs.time24to12hr(dataModel.getEnd_time());
        tvMainSession.setText(dataModel.getMainSession());
        tvSubSession.setText(dataModel.getName());
        if (dataModel.getDescription() != null) {
            if (dataModel.getDescription().contentEquals("null")) {
            }
        }

        // The listener is replaced on every bind, so a recycled row always acts on the session it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four setters run before startActivity, so the values are in place when the
                // schedule screen is launched.
                globalStuffs.setSessionName(dataModel.getMainSession());
                globalStuffs.setSessionTime(time);
                globalStuffs.setSessionDate(dataModel.getDate());
                globalStuffs.setMainSessionID(dataModel.getMainSessioniD());
                Intent intent = new Intent(parent.getContext(), ProgramScheduleActivity.class);
                parent.getContext().startActivity(intent);
            }
        });


        return convertView;
    }
}
