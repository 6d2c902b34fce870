/*
 * A View that keeps up to 100 integer points in a ring of two parallel arrays: addPoint writes at
 * pos and advances it once layout has given the view a width, and onDraw fills the canvas with one
 * colour.
 */
package com.tellalio.android.common.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GraphOne extends View {
	public int xm = 0;
	public int xM = 100;
	public int ym = 0;
	public int yM = 100;
	
	public int []xpoints = new int[100];
	public int []ypoints = new int[100];
	public int pos=0;

	
	public GraphOne(Context context) {
		super(context);
		init();
	}
	
	public GraphOne(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
		init();
	}

	public GraphOne(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	
	private void init(){
	}
	
	public void addPoint(int x, int y){
		int width = getWidth();
		if(width == 0){
			return; //wait till layout if complete
		}
		ypoints[pos] = y;
		// x is folded into the current width: with width 320, x = 700 is stored as 60, and a
		// negative x stays negative under Java's %.
		xpoints[pos] = x % width;
		pos++;
		// After 100 points the index wraps, so slot 0 is overwritten next.
		if(pos >= ypoints.length){
			pos = 0;
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setARGB(255, 255, 0, 10);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        canvas.drawColor(100);
		
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
