package apps.corbelbiz.esa.chat;

import android.support.v7.app.AppCompatActivity;

public class ChatActivity extends AppCompatActivity {
}
