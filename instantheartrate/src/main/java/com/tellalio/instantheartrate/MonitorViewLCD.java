/*
 * Shows a right-aligned number in a segment-style font loaded from assets, layered over a faint
 * "888" so the unlit segments stay visible. init builds both TextViews and adds the faint one
 * first so it draws behind the live text. onLayout then sizes both to the view height, and setDim
 * switches only the live text between full and reduced alpha.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class MonitorViewLCD extends ViewGroup
{
	TextView lcd; 
	TextView lcdBack; 
	Typeface lcdFont; 

	int colorOn = Color.argb(255, 0xE9, 0xE9, 0xE9);
	int colorDim = Color.argb(178, 0xE9, 0xE9, 0xE9);
	/**
	 * Alpha 25 of 255, about 10%, so the backing digits read as unlit segments.
	 */
	int colorBack = Color.argb(25, 0xFF, 0xFF, 0xFF);
	boolean isDim = false;
	
	public MonitorViewLCD(Context context)
	{
		super(context);
		init();
	}

	public MonitorViewLCD(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public MonitorViewLCD(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	void init(){
		lcdFont = Typeface.createFromAsset(getContext().getAssets(), "font/lcd.ttf");
		lcd = new TextView(getContext());
		lcd.setTypeface(lcdFont);
		lcd.setText("");
		lcd.setTextSize(50);
		lcd.setTextColor(colorOn);
		lcd.setGravity(Gravity.RIGHT);
		
		lcdBack = new TextView(getContext());
		lcdBack.setTypeface(lcdFont);
		lcdBack.setText("888");
		lcdBack.setTextSize(50);
		lcdBack.setTextColor(colorBack);
		lcdBack.setGravity(Gravity.RIGHT);

		addView(lcdBack);
		addView(lcd);
	}

	public void blink(int numberOfTimes){
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Both views get the same frame and text size so their glyphs line up; for a 100 px tall
		// view each is raised 7 px and the text is 135 px, replacing the size set in init.
		lcd.layout(0, -(int)(((float)(b - t)) * 0.07f), r - l, b - t);
		lcd.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ((float)(b - t)) * 1.35f);
		lcdBack.layout(0, -(int)(((float)(b - t)) * 0.07f), r - l, b - t);
		lcdBack.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ((float)(b - t)) * 1.35f);
	}

	public void setDim(boolean b)
	{
		// Skips the colour call when the state is unchanged.
		if (b != isDim)
		{
			lcd.setTextColor(b?colorDim:colorOn);
			isDim = b;
		}
	}

	
}
