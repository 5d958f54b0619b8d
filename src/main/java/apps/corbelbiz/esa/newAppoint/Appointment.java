/*
 * Shows the appointment screen as a tab strip over a ViewPager of five day fragments, whose titles
 * come from static names in GlobalStuffs. onCreate wires the toolbar back icon and the badge icon
 * that opens UserBadge, builds the pager through setData, and loads an ad when GlobalStuffs
 * reports ads available. setData runs again in every onResume. On first launch the pager and tabs
 * are therefore set up twice, and each later return to the screen installs a fresh adapter.
 */
package apps.corbelbiz.esa.newAppoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.UserBadge;
import apps.corbelbiz.esa.model.AdsClass;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class Appointment extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    ImageView badge;
    NetworkImageView ivAd;
    Button scan;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        Log.d("Apointment","onresume");
        // Runs before super.onResume and replaces the pager's adapter with a new one that holds
        // new fragment instances.
        setData();

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        ImageView ivleftIcon = (ImageView) findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        badge= (ImageView) findViewById(R.id.imageView7);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Appointment.this,UserBadge.class);
                startActivity(intent);
            }
        });

        GlobalStuffs globalStuffs = new GlobalStuffs();

        TextView toolbar=(TextView)findViewById(R.id.tvToolbarTitle);
        toolbar.setText("My Appointments");

        setData();

        // Ads are loaded only here at creation, not again on each resume.
        if(globalStuffs.getAdsavailable()){
            setAds();
        }
    }

    private void setData() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The layout's scan button is not used on this screen and is hidden each time setData
        // runs.
        scan= (Button) findViewById(R.id.btScan);
        scan.setVisibility(View.GONE);
    }

    private void setAds() {

        ivAd=(NetworkImageView)findViewById(R.id.ivAd);
        // When this returns null, the ad view keeps its layout state and gets no click handler.
        final AdsClass ads = AppController.getInstance().getAds("appointments", this);
        if (ads == null) {
            Log.e("ads null", " null");

        } else {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            Log.e(" ad=" + ads.getImagelink(), ads.getWeblink());
            // The image is set only for a link that is non-null, non-empty and not the literal
            // text "null". The click handler below is attached either way.
            if (ads.getImagelink()!=null && !ads.getImagelink().contentEquals("") && !ads.getImagelink().contentEquals("null")) {

                ivAd.setImageUrl(ads.getImagelink(), imageLoader);
                ivAd.setVisibility(View.VISIBLE);
            }

            ivAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception raised while reading or opening the web link is only logged,
                    // so the tap cannot crash the screen.
                    try {

                        if (!ads.getWeblink().equals("") && ads.getWeblink() != null) {
                            GlobalStuffs globalStuffs = new GlobalStuffs();
                            globalStuffs.OpenUrl(Appointment.this,ads.getWeblink());
                        }
                    } catch (Exception e) {
                        Log.e("exception hm ads",e.toString());
                    }
                }
            });
        }

    }

    /**
     * Tab order follows the addFragment calls: day_1, day1, day2, day3, then day_11. The titles
     * are read from GlobalStuffs at the moment the pager is built.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new NewAppoint_1(), GlobalStuffs.day_1Name);
        adapter.addFragment(new NewAppoint1(), GlobalStuffs.day1Name);
        adapter.addFragment(new NewAppoint2(), GlobalStuffs.day2Name);
        adapter.addFragment(new NewAppoint3(), GlobalStuffs.day3Name);
        adapter.addFragment(new NewAppoint_11(), GlobalStuffs.day_11Name);
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so one
     * position indexes a matching pair. Every fragment must be added before the adapter is set on
     * the pager, because getCount reads the current list size.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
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
