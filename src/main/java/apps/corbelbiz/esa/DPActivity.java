/*
 * One button starts the system camera for a result. onActivityResult takes the thumbnail bitmap
 * from the result's "data" extra, shows it, encodes it as PNG and then Base64, and passes the
 * string to upload. upload posts it with the stored token while a non-cancelable dialog is shown.
 * On a true status it keeps the same string in the preferences and clears the task before opening
 * the home screen, so Back cannot return here. An "Invalid Token" msg goes to
 * GlobalStuffs.InvalidToken; any other failure leaves the user here to take another picture.
 */
package apps.corbelbiz.esa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * First login without a display picture: the delegate takes one with the camera, it is uploaded as
 * the delegate's picture (GlobalStuffs.getProfilePic(), token + Base64 "image"), kept under
 * GlobalStuffs.getPrefDPImage() with "dp" true, and the home screen opens.
 */
public class DPActivity extends AppCompatActivity {
    /**
     * Request code passed with the camera intent and checked in onActivityResult; a result with
     * another code is ignored.
     */
    private static final int CAMERA_REQUEST = 1888;
    ImageView dp;
    Button takePicture;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    GlobalStuffs globalStuffs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(DPActivity.this);
        progressDialog.setMessage("Uploading.....");
        progressDialog.setCancelable(false);
        dp = (ImageView) findViewById(R.id.ivDP);
        takePicture = (Button) findViewById(R.id.btTakePicture);
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture (resultCode other than RESULT_OK) or a null intent does nothing, so
        // the button can simply be pressed again.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            dp.setImageBitmap(photo);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 does not change the bytes; the resulting
            // Base64 text is both what is sent and what is stored on success.
            photo.compress(Bitmap.CompressFormat.PNG, 90, baos);
            upload(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
        }
    }

    public void upload(final String encodedImage) {
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, GlobalStuffs.getProfilePic(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("cat", "profile picture response" + response);
                // The dialog is hidden before parsing, so it also closes when the body is not
                // valid JSON and the catch only prints the stack trace.
                progressDialog.hide();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(GlobalStuffs.getPrefDPImage(), encodedImage);
                        editor.putBoolean("dp", true);
                        editor.commit();
                        Intent i = new Intent(DPActivity.this, HomeScreenActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else if (jsonObject.getString("msg").contentEquals("Invalid Token")) {
                        globalStuffs.InvalidToken(DPActivity.this);
                    } else {
                        Toast.makeText(DPActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("cat", "profile picture error");
                progressDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.getPrefToken(), ""));
                params.put("image", encodedImage);
                return params;
            }
        };
        // 5 s first timeout and up to 3 retries; Volley adds timeout × 1.0 after each try, so the
        // waits are 5, 10, 20 and 40 s before the error listener runs.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        AppController.getInstance().addToRequestQueue(sr);
    }
}
