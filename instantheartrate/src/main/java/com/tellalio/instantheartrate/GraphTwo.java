/*
 * Draws a line chart of recent samples in a plain View, keeping the newest at index 0 of two
 * parallel arrays. addPoint shifts both arrays right, dropping the oldest sample at index 99. It
 * then calls invalidate, so drawing happens later in onDraw. onDraw scales y between the min and
 * max of roughly the last xMinMaxRange seconds, and scales x so that xrange seconds span the
 * width.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class GraphTwo extends View {
	 Paint paint = new Paint();
	 Path chartPath = new Path();
	 
	 /**
	  * Seconds of history that span the full width.
	  */
	 public float xrange = 3;
	 public float xMinMaxRange = 3;
	 
	 final static int maxPoints = 100;
	 private int width = 1;
	 private int height = 1;
	 
	 public int xm = 0;
	 public int xM = 100;
	 public int ym = 0;
	 public int yM = 100;
	 float min;
	 float max;
	 	
	 public float[] xpoints = new float[maxPoints];
	 public float[] ypoints = new float[maxPoints];
	 public int pos = maxPoints - 1;    
	
	 void calcMinMax() {
		min = max = ypoints[0];
		float lastTime = xpoints[0];
		for (int i = 0; i < maxPoints; i++) {
			if (ypoints[i] < min) min = ypoints[i];
			if (ypoints[i] > max) max = ypoints[i];
			// The check comes after the min/max update, so the first sample older than the window
			// still counts.
			if (lastTime - xpoints[i] > xMinMaxRange) break;
		}
	}
	 
	 public void clear() {
		 for (int i = 0; i < maxPoints; i++) {
			 ypoints[i] = 0;
			 xpoints[i] = 0;
		 }
	 }
	 
	  protected void onDraw(Canvas canvas) {
	    float lastTime = xpoints[0];
	    
	    calcMinMax();
	
	    chartPath.reset();
	    
	    float xtop = (width-2);
	    float ytop = height - (ypoints[0]-min)/(max-min)*height;
	    chartPath.moveTo(xtop, ytop);
	    
	    for (int i = 1; i < maxPoints; i++) {
	    	// A zero value marks an unfilled slot, as left at start or by clear, and ends the
	    	// line.
	    	if (ypoints[i] == 0) break;
			float x1 = lastTime - xpoints[i];
			// With xrange 3, a sample 1.5 s older than the newest sits at width - width*1.5/3, the
			// middle of the view.
			float x = width-width*x1/xrange;
			float y = height - (ypoints[i]-min)/(max-min)*height;
			chartPath.lineTo(x, y);
			// The first point past xrange is drawn beyond the left edge before stopping, so the
			// line reaches the border.
			if (lastTime - xpoints[i] > xrange) break;
	    }
	    
		canvas.drawPath(chartPath, paint);
	}
	 
	public void addPoint(long t, float y) {
		// System.arraycopy treats the overlapping ranges as if copying through a temporary array,
		// so every sample moves up exactly one slot.
		System.arraycopy(xpoints, 0, xpoints, 1, xpoints.length - 1);
		System.arraycopy(ypoints, 0, ypoints, 1, ypoints.length - 1);
	    ypoints[0] = y;
	 	xpoints[0] = t / 1000f;
	    	    	    	
	 	invalidate();
	}
	 
	final int repaintPeriode = 200;  	
	    
	 long lastInvalidation = 0;
	 
	 public GraphTwo(Context context) {
		 super(context);
		 init();     
	 }
	
	 
	 public GraphTwo(Context context, AttributeSet attrs) {
		 super(context, attrs);        
		 init();     
	 }
	
	 public GraphTwo(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);        
		 init();     
	 }
	
	 private void init() {
		setBackgroundColor(Color.GREEN);
		paint.setARGB(200, 255, 255, 255);
		paint.setAntiAlias(false);
		paint.setStrokeWidth(2);	
	    paint.setStyle(Paint.Style.STROKE);
	 }
	  
	  protected void onLayout(boolean changed, int left, int top, int right,
	  		int bottom) {
		  width = right - left;
		  height = bottom - top;
	  }
	  
	  @Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	  }
}
