/*
 * Paints four text labels curved along a circle around the centre of the drawing area, one each at
 * top, right, bottom and left. The owner calls setSize before draw so the centre and text sizes
 * match the surface. The setters for highlighted and selected buttons raise needsUpdate, and draw
 * clears it. Each label is painted twice along the same arc path, first an outline pass and then a
 * fill pass, with a red fill when highlighted.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class MonitorViewLabels {

	/**
	 * Button numbers are 1-based: button n maps to labels[n-1] and hightlightedButtons[n-1].
	 */
	int selectedButton = 0; // no button, button starts at 1
	boolean[] hightlightedButtons = new boolean[4];
	String[] labels = new String[4];
	
	Bitmap background;
	Paint paintStroke = new Paint();
	Paint paintStrokeHighlighted = new Paint();
	Paint paintFill = new Paint();
	Paint paintFillHighlighted = new Paint();
	
	float centerx = 680f/2f;
	float centery = 680f/2f;
	float width = 680.0f;
	
	Rect textBounds = new Rect();
	Path textPath = new Path();
	public boolean needsUpdate = true;

	public MonitorViewLabels(Context context){
		init(context);
	}
	
	private void init(Context c){
		labels[0] = c.getString(R.string.monitor_measure);
		labels[1] = c.getString(R.string.monitor_history);
		labels[2] = c.getString(R.string.monitor_store);
		labels[3] = c.getString(R.string.monitor_share);
		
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
	}

	public void draw(Canvas c) {
		// Labels sit on a circle whose diameter is 518/680 of the width, so at width 680 the
		// radius is 259.
		float diameter = 518.0f * width / 680.0f;
		drawTextAtAngle(c, labels[0], -90, diameter/2f, hightlightedButtons[0], selectedButton == 1 , false);
		drawTextAtAngle(c, labels[1], 0, diameter/2f, hightlightedButtons[1], selectedButton == 2 , false);
		drawTextAtAngle(c, labels[2], 90, diameter/2f, hightlightedButtons[2], selectedButton == 3, true);
		drawTextAtAngle(c, labels[3], 180, diameter/2f, hightlightedButtons[3], selectedButton == 4 , false);
		needsUpdate = false;
	}
	
	void drawTextAtAngle(Canvas c, String text, float angle, float radius, boolean highlighted, boolean boldText, boolean flipped){
		// The selected label is pulled 1.5% inward, from 259 to about 255.
		if (boldText) radius *= 0.985f;
		Paint p = highlighted?paintStrokeHighlighted:paintStroke;
		float x = centerx;
		float y = centery;
		
		p.getTextBounds(text, 0, text.length(), textBounds);
		
		int w = 10 + textBounds.right - textBounds.left;
		int h = textBounds.bottom - textBounds.top;
		// Degrees of arc that cover the text plus 10 px of padding: 110 px at radius 259 gives
		// 360*110/(2π*259), about 24.3°, centred on angle.
		float angleSpan = (float) (360.0f * w / (2*Math.PI*radius));
		
		textPath.reset();
		if (!flipped){
			textPath.addArc(new RectF(x-radius,y-radius,x+radius,y+radius), angle - angleSpan/2.0f, angleSpan);
		} else {
			// The bottom label runs its arc backwards so the text reads left to right and upright
			// instead of upside down.
			textPath.addArc(new RectF(x-radius,y-radius,x+radius,y+radius), angle + angleSpan/2.0f, -angleSpan);
		}
		
		// The 5 px offset is half the padding, and h/2 shifts the glyphs by half their height so
		// they straddle the circle.
		c.drawTextOnPath(text,textPath, 5.0f, h/2.0f, p);
		
		Paint f = highlighted?paintFillHighlighted:paintFill;
		c.drawTextOnPath(text,textPath, 5.0f, h/2.0f, f);
	}
	
    public int getSelectedButton()
    {
        return selectedButton;
    }

    public boolean isHighlighted(int which)
    {
        // Button 0 means none, and numbers past the array return false.
        if(which > hightlightedButtons.length || which == 0) 
        	return false;
        return hightlightedButtons[which-1];
    }

    public void setHightlighted(int which, boolean enabled)
    {
        if(which > hightlightedButtons.length || which == 0) 
        	return;
        hightlightedButtons[which-1] = enabled;
        needsUpdate = true;
    }

    public void setSelectedButton(int as)
    {
        selectedButton = as;
        needsUpdate = true;
    }

    public void setSize(int w, int h)
    {
        centerx = w/2;
        centery = h/2;
        width = w;
        // Text size scales with width: 17 px at 340 and 34 px at 680.
        paintFill.setTextSize(17 * width / 340f);
        paintFillHighlighted.setTextSize(17 * width / 340f);
        paintStroke.setTextSize(17 * width / 340f);
        paintStrokeHighlighted.setTextSize(17 * width / 340f);
    }
	
}
