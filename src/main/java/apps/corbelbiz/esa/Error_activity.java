/*
 * Offline screen with two buttons. Try again closes it and returns to the screen beneath; when
 * AppController holds no ads, it also asks AppController to fetch them and only prints any
 * failure. Exit shows the home screen and ends the process.
 */
package apps.corbelbiz.esa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class Error_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_activity);

        Button btAgain = (Button) findViewById(R.id.btAgain);
        btAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first lets the screen beneath resume. The details and exhibitor screens
                // check the network again there and open this screen again if still offline.
                onBackPressed();
                if(AppController.ads==null)
                {
                    try {
                        AppController.getInstance().AdsFetch();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        Button btExit = (Button) findViewById(R.id.btExit);
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // The home intent starts before the process ends, so the launcher is what the user
                // sees.
                System.exit(0);

            }
        });
    }
}
