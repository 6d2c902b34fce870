/*
 * Draws the monitor face as a ViewGroup that places its own children: a background image, the lcd,
 * two stacked heart images, a status label and the ppg graph. onLayout sizes them from the view
 * width snapped to a few fixed steps, centred on the view's middle. onBeat flashes the red heart
 * over the plain one. A touch going down on the lcd or ppg is forwarded to the listener as a
 * centre press, so setListener must be called before either can be touched.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class MonitorView extends ViewGroup {

	public static interface MonitorViewListener {
		void onClick(int button);
		void onPress(int button);
		void onRelease(int button);
		void onCenterPress();
	}

	static final int BUTTON_1 = 1;
	static final int BUTTON_2 = 2;
	static final int BUTTON_3 = 3;
	static final int BUTTON_4 = 4;
	static final int BUTTON_5 = 5;

	/**
	 * Takes the raw ints given to measure as its size. onLayout passes plain pixel counts, which
	 * equal UNSPECIFIED specs of the same size, so the label measures exactly statusWidth by
	 * monitorHeight.
	 */
	static private class GravityTextView extends TextView {

		public GravityTextView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
	}

	static class MyImageView extends ImageView {

		public boolean opaque = false;

		public MyImageView(Context context ) {
			super(context);
		}

		@Override
		public boolean isOpaque() {
			return opaque;
		}
	}

	/**
	 * Draws inside a rect inset by 118/680 of the width on each side; at w = 340 the inset is 59
	 * pixels.
	 */
	class ProgressCircle extends View {

		int w = 680;
		int h = 680;
		RectF arcRect = new RectF(0, 0, 1, 1);
		float angle = 180;
		Paint colored = new Paint();
		Paint white;

		public ProgressCircle(Context context) {
			super(context);
			colored.setColor(Color.rgb(7, 51, 76));
			colored.setAntiAlias(true);
			white = new Paint();
			white.setColor(0xFFFFFFFF);
			white.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Angles run clockwise from 3 o'clock, so -90 is the top. The coloured wedge sweeps
			// angle degrees clockwise to end at the top, and the white wedge covers the remaining
			// 360 - angle degrees from the top onward.
			canvas.drawArc(arcRect, -90 - angle, angle, true, colored);
			canvas.drawArc(arcRect, -90, 360 - angle, true, white);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			w = right - left;
			h = bottom - top;
			colored.setStrokeWidth(1);
			white.setStrokeWidth(1);
			int minSize = w * 118 / 680;
			arcRect = new RectF(minSize, minSize, w - minSize, h - minSize);
		}

		public void setPos(float v) {
			// v is a fraction of a turn capped at a full circle: 0.25 gives 90 degrees, and 1.5
			// gives 360.
			angle = Math.min(v * 360, 360);

			invalidate();
		}
	}

	boolean isButtonTouched(float x, float y) {
		return false;
	}


	void init(Context context) {
		
		statusLabel = new GravityTextView(context);
		statusLabel.setText("");
		statusLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		statusLabel.setTypeface(Typeface.DEFAULT_BOLD);
		statusLabel.setTextColor(Color.rgb(255, 167, 128));
		heartAnimation = AnimationUtils.loadAnimation(context, R.anim.heart);

		background = new ImageView(getContext());
		background.setImageResource(R.drawable.monitor_bg);
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(background);
		
		lcd = new MonitorViewLCD(context);
		addView(lcd);

		heart = new ImageView(getContext());
		heart.setImageResource(R.drawable.heart);
		heart.setScaleType(ImageView.ScaleType.FIT_XY);
		heart.setTag("heart_button");
		heart.setVisibility(View.VISIBLE);

		heartRed = new ImageView(getContext());
		heartRed.setImageResource(R.drawable.heart_red);
		heartRed.setScaleType(ImageView.ScaleType.FIT_XY);
		heartRed.setTag("heart_button_red");
		heartRed.setVisibility(View.GONE);
		
		this.addView(heart);
		this.addView(heartRed);
		addView(statusLabel);
		
		
		ppg = new GraphTwo(context);
		addView(ppg);
		
		lcd.setOnTouchListener(launchMeasureListener);
		ppg.setOnTouchListener(launchMeasureListener);
	}

	// ->VIEWS
	public MonitorViewLCD lcd;

	ImageView mainView;
	MonitorViewListener listener;
	ImageView heart, heartRed;
	TextView statusLabel;

	int[] xpoints = new int[]{ 0, 192, 488, 680 };
	int[] ypoints = new int[]{ 0, 184, 504, 680 };
	
	private ImageView background;
	public GraphTwo ppg;
	private Animation heartAnimation;

	public MonitorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MonitorView(Context context) {
		super(context);
		init(context);
	}

	public int getLabelMode() {
		return 0;
	}

	int currentDownButton = 0;
	int selectedButton = 0;
	
	public void setProgress(float progress) {
	}

	public void onBeat() {
		if(!AppParams.heartAnimationEnabled)return;
		// The red heart shows over the plain one for the beat's animation, then hides again.
		heartRed.setVisibility(View.VISIBLE);
		heartRed.startAnimation(heartAnimation);
		// Hides the red heart after twice the animation's duration, counted from this beat.
		heartRed.postDelayed(new Runnable() {
			@Override
			public void run() {
				heartRed.setVisibility(View.GONE);
			}
		}, heartAnimation.getDuration() * 2);
	}
	
	public void setLabelsMode(int mode) {
	}

	public void setListener(MonitorViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Runs only when the bounds changed. Centres come from the real bounds, while sizes use
		// the width snapped to 255 below 260, 340 below 350 and 510 below 520. A wider view keeps
		// its width unless it exceeds the height, which then replaces it.
		if (changed) {
			Log.i("screen", "MonitorView.onLayout");
			int width = right - left;
			int height = bottom - top;
			int halfWidth = width / 2;
			int halfHeight = height / 2;

			if(width < 260) {
				width = 255;
			} else if(width < 350) {
				width = 340;
			} else if(width < 520) {
				width = 510;
			} else if(width > height) {
				width = height;
			}
			
			// Example: a width of 480 snaps to 510, giving monitorLeftPadding 52.5 and
			// monitorHeight 82.5. The lcd then runs from 105 left of centre to 52.5 right of it
			// and is 82.5 tall around the centre line.
			float size = width;
			float monitorLeftPadding = 0.10294118f * size;
			float monitorHeight = 0.16176471f * size;
			lcd.layout(
					(int)(halfWidth - monitorLeftPadding * 2),
					(int)(halfHeight - monitorHeight / 2),
					(int)(halfWidth + monitorLeftPadding),
					(int)(halfHeight + monitorHeight / 2));
			
			final double heartWidthPercent = 0.35;
			final int heartPadding = 5;
			// At size 510 the heart square is 28 pixels, set 5 pixels right of the lcd and 5 below
			// its top. Both hearts share this rect, and the red one, added later, covers the plain
			// one.
			int heartWidth = (int) (monitorHeight * heartWidthPercent);
			int heartLeft = (int)(halfWidth + monitorLeftPadding) + heartPadding;
			int heartTop = (int)(halfHeight - monitorHeight / 2) + heartPadding;
			heart.layout(
					heartLeft,
					heartTop, 
					heartLeft + heartWidth,
					heartTop + heartWidth);
			heartRed.layout(
					heartLeft,
					heartTop, 
					heartLeft + heartWidth,
					heartTop + heartWidth);
			
			// At size 510 the ppg is 150 wide, starting 49.5 below centre (1.2 times half the lcd
			// height) and ending 116.25 below it.
			float ppgHalfWidth = 0.29411766f * size / 2;
			
			ppg.layout(
					(int)(halfWidth - ppgHalfWidth),
					(int)(halfHeight + monitorHeight / 2.0 * 1.2),
					(int)(halfWidth + ppgHalfWidth),
					(int)(0.14705883f * size + (halfHeight + monitorHeight / 2)));
			
			float statusWidth = size * 0.4117647f;
			// The label sits above the lcd: at size 510 it is 210 wide, with its bottom 82.5 / 2.6
			// ≈ 31.7 above centre and its top one lcd height higher.
			double statusBottom = halfHeight - monitorHeight / 2.6;
			statusLabel.layout((int) (halfWidth - statusWidth / 2), (int) (statusBottom - monitorHeight), (int) (halfWidth + statusWidth / 2), (int) statusBottom);
			statusLabel.measure((int) (statusWidth), (int) (monitorHeight));
			
			background.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	void onPress(int button) {
	}

	void onRelease(int button) {
	}

	void setSelectedButton(int button) {
	}
	
	OnTouchListener launchMeasureListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			if(e.getAction() == MotionEvent.ACTION_DOWN) {
				// A null listener would throw here. Returning false leaves the event to the
				// touched view's own handling.
				listener.onCenterPress();
			}
			return false;
		}
	};
	
}
