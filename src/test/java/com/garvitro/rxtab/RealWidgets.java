package com.garvitro.rxtab;

import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own widgets run as on a device, in place of Robolectric's stand-ins (listed in
 * robolectric.properties): its TabHost keeps tabs in a list and adds no tab views, its ViewAnimator shows a child past
 * the last one.
 */
public class RealWidgets {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}
}
