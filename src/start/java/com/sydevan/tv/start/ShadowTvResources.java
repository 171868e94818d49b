package com.sydevan.tv.start;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Gives the host's framework the setting an Android TV has: no touch screen, so views are not in
 * touch mode by default, even before they are on screen.
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {

	@RealObject
	private Resources realResources;

	@Implementation
	protected boolean getBoolean(int id) {
		// Only this one flag is overridden. Every other id goes to the real implementation.
		if (id == com.android.internal.R.bool.config_defaultInTouchMode) {
			return false;
		}
		// @Direct calls the framework's own getBoolean. Calling realResources.getBoolean here
		// would come back into this shadow and recurse.
		return reflector(ResourcesReflector.class, realResources).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}
