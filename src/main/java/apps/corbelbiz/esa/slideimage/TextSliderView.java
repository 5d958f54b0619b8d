/*
 * Builds a slide's page: the image fills a frame, and the description sits on a translucent dark
 * strip along its bottom edge. The text view is recorded so the slider can fade it in.
 */
package apps.corbelbiz.esa.slideimage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A slide showing its image full size with its description on a dark band at the bottom. */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout v = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        v.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView description = new TextView(mContext);
        description.setText(mDescription);
        description.setTextColor(Color.WHITE);
        description.setBackgroundColor(0x99000000);
        description.setPadding(16, 8, 16, 8);
        v.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Replaced on every getView call, so the fade reaches only the page this slide built most
        // recently.
        mDescriptionView = description;
        bindEventAndShow(v, image);
        return v;
    }
}
