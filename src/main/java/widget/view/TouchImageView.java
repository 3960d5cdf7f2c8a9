/*
 * Zooms the image with a two-finger pinch and pans it with one finger by changing one Matrix,
 * which is handed to the view after each change. The first touch switches the view to matrix
 * scaling, starting from the matrix the current scale type had produced, and zoom 1 is that
 * starting size. The scale listener keeps the running zoom between 1 and maxZoom, and move events
 * shift the image by the finger's change since the last recorded position.
 */
package widget.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that zooms with a two-finger pinch, between the fitted size and maxZoom times it,
 * and pans with one finger.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;
	private float maxZoom = 3f;
	private float zoom = 1f;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps each step so the running zoom stays within 1 and maxZoom. At zoom 2.5
				// with maxZoom 3, a pinch factor of 1.5 is cut to 3 / 2.5 = 1.2, which gives zoom
				// 3. At zoom 2, a factor of 0.3 is raised to 1 / 2 = 0.5, which gives zoom 1.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Copies the matrix the old scale type produced before switching, so the image does not
		// jump on the first touch.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Skips panning during a pinch, but last is still updated below, so the first pan
			// after the pinch starts from where the finger is now.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Panning goes on with the finger that stays down.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(stay), event.getY(stay));
			break;
		default:
			break;
		}
		return true;
	}
}
