/*
 * Builds the main screen as one FrameLayout whose children are stacked in the order init adds them
 * and placed by hand in onLayout. The state field drives both steps. setState records the old
 * state in prevState, switches each child's visibility and requests a layout. onLayout then places
 * the monitor between the bubbles, slides the content column left for HISTORY or right for SHARE,
 * brings the matching side list on screen and lifts the monitor in SOCIAL. onLayout also stores
 * the promo top that the next SOCIAL load receives, so before any layout that value is still 0.
 */
package com.tellalio.instantheartrate;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.adwhirl.AdWhirlLayout;
import com.tellalio.instantheartrate.promo.PromoWebView;
import com.tellalio.instantheartrate.social.ResultWebView;
import com.tellalio.instantheartrate.social.ShareList;
import com.tellalio.instantheartrate.storage.TestResultAdapter;
import com.tellalio.instantheartrate.storage.TestResultDatabaseHelper;
import com.tellalio.android.common.Log;
import com.tellalio.instantheartrate.view.MonitorViewNew;
import com.millennialmedia.android.MMAdView;

public class MainViewGroup extends FrameLayout implements AdWhirlLayout.AdWhirlInterface {

	private static final String LOG_TAG = "MainViewGroup";
	public int getLabelMode() { return 0; }

	// VIEWS ->
	public VideoView previewSurface;
	public MonitorViewNew monitor;
	
	public ListView historyListView;
	public ShareList shareList;
	public ImageView resultWebViewSlide;
	public ImageView backgroundPartial;
	
	private View adView;
	AdWhirlLayout adWhirlLayout;
	
	private TextView infoBubbleLabel;
	public View storeBubble;
	public View infoBubble;
	public Button storeCloseButton;
	public Button storeButton;
	public Button helpButton;
	public TextView storeValue;
	
	public EditText storeEditNote;
	public GraphTwo rrChart;
	public RoundedViewGroup storeRateDetails;

	public PromoWebView promoWebView;
	public ResultWebView resultWebView;
	private int resultWebViewMarginTop = 0;
	public Animation resultWebViewSlideAnim;

	public RelativeLayout introHolder;

	// <- VIEWS
	
	LayoutInflater inflater;
	
	InputMethodManager inputMethodManager;
	private MMAdView mmAdLayout;
	
	private int heartRate = 0;
	
	public enum State {
		MAIN,
		HISTORY,
		STORE,
		SHARE,
		SOCIAL,
	}

	public State state = State.MAIN;
	/**
	 * Holds the state that setState last left. toggleState returns to it, and SOCIAL uses it to
	 * tell whether it was entered from MAIN.
	 */
	public State prevState = State.MAIN;
	public TestResultAdapter historyAdapter;
	String[] infoStrings = new String[10];
	int infoStringCount = 0;
	int infoStringCurrent = 0;
	final int infoRotationDelay = 2000;
	InfoRotator infoRotator = new InfoRotator();
	/**
	 * Counts pending rotator posts. A run continues the chain only when it is the last one
	 * pending, so extra posts do not speed up the rotation.
	 */
	int infoScheduleCounter = 0;
	
	public MainViewGroup(Activity activity) {
		super(activity);
		init(activity);
	}
	
	public State getState() {
		return state;
	}
	
	/**
	 * Example: with two posts pending the counter is 2. The first run drops it to 1 and returns;
	 * the second drops it to 0, shows a string, reposts after 2000 ms and sets it back to 1. The
	 * index wraps to 0 at infoStringCount, so a count of zero shows entry 0 each time.
	 */
	class InfoRotator implements Runnable{

		public void run() {
			infoScheduleCounter--;
			if(infoScheduleCounter > 0) return;
			
			if(infoStringCurrent >= infoStringCount)
				infoStringCurrent = 0;
			infoBubbleLabel.setText(infoStrings[infoStringCurrent]);
			infoStringCurrent++;
			postDelayed(this, infoRotationDelay);
			infoScheduleCounter++;
		}
		
	}
	
