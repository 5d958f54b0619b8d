/*
 * Runs the OTP screen. A tap on the button posts the stored delegate id and the typed OTP to the
 * login URL. A good reply is saved to shared preferences and starts a background download of the
 * profile picture. It then chains into chat setup: signupchat creates a Firebase account derived
 * from the delegate id, and signin signs into it whatever the sign-up outcome. fbuidpass then
 * writes the user record to the realtime database and registers the Firebase uid with the server,
 * and only a true status there reaches NextActivity. Each failure hides the progress dialog and
 * shows a toast.
 */
package apps.corbelbiz.esa;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the callbacks: pref and delegateId are read once in onCreate, progressDialog is
 * shown on submit and hidden by whichever step fails, and mAuth is the auth instance used by the
 * chat steps.
 */
public class ValidationActivity extends AppCompatActivity {
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
     * press within that window leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Request code sent with the INTERNET permission request in checkAppPermission.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    String mPermission = Manifest.permission.INTERNET;
    EditText pass;
    String delegateId;
    SharedPreferences pref;
    Button ok;
    LinearLayout mainLayout;
    ProgressDialog progressDialog;
    GlobalStuffs globalStuffs;

    FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    Boolean DPpicFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs before any view lookup; its boolean result is ignored, and it always returns true
        // anyway.
        checkAppPermission();
        progressDialog = new ProgressDialog(ValidationActivity.this);
        progressDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();

