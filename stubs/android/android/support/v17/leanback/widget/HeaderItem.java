/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

public class HeaderItem {
    private final String mName;

    public HeaderItem(long id, String name) {
        // Unlike leanback, the id is not kept.
        mName = name;
    }

    public final String getName() {
        return mName;
    }
}
