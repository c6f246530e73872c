/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

/** Makes and fills the view for one item; a presenter is its own selector. */
public abstract class Presenter extends PresenterSelector {

    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(ViewHolder viewHolder, Object item);

    public abstract void onUnbindViewHolder(ViewHolder viewHolder);

    /**
     * Leanback wraps a lone presenter in SinglePresenterSelector, which answers likewise.
     */
    @Override
    public final Presenter getPresenter(Object item) {
        return this;
    }
}
