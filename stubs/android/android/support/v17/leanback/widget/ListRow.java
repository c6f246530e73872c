/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

/** A row of items under a header. */
public class ListRow extends Row {
    private final ObjectAdapter mAdapter;

    public ListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header);
        mAdapter = adapter;
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }
}
