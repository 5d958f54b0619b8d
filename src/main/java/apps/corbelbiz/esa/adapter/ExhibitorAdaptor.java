/*
 * Lists Exhibitor records as rows, each with a logo loaded over the network, the exhibitor's name
 * and its address, and opens ExhibitorsDetailsActivity when a row is tapped. The selected
 * exhibitor reaches that screen only through GlobalStuffs. The tap stores the id, logo and picture
 * with setters, and the Intent itself carries no extras.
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

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.ExhibitorsDetailsActivity;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.model.Exhibitor;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class ExhibitorAdaptor extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Shared Volley image loader from AppController. getView fetches it again if this initializer
     * left it null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    GlobalStuffs globalStuffs = new GlobalStuffs();
    private ArrayList<Exhibitor> Items;

    public ExhibitorAdaptor(Activity activity, ArrayList<Exhibitor> Items) {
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
        // Kept final for the click listener, which must refer to this position's exhibitor rather
        // than whatever the recycled row showed before.
        final Exhibitor dataModel = Items.get(position);
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_exhibitors_list, null);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        final NetworkImageView ivlogo = (NetworkImageView) convertView.findViewById(R.id.ivDP);
        Log.d("thumb", "thumb" + dataModel.getLogo() + "<name>" + dataModel.getName());
        // Setting the URL on every bind makes a reused row show the current exhibitor's logo
        // rather than the one it showed previously.
        ivlogo.setImageUrl(dataModel.getLogo(), imageLoader);
        tvName.setText(dataModel.getName());
        tvPlace.setText(dataModel.getAddress());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three values are stored before the activity starts, because nothing about
                // the exhibitor is passed in the Intent.
                globalStuffs.setExhibitorID(dataModel.getId());
                globalStuffs.setExhibitorLogo(dataModel.getLogo());
                globalStuffs.setExhibitorPic(dataModel.getPic());
                Intent intent = new Intent(parent.getContext(), ExhibitorsDetailsActivity.class);
                parent.getContext().startActivity(intent);
            }
        });


        return convertView;
    }
}
