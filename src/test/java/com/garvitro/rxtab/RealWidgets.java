package com.garvitro.rxtab;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFilter;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own widgets run as on a device, in place of Robolectric's stand-ins (listed in
 * robolectric.properties): its TabHost keeps tabs in a list and adds no tab views, its ViewAnimator shows a child past
 * the last one; its Filter publishes the results inside filter(), where a device's hands them to the main thread
 * afterwards (a suggestion's click handler still reads the list's cursor before the next list replaces it).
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

	@Implements(Filter.class)
	public static class PostedFilter extends ShadowFilter {
		@Override
		@Implementation
		protected void filter(CharSequence constraint, Filter.FilterListener listener) {
			new Handler(Looper.getMainLooper()).post(() -> super.filter(constraint, listener));
		}
	}
}
