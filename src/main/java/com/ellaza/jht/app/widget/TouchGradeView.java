/*
 * Draws a row of count (5) stars whose score the user sets by lifting a finger over it or that
 * code sets through setSelectCnt. onMeasure fixes the square star size and gap, onDraw paints
 * every empty star and then full and half stars over them, and setSelectCnt snaps any score to a
 * whole or half value before redrawing. getAngleRect and the touch mapping both use the measured
 * oneW, so they depend on a measure pass first.
 */
package com.ellaza.jht.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellaza.jht.app.R;
import com.ellaza.jht.app.util.ScreenUtil;

/**
 * 
 * <p/>
 * 作用描述 星级评分（可选）
 * <p/>
 */
public class TouchGradeView extends View {

	private int width = 0;
	private int height = 0;

	private int translateX = 0;
	private int translateY = 0;

	private int oneW;
	private int oneH;

	private int margin;

	private Drawable fullStar = null;
	private Drawable emptyStar = null;
	private Drawable halfStar = null;

	private int count = 5;
	// 当前的分数
	private float score = 0;
	// 是否是触摸模式
	private boolean isInTouchMode;

	public TouchGradeView(Context context, AttributeSet attrset) {
		super(context, attrset);
		init();
		fullStar = getResources().getDrawable(R.drawable.star_full);
		emptyStar = getResources().getDrawable(R.drawable.star_empty);
		halfStar = getResources().getDrawable(R.drawable.star_half);
	}

	public TouchGradeView(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	private void init() {
		// Build.VERSION.SDK is parsed as an integer; on API 14 and later the view draws into a
		// software layer.
		if (Integer.parseInt(Build.VERSION.SDK) > 13) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		this.width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(this.width, this.height);

		margin = ScreenUtil.getPixel(getContext(), 2);
		// Fits count stars and count−1 gaps into the width: width 500 with a 4 px gap gives 504/5
		// − 4 = 96; the size is then capped at the height so a square star fits vertically.
		this.oneW = this.oneH = (this.width + margin) / count - margin;
		if (this.oneW > this.height) {
			this.oneW = this.oneH = this.height;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(this.translateX, this.translateY);
		drawUnSelectAngles(canvas);
		drawSelectAngles(canvas);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only a release changes the score: x is divided by oneW alone, gaps not counted, then
			// clamped to 0–5, so x 150 with oneW 40 gives 3.75, which setSelectCnt turns into 3.5;
			// every other action is still consumed.
			float s = event.getX() / oneW;
			if (s > 5.0f) {
				s = 5.0f;
			}
			if (s < 0f) {
				s = 0f;
			}
			setSelectCnt(s);
			break;
		}
		return true;
	}

	// 画未选中的图
	private void drawUnSelectAngles(Canvas canvas) {
		for (int i = 0; i < count; i++) {
			canvas.save();
			Rect r = getAngleRect(i);
			emptyStar.setBounds(r);
			emptyStar.draw(canvas);
			canvas.restore();
		}
	}

	// 画选中的图
	private void drawSelectAngles(Canvas canvas) {
		// Any fractional part adds one half star after the full ones: score 3.5 fills stars 0 to 2
		// and puts a half star at index 3.
		boolean hasHalf = (int) score != score;
		for (int i = 0; i < (int) score; i++) {
			canvas.save();
			Rect r = getAngleRect(i);
			fullStar.setBounds(r);
			fullStar.draw(canvas);
			canvas.restore();
		}

		if (hasHalf) {
			canvas.save();
			Rect r = getAngleRect((int) score);
			halfStar.setBounds(r);
			halfStar.draw(canvas);
			canvas.restore();
		}
	}

	// 设置图片的边框位置
	private Rect getAngleRect(int i) {
		Rect rect = new Rect();
		// Stars sit oneW + margin apart and right is left + oneW; with oneW 96 and margin 4, star
		// 2 spans 200 to 296.
		rect.left = (this.oneW + margin) * i;
		rect.top = 0;
		rect.bottom = this.oneH;
		rect.right = (i + 1) * this.oneW + margin * i;
		return rect;
	}

	/**
	 * @param score
	 *            设置所选的分数
	 */
	public void setSelectCnt(float score) {
		// Any fractional score becomes its whole part plus 0.5, so 3.1 and 3.9 both become 3.5,
		// while whole values are kept.
		boolean hasHalf = (int) score != score;
		if (hasHalf) {
			this.score = (int) score + 0.5f;
		} else {
			this.score = (int) score;
		}

		invalidate();
	}

	/**
	 * Returns the snapped value, a whole number or one ending in .5.
	 */
	public float getScore() {
		return this.score;
	}
}
