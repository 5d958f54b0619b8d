/*
 * Checks the camera permission when the screen is created and moves straight on if it is already
 * granted. Otherwise it asks Android and continues from onRequestPermissionsResult. Both paths
 * start WritePermissionCheck with the same intent, so that screen opens only once the camera is
 * granted. A denial leaves the user on this screen with a toast.
 */
package apps.corbelbiz.esa;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * First step of a first login without a display picture: asks for the camera, then hands over to
 * WritePermissionCheck (storage), which opens DPActivity.
 */
public class CameraPermissionCheck extends AppCompatActivity {
    /**
     * Request code sent with the permission request and checked in onRequestPermissionsResult; a
     * callback carrying any other code is ignored.
     */
    private static final int REQUEST_CODE_PERMISSION = 4;
    String mPermission = Manifest.permission.CAMERA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_permission_check);
        if (isCameraAllowed()) {
            startActivity(new Intent(this, WritePermissionCheck.class));
        } else {
            requestCameraPermission();
        }
    }
    private boolean isCameraAllowed() {
        int permissionState = ContextCompat.checkSelfPermission(this, mPermission);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }
    private void requestCameraPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission);
        ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // An empty grantResults array, as Android returns when the request is interrupted,
            // counts as a denial just like an explicit refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, WritePermissionCheck.class));
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }
}
