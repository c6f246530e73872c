/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

import android.view.View;

/** Presents a whole row; its view holder carries the listener that item clicks go to. */
public abstract class RowPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        OnItemViewClickedListener mOnItemViewClickedListener;

        public ViewHolder(View view) {
            super(view);
        }

        public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
            mOnItemViewClickedListener = listener;
        }
    }

    /**
     * A no-op here; leanback's clears the row from its holder.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
