/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

import java.util.HashMap;
import java.util.Map;

/** Picks the presenter registered for the item's class or the nearest superclass. */
public final class ClassPresenterSelector extends PresenterSelector {
    private final Map<Class<?>, Presenter> mPresenters = new HashMap<Class<?>, Presenter>();

    public void addClassPresenter(Class<?> cls, Presenter presenter) {
        mPresenters.put(cls, presenter);
    }

    @Override
    public Presenter getPresenter(Object item) {
        for (Class<?> cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
            Presenter presenter = mPresenters.get(cls);
            if (presenter != null) {
                return presenter;
            }
        }
        return null;
    }
}
