/*
 * Composes the heart-rate monitor from a progress ring, an LCD readout, a status label, two heart
 * icons and a graph, all created and added in init. Children are added in drawing order, so the
 * ring lies underneath and the red heart above the plain one. onLayout places every child as a
 * fixed fraction of this group's size around its centre. onBeat flashes the red heart for 200 ms
 * through a handler.
 */
package com.tellalio.instantheartrate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.common.graph.GraphTwo;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.MonitorViewLCD;
import com.tellalio.instantheartrate.R;
import com.tellalio.android.common.Log;

public class MonitorViewNew extends ViewGroup
{
  private static final String LOG_TAG = "MonitorViewNew";
  private int w, h;
  private Point center;
  public MeasuringProgress monitorBg;
  public MonitorViewLCD lcd;
  private ImageView heart, heartRed;
  private Animation heartAnimation;
  public GraphTwo graph;
  public TextView statusLabel;
  public MonitorViewNew(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }
  public MonitorViewNew(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  public MonitorViewNew(Context context)
  {
    super(context);
    init();
  }
  private void init()
  {
    AppParams.initInstance(getContext());
    monitorBg = new MeasuringProgress(getContext());
    addView(monitorBg);
    lcd = new MonitorViewLCD(getContext());
    addView(lcd);
    
    statusLabel = new TextView(getContext());
    statusLabel.setText("");
    statusLabel.setGravity(Gravity.CENTER);
    statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    statusLabel.setTypeface(Typeface.DEFAULT_BOLD);
    statusLabel.setTextColor(Color.rgb(0xff, 0xa7, 0x80));
    addView(statusLabel);
    
    initHearts();
    graph = new GraphTwo(getContext());
    addView(graph);
  }
  
  private void initHearts()
  {
    heart = new ImageView(getContext());
    heart.setImageResource(R.drawable.heart);
    heart.setScaleType(ImageView.ScaleType.FIT_XY);
    heart.setTag("heart_button");
    heart.setVisibility(ViewGroup.VISIBLE);
    heartRed = new ImageView(getContext());
    heartRed.setImageResource(R.drawable.heart_red);
    heartRed.setScaleType(ImageView.ScaleType.FIT_XY);
    heartRed.setTag("heart_button_red");
    heartRed.setVisibility(ViewGroup.GONE);
    addView(heart);
    addView(heartRed);
  }
  
  /**
   * Handler bound to the thread that constructs the view; it runs the heart reset later on that
   * thread.
   */
  Handler handler = new Handler();
  public void onBeat()
  {
    // With heart animation off, a beat changes nothing on screen.
    if(AppParams.heartAnimationEnabled)
    {
      heartRed.setVisibility(VISIBLE);
      handler.postDelayed(heartAnimRunnable, 200);
    }
  }
  
  // Hides the red heart again shortly after a beat
  private Runnable heartAnimRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      heartRed.setVisibility(View.GONE);
    }
    
  };

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Children keep their places until the group's own bounds change.
    if(!changed)
      return;
    Log.e(LOG_TAG, String.format("Layout: %s | %s | %s | %s", left, top, right, bottom));
    w = right - left;
    h = bottom - top;
    center = new Point(w/2, h/2);
    monitorBg.layout(0, 0, getWidth(), getHeight());
    // For a 680x680 group these factors give 70 and 110, so the LCD spans x 200..410 and y
    // 285..395, sitting left of centre.
    float boundsWidth = w * 0.10294118f;
    float boundsHeight = h * 0.16176471f;
    lcd.layout((int)(center.x - boundsWidth * 2), (int)(center.y - boundsHeight/2), (int)(center.x + boundsWidth), (int)(center.y + boundsHeight/2));
    
    boundsWidth = w * 0.3529412f;
    boundsHeight = h * 0.16176471f;
    // At 680x680 the label box spans x 220..460 and y 187..297, its bottom raised by 110/2.6 from
    // the centre.
    statusLabel.layout((int)(center.x - boundsWidth/2), (int)(center.y - boundsHeight/2.6 - boundsHeight), (int)(center.x + boundsWidth/2), (int)(center.y - boundsHeight/2.6));
    statusLabel.measure((int)(boundsWidth), (int)(boundsHeight));
    
    
    // hearts sit just right of and below the top edge of the LCD
    int parSizeH = (int)(boundsHeight*0.35);
    // boundsHeight still holds the LCD height factor here, so at 680x680 each heart is a 38-pixel
    // square at (415, 290). That is five pixels right of the LCD's right edge and below its top
    // edge. Both hearts share the box, so the red one covers the plain one.
    int heartLeft = (int)(center.x + w * 0.10294118f) + 5;
    int heartTop = (int)(center.y - boundsHeight/2) + 5;
    heart.layout(heartLeft, heartTop, heartLeft + parSizeH, heartTop + parSizeH);
    heartRed.layout(heartLeft, heartTop, heartLeft + parSizeH, heartTop + parSizeH);
    
    
    
    // Half the LCD height, 55 at 680x680; the graph then spans x 240..440 and y 406..475 under the
    // LCD.
    float lcdHalfHeight = boundsHeight/2;
    boundsWidth = w * 0.29411766f;
    boundsHeight = h * 0.14705883f;
    boundsHeight = boundsHeight*0.8f;
    graph.layout((int)(center.x - boundsWidth/2), (int)(center.y + lcdHalfHeight *1.2), (int)(center.x + boundsWidth/2), (int)(center.y + lcdHalfHeight + boundsHeight));
  }
  
}
