/*
 * Runs a full-screen ZXing camera scanner and sends each decoded badge code to the add_scanned
 * endpoint. onResume attaches this activity as the result handler and starts the camera, and
 * onPause stops it, so the camera is held only while the screen is visible. After a decode the
 * scanner view stops delivering results. The response then either closes the screen, hands off to
 * InvalidToken, or calls resumeCameraPreview so the next badge can be read.
 */
package apps.corbelbiz.esa.barscan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a delegate's badge with the camera and adds the delegate named by the badge code to the
 * user's scanned contacts (add_scanned). The server's message is shown; on success the screen
 * closes, otherwise the camera goes on scanning.
 */
public class CaptureActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * The scanner view is the entire content view of the screen.
     */
    private ZXingScannerView mScannerView;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume, together with startCamera, because onPause
        // released the camera.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    /** Called by the scanner view with the decoded badge. */
    @Override
    public void handleResult(Result rawResult) {
        Log.d("scan", "format " + rawResult.getBarcodeFormat());
        // Only the decoded text is sent to the server; the barcode format is logged.
        addScanned(rawResult.getText());
    }

    public void addScanned(String code) {
        // The add_scanned URL already has a query string, so the token and code are appended with
        // "&". Uri.encode keeps the code as a single parameter; for example the code "A B&1"
        // becomes "A%20B%261".
        final String url = GlobalStuffs.getAdd_scannedURL() + "&token=" + pref.getString(GlobalStuffs.getPrefToken(), "") + "&code=" + Uri.encode(code);
        // Logged without the token
        final String logUrl = GlobalStuffs.getAdd_scannedURL() + "&code=" + Uri.encode(code);
        progressDialog.show();
        // This constructor takes no request body, so Volley sends a GET.
        JsonObjectRequest eventrequest = new JsonObjectRequest(url, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "url" + logUrl + "  response>>>>>>>>>>>>" + response.toString());
                progressDialog.hide();
                try {
                    Toast.makeText(CaptureActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (response.getBoolean("status")) {
                        finish();
                    } else if (response.getString("msg").contentEquals("Invalid Token")) {
                        globalStuffs.InvalidToken(CaptureActivity.this);
                    } else {
                        // For any other failure the preview resumes so the user can scan again.
                        mScannerView.resumeCameraPreview(CaptureActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "Error: " + error.getMessage());
                progressDialog.hide();
                // The raw error text is shown, then scanning resumes.
                Toast.makeText(CaptureActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
                mScannerView.resumeCameraPreview(CaptureActivity.this);
            }
        });
        // A single attempt, so one scan adds the contact once.
        eventrequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(eventrequest);
    }
}
