/*
 * Shows a sponsor screen: a sectioned list built in code, with a titled header for each section
 * and one sponsor logo per row, under an inflated toolbar and alongside a scan-button layout.
 * onCreate reads the guest flag from shared preferences once, builds the list adapter and the view
 * tree, and only then wires click handling. onClick uses that stored flag either to open the
 * scanner or badge screen or to show a guest alert. The toolbar's left icon closes the activity.
 */
package apps.corbelbiz.esa.sponsorlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.UserBadge;
import apps.corbelbiz.esa.barscan.CaptureActivity;

public class SponsorListActivity extends Activity implements View.OnClickListener {
    GlobalStuffs globalStuffs;
    /**
     * True only when the stored preference marks the user as a guest; a missing key gives false.
     * It is read once in onCreate, so a preference change made while this activity is alive is not
     * seen until it is recreated.
     */
    Boolean guest;
    SharedPreferences pref;

    /**
     * The length of this array (two) sets the section count, so only sections 0 and 1 are ever
     * shown.
     */
    String[] header_titles = {
            "MICHELANGELO’S SPONSORS",
            "CIMABUE’S SPONSORS"

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalStuffs=new GlobalStuffs();
        pref=getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        guest=pref.getBoolean(GlobalStuffs.getPrefguest(),false);

        HeaderListView listView = new HeaderListView(this);
        listView.setAdapter(new SectionAdapter() {
            public int numberOfSections() {
                return header_titles.length;
            }

            // With two sections, only case 0 (one row) and case 1 (five rows) are asked for,
            // giving six logo rows in total.
            public int numberOfRows(int section) {
                switch(section)
                {
                    case 0:
                        return 1;
                    case 1:
                    case 2:
                        return 5;
                    case 3:
                        return 2;
                    case 4:
                        return 10;
                    case 5:
                        return 5;
                    default:
                        return 0;

                }
            }
            public boolean hasSectionHeaderView(int section) {
                return (true);
            }
            public int getSectionHeaderViewTypeCount() {
                return 2;
            }

            // Returns 0, 1, 0, 1 and so on, within the declared type count of two, so recycled
            // header views come back by matching type. Both branches below inflate the same layout
            // anyway.
            public int getSectionHeaderItemViewType(int section) {
                return section % 2;
            }
            // Row views are recycled, and every shown row sets its image on each call, so a reused
            // view never keeps the previous logo. For example, section 1 row 2 passes the first
            // two switches unmatched and gets jng from the third.
            public View getRowView(final int section, final int row, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // inflate the layout
                    LayoutInflater inflater = getLayoutInflater();
                    // The row layout's root is an ImageView. findViewById(R.id.img) finds it only
                    // if that root carries the img id.
                    convertView = inflater.inflate(getResources().getLayout(R.layout.row_sponsor_image), null);
                }
                // set the data
                if(section==0)
                {
                    switch(row)
                    {
                        case 0:
                            ((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.webbjames);


                    }
                }
                if(section==1)
                {
                    switch(row)
                    {
                        case 0:
                            ((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.berlik);


                    }
                    switch(row)
                    {
                        case 1:
                            ((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.catz);


                    }
                    switch(row)
                    {
                        case 2:
                            ((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.jng);


                    }
                    switch(row)
                    {
                        case 3:
                            ((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.nedspice);


                    }
                    switch(row)
                    {
                        case 4:
                            ((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.sabater);


                    }

                }

                // The background is reapplied on every bind, including on recycled views.
                convertView.setBackgroundResource(R.color.white);

                return (convertView);
            }
            // Styling and text are applied on every call, not only on inflation, so a recycled
            // header shows the title of its new section.
            public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // inflate the layout
                    if (getSectionHeaderItemViewType(section) == 0) {
                        convertView = getLayoutInflater().inflate(getResources().getLayout(R.layout.row_sponsor_list_text), null);
                    } else {
                        LayoutInflater inflater = getLayoutInflater();
                        convertView = inflater.inflate(getResources().getLayout(R.layout.row_sponsor_list_text), null);
                    }
                }
                // set the data
                convertView.findViewById(R.id.text1).setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.shape_button_sponsors));
                ((TextView)convertView.findViewById(R.id.text1)).setText(header_titles[section]);
                ((TextView)convertView.findViewById(R.id.text1)).setGravity(Gravity.CENTER);
                ((TextView)convertView.findViewById(R.id.text1)).setTextColor(Color.WHITE);


                return (convertView);
            }


            // There is no per-row data object; rows are driven only by their section and row
            // numbers.
            public Object getRowItem(int section, int row) {
                return (null);

            }
            // The click is passed to the base adapter, and nothing here opens a sponsor link.
            public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);

            }





        });

        // The RelativeLayout root layers the vertical toolbar-and-list column and the scan-button
        // layout over one another.
        RelativeLayout root=new RelativeLayout(this);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rlp);
        LinearLayout linearLayout=new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(rlp);
        View toolbar=getLayoutInflater().inflate(R.layout.app_bar,null);
        View btScanning=getLayoutInflater().inflate(R.layout.scan_button,null);
        LinearLayout bottomright=new LinearLayout(this);
        bottomright.setOrientation(LinearLayout.VERTICAL);
        bottomright.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        bottomright.setPadding(5,5,5,5);
        bottomright.setBaselineAligned(true);
        bottomright.setGravity(Gravity.BOTTOM | Gravity.END);
        Button btScan=new Button(this);
        btScan.setId(R.id.btScan);
        btScan.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
        btScan.setBackgroundResource(R.mipmap.scan);
        btScan.setOnClickListener(this);
        bottomright.addView(btScan);
        // The explicit indices keep the toolbar on top and the list below it.
        linearLayout.addView(toolbar,0);
        linearLayout.addView(listView,1);
        root.addView(linearLayout);
        root.addView(btScanning);


        // Content must be set before the lookups below. Those lookups search only views attached
        // under root, so the ids must come from the app_bar or scan_button layouts, or the cast
        // call throws NullPointerException.
        setContentView(root);
        ((TextView)findViewById(R.id.tvToolbarTitle)).setText("Sponsors");
        ((ImageView)findViewById(R.id.ivleftIcon)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.imageView7)).setOnClickListener(this);
        ((Button) findViewById(R.id.btScan)).setOnClickListener(this);
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for that URI; startActivity throws
     * ActivityNotFoundException when no app can.
     */
    public void OpenBrowser(String link)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch(v.getId())
        {
            case R.id.btScan:
                // Guests get the alert instead of the scanner.
                if(guest==false)
                {

                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivity(intent);
                }
                else
                {
                    globalStuffs.GuestAlert(SponsorListActivity.this);
                }
                break;

            case R.id.imageView7:
                // The badge screen uses the same guest check.
                if(guest==false)
                {
                    Intent intent=new Intent(SponsorListActivity.this,UserBadge.class);
                    startActivity(intent);
                }
                else
                {
                    globalStuffs.GuestAlert(SponsorListActivity.this);
                }
                break;
            case R.id.ivleftIcon:
                // Closing this activity returns to whatever is below it in the back stack.
                finish();
                break;

        }
    }
}
