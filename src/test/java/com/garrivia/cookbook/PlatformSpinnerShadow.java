/*
 * Replaces Robolectric's setSelection for AbsSpinner with a call straight into the real AbsSpinner
 * method, so listeners hear of a selection the platform's way. Robolectric applies it only where
 * the test configuration lists it as a shadow.
 */
package com.garrivia.cookbook;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A spinner as the platform runs it: a new selection reaches the listener later, once, and only
 * when it changed. Robolectric's own shadow calls the listener at once on every setSelection, so a
 * listener that resets the selection, as the shopping list's recipe menu does, would never return.
 */
@Implements(AbsSpinner.class)
public class PlatformSpinnerShadow extends ShadowAdapterView {
	/**
	 * The spinner this shadow is attached to, injected by Robolectric.
	 */
	@RealObject
	AbsSpinner spinner;

	@Implementation
	protected void setSelection(int position) {
		// The @Direct reflector runs AbsSpinner's own code, bypassing this shadow, so the call
		// never loops back here.
		reflector(SpinnerReflector.class, spinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface SpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
