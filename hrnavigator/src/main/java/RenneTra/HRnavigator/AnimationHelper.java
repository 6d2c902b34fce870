package RenneTra.HRnavigator;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Page flip animations: a page slides in from one side while the other slides out to the opposite
 * side, by the full width of the flipper.
 */
public class AnimationHelper {
	private static final long DURATION=300;

	private static Animation slide(float fromX, float toX) {
		Animation animation=new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		return animation;
	}

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}
}
