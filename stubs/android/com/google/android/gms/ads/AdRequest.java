/* Stand-in for Google's ads library, which no registry serves: no ad ever loads. */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
