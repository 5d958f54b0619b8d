package apps.corbelbiz.esa;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a web page inside the app: the title and address the caller put in GlobalStuffs
 * (setTitle/setUrlweb) just before starting this screen.
 */
public class ActivityWeb extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbar.setText(GlobalStuffs.getTitle());
        ImageView leftIcon = (ImageView) findViewById(R.id.ivleftIcon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(GlobalStuffs.getUrlweb());
    }
}
