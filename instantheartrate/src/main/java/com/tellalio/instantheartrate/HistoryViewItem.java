/*
 * Builds one fixed-height list row from three TextViews placed by hand: a bpm value in the upper
 * part, with date and time sharing the lower band. onMeasure fixes the row size. onLayout then
 * positions the children and sizes their text from the row height.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

public class HistoryViewItem extends FrameLayout {
	public TextView bpm;
	public TextView date;
	public TextView time;
	
	final float bpmFontRatio = 0.45f;
	final float dateFontRatio = 0.25f;
	int dateColor = Color.rgb(255, 255, 255); 
	int bpmColor = Color.rgb(255, 255, 255); 
	int timeColor = Color.rgb(255, 255, 255); 

	public HistoryViewItem(Context context) {
		super(context);
		
		setBackgroundColor(Color.BLACK);
		
		bpm = new TextView(context);
		bpm.setGravity(Gravity.RIGHT|Gravity.CENTER);
		addView(bpm);
		
		date = new TextView(context);
		date.setGravity(Gravity.LEFT|Gravity.CENTER);
		date.setText("Oct 17  11:22am");
		addView(date);
		
		time = new TextView(context);
		time.setGravity(Gravity.RIGHT|Gravity.CENTER);
		time.setText("11:23");
		addView(time);
		
		bpm.setBackgroundColor(Color.BLACK);
		date.setBackgroundColor(Color.BLACK);
		time.setBackgroundColor(Color.BLACK);

		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int w = right - left;
		int h = bottom - top;
		int indent = Utils.dp2px(3);
		// The top 5/8 of the row holds bpm, in a box as wide as the row is tall. For h = 100 the
		// split falls at 62 px through integer division, and the text is 45 px.
		bpm.layout(indent, indent, h, h*5/8);
		bpm.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * bpmFontRatio);
		
		// Date and time split the lower band at half the width, and each gets text at a quarter of
		// the row height.
		date.layout(indent, h*5/8, w/2, h-indent);
		date.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * dateFontRatio);

		time.layout(w/2, h*5/8, w-indent, h-indent);
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * dateFontRatio);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the offered size but never under 170 dp; height is always 50 dp, whatever the
		// spec says.
		setMeasuredDimension(Math.max(MeasureSpec.getSize(widthMeasureSpec), Utils.dp2px(170)), Utils.dp2px(50));
	}

}
