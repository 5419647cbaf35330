/*
 * Draws a progress ring sized to the smaller padded side of the view. setMainProgress clamps the
 * value and asks for a redraw. onDraw recomputes all geometry from the current size each time, so
 * the ring follows any resize without extra state.
 */
package com.quasalin.carryon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a grey circle, an arc from the top clockwise for the progress, and the
 * percentage in the middle.
 */
public class CircleProgress extends View {

	private static final int MAX = 100;

	/**
	 * Always within 0..MAX, because only setMainProgress writes it and it clamps.
	 */
	private int mMainProgress;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mOval = new RectF();

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setColor(Color.parseColor("#3F7FBF"));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getMainProgress() {
		return mMainProgress;
	}

	/** Sets the progress, clamped into 0..100, and redraws. */
	public void setMainProgress(int progress) {
		mMainProgress = Math.max(0, Math.min(progress, MAX));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		// Nothing is drawn before layout or when padding leaves no room.
		if (size <= 0) {
			return;
		}
		float stroke = size / 12;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The stroke straddles the path, so half of it is taken off each side: size 120 gives
		// stroke 10 and radius 55, and the ring reaches out to 60.
		float radius = (size - stroke) / 2;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		mRingPaint.setStrokeWidth(stroke);
		mRingPaint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawCircle(cx, cy, radius, mRingPaint);
		mRingPaint.setColor(Color.parseColor("#3F7FBF"));
		// The arc starts at -90 degrees, which is the top. Progress 25 sweeps 360*25/100 = 90
		// degrees and ends at the right.
		canvas.drawArc(mOval, -90, 360f * mMainProgress / MAX, false, mRingPaint);

		mTextPaint.setTextSize(size / 4);
		// Moving the baseline by half of ascent plus descent centres the digits on cy.
		canvas.drawText(mMainProgress * 100 / MAX + "%", cx,
				cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
	}
}
