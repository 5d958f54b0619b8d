package apps.corbelbiz.esa;

import android.support.v7.app.AppCompatActivity;

public class ActivityWeb extends AppCompatActivity {
}
