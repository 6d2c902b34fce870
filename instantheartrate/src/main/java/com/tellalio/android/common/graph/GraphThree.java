/*
 * A SurfaceView that plots the last 100 float samples as a line, drawing straight from addPoint
 * and surfaceChanged rather than through onDraw. Samples sit in a ring buffer at pos, and
 * doDrawing renders only while surfaceCreated has marked the surface valid and surfaceDestroyed
 * has not cleared it, all under the lock on this. onLayout supplies the pixel size used for
 * scaling.
 */
package com.tellalio.android.common.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GraphThree extends SurfaceView implements SurfaceHolder.Callback{
	SurfaceHolder holder;
	
	Path chartPath = new Path();
	float xzoom = 30;
	private int width = 1;
	private int height = 1;
	public int xm = 0;
	public int xM = 100;
	public int ym = 0;
	public int yM = 100;
	float min, max;

	static final int maxPoints = 100;
	
	public float []xpoints = new float[maxPoints];
	public float []ypoints = new float[maxPoints];
	public int pos=99;

	
	public GraphThree(Context context) {
		super(context);
		init();
	}
	private void init(){
		holder = this.getHolder();
		holder.addCallback(this);
    }
	public void addPoint(long x, float y){
		pos++;
		if(pos >= maxPoints){
			pos = 0;
		}
		ypoints[pos] = y;
		// x is divided by 1000 before storing, so 2500 becomes 2.5; the horizontal scale in doDraw
		// works on these divided values.
		xpoints[pos] = ((float)x) / 1000f;
		doDrawing();
	}
	void calcMinMax(){
		// Walks backwards from pos around the whole ring until it is back at pos, so all 100 slots
		// count, including ones still holding their initial 0.
		max = min = ypoints[pos];
		int i = pos;
		while(true){
			--i;
			if(i < 0){
				i = maxPoints - 1;
			}
			min = Math.min(min, ypoints[i]);
			max = Math.max(max, ypoints[i]);
			if(i == pos){
				break;
			}
		}
		
	}
	void doDraw(Canvas canvas){
        Paint paint = new Paint();
        paint.setARGB(0xff, 0xff, 0xff, 0xff);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawColor(0xff000000);
		// A local copy of pos fixes the newest slot for this frame; the loop stops when it comes
		// back round to it, so 99 older points are joined to the newest.
		int pos = this.pos;
		float minX = xpoints[pos];
		calcMinMax();
		chartPath.reset();
		float lastX = width - 2;
		float lastY = height - ((ypoints[pos] - min) / (max - min)) * height;
		chartPath.moveTo(lastX, lastY);
		while(true){
			pos--;
			if(pos < 0){
				pos = maxPoints - 1;
			}
			if(pos == this.pos){
				break;
			}
			float x = minX - xpoints[pos];
			// Offset from the newest point: with xzoom 30 and width 300, a difference of 1.0 gives
			// 1 * 30 * 300 / 150 = 60 px, so x = 240.
			x = x * xzoom * width / 150;
			x = width - x;
			float y = (ypoints[pos] - min) / (max - min);
			y = height - y * height;
			chartPath.lineTo(x,y);
		}
		
		canvas.drawPath(chartPath, paint);
	}
	
	public void doDrawing(){
		// The lock keeps surfaceDestroyed from clearing surfaceValid between the check and
		// lockCanvas/unlockCanvasAndPost.
		synchronized (this) {
			if(surfaceValid){
				Canvas canvas = holder.lockCanvas();
				doDraw(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		width = right - left;
		height = bottom - top;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    boolean surfaceValid = false;
    int w = 100;
    int h = 100;
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (this) {
			w = width;
			h = height;
			doDrawing();
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
				surfaceValid = true;
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (this) {
			surfaceValid = false;
		}
	}

}
