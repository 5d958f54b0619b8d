package apps.corbelbiz.esa.newAppoint;

import android.support.v7.app.AppCompatActivity;

public class NewAppointment extends AppCompatActivity {
}
