/*
 * Draws a circular progress ring from two drawable bitmaps and drives it through the ProgressMeter
 * interface. init decodes the full-ring and background bitmaps, sizes the view to the background
 * bitmap, and prepares an offscreen bitmap with its own canvas. Each setProgress call repaints
 * that offscreen bitmap with the full ring and then erases the wedge not yet reached. onDraw then
 * stacks a white disc, the offscreen ring and the background bitmap. animate hands a target value
 * to a ProgressAnimator built around this view.
 */
package com.tellalio.instantheartrate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.animations.ProgressAnimator;
import com.tellalio.android.common.animations.ProgressMeter;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.R;

public class MeasuringProgress extends View implements ProgressMeter
{
  private Bitmap progressFull;
  private Bitmap progressBg;
  private Canvas progressMaskCanvas;
  private PorterDuffXfermode progressMaskPorter;
  /**
   * Size of the background bitmap, not of the view; the mask, the offscreen bitmap and the
   * measured size all use it.
   */
  private int h;
  private int w;
  private RectF progressMaskArea;
  private Path progressMask;
  private int progress;
  private Handler animationHandler;
  private ProgressAnimator progressAnimator;
  private Bitmap progressBitmap;
  private boolean changed = true;
  private Paint progressMaskPaint;
  private Paint paintClear;
  private Paint paintEmpty;
  
  
public MeasuringProgress(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();

  }

  public MeasuringProgress(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public MeasuringProgress(Context context)
  {
    super(context);
    init();
  }
  
  private Paint whitePaint;
  private void drawWhite(Bitmap bgBitmap)
  {
    Canvas tmpCanvas = new Canvas(bgBitmap);
    Paint paint = new Paint();
    paint.setColor(0xFFFFFFFF);
    tmpCanvas.drawCircle(bgBitmap.getWidth()/2, bgBitmap.getHeight()/2, (int)(progressFull.getWidth()/2 * 0.80), paint);

    
  }  
  /**
   * Paints a white disc centred in the view with a radius of 80% of half the background width, so
   * a 400-pixel-wide bitmap gives a radius of 160; the paint is created on first use.
   */
  private void drawWhite(Canvas tmpCanvas)
  {
    if(whitePaint == null)
    {
      whitePaint = new Paint();
      whitePaint.setColor(0xFFFFFFFF);      
    }

    tmpCanvas.drawCircle(getWidth()/2, getHeight()/2, (int)(progressBg.getWidth()/2 * 0.80), whitePaint);

    
  }
  
  // Builds the wedge that covers the part of the ring not yet reached by the progress
  private void generateProgressMask()
  {
    progressMask.reset();
    progressMask.moveTo(w/2, h/2);
    progressMask.lineTo(w/2, 0);
    // The sweep is the unreached share of 360 degrees in integer arithmetic, clockwise from 12
    // o'clock: progress 25 gives 75*360/100 = 270 degrees, leaving only the quarter between 9 and
    // 12 o'clock visible.
    progressMask.addArc(progressMaskArea, -90, (100-progress)*360/100);
    progressMask.lineTo(w/2, h/2);
  }

  @Override
  public void animate(int value, boolean fromZero)
  {
    // The reset goes through setProgress, so it does nothing when progress is already 0 or
    // progress animation is off.
    if(fromZero)
      setProgress(0);
    progressAnimator.setDesiredProgress(value);
    progressAnimator.setAnimationStepDelay(50);
    // A running animation is aborted before it is started again with the new target.
    if(progressAnimator.isRunning())
      progressAnimator.abort();
    progressAnimator.start();

  }

  @Override
  public void animateIncreasingly(int period)
  {

  }

  @Override
  public Handler getAnimationHandler()
  {
    return animationHandler;
  }

  @Override
  public int getProgress()
  {
    return progress;
  }

  @Override
  public int getProgressMax()
  {
    return 100;
  }

  @Override
  public int getProgressMin()
  {
    return 0;
  }

  @Override
  public void increaseProgress(int value)
  {

  }
  
  public void init()
  {
    animationHandler = new Handler();
    progressAnimator = new ProgressAnimator(this);
    progressFull = BitmapFactory.decodeResource(getResources(), R.drawable.monitor_bg_full);
    progressBg = BitmapFactory.decodeResource(getResources(), R.drawable.monitor_bg);
    progressFull.prepareToDraw();
    progressBg.prepareToDraw();
    w = progressBg.getWidth();
    h = progressBg.getHeight();
    progressMask = new Path();
    progressMaskArea = new RectF(0, 0, w, h);
    progressMaskPaint = new Paint();
    progressMaskPaint.setAntiAlias(true);
    // create bitmap to draw on
    progressBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    // create canvas to draw on the bitmap
    progressMaskCanvas = new Canvas(progressBitmap);
    // Save count of the untouched canvas; setProgress restores to it before each repaint.
    progressMaskCanvasInitial = progressMaskCanvas.save();
    // DST_OUT clears destination pixels wherever the wedge path is drawn.
    progressMaskPorter = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    paintClear = new Paint();
    paintEmpty = new Paint();
    
    // setProgress reads AppParams.progressAnimationEnabled, so the parameters are initialised
    // here.
    AppParams.initInstance(getContext());
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    drawWhite(canvas);
    // The offscreen ring is centred in the view, while the background bitmap is pinned to the
    // top-left corner.
    canvas.drawBitmap(progressBitmap, getWidth()/2 - progressBitmap.getWidth()/2, getHeight()/2 - progressBitmap.getHeight()/2, paintEmpty);
    canvas.drawBitmap(progressBg, 0, 0, paintEmpty);

    Log.i("MeasuringProgress.onDraw()");
    
    setDrawingCacheEnabled(true);    
}

@Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Ignores the parent's constraints and asks for exactly the background bitmap's size.
    super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
  }
  
  int progressMaskCanvasInitial = 0;

  @Override
  public void setAnimationHandler(Handler animationHandler)
  {
    this.animationHandler = animationHandler;
  }

  @Override
  public void setProgress(int progress)
  {
    // A repeated value or disabled progress animation skips the repaint entirely.
    if(progress == this.progress || !AppParams.progressAnimationEnabled)
      return;
    // The drawing cache is switched off while the image changes; onDraw turns it back on.
    setDrawingCacheEnabled(false);
    this.progress = progress;
    generateProgressMask();
    progressMaskCanvas.restoreToCount(progressMaskCanvasInitial);
    // Redraw the full ring centred in the offscreen bitmap, then cut the wedge out with DST_OUT;
    // the xfermode is cleared afterwards so the next call's bitmap draw paints normally.
    progressMaskCanvas.drawBitmap(progressFull, w/2 - progressFull.getWidth()/2, h/2 - progressFull.getHeight()/2, progressMaskPaint);
    progressMaskPaint.setXfermode(progressMaskPorter);
    progressMaskCanvas.drawPath(progressMask, progressMaskPaint);
    progressMaskPaint.setXfermode(null);
    invalidate();
  }

}
