/*
 * Draws a round four-button monitor into one cached bitmap shown by an ImageView, and lays an LCD
 * child and a graph child over its centre. Touches are mapped to one of four edge bands (1 top, 2
 * right, 3 bottom, 4 left), and press and release are forwarded to the listener. The selected
 * button decides which half of the cache is copied from a highlighted bitmap. updateMainView
 * repaints in layers: background halves and labels first, then the progress wedge, then the
 * bitmap_lcd overlay. bitmap_tb, bitmap_all, bitmap_lr and bitmap_lcd are not assigned in this
 * class, so they must be set before the first layout with a new size triggers a forced repaint.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MonitorViewSimple extends ViewGroup {

	
	public GraphTwo ppg;
	public ProgressCircle progressCircle;
	public MonitorViewLCD lcd;
	/**
	 * Not added as a child; it is only drawn into the cache bitmap inside updateMainView.
	 */
	public MonitorViewLabels labels;
	TextView statusLabel;
	ImageView mainView;

	
	public MonitorViewSimple(Context context) {		
		super(context);
		init(context);
	}
	public MonitorViewSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MonitorViewSimple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All four source bitmaps are cut with rectangles sized from bitmap_all, so bitmap_tb and
	 * bitmap_lr need bitmap_all's dimensions; bitmap_lcd is scaled whole over the cache.
	 */
	Bitmap bitmap_tb;
	Bitmap bitmap_all;
	Bitmap bitmap_lr;
	Bitmap bitmap_lcd;
		
	/**
	 * Starts at 10x10 so the reloadCacheBitmap(10,10) call in init matches and returns without
	 * drawing, before any source bitmap exists.
	 */
	int monitorWidth = 10;
	int monitorHeight = 10;
	
	Canvas monitorCanvas;
	Bitmap monitorBitmap;
	
	
	void init(Context context) {
		
		statusLabel = new TextView(context);
		progressCircle = new ProgressCircle(context);		
		addView(progressCircle);		
		
		labels = new MonitorViewLabels(context);
		
		mainView = new ImageView(context);
		reloadCacheBitmap(10,10);
		addView(mainView);
		
		lcd = new MonitorViewLCD(context);
		addView(lcd);
		
		ppg = new GraphTwo(context);
		addView(ppg);
	}
	
	//button keys
	static final int BUTTON_1 = 1;
	static final int BUTTON_2 = 2;
	static final int BUTTON_3 = 3;
	static final int BUTTON_4 = 4;
	
	int currentDownButton = 0;
	/**
	 * -1 matches no button, so the first non-forced update still redraws the background.
	 */
	int lastUpdateButton = -1;
	
	int selectedButton = 0;
	private float progress = 0;
	/**
	 * -1 differs from the initial progress of 0, so the first update always paints the wedge.
	 */
	private float drawnProgress = -1;

	
	/**
	 * Tests the top band only; the other edges reuse it with swapped or mirrored coordinates. At
	 * h=680 a hit needs y from 25 to 190 and x from y to w-y.
	 */
	boolean isButtonTouched(float x, float y) {
		double w = getWidth();
		double h = getHeight();
		
		double limitTop = h*25/680;
		if(y < limitTop ) return false;
		
		double limitBottom = h*165/680;
		if(y > limitTop+limitBottom ) return false;
		if(x < y ) return false;
		if(x > w-y ) return false;		
		return true;
	}
	
	/**
	 * Order matters only where bands meet; each band's diagonal sides (x >= y, x <= w-y) keep the
	 * four trapezoids apart near the corners.
	 */
	private int getTouchedButton(float x, float y) {
		
		if(isButtonTouched(x, y)) {
			 return BUTTON_1;
		}
		
		// Mirroring y turns the distance from the bottom edge into the top-band test.
		if(isButtonTouched(x, getHeight()-y)) {
			 return BUTTON_3;
		}
		
		// Passing y as the along-edge coordinate and w-x as the depth tests a band along the right
		// edge; the depth limits still scale with the height.
		if(isButtonTouched(y, getWidth()-x)) {
			 return BUTTON_2;
		}
		
		if(isButtonTouched(y, x)) {
			 return BUTTON_4;
		}
		
		
		
		
		return 0;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are positioned only when the bounds change; reloadCacheBitmap then rebuilds the
		// cache only if the size really differs.
		if(changed) {
			
			
			int w = r-l;
			int h = b-t;
					
			int cx = w/2;
			int cy = h/2;

			mainView.layout(0, 0, w, h);
			progressCircle.layout(0, 0, w, h);
			reloadCacheBitmap(w, h);
			
			// At w=h=340, cx=cy=170: the LCD spans x 100..205 (two box widths left of centre, one
			// right) and y 142..197.
			float lcdBoxW = w*(35/340f);
			float lcdBoxH = h*(55/340f);			
			lcd.layout((int)(cx-lcdBoxW*2), (int)(cy-lcdBoxH/2),  (int)(cx+lcdBoxW), (int)(cy+lcdBoxH/2));
			
			float ppgW = w*(100/340f);										
			float ppgH = h*(50/340f);			
			// Same 340 example: the graph starts 1.2 half-boxes below centre, giving x 120..220
			// and y 203..247, just below the LCD.
			double ppgTop = cy+lcdBoxH/2*1.2;			
			ppg.layout(	(int)(cx-ppgW/2), (int)(ppgTop),  (int)(cx+ppgW/2), (int)(cy+lcdBoxH/2+ppgH));			
		}
	}
	void onPress(int btn) {
		if(listener != null) {
			listener.onPress(btn);
		}
	}
	/**
	 * Every release also fires onClick, with no check that the finger lifted inside the button.
	 */
	void onRelease(int btn) {
		if(listener != null) {
			listener.onRelease(btn);
		}
		if(listener != null) {
			listener.onClick(btn);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			
		int touched = getTouchedButton(event.getX(), event.getY());
		
		// A down outside all bands leaves currentDownButton at 0, so the following up fires
		// nothing.
		if(event.getAction() == MotionEvent.ACTION_DOWN && touched != 0) {
			currentDownButton = touched;
			onPress(currentDownButton);
			setSelectedButton(touched);
		}
		
		
		// The release goes to the button pressed on ACTION_DOWN, wherever the finger lifts or the
		// gesture is cancelled. Move events change nothing.
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if(currentDownButton != 0) {
				onRelease(currentDownButton);				
			}
			currentDownButton = 0;
			setSelectedButton(0);
		}
		
		
		// Claims every event so that this view keeps receiving the rest of the gesture, including
		// the up.
		return true;
	}
	void reloadCacheBitmap(int w, int h) {
		
		if(monitorWidth != w || monitorHeight != h ) {
			monitorWidth = w;
			monitorHeight = h;
		
			if(monitorCanvas != null) {
				monitorCanvas=null;
			}
			
			if(monitorBitmap != null) {
				// The old bitmap is recycled before its replacement is made, and mainView is
				// pointed at the new one straight away.
				monitorBitmap.recycle();
			}
			monitorBitmap = Bitmap.createBitmap(monitorWidth, monitorHeight, Bitmap.Config.ARGB_8888);
			monitorCanvas = new Canvas(monitorBitmap);	
			mainView.setImageBitmap(monitorBitmap);	
			
			labels.setSize(w,h);
			
			// Forced, because the new bitmap is empty and every layer must be painted.
			updateMainView(true);
			
		}

	}
		
	//listener
	public interface MonitorViewListener {
				
		public void onPress(int btn);
		public void onRelease(int btn);
		public void onClick(int btn);
	}
	
	MonitorViewListener listener;
	
	public void setListener(MonitorViewListener listener) {
		this.listener = listener;
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
		progressCircle.setPos(progress);
		updateMainView(false);
	}
	
	void setSelectedButton(int btn) {
		// Ignores repeats of the current selection and values above 4.
		if(btn != selectedButton && btn <= 4) {
			selectedButton = btn;			
			labels.setSelectedButton(btn);
			updateMainView(false);
		}
	}
	
	
	void updateMainView(boolean forced) {
		long t1 = System.nanoTime();
		
		
		// Skips the background unless it is forced, the selection changed, or the labels report
		// changes.
		if(forced || lastUpdateButton != selectedButton ||  labels.needsUpdate ) {
			monitorBitmap.eraseColor(Color.TRANSPARENT);
			
				int w = bitmap_all.getWidth();
				int h = bitmap_all.getHeight();
				switch(selectedButton) {
				case 0: 
					if(true) {
						monitorCanvas.drawBitmap(bitmap_all, new Rect(0,0,w,h),new Rect(0,0,monitorWidth, monitorHeight), null);					
					}
					break;
				case BUTTON_1:
					if(true) {	
						int yc = h/2;						
						// The selected half comes from the highlighted bitmap. For example, a
						// 680x680 source and a 340x340 cache copy source rows 0..340 into cache
						// rows 0..170.
						monitorCanvas.drawBitmap(bitmap_tb, new Rect(0,0,w,yc),new Rect(0,0,monitorWidth, monitorHeight/2), null);
						monitorCanvas.drawBitmap(bitmap_all, new Rect(0,yc,w,h),new Rect(0,monitorHeight/2,monitorWidth, monitorHeight), null);
					}
					break;
				case BUTTON_3:			
					if(true) {
						int yc = h/2;
						monitorCanvas.drawBitmap(bitmap_all, new Rect(0,0,w,yc),new Rect(0,0,monitorWidth, monitorHeight/2), null);						
						monitorCanvas.drawBitmap(bitmap_tb, new Rect(0,yc,w,h),new Rect(0,monitorHeight/2,monitorWidth, monitorHeight), null);					
					}
					break;
				case BUTTON_4:
					if(true) {
						int xc = w/2;						
						monitorCanvas.drawBitmap(bitmap_lr, new Rect(0,0,xc,h),new Rect(0,0,monitorWidth/2, monitorHeight), null);
						monitorCanvas.drawBitmap(bitmap_all, new Rect(xc,0,w,h),new Rect(monitorWidth/2,0,monitorWidth, monitorHeight), null);
					}
					break;
				case BUTTON_2:
					if(true) {
						int xc = w/2;						
						monitorCanvas.drawBitmap(bitmap_all, new Rect(0,0,xc,h),new Rect(0,0,monitorWidth/2, monitorHeight), null);
						monitorCanvas.drawBitmap(bitmap_lr, new Rect(xc,0,w,h),new Rect(monitorWidth/2,0,monitorWidth, monitorHeight), null);
					}
					break;
				}
			lastUpdateButton = selectedButton;
			
			labels.draw(monitorCanvas);
						
			// Erasing the cache also removed the wedge and the LCD overlay, so they are repainted
			// too.
			forced = true; //repaint progress circle too
		}
		
		
		//redraw progress
		if(forced || drawnProgress != progress) {
			progressCircle.draw(monitorCanvas);
			drawnProgress = progress;
			
			
			if(true) {
				//redraw over progress
				int w = bitmap_lcd.getWidth();
				int h = bitmap_lcd.getHeight();				
				// Drawn after the wedge so that the overlay covers it.
				monitorCanvas.drawBitmap(bitmap_lcd, new Rect(0,0,w,h),new Rect(0,0,monitorWidth, monitorHeight), null);
			}
		}
		
		
		// Invalidated on every call, even when nothing was repainted.
		mainView.invalidate();
		
		
		long t2 = System.nanoTime();
		
	}
	
	/**
	 * Paints a two-colour pie: the dark wedge covers angle degrees ending at 12 o'clock, going
	 * counterclockwise, and white fills the rest. draw is overridden so the parent can paint it
	 * straight into the cache bitmap.
	 */
	class ProgressCircle extends View {
			

		int w = 680;
		int	h = 680;
		
		
		/**
		 * A 1x1 placeholder until the first onLayout computes the real inset.
		 */
		RectF arcRect = new RectF(0,0,1,1);
		float angle = 60;
		Paint colored;
		Paint white;
				
		@Override
		public void draw(Canvas canvas) {					
			 		
			 canvas.drawArc(arcRect, -90-angle, angle, true, colored);
			 canvas.drawArc(arcRect, -90, 360-angle, true, white);
		}		
		
		@Override
		protected void onDraw(Canvas canvas) {		
			
			 canvas.drawArc(arcRect, -90-angle, angle, true, colored);
			 canvas.drawArc(arcRect, -90, 360-angle, true, white);
		}
		@Override
        protected void onLayout(boolean changed, int left, int top,
                        int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                w = right-left;
                h = bottom-top;
                
                colored.setStrokeWidth(1);
                white.setStrokeWidth(1);
                // The inset scales with the width on all four sides; at w=680 the rect is
                // 118..562, a 444 px circle.
                float off = w*118/680;
                float off2 = w*118/680;
                arcRect = new RectF(off,off2,w-off,h-off2);
        }
		public ProgressCircle(Context context) {
			super(context);
			
			colored = new Paint();
			colored.setColor(Color.rgb(7,51,76));
			colored.setAntiAlias(true);

						
			white = new Paint();
			white.setColor(Color.WHITE);
			white.setAntiAlias(true);

		}
		
		public void setPos(float progress) {
			// Maps progress 0..1 to degrees, capped at a full circle; 0.25 gives a 90 degree
			// wedge.
			angle = Math.min(progress*360, 360);
		}
			
	};	
}
