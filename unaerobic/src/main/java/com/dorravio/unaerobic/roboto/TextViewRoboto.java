/*
 * Sets Utils.roboto_light in both the code constructor and the XML-inflation constructor, so the
 * typeface applies however the view is created.
 */
package com.dorravio.unaerobic.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorravio.unaerobic.utils.Utils;

/**
 * A TextView in the app's light typeface.
 */
public class TextViewRoboto extends TextView {

	public TextViewRoboto(Context context) {
		super(context);
		setTypeface(Utils.roboto_light);
	}

	public TextViewRoboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Utils.roboto_light);
	}
}
