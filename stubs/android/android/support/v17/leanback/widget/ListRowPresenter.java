/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Draws a ListRow: its header, then each item through the item's own presenter. */
public class ListRowPresenter extends RowPresenter {

    static class ListViewHolder extends RowPresenter.ViewHolder {
        final TextView header;
        final LinearLayout items;

        ListViewHolder(LinearLayout view, TextView header, LinearLayout items) {
            super(view);
            this.header = header;
            this.items = items;
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(parent.getContext());
        header.setTextSize(20);
        view.addView(header);
        HorizontalScrollView scroller = new HorizontalScrollView(parent.getContext());
        LinearLayout items = new LinearLayout(parent.getContext());
        items.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(items);
        view.addView(scroller);
        return new ListViewHolder(view, header, items);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        final ListViewHolder rowViewHolder = (ListViewHolder) viewHolder;
        final ListRow row = (ListRow) item;
        rowViewHolder.header.setText(row.getHeaderItem() == null ? "" : row.getHeaderItem().getName());
        rowViewHolder.items.removeAllViews();
        ObjectAdapter adapter = row.getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            final Object rowItem = adapter.get(i);
            Presenter presenter = adapter.getPresenter(rowItem);
            // A fresh view is made per item on every bind and never unbound; leanback recycles
            // item views in a horizontal grid.
            final Presenter.ViewHolder itemViewHolder = presenter.onCreateViewHolder(rowViewHolder.items);
            presenter.onBindViewHolder(itemViewHolder, rowItem);
            itemViewHolder.view.setFocusable(true);
            itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowViewHolder.mOnItemViewClickedListener != null) {
                        rowViewHolder.mOnItemViewClickedListener.onItemClicked(itemViewHolder, rowItem, rowViewHolder, row);
                    }
                }
            });
            rowViewHolder.items.addView(itemViewHolder.view);
        }
    }
}
