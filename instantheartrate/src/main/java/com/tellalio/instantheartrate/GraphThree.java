/*
 * Draws a scrolling line chart of up to 100 timestamped samples on a SurfaceView, keeping them in
 * a ring buffer whose newest slot is pos. addPoint advances pos, stores the value and a time in
 * seconds, and redraws at once on the caller's thread. It draws only while surfaceCreated has
 * marked the surface valid and surfaceDestroyed has not cleared it. onLayout supplies the width
 * and height used for scaling; the newest sample sits at the right edge and older ones trail
 * leftward.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GraphThree extends SurfaceView implements SurfaceHolder.Callback {
	SurfaceHolder holder;
	 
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
	 /**
	  * Index of the newest sample; starting at 99 makes the first addPoint wrap to slot 0.
	  */
	 public int pos = maxPoints - 1;    
	 
	 boolean surfaceValid = false;
	 int w = 100;
	 int h = 100;
	 
	 void doDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);	
	
	    paint.setStyle(Paint.Style.STROKE);
	
	    canvas.drawColor(Color.BLACK);
	    
	    int p = pos;
	    float startTime = xpoints[p];
	    
	    calcMinMax();
	
	    chartPath.reset();
	    
	    float xtop = (width-2);
	    // Values are mapped linearly, so min lands on the bottom edge and max on the top.
	    float ytop = height - (ypoints[p]-min)/(max-min)*height;
	    chartPath.moveTo(xtop, ytop);
	    
	    // walk the ring buffer backwards from the newest point
	    while (true) {
	    	// The walk starts at pos-1, wraps from 0 to 99 and stops on returning to pos, so each
	    	// of the 99 older slots is visited once, including slots never filled.
	    	p--;
	    	if (p < 0) p = maxPoints - 1;
	    	if (p == pos) break;
			float sdx = startTime-xpoints[p];
			// With xzoom 30, a sample 2 s older than the newest lands at width - 2*30*width/150,
			// which is 0.6 of the width, so five seconds fill the view.
			float x = width - (sdx*xzoom*width/150);
			float y = height - (ypoints[p]-min)/(max-min)*height;
			chartPath.lineTo(x, y);
	    }   
		canvas.drawPath(chartPath, paint);
	}
	 
	 public void doDrawing() {
		// Holding the lock across the valid check and the lock/unlock pair keeps surfaceDestroyed
		// from running in between.
		synchronized (this) {
			if (surfaceValid) {
		 		Canvas c = holder.lockCanvas();
		 		doDraw(c); 	
		 		holder.unlockCanvasAndPost(c);
		 	}
		}
	}
	 
	public void surfaceChanged(SurfaceHolder holder, int format,
			int w, int h) {
		 synchronized (this) {
		 	// w and h are stored here, but doDraw scales with width and height from onLayout.
		 	this.w = w;
		 	this.h = h;
		 	doDrawing();    	
			 
		 }
	}
	 
	void calcMinMax() {
		min = max = ypoints[pos];
		
		int p = pos;
		
		// Unlike the drawing walk, this loop tests for pos after updating, so all 100 slots,
		// filled or not, feed min and max.
		while (true) {
			p--;
			if (p < 0) p = maxPoints - 1;
			
			min = Math.min(min, ypoints[p]);
			max = Math.max(max, ypoints[p]);			
			if (p == pos) break;
		}
	}
	public void surfaceCreated(SurfaceHolder arg0) {
		 synchronized (this) {
			surfaceValid = true;			 
		}
	}
	
	public void surfaceDestroyed(SurfaceHolder arg0) {
		synchronized (this) {
			surfaceValid = false;
		}
	}
	
	 public synchronized void addPoint(long t, float y) {
		pos++;
	 	if (pos >= maxPoints) pos = 0;
	    ypoints[pos] = y;
	 	// Milliseconds become seconds, the unit that the x scaling in doDraw expects.
	 	xpoints[pos] = t / 1000f;
	    	    	    	
	 	doDrawing();
	}
	 
	Path chartPath = new Path();
	public GraphThree(Context context){
		 super(context);
		 init();
	 }
	 
	 private void init() {
		 holder = getHolder();
		 holder.addCallback(this);
	 }

	 float xzoom = 30;
	     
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
