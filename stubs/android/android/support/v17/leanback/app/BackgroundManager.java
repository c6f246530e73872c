/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

import java.util.WeakHashMap;

/** Sets pictures as the background of the window it is attached to; one per activity. */
public final class BackgroundManager {
    private static final WeakHashMap<Activity, BackgroundManager> sManagers = new WeakHashMap<Activity, BackgroundManager>();
    private final Activity mActivity;
    private Window mWindow;

    private BackgroundManager(Activity activity) {
        mActivity = activity;
    }

    public static BackgroundManager getInstance(Activity activity) {
        BackgroundManager manager = sManagers.get(activity);
        if (manager == null) {
            manager = new BackgroundManager(activity);
            sManagers.put(activity, manager);
        }
        return manager;
    }

    /**
     * A second attach simply replaces the window here. Leanback's BackgroundManager throws an
     * IllegalStateException when it is already attached.
     */
    public void attach(Window window) {
        mWindow = window;
    }

    public void setDrawable(Drawable drawable) {
        mWindow.setBackgroundDrawable(drawable);
    }

    public void setBitmap(Bitmap bitmap) {
        setDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
    }
}
