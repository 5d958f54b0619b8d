/*
 * Shows the program schedule as three swipeable day tabs, each tab holding its own fragment, and
 * opens on the tab index passed in the "position" intent extra. onCreate reads the guest flag and
 * the shared preferences, loads an optional ad banner and checks connectivity. It then builds the
 * pager and tabs and wires the toolbar icons and the scan button. Both the badge icon and the scan
 * button open their screens only for non-guest users; for guests they show the guest alert from
 * GlobalStuffs.
 */
package apps.corbelbiz.esa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.model.AdsClass;
import apps.corbelbiz.esa.pgm.ProgramDetailsListFragment1;
import apps.corbelbiz.esa.pgm.ProgramDetailsListFragment2;
import apps.corbelbiz.esa.pgm.ProgramDetailsListFragment3;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class ProgramDetailsListActivity extends AppCompatActivity {

    /* Tab */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab index to show first. It comes from the "position" extra and falls back to 0 when there
     * are no extras or the key is absent.
     */
    int position = 0;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    Button scan;
    /**
     * Read once in onCreate, so a change to the stored guest flag takes effect only when the
     * activity is created again.
     */
    Boolean guest;
    NetworkImageView ivAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_details_list);

        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);

        // When the ad flag is false, setAds is skipped, ivAd stays null and the ad view keeps its
        // layout state.
        if (globalStuffs.getAdsavailable()) {
            setAds();
        }
        guest = pref.getBoolean(globalStuffs.getPrefguest(), false);

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            position = 0;
        } else {
            position = extras.getInt("position", 0);
        }

        // Starting the error screen does not end onCreate: the tabs below are still built, and
        // this activity stays under the error screen.
        if (!globalStuffs.isNetworkConnected(this)) {
            startActivity(new Intent(this, Error_activity.class));
        } else
            globalStuffs.isInternetAvailable();

        TextView title = (TextView) findViewById(R.id.tvToolbarTitle);
        title.setText("Program Schedule");

        /* Set ViewPager */
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter must be set before setupWithViewPager, so the tabs take their labels from
        // getPageTitle, and before setCurrentItem, which needs pages to select.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        ((ImageView) findViewById(R.id.ivleftIcon))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        ((ImageView) findViewById(R.id.imageView7))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!guest) {

                            Intent intent = new Intent(ProgramDetailsListActivity.this, UserBadge.class);
                            startActivity(intent);
                        } else
                            globalStuffs.GuestAlert(ProgramDetailsListActivity.this);
                    }
                });

        scan = (Button) findViewById(R.id.btScan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!guest) {
                    Intent intent = new Intent(ProgramDetailsListActivity.this, CaptureActivity.class);
                    startActivity(intent);
                } else
                    globalStuffs.GuestAlert(ProgramDetailsListActivity.this);
            }
        });

        // ViewPager clamps the index to the pages it has, so with three pages a position of 5
        // opens the third tab.
        viewPager.setCurrentItem(position);
    }

    private void setAds() {
        ivAd = (NetworkImageView) findViewById(R.id.ivAd);
        // When no ad is returned for this key, only a log line is written: no image is set and no
        // click listener is attached.
        final AdsClass ads = AppController.getInstance().getAds("programe_schedule", this);
        if (ads == null)
            Log.e("ads null", " null");
        else {

            ImageLoader image = AppController.getInstance().getImageLoader();
            Log.e(" ad=" + ads.getImagelink(), ads.getWeblink());

            // The image is set and shown only when the link is non-null, non-empty and not the
            // literal text "null". The click listener below is attached in every case.
            if (ads.getImagelink() != null && !ads.getImagelink().contentEquals("") && !ads.getImagelink().contentEquals("null")) {
                ivAd.setImageUrl(ads.getImagelink(), image);
                ivAd.setVisibility(View.VISIBLE);
            }

            ivAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception raised while reading the web link or opening it is caught and
                    // logged, so a bad ad entry does not close the screen.
                    try {
                        if (!ads.getWeblink().equals("") && ads.getWeblink() != null) {
                            GlobalStuffs global = new GlobalStuffs();
                            global.OpenUrl(ProgramDetailsListActivity.this, ads.getWeblink());

                        }
                    } catch (Exception ex) {
                        Log.e("exception hm ads", ex.toString());
                    }
                }
            });

        }
    }

    /* Setup Viewpager */

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of the addFragment calls fixes the tab order: index 0 is the first day, 1 the
        // second and 2 the third.
        adapter.addFragment(new ProgramDetailsListFragment1(), GlobalStuffs.day1Name);
        adapter.addFragment(new ProgramDetailsListFragment2(), GlobalStuffs.day2Name);
        adapter.addFragment(new ProgramDetailsListFragment3(), GlobalStuffs.day3Name);
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps pages and titles in two index-aligned lists. addFragment is the only place that adds
     * to them, so index i of each belongs to the same tab. getItem and getPageTitle throw
     * IndexOutOfBoundsException for an index outside 0 to count-1.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Counting the fragment list is enough because addFragment grows both lists together.
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


}
