package apps.corbelbiz.esa.slideimage;

import android.view.View;

/** Fades a slide's description in when the slider moves to that slide. */
public class DescriptionAnimation {

    void onNextItemAppear(BaseSliderView slider) {
        View description = slider.mDescriptionView;
        if (description != null) {
            description.setAlpha(0f);
            description.animate().alpha(1f).setDuration(400).start();
        }
    }
}
