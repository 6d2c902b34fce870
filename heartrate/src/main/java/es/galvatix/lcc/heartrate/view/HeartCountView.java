/*
 * Compound view that inflates heart_layout into itself and shows a beat value beside a heart image
 * driven by a TransitionDrawable. Each setText call updates the text and animates that image.
 */
package es.galvatix.lcc.heartrate.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.galvatix.lcc.heartrate.R;

public class HeartCountView extends RelativeLayout {
	
	ImageView imgHeart;
	TextView txtHeart;
	TransitionDrawable transition;
	

	public HeartCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate el layout "heart_layout"
        View view = inflater.inflate(R.layout.heart_layout, this);
        imgHeart = (ImageView)view.findViewById(R.id.heartImage); 
        txtHeart = (TextView)view.findViewById(R.id.heartText); 
		
		// The heart drawable resource must be a TransitionDrawable, or this cast throws
		// ClassCastException.
		transition = (TransitionDrawable)this.getResources().getDrawable(R.drawable.heart);
		imgHeart.setImageDrawable(transition);
	}
	
	public void setText(String beat){
		txtHeart.setText(beat);
		// The start and reverse calls, both 300 ms, make the heart image react to every new value.
		transition.startTransition(300);
		transition.reverseTransition(300);
	}

}