	public void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
	}

	/**
	 * A FrameLayout draws later children over earlier ones, so the add order below is the stacking
	 * order: preview and promo at the bottom, then the monitor, lists and bubbles, with ads, help
	 * button, chart and intro holder on top.
	 */
	void init(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		backgroundPartial = new ImageView(activity);
		backgroundPartial.setBackgroundColor(0xFF000000);
		
		previewSurface = new VideoView(activity);
		addView(previewSurface);
		
		promoWebView = new PromoWebView(activity);
		addView(promoWebView);
		
		resultWebViewSlideAnim = AnimationUtils.loadAnimation(activity, R.anim.result_web_view_slide);
		resultWebViewSlide = new ImageView(activity);
		resultWebViewSlide.setImageDrawable(activity.getResources().getDrawable(R.drawable.monitor_slide));
		resultWebViewSlide.setVisibility(GONE);
		resultWebViewSlide.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(resultWebViewSlide);
		
		resultWebView = new ResultWebView(activity, this);
		addView(resultWebView);

		addView(backgroundPartial);
		
		monitor = new MonitorViewNew(activity);
		addView(monitor);
		
		historyListView = new ListView(activity);
		historyListView.setLayoutParams(new FrameLayout.LayoutParams((ViewGroup.LayoutParams.FILL_PARENT), (ViewGroup.LayoutParams.FILL_PARENT)));
		historyListView.setBackgroundResource(R.drawable.listbg_right_img);
		
		GradientDrawable divider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, Utils.listDividerColors);

		historyListView.setDivider(divider);
		historyListView.setDividerHeight(1);

		addView(historyListView);
		
		historyAdapter = new TestResultAdapter(
				activity, 
				R.layout.historyrow, 
				R.id.textValue, 
				TestResultDatabaseHelper.getTestResults());

		historyListView.setAdapter(historyAdapter);
		// A cache colour hint of 0 is transparent, which keeps the list's background drawable
		// showing while it scrolls.
		historyListView.setCacheColorHint(0);

		storeRateDetails = new RoundedViewGroup(activity);
		storeRateDetails.setVisibility(INVISIBLE);
		addView(storeRateDetails);

		storeBubble = inflate(getContext(), R.layout.store_bubble, null);
		addView(storeBubble);
		
		storeCloseButton = (Button) storeBubble.findViewById(R.id.closeButton);
		storeButton = (Button) storeBubble.findViewById(R.id.storeButton);
		
		storeValue = (TextView) storeBubble.findViewById(R.id.storeValue);
		
		storeEditNote = (EditText) storeBubble.findViewById(R.id.editNote);
		
		infoBubble = inflate(getContext(), R.layout.info_bubble, null);
		addView(infoBubble);
		infoBubbleLabel = (TextView) infoBubble.findViewById(R.id.textInfo);
		
		shareList = new ShareList(activity);
		addView(shareList);

		if(AppParams.adwhirlEnabled) {
			adWhirlLayout = new AdWhirlLayout(activity, "YOUR_ADWHIRL_SDK_KEY");
			addView(adWhirlLayout);
			adWhirlLayout.setAdWhirlInterface(this);
			adView = adWhirlLayout;
		}
		
		// With both ad flags set, both views are added but adView ends on this one. Only the view
		// adView points at is placed in onLayout and shown or hidden by setState.
		if(AppParams.mmEnabled) {
			mmAdLayout = new MMAdView(activity,
					AppParams.mmKey, 
					"MMBannerAdBottom", AppParams.adRotationDelay);
			
			addView(mmAdLayout);
			adView = mmAdLayout;
		}
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		helpButton = new Button(activity);
		helpButton.setText(activity.getString(R.string.help));
		helpButton.setBackgroundResource(R.drawable.icon_help);
		helpButton.setPadding(0, 0, 0, 0);
		addView(helpButton);

		rrChart = new GraphTwo(activity);
		rrChart.setBackgroundColor(0xFF000000);
		if(AppParams.variant == AppParams.Variant.RESEARCH) {
			addView(rrChart);
			rrChart.xrange = 60.f;
			rrChart.xMinMaxRange = 20.f;
		}
		introHolder = new RelativeLayout(getContext());
		addView(introHolder);
	}

	public void loadPromo() {
		promoWebView.load();
	}

	/**
	 * Stores how far the monitor is lifted and requests a layout. onLayout applies the value only
	 * in SOCIAL and caps it there.
	 */
	public void monitorOffsetY(int monitorOffsetY) {
		this.monitorOffsetY = monitorOffsetY;
		requestLayout();
	}
	
	int monitorOffsetY = 0;
	/**
	 * The monitor is a width-by-width square centred at promoLeft and resultCenter. resultCenter
	 * starts at two fifths of Utils.height, is pushed down to clear the info bubble, then up to
	 * clear the store bubble. Example: width 480 and Utils.height 800 give resultCenter 320; an
	 * info bubble ending at 118 moves it to 118 + 240 = 358, and the promo then starts at 358 +
	 * 510 / 2 = 613.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = right - left;
		final int height = bottom - top;
		
		final int resultWidth = width * 320 / 640;
		final int resultHeight = Utils.height * 2 / 5;
		final int promoHeight = width * 680 / 640;
		final int historyListWidth = Utils.dp2px(190);
		final int shareListWidth = Utils.dp2px(190);
		int shareListOffset = -shareListWidth;
		final int dp5 = Utils.dp2px(5);
		
		int infoBubbleTopOffset = Utils.dp2px(12);
		if(Utils.height < 400) {
			infoBubbleTopOffset = -Utils.dp2px(12);
		}

		int storeBubbleHeight = 0;
		if(storeBubble.getVisibility() == View.VISIBLE) {
			storeBubble.measure(MeasureSpec.makeMeasureSpec(width - dp5 * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - dp5 * 2, MeasureSpec.AT_MOST));
			storeBubbleHeight = storeBubble.getMeasuredHeight();
		}


		int infoBubbleHeight = 0;
		if(infoBubble.getVisibility() == View.VISIBLE) {
			infoBubble.measure(MeasureSpec.makeMeasureSpec(width - dp5 * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - dp5 * 2, MeasureSpec.AT_MOST));
			infoBubbleHeight = infoBubble.getMeasuredHeight();
		}

		int adWidth = 0;
		int adHeight = 0;
		if(adView != null && adView.getVisibility() == View.VISIBLE) {
			adView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Utils.dp2px(55), MeasureSpec.AT_MOST));
			adHeight = adView.getMeasuredHeight();
			adWidth = adView.getMeasuredWidth();
		}
		if(adView != null) {
			adView.layout(0, height - adHeight, adWidth, height);
		}
		int storeTop = height - dp5 - storeBubbleHeight - adHeight;
		int resultBottom = infoBubbleHeight + infoBubbleTopOffset;
		final int halfWidth = width / 2;

		// vertical center of the monitor, kept below the info bubble and above the store bubble
		int resultCenter = resultHeight;
		if(resultBottom > (resultCenter - halfWidth)) {
			resultCenter = resultBottom + halfWidth;
		}
		
		// This check runs last, so when the bubbles leave too little room the monitor keeps clear
		// of the store bubble and overlaps the info bubble.
		if(storeTop < (resultCenter + halfWidth)) {
			resultCenter = storeTop - halfWidth;
		}
		
		
		// At historyOffset equal to width the history list sits just past the right edge. HISTORY
		// pulls it 190dp in and slides the content column 230dp left. SHARE slides the column
		// 230dp right and brings the share list in from -190dp to 0.
		int historyOffset = width;
		int promoLeft = resultWidth;
		if(state == State.HISTORY) {
			historyOffset = historyOffset - historyListWidth;
			promoLeft = promoLeft - Utils.dp2px(230);
		}
		if(state == State.SHARE) {
			promoLeft = promoLeft + Utils.dp2px(230);
			shareListOffset = 0;
		}
		
		final int promoTop = resultCenter + promoHeight / 2;
		// setState passes this to the result view when entering SOCIAL. It uses the unlifted
		// centre, since the SOCIAL lift below comes later.
		resultWebViewMarginTop = promoTop;
		storeBubble.layout(dp5, storeTop, width - dp5, storeTop + storeBubbleHeight);
		infoBubble.layout(dp5, infoBubbleTopOffset, width - dp5, resultBottom);
		historyListView.layout(historyOffset, 0, historyOffset + historyListWidth, height);
		promoWebView.layout(promoLeft - halfWidth, promoTop, promoLeft + halfWidth, height);
		if(state == State.SOCIAL) {
			// The lift is capped at 35% of promoHeight. With promoHeight 510 the cap is (int)
			// 178.5 = 178, so an offset of 200 lifts by 178 and 100 lifts by 100. The promo view,
			// already placed, stays put.
			resultCenter -= monitorOffsetY < promoHeight * 0.35 ? monitorOffsetY : (int) (promoHeight * 0.35f);
		}
		resultWebViewSlide.layout(Utils.dp2px(2), resultCenter, width - Utils.dp2px(2), resultCenter + promoHeight / 2 + Utils.dp2px(20));
		resultWebView.layout(promoLeft - halfWidth + Utils.dp2px(15), 0, promoLeft + halfWidth - Utils.dp2px(15), height - adHeight);
		// In MAIN every layout pass forces the result view invisible, whatever setState chose.
		if(state == State.MAIN)resultWebView.setVisibility(View.INVISIBLE);
		monitor.layout(promoLeft - halfWidth, resultCenter - halfWidth, promoLeft + halfWidth, resultCenter + halfWidth);
		// A fixed 174 by 144 pixel box around the monitor centre, not scaled by dp.
		previewSurface.layout(promoLeft - 87, resultCenter - 72, promoLeft + 87, resultCenter + 72);
		
		shareList.layout(shareListOffset, 0, shareListOffset + shareListWidth, height);
		shareList.measure(shareListWidth, height);
		
		int helpButtonWidth = Utils.dp2px(77);
		int helpButtonHeight = Utils.dp2px(67);
		int helpButtonOffset = Utils.dp2px(10);
		int helpButtonTop = resultCenter - promoHeight / 2 + helpButtonOffset;
		helpButton.layout(width - helpButtonWidth, helpButtonTop, width, helpButtonTop + helpButtonHeight);
		
	
		if(AppParams.variant == AppParams.Variant.RESEARCH) {
			int rrChartHeight = Utils.dp2px(80);
			rrChart.layout(0, height - rrChartHeight, width, height);
		}
		
		introHolder.layout(0, 0, width, height);
	}


	public void setHeartRate(int heartRate) {
		resultWebView.setPreviousHeartRate(heartRate);
		this.heartRate = heartRate;
	}

	
	public void toggleState(State newState) {
		// Toggling the state already shown, other than MAIN, goes back to the one before it.
		setState(newState == state && newState != State.MAIN ? prevState : newState);
	}
	
	/**
	 * Shifts the current state into prevState even when it does not change. Ends with
	 * requestLayout because onLayout positions depend on the new state.
	 */
	public void setState(State newState) {
		prevState = state;
		state = newState;
		Log.i(LOG_TAG, "state: " + state);
		
		infoBubble.setVisibility(newState == State.MAIN ? View.VISIBLE : View.INVISIBLE);
		storeBubble.setVisibility(newState == State.STORE ? View.VISIBLE : View.INVISIBLE);
		helpButton.setVisibility(newState == State.MAIN ? View.VISIBLE : View.INVISIBLE);
		shareList.setVisibility(newState == State.SHARE ? View.VISIBLE : View.INVISIBLE);
		historyListView.setVisibility(newState == State.HISTORY ? View.VISIBLE : View.INVISIBLE);
		promoWebView.setVisibility(newState != State.STORE && newState != State.SOCIAL ? View.VISIBLE : View.INVISIBLE);
		// Leaving MAIN for anything but SOCIAL makes the result view GONE. Otherwise it is visible
		// in SOCIAL, SHARE and HISTORY and invisible elsewhere. Example: SOCIAL to HISTORY keeps
		// it visible, while MAIN to HISTORY makes it GONE.
		if(prevState == State.MAIN && newState != State.SOCIAL) {
			resultWebView.setVisibility(GONE);
		} else {
			resultWebView.setVisibility(
					newState != State.SOCIAL
					&& newState != State.SHARE
					&& newState != State.HISTORY
					? View.INVISIBLE : View.VISIBLE);
		}

		if(newState == State.SOCIAL) {
			resultWebView.load(resultWebViewMarginTop, heartRate, prevState == State.MAIN);
			resultWebViewSlide.setVisibility(View.VISIBLE);
			resultWebViewSlide.startAnimation(resultWebViewSlideAnim);
			
		} else {
			resultWebViewSlide.setVisibility(View.GONE);
		}
		// Must follow the result view's change, since the black cover copies its visibility.
		backgroundPartial.setVisibility(resultWebView.getVisibility());
		if(adView != null) adView.setVisibility(
				newState == State.MAIN 
				|| newState == State.SOCIAL 
				? View.VISIBLE : View.INVISIBLE);
		
		// The note field sits in the store bubble, so the keyboard is dismissed for every other
		// state.
		if(newState != State.STORE) {
			hideKeyboard();
		}
		requestLayout();
	}

	/**
	 * Only the MMAdView is halted or asked for an ad; the AdWhirl layout is left alone by these
	 * two methods.
	 */
	public void pauseAds() {
		if(mmAdLayout != null) {
			mmAdLayout.halt();
		}
	}

	
	public void resumeAds() {
		if(mmAdLayout != null) {
			mmAdLayout.callForAd();
		}
	}

	@Override
	public void adWhirlGeneric() {
	}

	public void adWhirlEventAppCircle() {
	}
	
	public void setInfo(String info) {
		infoBubbleLabel.setText(info);
	}
	/**
	 * Only the first entry is shown; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public void setInfo(String[] infos) {
		setInfo(infos[0]);
	}
}
