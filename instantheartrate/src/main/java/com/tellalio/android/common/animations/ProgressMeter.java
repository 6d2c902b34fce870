package com.tellalio.android.common.animations;

import android.os.Handler;

/**
 * Interface representing a progress meter.
 */
public interface ProgressMeter
{
	
	/* *
	 * get/set
	 */
	
	/**
	 * Obtains the current progress of the progress meter.
	 * 
	 * @return The current progress as <code>integer</code>.
	 */
	int getProgress();

	/**
	 * Sets the progress meter progress value.
	 * 
	 * @param value The new progress value.
	 */
	void setProgress(int value);
	
	/**
	 * Increases the progress meter progress value by the value parameter.
	 * 
	 * @param value The amount to add to the progress.
	 */
	void increaseProgress(int value);
	
	/**
	 * Obtains the minimum progress of the progress meter.
	 * 
	 * @return The minimum progress as <code>integer</code>.
	 */
	int getProgressMin();

	/**
	 * Obtains the maximum progress of the progress meter.
	 * 
	 * @return The maximum progress as <code>integer</code>.
	 */
	int getProgressMax();
	
	/**
	 * Animates the progress meter to reach the value provided in the parameter.
	 * 
	 * @param value The new progress value.
	 * @param animate Indicates whether the operation should be animated.
	 */
	void animate(int value, boolean animate);
	
	/**
	 * Animates the progress meter to reach the value provided in the parameter.
	 * 
	 * @param value The new progress value.
	 */
	void animateIncreasingly(int value);
	
	/**
	 * Obtains the current animation handler.
	 * 
	 * @return The animation handler.
	 */
	Handler getAnimationHandler();
	
	/**
	 * Sets the animation handler.
	 * @param handler The handler used for animating.
	 */
	void setAnimationHandler(Handler handler);
	
}
