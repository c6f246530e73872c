/* Stand-in for Google's ads library, which no registry serves: no ad ever loads. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
