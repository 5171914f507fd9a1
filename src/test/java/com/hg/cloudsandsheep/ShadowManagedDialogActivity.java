/*
 * Sends the three managed-dialog calls of every Activity past Robolectric's shadow and into
 * Activity's own code. Each override builds a reflector over the real activity and calls the
 * matching method of ManagedDialogs.
 */
package com.hg.cloudsandsheep;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * An activity's managed dialogs (showDialog, dismissDialog, removeDialog) as Android runs them.
 * Robolectric's own ShadowActivity calls onPrepareDialog before the new dialog has made its
 * content, so findViewById finds none of its views, and prepares a dialog only the first time it
 * is shown. Android makes the dialog's content first and prepares it each time it is shown; this
 * shadow lets Android's own code run. Named in robolectric.properties, so the tests and the start
 * command run with it.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// With @Direct, the call runs Activity's real body instead of this shadow's
		// @Implementation, so it does not come back here. The boolean returned is Activity's own
		// result.
		return reflector(ManagedDialogs.class, realActivity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(ManagedDialogs.class, realActivity).dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		reflector(ManagedDialogs.class, realActivity).removeDialog(id);
	}

	/** Android's own methods. */
	@ForType(Activity.class)
	interface ManagedDialogs {
		/**
		 * Each method must match Activity's signature for the reflector to reach the unshadowed
		 * method of that name.
		 */
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
