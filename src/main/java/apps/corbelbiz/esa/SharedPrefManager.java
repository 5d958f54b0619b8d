/*
 * Process-wide holder that saves and reads a device token in the app's shared preference file
 * named by GlobalStuffs, under the key "tagtoken".
 */
package apps.corbelbiz.esa;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    //the constants
    private static final String TAG_TOKEN = "tagtoken";



    /**
     * Static and set only when the instance is first created, so the context from the first
     * getInstance call is used for every later read and write.
     */
    private static Context mCtx;
    private static SharedPrefManager mInstance;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * synchronized so two threads cannot both see mInstance as null and create two instances.
     * Context arguments after the first call are ignored.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }


    //this method will save the device token
    public boolean saveDeviceToken(String token){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        //putting the token to the shared preferance
        editor.putString(TAG_TOKEN, token);

        // apply writes to disk in the background, so true is returned without knowing whether the
        // write succeeded. Reads in this process see the new value at once.
        editor.apply();

        return true;
    }

    //here we will return the token
    public String getDeviceToken(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        // Returns null when no token has been saved.
        return sharedPreferences.getString(TAG_TOKEN, null);
    }
}
