package apps.corbelbiz.esa.slideimage;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager inside SliderLayout. Its OnPageChangeListener is the ViewPager one under the name the
 * slider's users implement.
 */
public class ViewPagerEx extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
