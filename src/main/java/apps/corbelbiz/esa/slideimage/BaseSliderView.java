package apps.corbelbiz.esa.slideimage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * One slide of a SliderLayout: an image resource, a description and a bundle of extras. A tap on
 * the slide goes to its OnSliderClickListener.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected Context mContext;
    protected String mDescription = "";
    // The description view of the slide's latest view, faded in by DescriptionAnimation.
    View mDescriptionView;
    private int mRes;
    private ScaleType mScaleType = ScaleType.Fit;
    private Bundle mBundle;
    private OnSliderClickListener mOnSliderClickListener;

    // Only keeps the context: HomeScreenActivity makes one in a field initializer, before the
    // activity has a base context.
    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(Integer description) {
        mDescription = String.valueOf(description);
        return this;
    }

    public BaseSliderView image(int res) {
        mRes = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /** A new view of this slide, for the pager. */
    public abstract View getView();

    /** Shows the image in target and sends a tap on v to the click listener. */
    protected void bindEventAndShow(View v, ImageView target) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (mScaleType == ScaleType.Fit) {
            target.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        target.setImageResource(mRes);
    }
}
