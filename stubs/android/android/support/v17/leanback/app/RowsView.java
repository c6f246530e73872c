/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.app;

import android.content.Context;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.widget.LinearLayout;

/** Draws each row of an adapter through its presenter, again whenever the adapter changes. */
class RowsView extends LinearLayout implements Runnable {
    private ObjectAdapter mAdapter;
    private OnItemViewClickedListener mListener;

    RowsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    void setAdapter(ObjectAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(this);
        }
        run();
    }

    void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mListener = listener;
        run();
    }

    @Override
    public void run() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.size(); i++) {
            Object row = mAdapter.get(i);
            Presenter presenter = mAdapter.getPresenter(row);
            Presenter.ViewHolder holder = presenter.onCreateViewHolder(this);
            if (holder instanceof RowPresenter.ViewHolder) {
                ((RowPresenter.ViewHolder) holder).setOnItemViewClickedListener(mListener);
            }
            presenter.onBindViewHolder(holder, row);
            addView(holder.view);
        }
    }
}
