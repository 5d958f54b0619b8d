package apps.corbelbiz.esa.sponsorlist;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list with section headers: a ListView showing a SectionAdapter's headers and rows. It fills
 * its parent unless given other layout parameters.
 */
public class HeaderListView extends FrameLayout {

    private final ListView mListView;

    public HeaderListView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SectionAdapter adapter) {
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(adapter);
    }

    public ListView getListView() {
        return mListView;
    }
}
