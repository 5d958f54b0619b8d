/*
 * Runs the event app's home screen. It shows a menu list built from parallel title and icon
 * arrays, a slider of local banners, an optional banner ad and a full-screen ad overlay whose
 * image is a Base64 string cached in shared preferences. On each resume the cached image is shown,
 * and a 2 s timer, a touch release or the skip button calls NextActitvity, which hides the overlay
 * and fetches the ad list. DowloadAds then picks the ad slot at the stored position, and Saveimage
 * downloads its image, encodes it and saves it with its web link and the next position, ready for
 * the following resume. Guest users, read from preferences, get an alert instead of the badge,
 * scanner, delegates, appointments and chat.
 */
package apps.corbelbiz.esa;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.adapter.HomescreenAdaptorList;
import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.chat.ConversationsActivity;
import apps.corbelbiz.esa.drawer.AdapterDrawer;
import apps.corbelbiz.esa.drawer.NavigationDrawerFragment;
import apps.corbelbiz.esa.model.AdsClass;
import apps.corbelbiz.esa.model.ItemsOfHome;
import apps.corbelbiz.esa.newAppoint.Appointment;
import apps.corbelbiz.esa.slideimage.BaseSliderView;
import apps.corbelbiz.esa.slideimage.DescriptionAnimation;
import apps.corbelbiz.esa.slideimage.SliderLayout;
import apps.corbelbiz.esa.slideimage.TextSliderView;
import apps.corbelbiz.esa.slideimage.ViewPagerEx;
import apps.corbelbiz.esa.sponsorlist.OrganizersListActivity;
import apps.corbelbiz.esa.sponsorlist.SponsorListActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private Toolbar mToolbar;
    private NavigationDrawerFragment mDrawerFragment;
    /**
     * Request codes that onRequestPermissionsResult compares to tell which request a result
     * answers; a grant under CHAT_STORAGE_PERMISSION_CODE opens the chat screen.
     */
    private int STORAGE_PERMISSION_CODE = 23, CHAT_STORAGE_PERMISSION_CODE = 34, CAMERA_PERMISSION_CODE = 24;

    ImageView nav;
    ListView lvhome;
    Button  btskip,btwebsite;
    ImageView badge, imgfull;
    NetworkImageView ivAd;
    RelativeLayout r1, r2;
    String callPermission = Manifest.permission.CALL_PHONE;
    private static final int REQUEST_CODE_PERMISSION_CALL = 3;
    /**
     * Set by the first back press and cleared by a runnable posted 2.5 s later, so only a second
     * press inside that window reaches finish().
     */
    boolean doubleBackToExitPressedOnce = false;
    TextSliderView textSlider = new TextSliderView(this);
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    SharedPreferences sharedpreference;

    /**
     * Read by ShowAnimation: each key becomes a slide's description and bundle "extra", and its
     * value is the slide's image resource.
     */
    TreeMap<Integer, Integer> sponsor_maps;
    private SliderLayout mDemoSlider, msponsorSlider;
    /**
     * The click handler switches on web[position], so this order must match the adapter rows;
     * getData reads imageId[i] for every index of web, so imageId must be at least as long as web.
     */
    String[] web = {"Event Details", "Program Schedule", "Speakers", "Delegates", "Exhibitors", "Appointments", "Chat", "Sponsors"};
    int[] imageId = {R.mipmap.event_details, R.mipmap.program_schedules, R.mipmap.speakers, R.mipmap.deligates_lists, R.mipmap.exhibitors, R.mipmap.contacts, R.mipmap.chat_home, R.mipmap.sponsor, R.mipmap.exhibitors};
    GlobalStuffs globalStuffs = new GlobalStuffs();
    /**
     * Ad slot names in rotation order. A slot's index is its ad position, and Saveimage stores
     * index + 1 as the next position, so after "after_login2" (index 2) the next position is 3.
     */
    ArrayList<String> listnames;

    /**
     * Made anew in each onResume, because a cancelled Timer can't schedule again; cancelled by
     * onPause and by a touch-down on the overlay.
     */
    Timer timer;
    /**
     * -1 means start from the first slot; onResume replaces it with the position saved by
     * Saveimage when one is stored.
     */
    int adpos = -1;
    SharedPreferences pref;
    Boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // The app-wide preferences file named by GlobalStuffs; it holds the guest flag and the
        // three ad cache keys that onResume, the website button and Saveimage share.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.getPrefguest(), false);
        // Passing 0 allows setAds one delayed retry if no ad is ready yet.
        if (GlobalStuffs.getAdsavailable())
            setAds(0);

        mToolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(mToolbar);
        mDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        mDrawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        TextView tv = (TextView) findViewById(R.id.tvToolbarTitle);
        tv.setText(GlobalStuffs.getAppHometitle());
        // With no connection the error screen is started on top, but this activity still finishes
        // onCreate and stays beneath it.
        if (globalStuffs.isNetworkConnected(HomeScreenActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent eventsIntent = new Intent(HomeScreenActivity.this, Error_activity.class);
            startActivity(eventsIntent);
        }

        nav = (ImageView) findViewById(R.id.ivleftIcon);
        nav.setBackgroundResource(R.mipmap.menu_icon);
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerFragment.openDrawer();
            }
        });
        // The adapter gets rows in web order, so a row's position indexes straight into web in the
        // click handler.
        HomescreenAdaptorList list = new HomescreenAdaptorList(this, getData());
        badge = (ImageView) findViewById(R.id.imageView7);

        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the GuestAlert dialog in place of the screen; the same check guards
                // the scanner, delegates, appointments and chat.
                if (!guest) {
                    Intent i = new Intent(HomeScreenActivity.this, UserBadge.class);
                    startActivity(i);
                } else {
                    globalStuffs.GuestAlert(HomeScreenActivity.this);
                }

            }
        });


        lvhome = (ListView) findViewById(R.id.lvHome);
        Button btscan = (Button) findViewById(R.id.btScan);
        btscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    Intent i = new Intent(HomeScreenActivity.this, CaptureActivity.class);
                    startActivity(i);
                } else {
                    globalStuffs.GuestAlert(HomeScreenActivity.this);
                }
            }
        });


        lvhome.setAdapter(list);
        lvhome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i;
                // Dispatch is by title, so a title with no case here does nothing when tapped.
                switch (web[position]) {
                    case "Event Details":
                        i = new Intent(HomeScreenActivity.this, EventDetailsActivity.class);
                        startActivity(i);
                        break;
                    case "Program Schedule":
                        i = new Intent(HomeScreenActivity.this, ProgramDetailsListActivity.class);
                        startActivity(i);
                        break;
                    case "Speakers":
                        i = new Intent(HomeScreenActivity.this, SpeakersListActivity.class);
                        startActivity(i);
                        break;
                    case "Delegates":
                        if (!guest) {
                            i = new Intent(HomeScreenActivity.this, DelegateListActivity.class);
                            startActivity(i);
                        } else {
                            globalStuffs.GuestAlert(HomeScreenActivity.this);
                        }
                        break;
                    case "Exhibitors":
                        i = new Intent(HomeScreenActivity.this, ExhibitorListActivity.class);
                        startActivity(i);
                        break;
                    case "Experience Zone":
                        i = new Intent(HomeScreenActivity.this, ExhibitorListActivity.class);
                        startActivity(i);
                        break;
                    case "Demo Zone":
                        i = new Intent(HomeScreenActivity.this, ExhibitorListActivity.class);
                        startActivity(i);
                        break;
                    case "Pitch":
                        i = new Intent(HomeScreenActivity.this, ExhibitorListActivity.class);
                        startActivity(i);
                        break;
                    case "Event Partners":
                        i = new Intent(HomeScreenActivity.this, SponsorListActivity.class);
                        startActivity(i);
                        break;
                    case "Sponsors":
                        i = new Intent(HomeScreenActivity.this, SponsorListActivity.class);
                        startActivity(i);
                        break;
                    case "Appointments":
                        if (!guest) {
                            i = new Intent(HomeScreenActivity.this, Appointment.class);
                            startActivity(i);
                        } else {
                            globalStuffs.GuestAlert(HomeScreenActivity.this);
                        }
                        break;
                    case "Chat":
                        // OpenchatWindow only asks for storage permission; the chat screen starts
                        // later, from onRequestPermissionsResult, once the grant arrives.
                        if (!guest) {
                            OpenchatWindow();
                        } else {
                            globalStuffs.GuestAlert(HomeScreenActivity.this);
                        }


                        break;
                    case "Trade Fest":
                        i = new Intent(HomeScreenActivity.this, ExhibitorListActivity.class);
                        startActivity(i);
                        break;
                    case "Organizers":
                        i = new Intent(HomeScreenActivity.this, OrganizersListActivity.class);
                        startActivity(i);
                        break;
                }
            }


        });
        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        HashMap<String, String> url_maps = new HashMap<String, String>();

        // A TreeMap iterates keys in ascending order, so slides are added as 201, 202, 203; each
        // key serves as the description and the bundle "extra".
        TreeMap<Integer, Integer> banner_maps = new TreeMap<Integer, Integer>();
        banner_maps.put(201, R.drawable.slide1);
        banner_maps.put(202, R.drawable.slide2);
        banner_maps.put(203, R.drawable.slide3);

        for (Integer name : banner_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(banner_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            // A bundle must be attached before getBundle is used to store the key.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putInt("extra", name);

            mDemoSlider.addSlider(textSliderView);
        }

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each banner slide stays for 4000 ms.
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);
        // A second preferences file, separate from pref, which holds the ad cache.
        sharedpreference = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        msponsorSlider = (SliderLayout) findViewById(R.id.sliderSponor);
        r1 = (RelativeLayout) findViewById(R.id.rr1);
        r2 = (RelativeLayout) findViewById(R.id.rr2);

        // Camera and call permissions are requested at start only when not granted and when no
        // rationale is due. Their result codes 5 and 2 match no branch of
        // onRequestPermissionsResult, so no toast follows.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 5);

        }


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);

        }

        // Both overlay layouts start visible; NextActitvity later hides r1, either from onResume
        // when no image is cached or when the timer, the skip button or a touch ends the overlay.
        r1.setVisibility(View.VISIBLE);
        r2.setVisibility(View.VISIBLE);
        btskip = (Button) findViewById(R.id.btskip);
        btskip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip ends the overlay at once and starts the ad fetch, as the timer would.
                NextActitvity();
            }
        });
        imgfull=(ImageView)findViewById(R.id.imgfull);
        btwebsite=(Button)findViewById(R.id.btwebsite);
        // Opens the cached ad's web link only when one is stored; any exception from opening it is
        // logged and swallowed.
        btwebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("website ",pref.getString(GlobalStuffs.getPrefadweb(), ""));
                try {
                if (!pref.getString(GlobalStuffs.getPrefadweb(), "").contentEquals("")) {
                    globalStuffs.OpenUrl(HomeScreenActivity.this,pref.getString(GlobalStuffs.getPrefadweb(), ""));
                }
            } catch (Exception e) {
                Log.e("exception hm ads", e.toString());
            }
            }
        });

        // Touch-down cancels the timer so the overlay stays while held, and touch-up ends it.
        // Returning true consumes the down event, which is what makes the matching up event arrive
        // here.
        imgfull.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.e("Action ","down");
                    // purge drops the cancelled task from the timer's queue.
                    timer.cancel();
                    timer.purge();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("Action ","up");
                    NextActitvity();
                }
                return true;
            }
        });

        // Positions in this list are the ad positions DowloadAds and Saveimage use, so reordering
        // it changes which slot is shown next.
        listnames = new ArrayList<>();
        listnames.add("after_login_main");
        listnames.add("after_login1");
        listnames.add("after_login2");
        listnames.add("after_login3");
        listnames.add("after_login4");
        listnames.add("after_login5");
    }


    /**
     * Shows a one-button notice dialog; OK only dismisses it.
     */
    private void ShowDemoAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Demo app");
        builder.setMessage("This is a test app and not for use by delegates");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Chat goes through the storage permission request; its result in onRequestPermissionsResult
     * decides whether the chat screen opens.
     */
    private void OpenchatWindow() {
        requestStoragePermission();

    }


    /**
     * Gets the "home_screen" ad from AppController. If it is null and i is 0, it retries once
     * after 2 s with i = 1; a second null just returns. The image is shown only for a real link,
     * and a click opens the web link.
     */
    private void setAds(int i) {
        ivAd = (NetworkImageView) findViewById(R.id.ivAd);
        final AdsClass ads = AppController.getInstance().getAds("home_screen", this);
        if (ads == null) {
            Log.e("ads null"," null "+i);
            // retry once after a short delay
            if (i < 1) {
                // The wait runs on its own thread so sleep doesn't block the UI; the finally block
                // posts the retry to the UI thread even if the sleep is interrupted.
                Thread timer = new Thread() {
                    public void run() {
                        try {
                            sleep(2000);

                        } catch (InterruptedException e) {
                            e.printStackTrace();

                        } finally {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setAds(1);
                                }
                            });

                        }
                    }
                };
                timer.start();

            }

            return;
        }

        Log.e("ads not null"," not null");
        ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
        Log.e(" ad=" + ads.getImagelink(), ads.getWeblink());
        // Only a non-empty link that isn't the literal text "null" makes the ad view visible.
        if (!ads.getImagelink().contentEquals("") && ads.getImagelink() != null && !ads.getImagelink().contentEquals("null")) {

            ivAd.setImageUrl(ads.getImagelink(), mImageLoader);
            ivAd.setVisibility(View.VISIBLE);
        }

        // Any exception while reading or opening the web link, including a missing link, ends in
        // the catch and is only logged.
        ivAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!ads.getWeblink().equals("") && ads.getWeblink() != null) {
                        GlobalStuffs globalStuffs = new GlobalStuffs();
                        globalStuffs.OpenUrl(HomeScreenActivity.this, ads.getWeblink());
                    }
                } catch (Exception e) {
                    Log.e("exception hm ads", e.toString());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The 2 s ad timer of this resume ends here; onResume makes a new one.
        timer.cancel();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops the banner auto-cycle while the activity is not visible; onResume starts it again.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    /**
     * Asks for CALL_PHONE with REQUEST_CODE_PERMISSION_CALL when it isn't granted, and returns
     * true either way, since the request's answer arrives later in a callback.
     */
    private boolean checkCallAppPermission() {

        if (ActivityCompat.checkSelfPermission(this, callPermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{callPermission}, REQUEST_CODE_PERMISSION_CALL);
            Log.w("Permission settings ", "Completed");
        }
        return true;
    }

    //We are calling this method to check the permission status
    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }
    /**
     * Reports only whether the camera is granted; it never asks for it.
     */
    private boolean isCameraAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }


    //Requesting permission
    private void requestCameraPermission(){
        // The rationale branch is empty, so the request is made either way; its answer returns
        // with CAMERA_PERMISSION_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(HomeScreenActivity.this, Manifest.permission.CAMERA)) {
            //If the user has denied the permission previously your code will come to this block
        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(HomeScreenActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }

    //Requesting permission
    private void requestStoragePermission() {
        // As in requestCameraPermission, the request is made whether or not a rationale is due;
        // its answer returns with CHAT_STORAGE_PERMISSION_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(HomeScreenActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block
        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(HomeScreenActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CHAT_STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is not granted
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // An empty grantResults, as when the request is interrupted, counts as a denial
                // too.
                Toast.makeText(this,
                        "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == CAMERA_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //Displaying a toast
                Toast.makeText(this,
                        "Permission granted now you can use camera",
                        Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this,
                        "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == CHAT_STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The chat screen opens only here, after the storage grant that OpenchatWindow
                // asked for.
                Intent i = new Intent(HomeScreenActivity.this, ConversationsActivity.class);
                startActivity(i);
            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this,
                        "Chat requires storage permission", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == AdapterDrawer.CHAT_STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Requests made by the drawer's adapter deliver their answer to this activity, so
                // a grant opens the chat screen here too.
                Intent i = new Intent(HomeScreenActivity.this, ConversationsActivity.class);
                startActivity(i);
            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this,
                        "Chat requires storage permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Once the flag is set, a further press inside the window finishes the activity.
        if (doubleBackToExitPressedOnce) {
            finish();
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT)
                .show();
        // The Handler posts to the main looper, so the reset runs on the UI thread 2500 ms after
        // the press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2500);
    }

    /**
     * Adds one sponsor slide per sponsor_maps entry in ascending key order, then moves to position
     * v + 1 with a 2000 ms duration; for v = 0 the slider starts at position 1. Slide clicks go to
     * onSliderClick.
     */
    private void ShowAnimation(int v) {
        v = v + 1;
        Log.w("show animation", "position=" + v+"1");
        Iterator it = sponsor_maps.entrySet().iterator();
        while (it.hasNext()) {

            TextSliderView textSliderView = new TextSliderView(this);
            Map.Entry pair = (Map.Entry) it.next();
            textSliderView
                    .description((Integer) pair.getKey())
                            .image(sponsor_maps.get((Integer) pair.getKey()))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putInt("extra", (Integer) pair.getKey());
            msponsorSlider.addSlider(textSliderView);

        }
        msponsorSlider.setCurrentPosition(v);
        msponsorSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        msponsorSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        msponsorSlider.setCustomAnimation(new DescriptionAnimation());
        msponsorSlider.setDuration(2000);
        msponsorSlider.addOnPageChangeListener(this);

    }

    @Override
    protected void onResume() {
        // The banner ad is looked up on every resume, with the same single retry as in onCreate.
        if (GlobalStuffs.getAdsavailable())
            setAds(0);

        if (globalStuffs.isNetworkConnected(HomeScreenActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent eventsIntent = new Intent(HomeScreenActivity.this, Error_activity.class);
            startActivity(eventsIntent);
        }
        super.onResume();
        // Starts the banner auto-cycle again after onStop stopped it.
        mDemoSlider.setDuration(4000);

        // With a cached ad, the Base64 text is decoded back to PNG bytes and shown full screen
        // with the website button; without one, the overlay is hidden at once and a fetch starts.
        if (!pref.getString(GlobalStuffs.getPrefadimage(), "").contentEquals("")) {
            r1.setVisibility(View.VISIBLE);
            byte[] decodedString = Base64.decode(pref.getString(GlobalStuffs.getPrefadimage(), ""), Base64.DEFAULT);
            Bitmap img = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imgfull.setImageBitmap(img);
            btwebsite.setVisibility(View.VISIBLE);
        } else {
            NextActitvity();

        }

        // A stored position replaces adpos; when none is stored, adpos keeps its current value.
        if (pref.getInt(GlobalStuffs.getPrefadpos(), -1) != -1)
            adpos = pref.getInt(GlobalStuffs.getPrefadpos(), -1);

        else
            Log.d("else ", "not caling adsfetch");
        // A Timer cannot be reused once cancelled, so a new one is made on each resume. After 2 s
        // it fetches the next ad and hides the overlay, unless a touch or onPause has cancelled it.
        timer = new Timer();
        // The task runs on the Timer's own thread, which is why NextActitvity posts its view
        // change through runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                NextActitvity();
            }
        }, 2000);

        if(pref.getString(GlobalStuffs.getPrefadimage(), "").contentEquals(""))
            NextActitvity();

    }

    /**
     * Builds the ad list URL with the saved token. When "status" is true, each "info" entry
     * becomes an AdsClass keyed by its "name", so a repeated name keeps the last entry; the map
     * then goes to DowloadAds with the current adpos. JSON errors and network errors are only
     * logged, and nothing is downloaded.
     */
    public void AdsFetch() {
        Log.e("calling", "adsfetch");
        // Final so the response callback can fill it; each fetch gets its own map.
        final Map<String, AdsClass> list = new HashMap<String, AdsClass>();
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);

        final String url = (GlobalStuffs.getAdslisturl() + "&token="
                + pref.getString(GlobalStuffs.getPrefToken(), ""));
        Log.d("str ", "url " + url);

        JsonObjectRequest req = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            if (response.getBoolean("status") == true) {
                                JSONArray arr = response.getJSONArray("info");

                                for (int k = 0; k < arr.length(); k++) {

                                    JSONObject obj = arr.getJSONObject(k);
                                    AdsClass ads = new AdsClass();
                                    ads.setName(obj.getString("name"));
                                    ads.setImagelink(obj.getString("link"));
                                    ads.setWeblink(obj.getString("web_link"));
                                    list.put(obj.getString("name"), ads);

                                }

                                    DowloadAds(adpos, list);

                            } else {
                                response.getString("msg")
                                        .contentEquals("Invalid Token");
                            }
                        } catch (
                                JSONException e
                                )

                        {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                VolleyLog.d("cat", "urlEveDet Error: "
                        + e.getMessage());

            }
        });
        // Each try waits 2000 ms, with up to 10 retries, and a backoff multiplier of 1.0 keeps
        // every timeout at 2000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));

        AppController.getInstance().addToRequestQueue(req);

    }

    /**
     * For a position from 0 to 4 it saves that slot if the slot has an image, or moves on to the
     * next position. A position of 5 or more wraps to -1, and -1 tries slot 0, clearing the cache
     * if slot 0 has no image. Example: adpos 3 with slot 3 empty and slot 4 filled saves slot 4,
     * and position 5 is stored; the next fetch wraps to -1 and uses slot 0. The -1 branch never
     * recurses, so the chain ends.
     */
    private void DowloadAds(int adpos, Map<String, AdsClass> list) {

        if (adpos < 5) {
            Log.d("i===", adpos + " ");
            if (adpos == -1) {
                AdsClass ads = getAds(0, list);
                if (!ads.getImagelink().contentEquals("")) {
                    new Saveimage().execute(ads);
                } else {
                    // Clearing the position, image and web link means the next resume skips the
                    // overlay and starts from the first slot.
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE).edit();
                    editor.remove(GlobalStuffs.getPrefadpos());
                    editor.remove(GlobalStuffs.getPrefadimage());
                    editor.remove(GlobalStuffs.getPrefadweb());
                    editor.commit();
                }

            } else {
                AdsClass ads = getAds(adpos, list);

                if (!ads.getImagelink().contentEquals("")) {
                    new Saveimage().execute(ads);
                } else {
                    DowloadAds(adpos + 1, list);
                }

            }
        } else {

            DowloadAds(-1, list);
        }
    }

    /**
     * A map without the name at position in listnames (an empty map too) returns a fresh AdsClass,
     * whose image link is empty, as for an ad without an image. Otherwise that name is the key.
     */
    public AdsClass getAds(int position, Map<String, AdsClass> list) {
        AdsClass ad = new AdsClass();
        if (list.containsKey(listnames.get(position))) {
            ad = list.get(listnames.get(position));
        }
        return ad;
    }


    /**
     * Downloads the chosen ad's image off the UI thread and returns a copy whose image link is the
     * Base64 PNG. On any failure it returns a fresh AdsClass, and onPostExecute stores whatever
     * that holds.
     */
    private class Saveimage extends AsyncTask<AdsClass, Void, AdsClass> {

        @Override
        protected AdsClass doInBackground(AdsClass... params) {

            AdsClass a = new AdsClass();
            try {
                //downloading the ad image
                URL url = new URL(params[0].getImagelink());
                URLConnection conn = url.openConnection();
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();

                //converting to bitmap to bytes
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the 90 quality hint has no effect; the bytes are
                // Base64-encoded so they fit in a preferences string.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                byte[] byte_arr = stream.toByteArray();
                String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                a.setImagelink(image_str);
                a.setName(params[0].getName());
                a.setWeblink(params[0].getWeblink());

            } catch (Exception e) {
                Log.e("pfimage", e.toString());
                e.printStackTrace();
            }
            return a;
        }

        @Override
        protected void onPostExecute(AdsClass ad) {
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE).edit();
            Log.e("ds", " " + ad.getName() + " " + ad.getWeblink());
            // Stores the next slot position. A name missing from listnames gives indexOf -1, so 0
            // is stored and the next run starts at slot 0.
            editor.putInt(GlobalStuffs.getPrefadpos(), listnames.indexOf(ad.getName()) + 1);
            editor.putString(GlobalStuffs.getPrefadimage(), ad.getImagelink());
            editor.putString(GlobalStuffs.getPrefadweb(), ad.getWeblink());
            editor.commit();

            Log.d("saved value", listnames.indexOf(ad.getName()) + "  " + ad.getWeblink());


        }


    }

    /**
     * Starts the ad fetch and hides the overlay. The view change is posted to the UI thread
     * because the timer calls this from a background thread.
     */
    public void NextActitvity() {

        AdsFetch();
        HomeScreenActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                r1.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Slider clicks and page changes from both sliders reach these listener methods, which do
     * nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Makes one row per title, with id set to the index so a row maps back to web and imageId.
     */
    public List<ItemsOfHome> getData() {
        List<ItemsOfHome> data = new ArrayList<>();


        // preparing home list items

        for (int i = 0; i < web.length; i++) {
            ItemsOfHome current = new ItemsOfHome();
            current.id = i;
            current.iconId = imageId[i];
            current.title = web[i];
            data.add(current);
        }
        Log.d("cat", "SIZE OF DRAWER>>>>>>>>" + data.size());
        return data;
    }

}
