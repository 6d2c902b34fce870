package com.dorravio.unaerobic.roboto;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.utils.Utils;

/**
 * Every constructor applies the same light typeface, white text and background,
 * so inflated and coded buttons match.
 */
public class ButtonRoboto extends Button {
	public ButtonRoboto(Context context) {
		super(context);
		setUp();
	}

	public ButtonRoboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public ButtonRoboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}

	private void setUp() {
		setTypeface(Utils.roboto_light);
		setTextColor(Color.WHITE);
		setBackgroundResource(R.drawable.roboto_button);
	}
}
