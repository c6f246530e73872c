/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** The overview of one item: the item, its picture and its actions. */
public class DetailsOverviewRow extends Row {
    private final Object mItem;
    private Drawable mImageDrawable;
    private final List<Action> mActions = new ArrayList<Action>();

    public DetailsOverviewRow(Object item) {
        super(null);
        mItem = item;
    }

    public final Object getItem() {
        return mItem;
    }

    public final void setImageDrawable(Drawable drawable) {
        mImageDrawable = drawable;
    }

    public final void setImageBitmap(Context context, Bitmap bitmap) {
        mImageDrawable = new BitmapDrawable(context.getResources(), bitmap);
    }

    public final Drawable getImageDrawable() {
        return mImageDrawable;
    }

    public final void addAction(int position, Action action) {
        // A position past the end appends; leanback's adapter throws IndexOutOfBoundsException.
        mActions.add(Math.min(position, mActions.size()), action);
    }

    public final boolean removeAction(Action action) {
        return mActions.remove(action);
    }

    public final List<Action> getActions() {
        // Returns the live list; leanback's is unmodifiable.
        return mActions;
    }
}
