package apps.corbelbiz.esa;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import apps.corbelbiz.esa.model.AdsClass;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: one Volley request queue and image loader for every screen, and the ads of
 * ads_list, fetched when the app starts and looked up by placement name by the screens.
 */
public class AppController extends Application {

    private static final String TAG = AppController.class.getSimpleName();

    // Stays null until an ads_list answer with status true arrives; Error_activity fetches again
    // while it is null.
    public static ArrayList<AdsClass> ads;

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        AdsFetch();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Loads every ad of ads_list into ads, read the way HomeScreenActivity.AdsFetch reads it:
     * name, link and web_link of each info item. A false status leaves ads as it was.
     */
    public void AdsFetch() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        final String url = GlobalStuffs.getAdslisturl() + "&token="
                + pref.getString(GlobalStuffs.getPrefToken(), "");
        Log.d("str ", "url " + url);

        JsonObjectRequest req = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("cat", "ads_list response " + response.toString());
                        try {
                            if (response.getBoolean("status")) {
                                JSONArray arr = response.getJSONArray("info");
                                ArrayList<AdsClass> list = new ArrayList<AdsClass>();
                                for (int k = 0; k < arr.length(); k++) {
                                    JSONObject obj = arr.getJSONObject(k);
                                    AdsClass ad = new AdsClass();
                                    ad.setName(obj.getString("name"));
                                    ad.setImagelink(obj.getString("link"));
                                    ad.setWeblink(obj.getString("web_link"));
                                    list.add(ad);
                                }
                                ads = list;
                            } else {
                                Log.d("cat", "ads_list: " + response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                VolleyLog.d("ads_list Error: %s", e.getMessage());
            }
        });
        req.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        addToRequestQueue(req);
    }

    /**
     * The ad whose name is the given placement ("home_screen", "event_details", ...), or null while
     * no ads are loaded or none has that name.
     */
    public AdsClass getAds(String placement, Context context) {
        if (ads == null) {
            return null;
        }
        for (AdsClass ad : ads) {
            if (placement.equals(ad.getName())) {
                return ad;
            }
        }
        return null;
    }

    /** Memory cache for the ImageLoader: the most recently used bitmaps, up to 1/8 of the heap. */
    private static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        LruBitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
