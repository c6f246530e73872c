/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Title, subtitle and body of an item, filled by onBindDescription. */
public abstract class AbstractDetailsDescriptionPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        private final TextView mTitle;
        private final TextView mSubtitle;
        private final TextView mBody;

        /**
         * The four-argument constructor belongs to this stub alone. Leanback's ViewHolder takes
         * only the view and finds the title, subtitle and body inside it.
         */
        public ViewHolder(View view, TextView title, TextView subtitle, TextView body) {
            super(view);
            mTitle = title;
            mSubtitle = subtitle;
            mBody = body;
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getSubtitle() {
            return mSubtitle;
        }

        public TextView getBody() {
            return mBody;
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(parent.getContext());
        title.setTextSize(24);
        TextView subtitle = new TextView(parent.getContext());
        TextView body = new TextView(parent.getContext());
        view.addView(title);
        view.addView(subtitle);
        view.addView(body);
        return new ViewHolder(view, title, subtitle, body);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        onBindDescription((ViewHolder) viewHolder, item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    protected abstract void onBindDescription(ViewHolder vh, Object item);
}
