/*
 * A rounded card with a "Heart rate:" label and a bpm value on its first row, an editable note
 * below them and a close button in the top-right corner. All sizes are dp values converted by
 * Utils.dp2px, so Utils.initInstance must have run first; otherwise the density is 0 and every
 * size collapses to 0. Rows are placed from the top edge, and the parent's height is not used.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class RoundedViewGroup extends ViewGroup {
	
	public EditText note;
	public TextView label;
	public TextView bpm;
	public ImageButton closeButton;
	
	public RoundedViewGroup(Context context) {
		super(context);
		
		this.setBackgroundResource(R.drawable.rounded_rect);
			
		note = new EditText(context);		
		note.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		note.setBackgroundColor(Color.BLACK);
		note.setTextColor(Color.LTGRAY);
		addView(note);
		
		label = new TextView(context);		
		label.setText("Heart rate: ");
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);		
		addView(label);
		
		bpm = new TextView(context);		
		bpm.setText("123");
		bpm.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);		
		addView(bpm);
		
		closeButton = new ImageButton(context);
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeButton.setBackgroundResource(R.drawable.button_cross_white);
		addView(closeButton);		
		
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {		
		int w = right-left;
		
		
		int btnSize = Utils.dp2px(44);
		int padding = Utils.dp2px(15);
		int rowSize = Utils.dp2px(20);
		int noteHeight = Utils.dp2px(40);
	
		
		// At density 2: padding 30, row 40, note height 80, so the label and bpm occupy y 30..70
		// and the note y 100..180.
		note.layout(0+padding, padding+rowSize+padding, w-padding, padding+rowSize+padding+noteHeight);
		label.layout(0+padding, padding, w/2, padding+rowSize);
		bpm.layout(w/2, padding, w-padding, padding+rowSize);
		
		// An 88 px square at density 2, flush with the top-right corner and unpadded, so it
		// overlaps the bpm row's right end.
		closeButton.layout(w-btnSize, 0, w, btnSize);
		closeButton.setAlpha(100);
		
	}
	
	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			// Asks for the keyboard twice, first implicitly and then forced.
			imm.showSoftInput(note, InputMethodManager.SHOW_IMPLICIT);
			imm.showSoftInput(note, InputMethodManager.SHOW_FORCED);
	}	
}
