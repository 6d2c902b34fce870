/*
 * Builds the main screen in code: a vertical layout holds a view animator above a row of five
 * tabs, and the intro layout lies on top, hidden until its manager shows it. The animator's
 * children are added in the order monitor screen, help text, zones text and result web view, so
 * their indexes are the screen numbers. Tab clicks and monitor animations reach the owner through
 * the two callback interfaces, which may be left unset. monitorShown records whether the monitor
 * is in, and both showScreen and animateMonitor change it.
 */
package com.tellalio.instantheartrate.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.tellalio.android.common.util.RegistrationCallback;
import com.tellalio.android.common.web.TellalioWebViewClientCallback;
import com.tellalio.instantheartrate.IntroManager;
import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.Utils;
import com.tellalio.instantheartrate.social.ResultWebView;
import com.tellalio.instantheartrate.storage.TestResultDatabaseHelper;

import org.apache.http.message.BasicNameValuePair;

/**
 * The main screen: the screens monitor (0), help (1), zones (2) and timeline (3) above a row of
 * tabs, and the first-run intro over everything. The monitor, with the camera preview beside it,
 * is animated in before a measurement and out after it.
 */
public class MainViewGroupNew extends FrameLayout
{
  /**
   * Each animateMonitor run reports its start and its end with the same view number.
   */
  public interface AnimationsCallback
  {
    /** view 1: the monitor is coming in; view 0: it is going away. */
    void onAnimationStarted(int view);

    void onAnimationEnded(int view);
  }

  public interface TabsCallback
  {
    /** tab 1 help, 2 zones, 3 timeline, 4 settings. */
    void onTabPressed(int tab);

    void onCentralPressed();
  }

  /**
   * Length of the monitor's fade-and-scale animation, in milliseconds.
   */
  private static final int ANIMATION_DURATION = 300;

  public SurfaceView previewSurface;
  public MonitorViewNew monitor;
  public ViewAnimator viewAnimator;
  public IntroManager introManager;
  private ResultWebView resultWebView;
  /**
   * This starts as true, so the first animateMonitor takes the monitor away (view 0), unless
   * showScreen has already put it away.
   */
  private boolean monitorShown = true;
  private AnimationsCallback animationCallback;
  private TabsCallback tabsCallback;

  public MainViewGroupNew(Activity activity)
  {
    super(activity);
    // Utils gets the activity here, before any of the dp2px calls below.
    Utils.initInstance(activity);
    LinearLayout main = new LinearLayout(activity);
    main.setOrientation(LinearLayout.VERTICAL);
    main.setBackgroundColor(Color.BLACK);
    addView(main);

    viewAnimator = new ViewAnimator(activity);
    // A height of 0 with weight 1 gives the animator all the height that the 64 dp tab row leaves.
    main.addView(viewAnimator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

    FrameLayout monitorScreen = new FrameLayout(activity);
    previewSurface = new SurfaceView(activity);
    previewSurface.setVisibility(INVISIBLE);
    monitorScreen.addView(previewSurface, new LayoutParams(Utils.dp2px(48), Utils.dp2px(48), Gravity.TOP | Gravity.LEFT));
    monitor = new MonitorViewNew(activity);
    // The monitor has the size of its ring picture.
    monitor.monitorBg.measure(0, 0);
    monitorScreen.addView(monitor, new LayoutParams(monitor.monitorBg.getMeasuredWidth(), monitor.monitorBg.getMeasuredHeight(), Gravity.CENTER));
    viewAnimator.addView(monitorScreen);
    viewAnimator.addView(textScreen(activity, R.string.help_text));
    viewAnimator.addView(textScreen(activity, R.string.zones_text));
    resultWebView = new ResultWebView(activity, this);
    resultWebView.setCookie(0);
    viewAnimator.addView(resultWebView);

    LinearLayout tabs = new LinearLayout(activity);
    // Tab numbers follow TabsCallback, not the order on screen: the measure tab sits third from
    // the left but has number 0.
    tabs.addView(tab(activity, R.drawable.tab_help, R.string.help, 1), tabParams());
    tabs.addView(tab(activity, R.drawable.tab_zones, R.string.tab_zones, 2), tabParams());
    tabs.addView(tab(activity, R.drawable.tab_measure, R.string.tab_measure, 0), tabParams());
    tabs.addView(tab(activity, R.drawable.tab_timeline, R.string.tab_timeline, 3), tabParams());
    tabs.addView(tab(activity, R.drawable.tab_settings, R.string.tab_settings, 4), tabParams());
    main.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dp2px(64)));

