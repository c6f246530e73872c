/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** Draws a DetailsOverviewRow: picture, description and one button per action. */
public class DetailsOverviewRowPresenter extends RowPresenter {
    private final Presenter mDetailsPresenter;
    private OnActionClickedListener mActionClickedListener;
    private int mBackgroundColor;
    private boolean mStyleLarge;

    static class OverviewViewHolder extends RowPresenter.ViewHolder {
        final ImageView image;
        final Presenter.ViewHolder description;
        final LinearLayout actions;

        OverviewViewHolder(View view, ImageView image, Presenter.ViewHolder description, LinearLayout actions) {
            super(view);
            this.image = image;
            this.description = description;
            this.actions = actions;
        }
    }

    public DetailsOverviewRowPresenter(Presenter detailsPresenter) {
        mDetailsPresenter = detailsPresenter;
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        mActionClickedListener = listener;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setStyleLarge(boolean large) {
        mStyleLarge = large;
    }

    /** Shared element transitions are not played by this stand-in. */
    public final void setSharedElementEnterTransition(Activity activity, String sharedElementName) {
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setBackgroundColor(mBackgroundColor);
        ImageView image = new ImageView(parent.getContext());
        // Sized here as a square of 176 or 128 dp times density, e.g. 128 × 2.0 gives 256 px;
        // leanback takes the size from its own dimension resources.
        int size = (int) (parent.getResources().getDisplayMetrics().density * (mStyleLarge ? 176 : 128));
        view.addView(image, new LinearLayout.LayoutParams(size, size));
        LinearLayout column = new LinearLayout(parent.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        Presenter.ViewHolder description = mDetailsPresenter.onCreateViewHolder(column);
        column.addView(description.view);
        LinearLayout actions = new LinearLayout(parent.getContext());
        actions.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(actions);
        view.addView(column);
        return new OverviewViewHolder(view, image, description, actions);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        OverviewViewHolder holder = (OverviewViewHolder) viewHolder;
        DetailsOverviewRow row = (DetailsOverviewRow) item;
        holder.image.setImageDrawable(row.getImageDrawable());
        mDetailsPresenter.onBindViewHolder(holder.description, row.getItem());
        holder.actions.removeAllViews();
        // Buttons are rebuilt on every bind; leanback presents actions through its own action
        // presenter and row of action views.
        for (final Action action : row.getActions()) {
            Button button = new Button(holder.view.getContext());
            button.setText(action.getLabel1());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionClickedListener != null) {
                        mActionClickedListener.onActionClicked(action);
                    }
                }
            });
            holder.actions.addView(button);
        }
    }
}
