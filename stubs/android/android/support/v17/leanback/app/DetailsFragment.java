/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** A title, a badge and the rows of an adapter. */
public class DetailsFragment extends Fragment {
    private ObjectAdapter mAdapter;
    private OnItemViewClickedListener mListener;
    private CharSequence mTitle;
    private Drawable mBadge;
    private RowsView mRows;
    private TextView mTitleView;
    private ImageView mBadgeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroller = new ScrollView(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        mBadgeView = new ImageView(getActivity());
        mBadgeView.setImageDrawable(mBadge);
        mTitleView = new TextView(getActivity());
        mTitleView.setText(mTitle);
        mRows = new RowsView(getActivity());
        mRows.setOnItemViewClickedListener(mListener);
        mRows.setAdapter(mAdapter);
        // Here the badge and the title are both shown, one above the other. Leanback's title view
        // hides the title text whenever a badge is set.
        content.addView(mBadgeView);
        content.addView(mTitleView);
        content.addView(mRows);
        scroller.addView(content);
        return scroller;
    }

    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        if (mRows != null) {
            mRows.setAdapter(adapter);
        }
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mListener = listener;
        if (mRows != null) {
            mRows.setOnItemViewClickedListener(listener);
        }
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setBadgeDrawable(Drawable drawable) {
        mBadge = drawable;
        if (mBadgeView != null) {
            mBadgeView.setImageDrawable(drawable);
        }
    }
}
