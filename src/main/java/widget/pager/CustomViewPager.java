/*
 * Makes a ViewPager require a longer swipe before a fling turns the page, by scaling a private
 * superclass field once in each constructor, after super has set that field.
 */
package widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

  public CustomViewPager(final Context context, final AttributeSet attributeSet) {
    super(context, attributeSet);
    hackFlingDistance();
  }

  public CustomViewPager(final Context context) {
    super(context);
    hackFlingDistance();
  }

  // Triples ViewPager's private fling distance through reflection.
  private void hackFlingDistance() {
    try {
      final Field mFlingDistanceField = getClass().getSuperclass().getDeclaredField("mFlingDistance");
      mFlingDistanceField.setAccessible(true);
      final int mFlingDistanceValue = mFlingDistanceField.getInt(this);
      // Scales the value the superclass already set, so a distance of 25 becomes 75.
      mFlingDistanceField.setInt(this, mFlingDistanceValue * 3);
    } catch (final Throwable runtimeException) {
      // ignored: keep the default fling distance
    }
  }

}
