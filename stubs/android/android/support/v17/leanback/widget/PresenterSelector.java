/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.widget;

public abstract class PresenterSelector {
    public abstract Presenter getPresenter(Object item);
}
