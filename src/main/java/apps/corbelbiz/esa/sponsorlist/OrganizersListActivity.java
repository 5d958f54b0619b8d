/*
 * Shows a full-screen list of organizers, built in code: an app bar on top, a sectioned
 * HeaderListView below it, and an inflated scan button layered over both. An anonymous
 * SectionAdapter supplies one titled section with three rows, and tapping a row opens a fixed web
 * address through OpenBrowser. A guest flag read from shared preferences in onCreate gates the
 * badge and scan actions in onClick, which show a guest alert instead of starting those screens.
 * The left toolbar icon closes the activity.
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

public class OrganizersListActivity extends Activity implements View.OnClickListener {
    /**
     * Its length sets numberOfSections, and each entry becomes the header text of the section at
     * the same index, so with one entry only section 0 is shown.
     */
    String[] header_titles = new String[]{"ORGANIZERS"};

    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    /**
     * Read once in onCreate, so a change to the stored flag is not seen until this activity is
     * created again.
     */
    Boolean guest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalStuffs = new GlobalStuffs();
        // The guest flag defaults to false when absent, so users are treated as non-guests until
        // the flag is stored.
        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);

        guest = pref.getBoolean(globalStuffs.getPrefguest(), false);

        HeaderListView listview = new HeaderListView(this);

        // The adapter is an anonymous inner class, so it can read header_titles and call
        // getLayoutInflater, getResources and OpenBrowser on this activity.
        listview.setAdapter(new SectionAdapter() {

            // Number of section header view types.
            public int getSectionHeaderViewTypeCount() {
                return 2;
            }

            public boolean hasSectionHeaderView(int section) {
                // Every section has a header.
                return true;
            }

            public int getSectionHeaderItemViewType(int section) {
                // Even and odd section headers use different view types.
                return section % 2;
            }

            public int numberOfSections() {
                return header_titles.length;
            }

            // Only section 0 is reached, because numberOfSections returns header_titles.length,
            // which is 1. Its three rows line up with the three row indices handled in
            // onRowItemClick.
            public int numberOfRows(int section) {
                switch (section) {
                    case 0:
                        return 3;

                    case 1:
                        return 2;

                    case 2:
                        return 2;

                    case 3:
                        return 2;

                    case 4:
                        return 10;

                    case 5:
                        return 2;

                    default:
                        return 0;
                }

            }

            @Override
            public Object getRowItem(int section, int row) {
                // Row item instances are not provided.
                return null;
            }

            // Each row uses the same image row layout. The white background is set again on every
            // call, so a recycled view also gets it.
            @Override
            public View getRowView(int section, int row, View convertView,
                                   ViewGroup parent) {

                // Note that the UI widget instance can be reused.
                if (convertView == null) {

                    convertView = getLayoutInflater()
                            .inflate(
                                    getResources().getLayout(
                                            R.layout.row_sponsor_image), null);
                }

                convertView.setBackgroundResource(R.color.white);


                return convertView;
            }

            // With a single section the view type is always 0, and both branches inflate the same
            // text row layout. The styling below runs on new and recycled views alike.
            public View getSectionHeaderView(int section, View convertView,
                                             ViewGroup parent) {

                // The old view instance, if any, is reused.
                View result = convertView;
                LinearLayout callSectionView = null;

                if (convertView == null) {
                    if (getSectionHeaderItemViewType(section) == 0) {

                        callSectionView = (LinearLayout) getLayoutInflater()
                                .inflate(
                                        getResources().getLayout(
                                                R.layout.row_sponsor_list_text),
                                        null);

                        result = callSectionView;
                    } else {
                        result = getLayoutInflater()
                                .inflate(
                                        getResources().getLayout(
                                                R.layout.row_sponsor_list_text),
                                        null);
                    }
                }

                // These four settings run on every call, not only on inflation, because a recycled
                // convertView may still carry another section's text and style.
                result.findViewById(R.id.text1).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.shape_button_sponsors));
                ((TextView) result.findViewById(R.id.text1))
                        .setText(header_titles[section]);

                ((TextView) result.findViewById(R.id.text1)).setGravity(Gravity.CENTER);
                ((TextView) result.findViewById(R.id.text1))
                        .setTextColor(Color.WHITE);
                return result;
            }

            public void onRowItemClick(AdapterView<?> parent,
                                       View view, int section, int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);

                // Row 0, 1 and 2 of section 0 each open one fixed address. Any other section or
                // row does nothing beyond the superclass call.
                if (section == 0) {
                    if (row == 0) {
                        OpenBrowser("http://www.iamai.in");
                    }
                    if (row == 1) {
                        OpenBrowser("https://startupmission.kerala.gov.in");
                    }
                    if (row == 2) {
                        OpenBrowser("https://www.mobile10x.in");
                    }

                }

            }
        });

        RelativeLayout relativeLayout = new RelativeLayout(this);
        // One set of match-parent params is shared by the root and the vertical layout, so both
        // fill the window.
        LinearLayout.LayoutParams layoutParamsRelative = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParamsRelative);


        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParamsRelative);


        //region Add toolbar

        View toolbarView = getLayoutInflater().inflate(R.layout.app_bar, null);

        //endregion

        // region insert scan button

        View scanView = getLayoutInflater().inflate(R.layout.scan_button, null);

        // endregion

//        ----------------------------- float action button ------------------------
        LinearLayout scan_layout = new LinearLayout(this);
        scan_layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams_scan = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scan_layout.setLayoutParams(layoutParams_scan);
        scan_layout.setPadding(5, 5, 5, 5);
        scan_layout.setBaselineAligned(true);
        scan_layout.setGravity(Gravity.BOTTOM | Gravity.END);

        Button emButton = new Button(this);
        emButton.setId(R.id.btScan);
        emButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
        emButton.setBackgroundResource(R.mipmap.scan);
        emButton.setOnClickListener(this);

        scan_layout.addView(emButton);

//        ----------------------------- float action button ------------------------

        linearLayout.addView(toolbarView,0);
        linearLayout.addView(listview, 1);

        relativeLayout.addView(linearLayout);
        // Added after linearLayout, so the RelativeLayout draws the scan view on top of the
        // toolbar and list.
        relativeLayout.addView(scanView);

        // This must come before the findViewById calls that follow, which search only the views
        // set here as content and would not find them earlier.
        setContentView(relativeLayout);

        ((TextView) findViewById(R.id.tvToolbarTitle)).setText("Organizers");


        ((ImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageView7)).setOnClickListener(this);


        ((Button) findViewById(R.id.btScan)).setOnClickListener(this);


    }

    /**
     * Hands the URL to whichever installed app handles a VIEW intent for its scheme, such as a
     * browser for these http and https addresses.
     */
    public void OpenBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.imageView7:

                // guest holds the primitive value returned by getBoolean, so it is never null
                // here. Non-guests open the badge screen, while guests get GuestAlert and stay on
                // this screen.
                if (guest == false) {
                    startActivity(new Intent(this, UserBadge.class));
                } else {
                    globalStuffs.GuestAlert(this);
                }
                break;

            // Uses the same guest gate as the badge icon, but a non-guest starts CaptureActivity
            // for scanning.
            case R.id.btScan:

                if (guest == false) {
                    startActivity(new Intent(this, CaptureActivity.class));

                } else {
                    globalStuffs.GuestAlert(this);
                }

                break;

            // Closes this activity and returns to the screen that started it.
            case R.id.ivleftIcon:
                finish();
                break;

        }

    }
}
