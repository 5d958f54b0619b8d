/*
 * Sends the user to the profile-picture screen only with write access to external storage. If the
 * permission is already granted, DPActivity starts at once. Otherwise the user is asked, and
 * DPActivity starts only if the first result is a grant. A denial shows a toast and leaves this
 * screen open.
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

public class WritePermissionCheck extends AppCompatActivity {
    private static final int REQUEST_CODE_PERMISSION = 3;
    String mPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_check);
        if (isWriteAllowed()) {
            // This activity is not finished, so pressing back in DPActivity returns here.
            startActivity(new Intent(this,DPActivity.class));
        } else {
            requestWritePermission();
        }
    }
    private boolean isWriteAllowed() {
        int permissionState = ContextCompat.checkSelfPermission(this, mPermission);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }
    private void requestWritePermission() {
        // The rationale result is discarded; the system request is always made right after.
        ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission);
        ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // An empty result array, which occurs when the request is interrupted, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this,DPActivity.class));
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }
}
