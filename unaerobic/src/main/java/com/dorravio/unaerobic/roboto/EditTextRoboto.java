/*
 * Styles text fields with the same light typeface as ButtonRoboto, applied in the constructor so
 * that fields inflated from a layout and fields built in code look alike.
 */
package com.dorravio.unaerobic.roboto;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.utils.Utils;

/**
 * All three constructors set the same typeface, background and white text, with an opaque dark
 * grey hint.
 */
public class EditTextRoboto extends EditText {
	public EditTextRoboto(Context context) {
		super(context);
		this.setTypeface(Utils.roboto_light);
		this.setBackgroundResource(R.drawable.edit_bl);
		this.setTextColor(Color.WHITE);
		// The leading FF is the alpha byte in ARGB, so the hint is fully opaque; 0x333333 alone
		// would give a transparent hint.
		this.setHintTextColor(0xFF333333);
	}

	/**
	 * The layout inflater uses this constructor. Because these setters run after super, they
	 * override any typeface, background or colours given in the XML.
	 */
	public EditTextRoboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(Utils.roboto_light);
		this.setBackgroundResource(R.drawable.edit_bl);
		this.setTextColor(Color.WHITE);
		this.setHintTextColor(0xFF333333);
	}

	public EditTextRoboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTypeface(Utils.roboto_light);
		this.setBackgroundResource(R.drawable.edit_bl);
		this.setTextColor(Color.WHITE);
		this.setHintTextColor(0xFF333333);

	}
}
