package com.tellalio.android.common.animations;

import android.os.Handler;

/**
 * Asynchronous agent which animates a {@link ProgressMeter} using a
 * {@link Handler} message queue.
 */
public class ProgressAnimator
    implements Runnable
{

	/** Message id for notifying that the animation started. */
	public static final int	ANIMATION_STARTED	= 0x0100;
	/** Message id for notifying that the animation ended. */
	public static final int	ANIMATION_ENDED		= ANIMATION_STARTED | 1;

	/** The progress meter we're going to animate. */
	private ProgressMeter	progressMeter;
	/** Indicates whether the animation is running. */
	private boolean			running;
	/** The handler which will be used for posting messages. */
	private Handler			handler;

	/** The desired progress to which we want to animate the progress meter. */
	private int				desiredProgress;
	/** The delay during each animation step. */
	private int				animationStepDelay	= 100;
	/** The progress change value at each animation step. */
	private int				progressStep		= 1;

	/**
	 * Constructing a new progress animator requires a
	 * {@link ProgressMeter} instance.
	 * 
	 * @param progressMeter The progress meter to animate.
	 */
	public ProgressAnimator(ProgressMeter progressMeter)
	{
		if (progressMeter == null)
		{
			throw new NullPointerException("You can't initialize a new ProgressAnimator withouth a ProgressMeter!");
		}
		this.running = false;
		this.progressMeter = progressMeter;
	}

	/**
	 * Stops the animation by removing any posted task to the handler.
	 */
	public void abort()
	{
		if (handler != null)
		{
			try
			{
				// Pending steps, the first one included, are removed. No ANIMATION_ENDED is sent.
				handler.removeCallbacks(this);
				running = false;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Indicates whether the animation is still running.
	 * 
	 * @return <code>true</code> while the animation is running.
	 */
	public boolean isRunning()
	{
		return running;
	}

	/**
	 * Called through the animation handler. Task which iterates the animation steps
	 * to increase/decrease progress to reach the desired progress.
	 */
	@Override
	public void run()
	{
		// The animation stops only on exact equality. With the step fixed at 1, each run moves the
		// meter one unit toward the target. For example, going from 10 to 13 takes 3 steps, about
		// 300 ms at the default delay.
		if (this.progressMeter.getProgress() == this.desiredProgress)
		{
			handler.removeCallbacks(this);
			running = false;
			handler.sendEmptyMessage(ANIMATION_ENDED);
		}
		else
		{
			running = true;

			if (this.progressMeter.getProgress() < this.desiredProgress)
			{
				this.progressMeter.setProgress(this.progressMeter.getProgress() + progressStep);
			}
			else
			{
				this.progressMeter.setProgress(this.progressMeter.getProgress() - progressStep);
			}
			handler.postDelayed(this, animationStepDelay);
		}
	}

	/**
	 * Sets the delay between animation steps.
	 * 
	 * @param milisec The number of milliseconds between animation steps.
	 */
	public void setAnimationStepDelay(int milisec)
	{
		this.animationStepDelay = milisec;
	}

	/**
	 * Sets the progress which will be reached via animation.
	 * 
	 * @param desiredProgress The target progress, clamped to the meter's range.
	 */
	public void setDesiredProgress(int desiredProgress)
	{
		// Clamping keeps the target inside the meter's range, so the step loop can reach it.
		if (desiredProgress < this.progressMeter.getProgressMin())
		{
			desiredProgress = this.progressMeter.getProgressMin();
		}
		else if (desiredProgress > this.progressMeter.getProgressMax())
		{
			desiredProgress = this.progressMeter.getProgressMax();
		}

		this.desiredProgress = desiredProgress;
	}

	/**
	 * Starts animating.
	 */
	public void start()
	{
		// The handler is taken at start, and running turns true only on the first step. Calling
		// abort() before start() therefore leaves the handler untouched.
		this.handler = progressMeter.getAnimationHandler();
		this.handler.sendEmptyMessage(ANIMATION_STARTED);
		// The first step runs immediately rather than after animationStepDelay.
		this.handler.post(this);
	}
}
