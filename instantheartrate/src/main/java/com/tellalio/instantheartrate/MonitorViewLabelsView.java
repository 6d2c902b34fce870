/*
 * Custom View that paints four curved button labels around a circle and redraws itself when its
 * state changes. onLayout passes the view size to setSize, and each setter calls invalidate, so
 * onDraw repaints through drawIt with the current mode. The mode picks which of five strings fill
 * the four positions: in result mode the bottom label becomes the new-measurement text and store
 * moves to the right. Each label is stroked and then filled along an arc path, with a red fill
 * when highlighted.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class MonitorViewLabelsView extends View {

	public static final int MODE_NORMAL = 0;
	public static final int MODE_RESULT = 10;
	
	private int selectedButton = 0; // no button, button starts at 1
	private boolean[] hightlightedButtons = new boolean[5];
	private String[] labels = new String[5];
	/**
	 * The strings actually drawn at top, right, bottom and left, refilled from labels on each
	 * drawIt.
	 */
	private String[] drawLabels = new String[4];
	
	Paint paintStroke = new Paint();
	Paint paintStrokeHighlighted = new Paint();
	Paint paintFill = new Paint();
	Paint paintFillHighlighted = new Paint();
	
	float centerx = 680f/2f;
	float centery = 680f/2f;
	float width = 680.0f;
	private int mode = MODE_NORMAL;
	
	Rect textBounds = new Rect();
	Path textPath = new Path();
	public boolean needsUpdate = true;

	public MonitorViewLabelsView(Context context) {
		super(context);
        init(context);
	}
	
	private void init(Context c){
		labels[0] = c.getString(R.string.monitor_measure);
		labels[1] = c.getString(R.string.monitor_history);
		labels[2] = c.getString(R.string.monitor_store);
		labels[3] = c.getString(R.string.monitor_share);
		labels[4] = c.getString(R.string.monitor_newMeasurement);
		
		Paint p = new Paint();
		p.setARGB(200, 0, 0, 0);
		p.setAntiAlias(true);
		p.setStrokeWidth(0.2f);
		p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		p.setStyle(Style.FILL);
		
		paintStroke = new Paint(p);
		paintStroke.setStyle(Style.STROKE);
		paintStroke.setARGB(178/*0.7*255*/, 0, 0, 0);
		
		paintStrokeHighlighted = new Paint(paintStroke);
		paintStrokeHighlighted.setARGB(178/*0.7*255*/, 0, 0, 0);
		
		paintFill = new Paint(p);
		paintFill.setARGB(153/*0.6*255*/, 0, 0, 0);
		paintFill.setStyle(Style.FILL);
		
		paintFillHighlighted = new Paint(paintFill);
		paintFillHighlighted.setARGB(204/*0.8*255*/, 255, 51, 51);
		setDrawingCacheEnabled(true);
	}

	public void drawIt(Canvas c, int mode) {
		// At width 680 the label circle has a radius of 259.
		float diameter = 518.0f * width / 680.0f;
		switch(mode){
		case MODE_NORMAL:
			drawLabels[0] = labels[0];
			drawLabels[1] = labels[1];
			drawLabels[2] = labels[2];
			drawLabels[3] = labels[3];
			break;
		// Result layout: measure at the top, store on the right, new measurement at the bottom,
		// share on the left.
		case MODE_RESULT:
			drawLabels[0] = labels[0];
			drawLabels[1] = labels[2];
			drawLabels[2] = labels[4];
			drawLabels[3] = labels[3];
			break;
		// Any other mode leaves drawLabels as the previous call filled it.
		default:
			break;
		}
		
		drawTextAtAngle(c, drawLabels[0], -90, diameter/2f, hightlightedButtons[0], selectedButton == 1 , false);
		// The right and left labels sit at 5° and 175°, slightly below horizontal, since Android
		// arc angles grow clockwise from the right.
		drawTextAtAngle(c, drawLabels[1], 5, diameter/2f, hightlightedButtons[1], selectedButton == 2 , false);
		drawTextAtAngle(c, drawLabels[2], 90, diameter/2f, hightlightedButtons[2], selectedButton == 3, true);
		drawTextAtAngle(c, drawLabels[3], 175, diameter/2f, hightlightedButtons[3], selectedButton == 4 , false);
		needsUpdate = false;
	}
	
	void drawTextAtAngle(Canvas c, String text, float angle, float radius, boolean highlighted, boolean boldText, boolean flipped){
		// The selected label's radius shrinks by 1.5%, from 259 to about 255.
		if (boldText) radius *= 0.985f;
		Paint p = highlighted?paintStrokeHighlighted:paintStroke;
		float x = centerx;
		float y = centery;
		
		p.getTextBounds(text, 0, text.length(), textBounds);
		
		int w = 10 + textBounds.right - textBounds.left;
		int h = textBounds.bottom - textBounds.top;
		// Degrees of arc that cover the text plus 10 px of padding; 110 px at radius 259 is about
		// 24.3°.
		float angleSpan = (float) (360.0f * w / (2*Math.PI*radius));
		
		textPath.reset();
		if (!flipped){
			textPath.addArc(new RectF(x-radius,y-radius,x+radius,y+radius), angle - angleSpan/2.0f, angleSpan);
		} else {
			// The bottom label's arc runs counterclockwise so its text reads upright.
			textPath.addArc(new RectF(x-radius,y-radius,x+radius,y+radius), angle + angleSpan/2.0f, -angleSpan);
		}
		
		// 5 px is half the padding, and h/2 shifts the glyphs by half their height so they
		// straddle the circle.
		c.drawTextOnPath(text,textPath, 5.0f, h/2.0f, p);
		
		Paint f = highlighted?paintFillHighlighted:paintFill;
		c.drawTextOnPath(text,textPath, 5.0f, h/2.0f, f);
	}
	
	public int getMode(){
		return mode;
	}

    public int getSelectedButton()
    {
        return selectedButton;
    }

    public boolean isHighlighted(int which)
    {
        // Buttons are 1-based; 0 or a number past the array returns false.
        if(which > hightlightedButtons.length || which == 0) 
        	return false;
        return hightlightedButtons[which-1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	drawIt(canvas, mode);
    }
    
    @Override
    protected void onLayout(boolean changed, int l,
    		int t, int r, int b){
        // Recomputes the centre and text sizes from the new bounds before the next onDraw.
        setSize(r - l, b - t);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec,
    		int heightMeasureSpec){
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void setHightlighted(int which, boolean enabled)
    {
        if(which > hightlightedButtons.length || which == 0) 
        	return;
        hightlightedButtons[which-1] = enabled;
        invalidate();
    }
    
	public void setMode(int mode){
		this.mode = mode;
        invalidate();
	}

    public void setSelectedButton(int as)
    {
        selectedButton = as;
        invalidate();
    }

    public void setSize(int w, int h)
    {
        // Integer division: a width of 681 puts the centre at 340.
        centerx = w/2;
        centery = h/2;
        width = w;
        // Text size is 17 px for every 340 px of width.
        paintFill.setTextSize(17 * width / 340f);
        paintFillHighlighted.setTextSize(17 * width / 340f);
        paintStroke.setTextSize(17 * width / 340f);
        paintStrokeHighlighted.setTextSize(17 * width / 340f);
    }
	
}
