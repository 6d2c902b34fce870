/*
 * Text view with a check mark that flips its checked state on each tap; every constructor installs
 * the same toggling click listener, so it works whether the view is inflated or built in code.
 */
package com.dorravio.unaerobic.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

public class RightCheckbox extends CheckedTextView {

	public RightCheckbox(Context context) {
		super(context);
		setup();
	}

	private void setup() {
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CheckedTextView) v).toggle();

			}
		});

	}

	public RightCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public RightCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

}
