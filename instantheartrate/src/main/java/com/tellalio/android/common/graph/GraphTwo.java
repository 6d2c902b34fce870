/*
 * A View that plots a scrolling line of up to 200 samples. addPoint shifts both arrays one slot so
 * index 0 holds the newest sample, then invalidates; onDraw pins that sample near the right edge
 * and spans xrange x-units across the width, with calcMinMax fixing the vertical scale from the
 * same window. pointCounter keeps slots not filled since construction or clear() out of the line.
 */
package com.tellalio.android.common.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.Utils;

public class GraphTwo extends View {
    private Paint paint = new Paint();
    Path chartPath = new Path();	
	public double xrange = 4;
	/**
	 * Copied from xrange once at construction; assigning xrange later leaves this at 4 unless it
	 * is set as well.
	 */
	public double xMinMaxRange = xrange;
	private double width = 1;
	private double height = 1;
	public double xm = 0;
	public double xM = 100;
	public double ym = 0;
	public double yM = 100;
	double min, max;
	
	static final int maxPoints = 200;
	
	public double []xpoints = new double[maxPoints];
	public double []ypoints = new double[maxPoints];
	public int pos=maxPoints - 1;
	
	long lastInvalidation = 0;
	final int repaintPeriode = 200;
	
	public GraphTwo(Context context) {
		super(context);
		init();
	}

	public GraphTwo(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
		init();
	}

	public GraphTwo(Context context, AttributeSet attrs) {
	    super(context, attrs);
		init();
	}
	private Paint red;
	private void drawRed(Canvas canvas){
		if(red == null){
			red = new Paint();
			red.setColor(Color.RED);
		}
		canvas.drawRect(new Rect(0, 0, (int)width, (int)height), red);
	}

	
	private void init(){
        paint.setARGB(0xc8, 255, 255, 255);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.getInstance(getContext()).dp2px(2));

	}
	private long pointCounter = 0;
	public void addPoint(long x, double y){
		pointCounter++;
		
		System.arraycopy(xpoints, 0, xpoints, 1, xpoints.length - 1);
		System.arraycopy(ypoints, 0, ypoints, 1, ypoints.length - 1);
		ypoints[0] = y;
		xpoints[0] = ((double)x) / 1000.0;
		invalidate();
	}
	void calcMinMax(){
		
		min = max = ypoints[0];
		double minX = xpoints[0];
		for(int i = 0; i < maxPoints; i++) {
			if(ypoints[i] < min) {
				min = ypoints[i];
			}
			if(ypoints[i] > max) {
				max = ypoints[i];
			}
			// The test comes after the sample is counted, so the first sample beyond the window
			// still shapes min and max, matching the drawing loop.
			if(minX - xpoints[i] > xMinMaxRange) {
				break;
			}
		}
	}
	public void clear() {
		Log.e("clear()");
		for(int i = 0; i < maxPoints; i++) {
			xpoints[i] = ypoints[i] = 0;
		}
		pointCounter = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double minX = xpoints[0];
		calcMinMax();
		chartPath.reset();
		double lastX = width - 2;
		double lastY = height - ((ypoints[0] - min) / (max - min)) * height;
		// Logs the inputs whenever the first point lands at x 0 or on the top edge; lastY is 0
		// whenever the newest sample is the maximum, since height - 1 * height = 0.
		if((float)lastX == 0 || (float)lastY <= 0) {
			Log.e("WTF");
			Log.e(String.format("lastX = %s =  %s - %s", lastX, width, 2));
			Log.e(String.format("lastY = %s = %s - (%s-%s)/(%s-%s)*%s", lastY, height, ypoints[0], min, max,min, height));
		}
		chartPath.moveTo((float)lastX, (float)lastY);
		for(int i = 1; i < maxPoints; i++) {
			double x = minX - xpoints[i];
			// With width 400 and xrange 4, a sample 2 units older than the newest sits at 400 - 2
			// * 400 / 4 = 200 px.
			x = width - x * width / xrange;
			double y = (ypoints[i] - min) / (max - min);
			y = height - y * height;
			// Slots at index pointCounter or beyond have not been filled and are left out of the
			// line.
			if(i < pointCounter ) {
				chartPath.lineTo((float)x,(float)y);
			}
			// Breaking after lineTo keeps the first point past the window, so the line runs on
			// past the left edge instead of stopping short of it.
			if(minX - xpoints[i] > xrange) {
				break;
			}			
		}
		canvas.drawPath(chartPath, paint);
	}
		
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		width = right - left;
		height = bottom - top;
	}

	public void setLineWidth(int i) {
		paint.setStrokeWidth(Utils.getInstance(getContext()).dp2px(i));
	}

}
