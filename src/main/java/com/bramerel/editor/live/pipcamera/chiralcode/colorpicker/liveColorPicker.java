/*
 * Draws and edits one HSV color as a square view: a hue/saturation disc in the middle, a left
 * half-ring showing the chosen color and a right half-ring acting as a value slider. onSizeChanged
 * derives every radius, path, the disc bitmap and the slider's gradient rotation from the width,
 * and onDraw paints from that geometry plus the livecolorHSV array, so a size pass must come
 * before the first draw. onTouchEvent writes hue and saturation, or value, into that array and
 * invalidates. setColor, getColor and the saved-state methods read or replace the same array.
 */
package com.bramerel.editor.live.pipcamera.chiralcode.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class liveColorPicker extends View {

	private Paint livecolorWheelPaint;
	private Paint livecolorPointerPaint;
	private Paint livecolorViewPaint;
	private Paint livevalueSliderPaint;
	private Paint livevaluePointerPaint;
	private Paint livevaluePointerArrowPaint;
	/**
	 * Percentages of the view width that onSizeChanged turns into pixels; a 400-pixel width gives
	 * outer padding 8, inner padding 20, slider width 40 and arrow size 16.
	 */
	private final int liveparamOuterPadding = 2;
	private final int liveparamInnerPadding = 5;
	private final int liveparamValueSliderWidth = 10;
	private final int liveparamArrowPointerSize = 4;
	private Path livecolorViewPath;
	private Path livevalueSliderPath;
	private Path livearrowPointerPath;
	private Bitmap livecolorWheelBitmap;
	private Matrix livegradientRotationMatrix;
	private RectF liveouterWheelRect;
	private RectF liveinnerWheelRect;
	private RectF livecolorPointerCoords;
	private int livecolorWheelRadius;
	private int liveinnerPadding;
	private int liveouterPadding;
	private int liveinnerWheelRadius;
	private int liveouterWheelRadius;
	private int livearrowPointerSize;
	private int livevalueSliderWidth;
	/**
	 * Hue in degrees (0-360), then saturation and value (0-1); it starts as white and is updated
	 * in place by touches and setColor.
	 */
	private float[] livecolorHSV = { 0.0f, 0.0f, 1.0f };

	public liveColorPicker(Context context) {
		super(context);
		init();
	}

	public liveColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public liveColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Paints, paths and rectangles are created once so onSizeChanged and the draw methods can
	 * reset and reuse them; only the slider shader is still built on each draw.
	 */
	private void init() {

		livecolorPointerPaint = new Paint();
		livecolorPointerPaint.setStyle(Paint.Style.STROKE);
		livecolorPointerPaint.setStrokeWidth(2);
		livecolorPointerPaint.setARGB(128, 0, 0, 0);

		livevaluePointerPaint = new Paint();
		livevaluePointerPaint.setStyle(Paint.Style.STROKE);
		livevaluePointerPaint.setStrokeWidth(2);

		livevaluePointerArrowPaint = new Paint();

		livecolorWheelPaint = new Paint();
		livecolorWheelPaint.setAntiAlias(true);
		livecolorWheelPaint.setDither(true);

		livevalueSliderPaint = new Paint();
		livevalueSliderPaint.setAntiAlias(true);
		livevalueSliderPaint.setDither(true);

		livecolorViewPaint = new Paint();
		livecolorViewPaint.setAntiAlias(true);

		livecolorViewPath = new Path();
		livevalueSliderPath = new Path();
		livearrowPointerPath = new Path();

		liveouterWheelRect = new RectF();
		liveinnerWheelRect = new RectF();
		livecolorPointerCoords = new RectF();
	}

	/**
	 * Takes the smaller spec size for both sides, whatever the spec modes, so geometry computed
	 * from the width alone also fits the height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		final int livecenterX = getWidth() / 2;
		final int livecenterY = getHeight() / 2;

		// Fill wheel image.
		canvas.drawBitmap(livecolorWheelBitmap, livecenterX - livecolorWheelRadius, livecenterY
				- livecolorWheelRadius, null);

		// Draw the selected color within the color ring.
		livecolorViewPaint.setColor(Color.HSVToColor(livecolorHSV));
		canvas.drawPath(livecolorViewPath, livecolorViewPaint);

		// Draw value slider.
		float[] hsv = { livecolorHSV[0], livecolorHSV[1], 1 };
		// Rebuilt on each draw because it depends on the current hue and saturation. The three
		// colors spread evenly round the circle; after the 270-degree rotation black sits at the
		// top and the full-value color at the bottom, so the right half-ring fades from black to
		// the color as value goes from 0 to 1.
		SweepGradient sweepGradient = new SweepGradient(livecenterX, livecenterY, new int[] { Color.BLACK,
				Color.HSVToColor(hsv), Color.WHITE }, null);
		sweepGradient.setLocalMatrix(livegradientRotationMatrix);
		livevalueSliderPaint.setShader(sweepGradient);
		canvas.drawPath(livevalueSliderPath, livevalueSliderPaint);

		// Find current color position on the wheel.
		float hueAngle = (float) Math.toRadians(livecolorHSV[0]);
		// Inverse of the touch mapping: hue 0 lies left of center and hue 180 right, at saturation
		// times the disc radius; hue 90 with saturation 0.5 on a 116-pixel disc puts the marker 58
		// pixels above center.
		int cx = (int) (-Math.cos(hueAngle) * livecolorHSV[1] * livecolorWheelRadius) + livecenterX;
		int cy = (int) (-Math.sin(hueAngle) * livecolorHSV[1] * livecolorWheelRadius) + livecenterY;

		// Used as the oval's full width; subtracting half of it centers the oval on (cx, cy),
		// about 8.7 pixels across for a 116-pixel disc.
		float pointerRadius = 0.075f * livecolorWheelRadius;
		int xPos = (int) (cx - pointerRadius / 2);
		int yPos = (int) (cy - pointerRadius / 2);

		livecolorPointerCoords.set(xPos, yPos, xPos + pointerRadius, yPos + pointerRadius);
		canvas.drawOval(livecolorPointerCoords, livecolorPointerPaint);

		// Gray at brightness 1 - value contrasts with the slider beneath it. The angle maps value
		// 0 to straight up and value 1 to straight down, and the line spans the ring from inner to
		// outer radius.
		livevaluePointerPaint.setColor(Color.HSVToColor(new float[] { 0.0f, 0.0f, 1.0f - livecolorHSV[2] }));
		final double valueAngle = (livecolorHSV[2] - 0.5f) * Math.PI;
		final float valueAngleX = (float) Math.cos(valueAngle);
		final float valueAngleY = (float) Math.sin(valueAngle);
		canvas.drawLine(livecenterX + liveinnerWheelRadius * valueAngleX, livecenterY + liveinnerWheelRadius * valueAngleY, livecenterX + liveouterWheelRadius
				* valueAngleX, livecenterY + liveouterWheelRadius * valueAngleY, livevaluePointerPaint);

		// Draw triangle pointer for the value slider position.
		if (livearrowPointerSize > 0)
			drawPointerArrow(canvas);
	}

	/**
	 * The tip touches the outer radius and the base corners lie livearrowPointerSize further out,
	 * pi/96 (1.875 degrees) to each side. The shared paint is filled with the current color, then
	 * switched to a black round-joined stroke, so each call must set the style again.
	 */
	private void drawPointerArrow(Canvas canvas) {
		final int livecenterX = getWidth() / 2;
		final int livecenterY = getHeight() / 2;

		final double tipAngle = (livecolorHSV[2] - 0.5f) * Math.PI;
		final double edgeAngle1 = tipAngle + (Math.PI / 96);
		final double edgeAngle2 = tipAngle - (Math.PI / 96);
		final double tipX = Math.cos(tipAngle) * liveouterWheelRadius;
		final double tipY = Math.sin(tipAngle) * liveouterWheelRadius;
		final double edge1X = Math.cos(edgeAngle1) * (liveouterWheelRadius + livearrowPointerSize);
		final double edge1Y = Math.sin(edgeAngle1) * (liveouterWheelRadius + livearrowPointerSize);
		final double edge2X = Math.cos(edgeAngle2) * (liveouterWheelRadius + livearrowPointerSize);
		final double edge2Y = Math.sin(edgeAngle2) * (liveouterWheelRadius + livearrowPointerSize);

		livearrowPointerPath.reset();
		livearrowPointerPath.moveTo((float) tipX + livecenterX, (float) tipY + livecenterY);
		livearrowPointerPath.lineTo((float) edge1X + livecenterX, (float) edge1Y + livecenterY);
		livearrowPointerPath.lineTo((float) edge2X + livecenterX, (float) edge2Y + livecenterY);
		livearrowPointerPath.lineTo((float) tipX + livecenterX, (float) tipY + livecenterY);

		livevaluePointerArrowPaint.setColor(Color.HSVToColor(livecolorHSV));
		livevaluePointerArrowPaint.setStyle(Style.FILL);
		canvas.drawPath(livearrowPointerPath, livevaluePointerArrowPaint);

		livevaluePointerArrowPaint.setStyle(Style.STROKE);
		livevaluePointerArrowPaint.setStrokeJoin(Join.ROUND);
		livevaluePointerArrowPaint.setColor(Color.BLACK);
		canvas.drawPath(livearrowPointerPath, livevaluePointerArrowPaint);
	}

	/**
	 * Radii nest inward from the edge: for a 400-pixel width the outer ring is 200 - 8 - 16 = 176,
	 * the inner ring 176 - 40 = 136 and the disc 136 - 20 = 116. The disc bitmap is rebuilt only
	 * here, once per size rather than per frame.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		final int livecenterX = width / 2;
		final int livecenterY = height / 2;

		liveinnerPadding = width * liveparamInnerPadding / 100;
		liveouterPadding = width * liveparamOuterPadding / 100;
		livearrowPointerSize = width * liveparamArrowPointerSize / 100;
		livevalueSliderWidth = width * liveparamValueSliderWidth / 100;

		liveouterWheelRadius = width / 2 - liveouterPadding - livearrowPointerSize;
		liveinnerWheelRadius = liveouterWheelRadius - livevalueSliderWidth;
		livecolorWheelRadius = liveinnerWheelRadius - liveinnerPadding;

		liveouterWheelRect.set(livecenterX - liveouterWheelRadius, livecenterY - liveouterWheelRadius, livecenterX + liveouterWheelRadius, livecenterY + liveouterWheelRadius);

		liveinnerWheelRect.set(livecenterX - liveinnerWheelRadius, livecenterY - liveinnerWheelRadius, livecenterX + liveinnerWheelRadius, livecenterY + liveinnerWheelRadius);

		livecolorWheelBitmap = createColorWheelBitmap(livecolorWheelRadius * 2, livecolorWheelRadius * 2);

		livegradientRotationMatrix = new Matrix();
		livegradientRotationMatrix.preRotate(270, width / 2, height / 2);

		// Each band runs along the outer arc and back along the inner arc, with arcTo adding the
		// joining line and the fill closing the last edge; the color band goes counterclockwise
		// through the left, the slider clockwise through the right.
		livecolorViewPath.reset();
		livecolorViewPath.arcTo(liveouterWheelRect, 270, -180);
		livecolorViewPath.arcTo(liveinnerWheelRect, 90, 180);

		livevalueSliderPath.reset();
		livevalueSliderPath.arcTo(liveouterWheelRect, 270, 180);
		livevalueSliderPath.arcTo(liveinnerWheelRect, 90, -180);
	}

	/**
	 * A 12-stop sweep gives hue by angle, and a radial gradient from opaque to transparent white
	 * is drawn over it, so saturation rises from 0 at the center to 1 at the rim.
	 */
	private Bitmap createColorWheelBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);

		final int livecolorCount = 12;
		final int liveangle = 360 / livecolorCount;

		final int[] colors = new int[livecolorCount + 1];
		final float[] hsv = new float[] { 0.0f, 1.0f, 1.0f };

		for (int c = 0; c < colors.length; c++) {
			// The 180-degree offset puts hue 180 at the gradient's 3 o'clock start and hue 0 at 9
			// o'clock, matching onDraw and onTouchEvent; the last slot repeats the first color so
			// the seam shows no jump.
			hsv[0] = (c * liveangle + 180) % 360;
			colors[c] = Color.HSVToColor(hsv);
		}

		colors[livecolorCount] = colors[0];

		SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
		RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, livecolorWheelRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
		ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

		livecolorWheelPaint.setShader(composeShader);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(width / 2, height / 2, livecolorWheelRadius, livecolorWheelPaint);

		return bitmap;
	}

	/**
	 * Returning true for down and move keeps later moves arriving. Inside the disc, atan2 plus 180
	 * maps -180..180 degrees to hue 0..360, and distance over radius gives saturation: 50 pixels
	 * straight up on a 116-pixel disc gives hue 90 and saturation about 0.43. Otherwise only
	 * right-half points at or beyond the inner ring radius change value.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX() - getWidth() / 2;
			int y = (int) event.getY() - getHeight() / 2;
			double distance = Math.sqrt(x * x + y * y);

			if (distance <= livecolorWheelRadius) {
				livecolorHSV[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180f);
				livecolorHSV[1] = Math.max(0f, Math.min(1f, (float) (distance / livecolorWheelRadius)));
				invalidate();
			} else if ((int) event.getX() >= getWidth() / 2 && distance >= liveinnerWheelRadius) {
				// atan2 / pi + 0.5 maps straight up to 0, straight right to 0.5 and straight down
				// to 1.
				livecolorHSV[2] = (float) Math.max(0.0, Math.min(1, ((Math.atan2(y, x) / Math.PI) + 0.5)));
				invalidate();
			}
			handled = true;
			break;
		default:
			handled = super.onTouchEvent(event);
			break;
		}

		return handled;
	}

	
	/**
	 * Alpha is dropped here; getColor rebuilds an opaque color from the same array.
	 */
	public void setColor(int color) {
		
		Color.colorToHSV(color, livecolorHSV);
	}
	
	public int getColor() {
		
		return Color.HSVToColor(livecolorHSV);
	}

	/**
	 * One Bundle holds the HSV array under "color" and the parent state under "super"; the restore
	 * method unpacks those keys and hands any other state type straight to the parent.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putFloatArray("color", livecolorHSV);
		bundle.putParcelable("super", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			livecolorHSV = bundle.getFloatArray("color");
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}
}
