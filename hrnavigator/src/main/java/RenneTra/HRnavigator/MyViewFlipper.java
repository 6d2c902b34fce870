package RenneTra.HRnavigator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The two pages of the main screen, the map and the numbers, declared in main.xml.
 */
public class MyViewFlipper extends ViewFlipper {
	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