        mAuth = FirebaseAuth.getInstance();
        // When attached to mAuth, this listener only logs the uid on sign-in or a message on
        // sign-out; it drives no navigation.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("jdoe", "onAuthStateChanged:signed_in:" + user.getUid());


                } else {
                    // User is signed out
                    Log.d("jdoe", "onAuthStateChanged:signed_out");


                }
            }
        };
        mainLayout = (LinearLayout) findViewById(R.id.ll1);
        //Checking connectivity
        if (globalStuffs.isNetworkConnected(ValidationActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(ValidationActivity.this, Error_activity.class);
            startActivity(i);
        }
        // sharedPreference
        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        pass = (EditText) findViewById(R.id.etPassword);
        // Delegate id saved by an earlier screen, or the empty string if none was stored; it is
        // read only here, so a later change is not seen by the click handler.
        delegateId = pref.getString(globalStuffs.getPrefDelegateID(), "");
        ok = (Button) findViewById(R.id.btOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contentEquals("") rejects only a truly empty field; input made only of spaces
                // still goes to login.
                if (pass.getText().toString().contentEquals("")) {
                    Toast.makeText(ValidationActivity.this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                } else {
                    // The keyboard is hidden through the layout's window token before the request
                    // is queued.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

                    // login only queues the request and returns, so the dialog is shown right
                    // after and stays up until a failure path hides it or the next activity
                    // replaces this one.
                    login(delegateId, pass.getText().toString());
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Posts delegate id, OTP and FCM token as form fields. The reply is JSON with a boolean status
     * and an info array, and each info entry is saved and handed to chat sign-up.
     */
    public void login(final String delegate, final String pass) {
        String urlLogin = globalStuffs.getLoginURL();
        Log.d("cat", "urlLogin" + urlLogin);
        StringRequest sr = new StringRequest(Request.Method.POST, urlLogin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SendPatch", "response" + response);

                try {
                    JSONObject jsonObject1 = new JSONObject(response);

                    // getBoolean throws JSONException when status is missing or not boolean-like;
                    // the catch below then hides the dialog and shows Try Again.
                    Boolean status = jsonObject1.getBoolean("status");
                    if (status) {

                        JSONArray jsonArray = jsonObject1.getJSONArray("info");
                        // Each info entry runs the whole save-and-chat chain, so two entries start
                        // two sign-ups. With an empty array no branch hides the dialog and nothing
                        // else happens.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject r = jsonArray.getJSONObject(i);
                            // A new editor per entry; nothing reaches the file until commit is
                            // called on it.
                            SharedPreferences.Editor pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE).edit();
                            pref.putString(globalStuffs.getPrefToken(), r.getString("token"));
                            pref.putString("qr_image", r.getString("qr_image"));
                            pref.putString("barcode_image", r.getString("barcode_image"));
                            pref.putString(globalStuffs.getPrefBadge(), r.getString("badge"));
                            pref.putString(globalStuffs.getPrefDelegateID(), r.getString("delegate_id"));

                            // A link ending in noimage.jpg means no profile picture, so dp is
                            // false and NextActivity opens the camera flow instead of the home
                            // screen. The chained commit also writes the strings put above.
                            if (r.getString("img_link").endsWith("noimage.jpg")) {
                                pref.putBoolean("dp", false).commit();

                            } else {
                                pref.putBoolean("dp", true).commit();
                            }
                            // The download runs on a background thread and saves its Base64 result
                            // on its own schedule, apart from the chat chain that starts next.
                            new Saveimage().execute(r.getString("img_link"));
                            pref.putBoolean(globalStuffs.getPrefguest(), false);
                            pref.commit();
                            Toast.makeText(ValidationActivity.this, "Successfully  logged in....", Toast.LENGTH_SHORT).show();

                            signupchat(r.getString("delegate_id") + "@chatf.com", r.getString("delegate_id") + "@12pwd", r.getString("img_link"));


                        }
                    } else {
                        //If password failed
                        progressDialog.hide();
                        Toast.makeText(ValidationActivity.this, "Invalid credentials", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing field in an info entry ends here, which also
                    // stops the loop at that entry.
                    e.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(ValidationActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                    Log.d("pat", "erorr" + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");
                progressDialog.hide();
                Toast.makeText(ValidationActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("delegate_id", delegate);
                params.put("user_password", pass);
                // The FCM token lets the server target push messages at this install.
                params.put("fcm_token", FirebaseInstanceId.getInstance().getToken());
                // Only the parameter names are logged, never the password
                Log.d("params", " " + params.keySet().toString());
                return params;
            }
        };

        // 1000 ms socket timeout, 0 retries and backoff multiplier 1: one attempt, and no reply
        // within a second goes to onErrorResponse.
        int socketTimeout = 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        sr.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(sr);

    }

    /**
     * Same login as login(), but as a GET with the values appended to the URL and a JSON reply. On
     * success it also starts the ad fetch when ads are enabled. Fields are joined with &, so the
     * base URL must already carry a query string.
     */
    public void login2(final String delegateId, final String password) {

        String urlLogin = globalStuffs.getLoginURL() + "&delegate_id=" + delegateId + "&user_password=" + password + "&fcm_token=" + FirebaseInstanceId.getInstance().getToken();
        // The full URL carries the password, so only the base URL is logged
        final String loggedUrl = globalStuffs.getLoginURL();
        Log.d("cat", "urlLogin" + loggedUrl);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlLogin,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject1) {

                        // The logged URL is the base one, so the appended password stays out of
                        // the log.
                        Log.d("cat", "urlLogin" + loggedUrl + "  urlLogin response>>>>>>>>>>>>" + jsonObject1.toString());

                        try {
                            // A missing status throws JSONException and falls to the catch below,
                            // just like malformed JSON.
                            Boolean status = jsonObject1.getBoolean("status");
                            if (status) {

                                JSONArray jsonArray = jsonObject1.getJSONArray("info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject r = jsonArray.getJSONObject(i);

                                    // Saves the same keys as login(), so the screens after login
                                    // work the same whichever method ran.
                                    SharedPreferences.Editor pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE).edit();
                                    pref.putString(globalStuffs.getPrefToken(), r.getString("token"));
                                    pref.putString("qr_image", r.getString("qr_image"));
                                    pref.putString("barcode_image", r.getString("barcode_image"));
                                    pref.putString(globalStuffs.getPrefBadge(), r.getString("badge"));
                                    pref.putString(globalStuffs.getPrefDelegateID(), r.getString("delegate_id"));
                                    if (r.getString("img_link").endsWith("noimage.jpg")) {
                                        pref.putBoolean("dp", false).commit();

                                    } else {
                                        pref.putBoolean("dp", true).commit();
                                    }
                                    new Saveimage().execute(r.getString("img_link"));
                                    pref.putBoolean(globalStuffs.getPrefguest(), false);
                                    pref.commit();
                                    Toast.makeText(ValidationActivity.this, "Successfully  logged in....", Toast.LENGTH_SHORT).show();
                                    // Ads are fetched only when the global flag is set, and before
                                    // chat sign-up starts.
                                    if (globalStuffs.getAdsavailable()) {
                                        AppController.getInstance().AdsFetch();

                                    }
                                    signupchat(r.getString("delegate_id") + "@chatf.com", r.getString("delegate_id") + "@12pwd", r.getString("img_link"));


                                }
                            } else {
                                //If password failed
                                progressDialog.hide();
                                Toast.makeText(ValidationActivity.this, "Invalid credentials", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Toast.makeText(ValidationActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                            Log.d("pat", "erorr" + e);
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Toast.makeText(ValidationActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });
        // One attempt with a 1000 ms timeout, the same policy as login().
        int socketTimeout = 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        jsonObjReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Asks for INTERNET only when it is not yet granted. The request is asynchronous and its
     * result is not checked here.
     */
    private boolean checkAppPermission() {
        if (ActivityCompat.checkSelfPermission(ValidationActivity.this, mPermission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ValidationActivity.this, new String[]{mPermission},
                    REQUEST_CODE_PERMISSION);

            Log.w("Permission settings ", "COmpleted");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // A second press inside the window opens the home screen as a new task and finishes this
        // activity. The code then falls through, so the toast and the delayed reset still run on
        // that press.
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // A Handler created on the main thread clears the flag after 2000 ms, so a later press
        // counts as a first one again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    public void signupchat(final String email, final String password, final String imagelink) {
        // The shared dialog's text is updated to show which chat step is running.
        progressDialog.setMessage("Registering on Chat");
        Log.e("jdoe", "signup");
        // The listener is bound to this activity, so the Task API drops it if the activity stops
        // before the call completes.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(ValidationActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        Log.d("functions", "createUserWithEmail:onComplete:" + task.isSuccessful());

                        // Sign in either way: a failed sign-up usually means the account already exists
                        if (!task.isSuccessful()) {
                            signin(email, password, imagelink);
                            Log.e("jdoe", "signup failed");
                        } else {
                            Log.e("jdoe", "signup success");
                            signin(email, password, imagelink);
                        }

                    }
                });

    }

    /**
     * Both outcomes go on to fbuidpass, which decides by checking whether a Firebase user is
     * actually signed in.
     */
    public void signin(String email, String password, final String imagelink) {
        progressDialog.setMessage("Signing to chat");
        Log.e("jdoe", "signin");
        // Uses the same derived email and password that signupchat passed in.
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        Log.d("1", "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w("1", "signInWithEmail:failed", task.getException());
                            Log.e("jdoe", "signin failed");
                            fbuidpass(imagelink);
                        } else {
                            Log.e("jdoe", "signin success");
                            fbuidpass(imagelink);
                        }
                    }
                });

    }

    /**
     * Needs a signed-in Firebase user; without one the chain stops here with Try Again.
     */
    public void fbuidpass(final String imageLink) {
        Log.e("jdoe", "fbuidpass");
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            progressDialog.hide();
            Toast.makeText(ValidationActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
            return;
        }
        // The uid ties the database record and the server registration to the same Firebase
        // account.
        String firebaseUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SharedPreferences pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);

        // The server token is the one saved by the login callback, or the empty string if none was
        // stored. The & join again requires a query string already in the base URL.
        final String url = globalStuffs.getChatRegistrationURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(), "") + "&fcm_user_id=" + firebaseUserId;

        // Record stored at users/<uid>/credentials: the badge as display name, the same derived
        // email used for sign-up, and the raw image link. setValue replaces the node's content and
        // is not awaited before the request below.
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("name", pref.getString(globalStuffs.getPrefBadge(), ""));
        temp.put("email", pref.getString(globalStuffs.getPrefDelegateID(), "") + "@chatf.com");
        temp.put("profilePicLink", imageLink);
        FirebaseDatabase.getInstance().getReference().child("users")
                .child(firebaseUserId).child("credentials").setValue(temp);


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("jdoe", "fbuidpass response" + response.toString());

                        Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // Only a true status moves on. A missing field throws, and the catch
                            // treats it like a false one.
                            Boolean status = response.getBoolean("status");
                            if (status) {
                                NextActivity();
                            } else {
                                progressDialog.hide();
                                Toast.makeText(ValidationActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Toast.makeText(ValidationActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
                Toast.makeText(ValidationActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
            }
        });

        // 2000 ms and no retries, twice the login timeout.
        int socketTimeout = 2000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        jsonObjReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Picks the next screen from the dp flag written at login; it defaults to true, so with no
     * stored value the user goes home. Both intents clear the task, so back cannot return here.
     */
    public void NextActivity() {
        if (pref.getBoolean("dp", true)) {
            Intent i = new Intent(ValidationActivity.this, HomeScreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            Intent i = new Intent(ValidationActivity.this, CameraPermissionCheck.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }


    /**
     * Downloads the image at params[0], re-encodes it as PNG and stores it as a Base64 string
     * under the DP image key. PNG is lossless, so the quality value 90 has no effect.
     */
    private class Saveimage extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            String encodedImage = "";
            try {

                URL url = new URL(params[0]);
                InputStream in = url.openConnection().getInputStream();
                // decodeStream returns null for data it cannot decode; the compress call then
                // throws and the catch leaves the result empty.
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
            /*Define the compress method of bitmap reference to write compressed image data to the output stream*/
                bmp.compress(Bitmap.CompressFormat.PNG, 90, baos);
            /*Encode the compressed image byte array to a base 64 encoded string to store as string in shared Preferences*/
                encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            } catch (Exception e) {
                Log.e("pfimage", e.toString());
                e.printStackTrace();
            }
            // On any failure the empty string is returned, and onPostExecute stores it anyway,
            // replacing any image saved earlier.
            return encodedImage;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread once the download finishes, which may be after this activity
            // has already moved on.
            SharedPreferences.Editor pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE).edit();
            pref.putString(globalStuffs.getPrefDPImage(), result);
            pref.commit();
        }

    }
}
