/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

/** Items with the selector that presents them; observers redraw when the items change. */
public abstract class ObjectAdapter {
    private final PresenterSelector mPresenterSelector;
    private final List<Runnable> mObservers = new ArrayList<Runnable>();

    public ObjectAdapter(PresenterSelector presenterSelector) {
        mPresenterSelector = presenterSelector;
    }

    public final Presenter getPresenter(Object item) {
        return mPresenterSelector.getPresenter(item);
    }

    public abstract int size();

    public abstract Object get(int position);

    public final void registerObserver(Runnable observer) {
        mObservers.add(observer);
    }

    public final void unregisterObserver(Runnable observer) {
        mObservers.remove(observer);
    }

    protected final void notifyChanged() {
        for (Runnable observer : new ArrayList<Runnable>(mObservers)) {
            observer.run();
        }
    }
}
