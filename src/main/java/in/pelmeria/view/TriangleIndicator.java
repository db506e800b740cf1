/*
 * Draws a horizontal line along the bottom of the padded area, broken by a triangle whose apex
 * touches the top edge at a chosen horizontal position, and, when a fill color is set, fills the
 * areas above the line on both sides of the triangle. Attributes are read once in init, and the
 * setters only store values that the next onDraw reads. Each onDraw recomputes the bounds and
 * triangle geometry into instance fields, which moveTo and lineTo then use to mirror every point
 * when reverse is set. One Paint and one Path are shared by all instances and reset before each
 * use.
 */
package in.pelmeria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import in.pelmeria.triangleindicator.R;

public class TriangleIndicator extends View {

	// reuseable instances/variables to reduce object creation and GC
	private static final Paint PAINT = new Paint();
	/**
	 * Static, so every instance shares these two objects, and each drawing step resets them before
	 * setting its own state.
	 */
	private static final Path PATH = new Path();
	/**
	 * Scales by screen density and adds 0.5 before truncating, which rounds non-negative results
	 * to the nearest pixel: 7 dip at density 1.5 gives 10.5 + 0.5 = 11.
	 */
	private static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * The bounds and geometry fields below are filled in by onDraw, and moveTo and lineTo read
	 * them, so they hold valid values only from the first draw on.
	 */
	private int bottom;
	private float bottomAngle;
	/**
	 * Held as a string and parsed with Color.parseColor at draw time, so an unparsable value
	 * throws only when the view draws.
	 */
	private String color = "#000000";
	/**
	 * Null means the two side areas are not filled.
	 */
	private String fill;
	private float halfTopAngle;
	private int left;
	private String position;
	private int positionInPx;
	private int right;
	private boolean reverse = false;
	private int strokeWidth = 1;
	private int top;
	private int topAngle = 90;
	private float triangleSideHalfLength;
	private Context context;

	public TriangleIndicator(Context context) {
		super(context);
		this.context = context;
	}

	public TriangleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context, attrs);
	}

	public TriangleIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context, attrs);
	}

	public String getColor() {
		return color;
	}

	public String getFill() {
		return fill;
	}

	public String getPosition() {
		return position;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public int getTopAngle() {
		return topAngle;
	}

	/**
	 * Missing attributes fall back to strokeWidth 1, topAngle 90 and reverse false; recycle must
	 * come after the last read.
	 */
	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TriangleIndicator);
		this.position = typedArray
				.getString(R.styleable.TriangleIndicator_position);
		// keep the default line color when the attribute is absent
		String colorValue = typedArray.getString(R.styleable.TriangleIndicator_color);
		if (colorValue != null) {
			this.color = colorValue;
		}
		this.fill = typedArray.getString(R.styleable.TriangleIndicator_fill);
		this.strokeWidth = typedArray.getInteger(
				R.styleable.TriangleIndicator_strokeWidth, 1);
		this.topAngle = typedArray.getInteger(
				R.styleable.TriangleIndicator_topAngle, 90);
		this.reverse = typedArray.getBoolean(
				R.styleable.TriangleIndicator_reverse, false);
		typedArray.recycle();
	}

	public boolean isReverse() {
		return reverse;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// reset to initial state
		PAINT.reset();
		PATH.reset();
		// reuse to reduce GC
		left = getPaddingLeft();
		top = getPaddingTop();
		// The max keeps right at least left and bottom at least top when padding exceeds the view
		// size, so the height below is never negative.
		right = Math.max(left, getWidth() - getPaddingRight());
		bottom = Math.max(top, getHeight() - getPaddingBottom());

		// some calculation factors
		halfTopAngle = topAngle / 2f;
		bottomAngle = 90f - halfTopAngle;
		// sin(half)/sin(90 - half) equals tan(half), so this is height × tan(half top angle):
		// height 20 with topAngle 90 gives 20, and with topAngle 60 about 11.5.
		triangleSideHalfLength = (float) ((bottom - top)
				* Math.sin(Math.toRadians(halfTopAngle)) / Math
				.sin(Math.toRadians(bottomAngle)));
		// Position is a number with an optional "dip" suffix; a view without one counts it as 0.
		// The max keeps the apex at least half a base from the left edge.
		positionInPx = (int) Math.max(triangleSideHalfLength,
				left + (position == null ? 0 : dip2px(context,Float.valueOf(position.replaceAll("dip", "")))));
		// moveTo and lineTo mirror x again, which cancels this step, so in reverse mode the apex
		// keeps its x position while the whole shape flips upside down.
		if (reverse) {
			positionInPx = right + left - positionInPx;
		}
		// draw the triangle lines
		PAINT.setColor(Color.parseColor(color));
		PAINT.setStrokeWidth(strokeWidth);
		PAINT.setStyle(Paint.Style.STROKE);
		PAINT.setAntiAlias(true);
		moveTo(PATH, left, bottom);
		lineTo(PATH, positionInPx - triangleSideHalfLength, bottom);
		lineTo(PATH, positionInPx, top);
		lineTo(PATH, positionInPx + triangleSideHalfLength, bottom);
		lineTo(PATH, right, bottom);
		canvas.drawPath(PATH, PAINT);

		// if has fill color, then fill the areas on both sides of the triangle
		// above the line
		if (fill != null) {
			// The fill shapes are pulled this far above the line and in from the triangle sides so
			// they do not paint over the stroke; strokeWidth 5 gives 3, and 1 or 2 gives 1.
			int cacheStrokeWidth = Math.max(1, strokeWidth - 2);
			PAINT.reset();
			PATH.reset();
			PAINT.setStyle(Paint.Style.FILL);
			PAINT.setColor(Color.parseColor(fill));
			PAINT.setAntiAlias(true);
			// Left area: from the bottom-left corner along the line to the triangle's left base,
			// up to the apex, across to the top-left corner, then closed.
			moveTo(PATH, left, bottom - cacheStrokeWidth);
			lineTo(PATH, positionInPx - triangleSideHalfLength
					- cacheStrokeWidth, bottom - cacheStrokeWidth);
			lineTo(PATH, positionInPx - cacheStrokeWidth, top);
			lineTo(PATH, left, top);
			PATH.close();
			canvas.drawPath(PATH, PAINT);
			PAINT.reset();
			PATH.reset();
			PAINT.setStyle(Paint.Style.FILL);
			PAINT.setColor(Color.parseColor(fill));
			PAINT.setAntiAlias(true);
			moveTo(PATH, positionInPx + triangleSideHalfLength, bottom
					- cacheStrokeWidth);
			lineTo(PATH, positionInPx + cacheStrokeWidth, top);
			lineTo(PATH, right, top);
			lineTo(PATH, right, bottom - cacheStrokeWidth);
			PATH.close();
			canvas.drawPath(PATH, PAINT);
		}
	}

	/**
	 * With reverse set, (x, y) becomes (left + right − x, top + bottom − y), a half-turn about the
	 * center of the padded area.
	 */
	private void moveTo(Path path, float x, float y) {
		if (reverse) {
			x = right + left - x;
			y = bottom + top - y;
		}
		path.moveTo(x, y);
	}

	private void lineTo(Path path, float x, float y) {
		if (reverse) {
			x = right + left - x;
			y = bottom + top - y;
		}
		path.lineTo(x, y);
	}

	/**
	 * The string must be one Color.parseColor accepts.
	 */
	public void setColor(String color) {
		this.color = color;
	}

	public void setFill(String fill) {
		this.fill = fill;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Given in degrees; see the half-base example in onDraw.
	 */
	public void setTopAngle(int topAngle) {
		this.topAngle = topAngle;
	}

}
