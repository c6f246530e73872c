/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

public class Action {
    private final long mId;
    private final CharSequence mLabel1;

    public Action(long id, CharSequence label) {
        mId = id;
        mLabel1 = label;
    }

    public final long getId() {
        return mId;
    }

    public final CharSequence getLabel1() {
        return mLabel1;
    }
}
