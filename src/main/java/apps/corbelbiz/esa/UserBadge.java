/*
 * Shows the signed-in delegate's badge from values saved at login. The name is set as text, and
 * the QR code and barcode are loaded from stored image URLs through the app-wide Volley
 * ImageLoader.
 */
package apps.corbelbiz.esa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * The signed-in delegate's badge: the badge name, QR code and barcode that login stored in the
 * preferences (keys "username", "qr_image", "barcode_image").
 */
public class UserBadge extends AppCompatActivity {
    /**
     * This initializer runs when the activity is constructed, before onCreate. Both
     * NetworkImageViews fetch their images through this loader.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_badge);
        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbar.setText("My Badge");
        ImageView leftIcon = (ImageView) findViewById(R.id.ivleftIcon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);

        TextView name = (TextView) findViewById(R.id.tvBadgeName);
        // When login stored no badge name, the view shows an empty string.
        name.setText(pref.getString(GlobalStuffs.getPrefBadge(), ""));
        NetworkImageView qr = (NetworkImageView) findViewById(R.id.ivQrCode);
        // If no URL was stored, Volley's NetworkImageView is given an empty URL and shows its
        // default image instead of loading one.
        qr.setImageUrl(pref.getString("qr_image", ""), imageLoader);
        NetworkImageView barcode = (NetworkImageView) findViewById(R.id.ivBarcode);
        barcode.setImageUrl(pref.getString("barcode_image", ""), imageLoader);
    }
}