    View intro = View.inflate(activity, R.layout.intro, null);
    intro.setVisibility(GONE);
    // The intro is added last, so it is drawn over the whole main layout, and GONE keeps it out of
    // the layout until it is shown.
    addView(intro);
    introManager = new IntroManager(intro, activity);
  }

  private static View textScreen(Activity activity, int text)
  {
    ScrollView screen = new ScrollView(activity);
    TextView label = new TextView(activity);
    label.setText(text);
    label.setTextColor(Color.WHITE);
    label.setPadding(Utils.dp2px(16), Utils.dp2px(16), Utils.dp2px(16), Utils.dp2px(16));
    screen.addView(label);
    return screen;
  }

  private static LinearLayout.LayoutParams tabParams()
  {
    return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
  }

  /** Tab 0 is the central one, which starts a measurement. */
  private TabButton tab(Activity activity, int image, int description, final int number)
  {
    TabButton tab = new TabButton(activity);
    tab.setImageRes(image);
    tab.setDescription(activity.getString(description));
    tab.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Clicks that come before a callback is set do nothing.
        if (tabsCallback == null)
          return;
        if (number == 0)
          tabsCallback.onCentralPressed();
        else
          tabsCallback.onTabPressed(number);
      }
    });
    return tab;
  }

  /** Keeps the result in the history and hands it to the timeline. */
  public void setBpm(int bpm, int framerate, boolean optimizerEnabled)
  {
    // The time stored is taken when the result arrives here, not when the measurement started.
    TestResultDatabaseHelper.addTestResult(bpm, System.currentTimeMillis());
    resultWebView.load(0, bpm, true);
  }

  public int getLoadedView()
  {
    // The child index matches the screen numbers because the children were added in that order.
    return viewAnimator.getDisplayedChild();
  }

  /** Another screen than the monitor's puts the monitor away, so that it comes in again. */
  public void showScreen(int screen)
  {
    viewAnimator.setDisplayedChild(screen);
    // Screen 0 leaves monitorShown as it was, so the next animateMonitor decides from the earlier
    // state.
    if (screen != 0)
    {
      monitorShown = false;
      monitor.setVisibility(INVISIBLE);
    }
  }

  /** Brings the monitor in, or takes it away when it is shown. */
  public void animateMonitor()
  {
    // The view number is the direction: with monitorShown true, view is 0 and the monitor goes
    // away; with it false, view is 1 and the monitor comes in.
    final int view = monitorShown ? 0 : 1;
    // The state flips when the animation starts, not when it ends.
    monitorShown = !monitorShown;
    if (animationCallback != null)
      animationCallback.onAnimationStarted(view);
    // The monitor is made visible in both directions so that it can be seen shrinking as it goes
    // away.
    monitor.setVisibility(VISIBLE);
    // Coming in runs alpha and scale from 0 to 1, and going away runs them from 1 to 0.
    float from = view == 1 ? 0 : 1;
    monitor.setAlpha(from);
    monitor.setScaleX(from);
    monitor.setScaleY(from);
    monitor.animate().alpha(1 - from).scaleX(1 - from).scaleY(1 - from).setDuration(ANIMATION_DURATION).withEndAction(new Runnable()
    {
      @Override
      public void run()
      {
        // After going away the monitor is set INVISIBLE, which also stops it from taking touches
        // while it is at scale 0.
        if (view == 0)
          monitor.setVisibility(INVISIBLE);
        if (animationCallback != null)
          animationCallback.onAnimationEnded(view);
      }
    });
  }

  public void trigger(String name, String value)
  {
    resultWebView.trigger(new BasicNameValuePair(name, value));
  }

  public void setAnimationCallback(AnimationsCallback callback)
  {
    animationCallback = callback;
  }

  public void setTabsCallback(TabsCallback callback)
  {
    tabsCallback = callback;
  }

  public void setRegistrationCallback(RegistrationCallback callback)
  {
    resultWebView.setRegistrationCallback(callback);
  }

  public void setWebClientCallback(TellalioWebViewClientCallback callback)
  {
    resultWebView.setAppCallback(callback);
  }
}
