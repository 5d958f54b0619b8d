package apps.corbelbiz.esa;

import android.widget.RatingBar;
import android.widget.Toast;

/**
 * Rates a sub-session, or one of its speakers, from one to five stars. ProgramScheduleActivity
 * hands over the sub-sessions open to feedback and their speakers through GlobalStuffs.
 */
public class ProgramSessionRateActivity extends ProgramSessionAskActivity {

    @Override
    int layout() {
        return R.layout.activity_program_session_rate;
    }

    @Override
    String heading() {
        return "Rate the Session";
    }

    @Override
    String url() {
        return GlobalStuffs.getSession_ratingURL();
    }

    @Override
    String key() {
        return "rating";
    }

    /** The stars given, or null with a toast when there are none. */
    @Override
    String answer() {
        int rating = Math.round(((RatingBar) findViewById(R.id.rbRating)).getRating());
        if (rating == 0) {
            Toast.makeText(this, "Please select a rating", Toast.LENGTH_SHORT).show();
            return null;
        }
        return String.valueOf(rating);
    }
}
