/*
 * Activity that measures heart rate through HeartBeat on a camera preview and moves the user
 * between the monitor screen and the tab screens of MainViewGroupNew. onCreate sets up app-wide
 * helpers, builds the view group and wires its animation, tab, registration and web callbacks,
 * then starts measuring at once or once the intro closes. HeartBeat reports through the
 * BeatListener methods: onBeat drives the display, progress and completion, and onSample feeds the
 * graph and sample storage. The fields settingsRequested, onResumeCalled and desiredWindow carry
 * state between callbacks, deciding whether a resume restarts measuring and which screen follows
 * the monitor animation.
 */
package com.tellalio.instantheartrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tellalio.android.common.Dumper;
import com.tellalio.android.common.util.Device;
import com.tellalio.android.common.util.MeasurementEncoder;
import com.tellalio.android.common.util.RegistrationCallback;
import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClient;
import com.tellalio.android.common.web.TellalioWebViewClientCallback;
import com.tellalio.instantheartrate.accelerometer.TestInvite;
import com.tellalio.instantheartrate.accelerometer.Uploader;
import com.tellalio.instantheartrate.dsp.BeatListener;
import com.tellalio.instantheartrate.dsp.HeartBeat;
import com.tellalio.instantheartrate.social.TellalioRate;
import com.tellalio.instantheartrate.social.Registration;
import com.tellalio.instantheartrate.social.ResultWebView;
import com.tellalio.instantheartrate.storage.TestResultDatabaseHelper;
import com.tellalio.instantheartrate.storage.TestResultSync;
import com.tellalio.android.common.DataStorage;
import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.OfflineDownloader;
import com.tellalio.instantheartrate.util.TestPreferences;
import com.tellalio.instantheartrate.view.MainViewGroupNew;
import com.tellalio.instantheartrate.view.MonitorViewNew;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class InstantHeartRate extends Activity implements BeatListener {
	private static final int AR_START_CAMERA = 1;
	MonitorViewNew monitorView;
	HeartBeat hb;
	private static final int MENU_ABOUT = Menu.FIRST + 1;
	private static final int MENU_RATE = Menu.FIRST + 4;
	private static final int MENU_SHARE = Menu.FIRST + 5;
	private static final int MENU_PREFERENCES = Menu.FIRST + 6;
	private static final int MENU_FEEDBACK = Menu.FIRST + 7;
	private static final int MENU_TEST = Menu.FIRST + 99;
	private static final int DIALOG_RATE = 6;
	private static final int DIALOG_ALERT = 7;
	private static final int REQUEST_REGISTRATION = 5000;
	/**
	 * Request code used for the Preferences activity from both the Settings tab and the menu; its
	 * result asks for either login or logout, so it covers both.
	 */
	private static final int REQUEST_LOGOUT = 6000;

	String[] measureInstructions;
	
	IntroManager introManager;
	
	private Handler handler = new Handler();
	
	MainViewGroupNew mainViewGroup;
	
	boolean dontAutostartOnResume = false;
		
	/**
	 * Screen to show once the monitor's collapse animation (view 0) ends; set by showTabScreen,
	 * the back key and the central button, and -1 until first set.
	 */
	int desiredWindow = -1; 
	
	private boolean onCreateCalled = false;
	/**
	 * Set just before leaving for settings, login or share so the next resume() does not restart
	 * measuring; resume() clears it again.
	 */
	private boolean settingsRequested = false;
	/**
	 * Links onResume to the next window focus gain, where resume() actually runs.
	 */
	private boolean onResumeCalled = false;
	
	private boolean neverGotQualityReading = true; //if there was never a reading we should act accordingly, otherwise we should ignore noise in whole signal
	
	/**
	 * Last positive bpm reported with a count of 15 or more; -1 means none yet, and endMeasurement
	 * consumes it and resets it.
	 */
	private int lastValidBpm = -1;
	
	RegistrationCallback registrationCallback;
	
	TellalioWebViewClientCallback webClientCallback;
	
	public InstantHeartRate() {
		super();
	}

	@Override
	public void onAttachedToWindow () {
		Window wnd = getWindow();
		wnd.setFormat(PixelFormat.RGBA_8888);
		wnd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * Stops sampling, hides the preview and ends DataStorage recording. If a valid bpm was seen it
	 * is shown with the framerate and added to BeatStatistics, then reset to -1 so the next run
	 * starts empty; otherwise the run is logged as aborted. Clearing the keep-screen-on flag
	 * undoes the one added in startMeasurement.
	 */
	private void endMeasurement() {
        hb.stop();
        mainViewGroup.previewSurface.setVisibility(View.INVISIBLE);
        DataStorage.get(getApplicationContext()).end(true);
        if (lastValidBpm != -1) {
        	FlurryAgent.onEvent("measurement.completed");
        	mainViewGroup.setBpm(lastValidBpm, hb.getFramerate(), hb.isOptimizerEnabled());
        	BeatStatistics.getInstance(getApplicationContext()).add(lastValidBpm, hb.getFramerate());
        	lastValidBpm = -1;
        } else {
        	FlurryAgent.onEvent("measurement.aborted");
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void launchAppStore() {
        Intent goMarket = new Intent(Intent.ACTION_VIEW);
        goMarket.setData(AppParams.storeLink);
        startActivity(goMarket);
    }

    /**
     * Going to screen 3 while HeartBeat runs ends the measurement and animates the monitor, with
     * screen 3 shown afterwards. The rate prompt waits for 7 uses and 7 days. Any exception is
     * printed, not thrown, so a failure here cannot break beat handling.
     */
    private void onMeasurmentComplete() {
        try {
			 
			showTabScreen(3);
			
			
			 TellalioRate rater = new TellalioRate(this);
			 rater.setDelayType(TellalioRate.TYPE_USES_FIRST);
			 rater.setDelayUses(7);
			 rater.setDelayDays(7);
			 rater.rate(this,"Please, take a moment and rate our app","Later","Let's do it!");
			 
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
    }
	
	/**
	 * Restarts sampling only when the monitor (child 0) is displayed, nothing from settings, login
	 * or share is pending, and HeartBeat is idle; while the intro is pending, the intro callback
	 * starts measuring instead.
	 */
	private void resume() {
		if (IntroManager.shouldShow(this)) {
			Log.d("!! >> Showing intro, no need to start measuring");
		} else {		
			if (mainViewGroup.viewAnimator.getDisplayedChild() == 0 && !settingsRequested && hb.isRunning() == false)
				hb.start();
		}
		// Cleared on every path, so only the first resume after leaving for settings is skipped.
		settingsRequested = false;
	}

	private void showLoginDialog() {
		settingsRequested = true;
		startActivityForResult(new Intent (this, Registration.class), REQUEST_REGISTRATION);
	}
	
	/**
	 * A running measurement cannot switch screens directly: it is ended, the monitor animated, and
	 * the target kept in desiredWindow for the view-0 animation callback to show 100 ms later.
	 * When idle, the screen is shown only if it is not already loaded.
	 */
	private void showTabScreen(int screenId)  {
        if (hb.isRunning()) {
        	endMeasurement();
	    	mainViewGroup.animateMonitor();
        	desiredWindow = screenId;
        } else {          
            if (mainViewGroup.getLoadedView() != screenId)
                mainViewGroup.showScreen(screenId);
	    }
    }

	/**
	 * showTabScreen(0) first ends any running measurement. The graph, progress (5) and encoder are
	 * reset before sampling begins.
	 */
	private void startMeasurement() {
		FlurryAgent.onEvent("measure.started");
		Statistics.markMeasureStart();
	    showTabScreen(0);
        
		mainViewGroup.monitor.graph.clear();
		mainViewGroup.previewSurface.setVisibility(View.VISIBLE);
		
		mainViewGroup.monitor.monitorBg.setProgress(5);
		MeasurementEncoder.reset();
		// Starting is posted to the preview surface so it runs on a later UI-thread turn, after
		// the visibility change; the isRunning check stops a second start if resume() got there
		// first.
		mainViewGroup.previewSurface.post(new Runnable() {
			
			@Override
			public void run() {				
				if (hb.isRunning() == false) {
					hb.enableNewAlgorithm(AppParams.newAlgorithmEnabled);
					hb.start();
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	
	/**
	 * Results other than RESULT_OK are ignored. A registration result counts as a login only when
	 * it carries an access token, which is passed to the view group as the login trigger.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent extras) {
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == REQUEST_REGISTRATION) {
			if (extras.getExtras() != null && extras.getExtras().getString("access_token") != null) { 
				AppParams.initInstance(getApplicationContext());
				AppParams.setLogin(true);

				mainViewGroup.trigger("tellalio.auth.login", extras.getExtras().getString("access_token"));
			} else {
				Log.d("REQUEST_REGISTRATION", "tellalio.auth.login -> no token");
			}
		} else if (requestCode == REQUEST_LOGOUT) {
			int result = extras.getExtras().getInt(Preferences.RESULT_EXTRA, -1);
			// The preferences screen answers RESULT_LOGIN to ask for login and RESULT_LOGOUT to ask
			// for logout.
			if (result == Preferences.RESULT_LOGIN) {
				showLoginDialog();
			} else if (result == Preferences.RESULT_LOGOUT) {
				// The form with parentheses is matched by onTrigger's logout branch, which also
				// accepts the bare form.
				registrationCallback.onTrigger("tellalio.auth.logout()");
			}
		}
	}
	
	/**
	 * Uploads a diagnostic dump of the camera parameters and exception, ignoring any upload
	 * failure, then shows the camera error dialog. The throw and catch that follow only print the
	 * current call stack.
	 */
	@Override
	public void onCameraError(Exception e, Camera.Parameters parameters) {
		try {
			new Uploader().publish(Dumper.dump(parameters, e, this).toString(), "camera_problem_diagnosis");
		} catch (Exception e1) {
			e.printStackTrace();
		}
		showDialog(DIALOG_ALERT);
		try {
			throw new Exception("onCameraError");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Only stops sampling; the recording, preview visibility, screen-on flag and stored bpm
	 * handled by endMeasurement are left unchanged.
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    if (hb.isRunning()) {
	    	hb.stop();
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		onResumeCalled = true;
	}

	// resume only once the window has focus again after onResume
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Clearing the flag means later focus gains, such as after a dialog closes, do not call
		// resume() again.
		if (hasFocus && onResumeCalled) {
			resume();
			onResumeCalled = false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateCalled = true;
		// App-wide helpers are set up before any view or HeartBeat is created.
		com.tellalio.instantheartrate.Utils.initInstance(this);		
		AppParams.initInstance(this);		
		OnlineSettings.loadSettings(this);
		OfflineDownloader.bareCall(this);	
		Device.initMetrics(this);
		TestResultDatabaseHelper.initInstance(this);
		
		
		int mLayout = ViewGroup.LayoutParams.FILL_PARENT;
		mainViewGroup = new MainViewGroupNew(this);
		mainViewGroup.setLayoutParams(	new ViewGroup.LayoutParams(mLayout, mLayout));
		mainViewGroup.setPadding(0, 0, 0, 0);
		setContentView(mainViewGroup);
				
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		new TestInvite().start(this, new TestInvite.TestInviteCallback() {			
			@Override
			public void showDialog(final TestInvite dialog) {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						dialog.showInvitationDialog();						
					}
				});								
			}
		});
		
		// The WebView must be built on the UI thread, so the background thread only posts the work
		// there. It loads the result cache URL in a WebView that is never added to the layout.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Log.d("InstantHeartRate", "Loading cache");
						WebView web = new WebView(InstantHeartRate.this);
						web.loadUrl(ResultWebView.cache_url);
						web.setWebViewClient(new TellalioWebViewClient(InstantHeartRate.this));
					}
				});
			}
		}).start();
						
		monitorView = mainViewGroup.monitor;		
		// HeartBeat draws on the preview surface and reports to this activity, both as listener
		// and for errors.
		hb = new HeartBeat(mainViewGroup.previewSurface, this);
		hb.setBPMListener(this);
               
		mainViewGroup.setAnimationCallback(new MainViewGroupNew.AnimationsCallback() {			
			@Override
			public void onAnimationStarted(int view) {
				
			}
			
			@Override
			public void onAnimationEnded(int view) {
				// After the monitor expands (view 1), progress resets to 5 and measuring restarts
				// 200 ms later.
				if (view == 1) {
					mainViewGroup.monitor.monitorBg.setProgress(5);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							startMeasurement();
						}
					}, 200);
				}
				
				// After the monitor collapses (view 0), the screen in desiredWindow is shown 100
				// ms later and the monitor stops taking clicks.
				if (view == 0) {
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mainViewGroup.showScreen(desiredWindow);
						}
					}, 100);
					monitorView.setClickable(false);					
				}
			}
		});
				
		mainViewGroup.setTabsCallback(new MainViewGroupNew.TabsCallback() {
			
			@Override
			public void onTabPressed(int tab) {
				switch (tab) {
				case 3:
					FlurryAgent.onEvent("tab.timeline");
					showTabScreen(3);
					break;
				case 2:
					FlurryAgent.onEvent("tab.zones");
					showTabScreen(2);
					break;
				case 1:
					FlurryAgent.onEvent("tab.help");
					showTabScreen(1);
					break;
				// Settings: settingsRequested keeps resume() from restarting, screen 3 ends any
				// measurement, and Preferences opens 500 ms later under REQUEST_LOGOUT.
				case 4:
					FlurryAgent.onEvent("tab.settings");
					settingsRequested = true;
					showTabScreen(3);
					handler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							Intent i = new Intent(InstantHeartRate.this, Preferences.class);
							startActivityForResult(i, REQUEST_LOGOUT);								
						}
					}, 500);
					break;
				}
			}						
			@Override
			public void onCentralPressed() {
				FlurryAgent.onEvent("tab.measure");
				if (hb.isRunning()) {
					endMeasurement();
					desiredWindow = 3; 
				} 
				
				mainViewGroup.showScreen(0);
				
				handler.postDelayed(new Runnable() {						
					@Override
					public void run() {
						mainViewGroup.animateMonitor();	
						monitorView.setClickable(true);
					}
				}, 500);				
			}
		});
		
		// Holds every web view registered through register and sends them login, logout and other
		// commands. A view registered twice receives each command twice.
		registrationCallback = new RegistrationCallback() {
			private ArrayList<TellalioWebView> registeredViews = new ArrayList<TellalioWebView>(); 
					
			@Override
			public void register(TellalioWebView view) {
				registeredViews.add(view);
			}
			
			@Override
			public void onTrigger(String command) {
				// Removes every "?name=" occurrence, so "a?name=b" becomes "ab", before the
				// command runs in each view and is checked for login or logout.
				command = command.replace("?name=", "");
				//check if it is login/logout
				informTrigger(command);
				if (command.equals("tellalio.auth.requestLogin")) {
					showLogin();
				} else if (command.equals("tellalio.auth.logout") || command.equals("tellalio.auth.logout()")) {
					informLogout();
					AppParams.initInstance(getApplicationContext());
					AppParams.setLogin(false);					
				}
			}
			
			@Override
			public void informTrigger(final String command, final String data) {
				// The command and data go to each view as one name-value pair; a login command
				// also sets the login flag first.
				final BasicNameValuePair param = new BasicNameValuePair(command, data);
				if (command.equals("tellalio.auth.login")) {
					AppParams.initInstance(getApplicationContext());
					AppParams.setLogin(true);					
				}
				
				for (int i = 0; i < registeredViews.size(); i++) {
					registeredViews.get(i).trigger(param);
				}			}
			
			@Override
			public void informTrigger(final String command) {
				for (int i = 0; i < registeredViews.size(); i++) {
					// Each command runs as a javascript: URL, so "f()" is loaded as
					// "javascript:f()".
					registeredViews.get(i).loadUrl(String.format("javascript:%s", command));
				}
			}
			
			@Override
			public void informLogout() {
				Log.d("LOGOUT", "Informing views!");
				for (int i = 0; i < registeredViews.size(); i++) {
					Log.d("LOGOUT", "View informed!");
					registeredViews.get(i).loadUrl("javascript:tellalio.auth.logout()");
				}
			}
			
			@Override
			public void showLogin() {
				showLoginDialog();
			}
		};
		
		// Only share and the requestHistory command act; sharing sets settingsRequested so coming
		// back does not restart measuring.
		webClientCallback = new TellalioWebViewClientCallback() {
			@Override
			public void onShareRequested() {
				settingsRequested = true;
				Log.d(">>> >>> >>> SHARE REQUESTED");
			}
			
			@Override
			public void onReturn(String url) {
				
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onPageStarted(WebView view, String url) {
				
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
			}
			
			@Override
			public void onPageEnd() {
				
			}
			
			@Override
			public void onError(int errorCode, String description, String url) {
				
			}

			@Override
			public void onTellalioCommand(WebView view, String[] command) {
				// An empty command array is skipped; requestHistory creates a TestResultSync for
				// the view that asked.
				if (command.length > 0 && command[0].equals("requestHistory")) {
					new TestResultSync(getApplicationContext(), (TellalioWebView)view);
				}
			}
		};
		
		// Installing the callbacks is deferred to a later UI-thread turn.
		mainViewGroup.post(new Runnable() {
			
			@Override
			public void run() {
				mainViewGroup.setRegistrationCallback(registrationCallback);
				mainViewGroup.setWebClientCallback(webClientCallback);
			}
		});
		
		// With the intro pending, measuring starts when its button closes it; otherwise it starts
		// right away.
		if (IntroManager.shouldShow(this)) {			
			mainViewGroup.introManager.setIntroCallback(new IntroManager.IntroCallback() {
				
				@Override
				public void closeWindow() {
					startMeasurement();
				}
			});					
		} else {
			startMeasurement();
		}
       
	}
	
	/**
	 * The rate dialog's message comes from the rateMessage preference, falling back to the string
	 * resource. The camera dialog has no buttons, and unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		
		switch (id) {
			case DIALOG_RATE:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.comment_title));
				builder.setMessage(AppParams.preferences.getString("rateMessage", getString(R.string.comment_message)));
				builder.setNegativeButton(getString(R.string.comment_buttonMarket),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						launchAppStore();
						dismissDialog(DIALOG_RATE);
						FlurryAgent.onEvent("rateDialogToMarket");
					}
				});
				builder.setNeutralButton(getString(R.string.comment_buttonBack),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_RATE);
						FlurryAgent.onEvent("rateDialogBack");
					}
				});
				return builder.create();
			case DIALOG_ALERT:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.error_cameraTitle));
				builder.setMessage(getString(R.string.error_cameraMessage));
				
				return builder.create();
			default:
				return null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back on any screen but 3 goes to screen 3: from the monitor (0) the measurement ends and
		// the animation shows screen 3 afterwards, elsewhere it is shown directly. On screen 3 the
		// default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mainViewGroup.getLoadedView() != 3) {
			if (mainViewGroup.getLoadedView() == 0) {
				endMeasurement();    	
        		mainViewGroup.animateMonitor();
				desiredWindow = 3;
			} else {
				mainViewGroup.showScreen(3);
			}
			// Cancel special handling of key.
			return true;
		}

		// Any other key, default processing.
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_RATE, Menu.NONE, R.string.menu_rate);
		menu.add(Menu.NONE, MENU_PREFERENCES, Menu.NONE, R.string.menu_preferences);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.menu_about);
		menu.add(Menu.NONE, MENU_FEEDBACK, Menu.NONE, R.string.menu_feedback);
		menu.add(Menu.NONE, MENU_TEST, Menu.NONE, R.string.menu_test);
		return true;
	}

	/**
	 * Rate and Preferences return early; About, Feedback and Test build an intent that is started
	 * after the switch. Every handled item sets dontAutostartOnResume.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent;    
	    switch (item.getItemId()) {
	        case InstantHeartRate.MENU_RATE: {
	        	launchAppStore();
	        	dontAutostartOnResume = true;
	        	return true;
	        }	
	        case InstantHeartRate.MENU_PREFERENCES: {
	        	// As from the Settings tab: its login and logout answers come back under REQUEST_LOGOUT.
	        	startActivityForResult(new Intent(this, Preferences.class), REQUEST_LOGOUT);
	        	dontAutostartOnResume = true;
	        	return true;
	        }
	        case InstantHeartRate.MENU_ABOUT: {
	        	intent = WebOverlayActivity.createLaunchIntent(this, getString(R.string.html_about), 0.f);
	        	break;
	        }
	        case InstantHeartRate.MENU_FEEDBACK: {
	        	// Release R and API level N give the text "R-N".
	        	String platform = ""+Build.VERSION.RELEASE+"-"+Build.VERSION.SDK_INT;
	        	intent = new Intent(Intent.ACTION_SENDTO);
	        	intent.setData(Uri.parse(getString(R.string.feedback_emailMailto)));
	        	intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_emailSubject));
	        	intent.putExtra(Intent.EXTRA_TEXT, "\n\n"+"Device type:"+Build.MODEL+"\n"+"Device id:"+AppParams.deviceId+"\n"+"Device firmware:"+platform+"\n"+"App version:"+AppParams.version+"\n"+"App:"+AppParams.appPackage);
	        	intent = Intent.createChooser(intent, getString(R.string.feedback_emailChooserTitle));
	        	break;
	        }	        
	        case InstantHeartRate.MENU_TEST: {
	        	intent = new Intent(this, TestPreferences.class);
	        	break;
	        }
	        default: {
	        	return false;
	        }	     
    	}
    	startActivity(intent);    	
    	dontAutostartOnResume = true;
    	return true;
	}

	/**
	 * Uses the ad text when there is one, or the html_buy resource when the ad text is null.
	 */
	public void showBuyScreen() {
		String message = AdTextProvider.getNewAdText();
		if (message == null) {
			message = getString(R.string.html_buy);
		}
		Intent i = WebOverlayActivity.createLaunchIntent(this, message, 100.f);
		startActivity(i);
		dontAutostartOnResume = true;
	}
	
	/**
	 * Below 5 beats, or with bpm 0, the display is dimmed; a nonzero bpm is still shown from count
	 * 3 only until a quality reading has occurred. From 5 beats with a nonzero bpm it is shown
	 * brightly. Counts 5 to 14 show 15 minus count and update progress; from 15 the bpm is final.
	 */
	@Override
	public void onBeat(int bpm, int count) {	    
	    monitorView.onBeat();	    
        if (count < 5 || bpm == 0) {
			if (bpm != 0 && count >= 3) {
				if (neverGotQualityReading)
					monitorView.lcd.lcd.setText("" + bpm);
			}
			monitorView.lcd.setDim(true);
        } else {
        	monitorView.lcd.lcd.setText("" + bpm);
        	
			monitorView.lcd.setDim(false);
			neverGotQualityReading = false;
        }
        if (count < 15) {
        	int skipped = 15 - count;
    		String formatted = String.format(getString(R.string.status_measuring), skipped);
    		if (count >= 5) {
    			monitorView.statusLabel.setText(formatted);
    			// sampling from the application begin
    			DataStorage.get(getApplicationContext()).startIfNotRunning();
        			
    			// Progress is 10 + (count - 5) * 10 but is set only on multiples of 20: count 6
    			// gives 20, 8 gives 40, up to 14 giving 100; count 5 gives 10 and is skipped.
    			int accumulated = 10 + (count - 5) * 10;
    		    if (accumulated % 20 == 0) {
    		    	monitorView.monitorBg.setProgress(accumulated);
    		    }
    		}
    	} else {
    		// When started with ACTION_VIEW, the first final bpm is returned to the caller under
    		// HEARTRATE and the activity finishes.
    		if (Intent.ACTION_VIEW.equals(this.getIntent().getAction())) { // if activity started by user intent
    			Intent result = new Intent(); 
    			result.putExtra("HEARTRATE", bpm);
    			setResult(RESULT_OK, result);
    			finish();
    		}
    		monitorView.statusLabel.setText(getString(R.string.heartrate_averaging));
    		monitorView.monitorBg.setProgress(100);
    		// user was able to measure at least once
        	Statistics.markSuccesfullUsage();
        	if (bpm > 0)
        		lastValidBpm = bpm;
        }
        // With auto stop on, every final beat completes the measurement.
        if (count >= 15) {
        	if (AppParams.autoMeasureStop) {
        		onMeasurmentComplete();
        		monitorView.statusLabel.setText(getString(R.string.heartrate));
        	}
        }
    	// With auto stop off, the measurement completes once a valid bpm was stored and the count
    	// falls back below 5.
    	if (!AppParams.autoMeasureStop && lastValidBpm > -1) {
        	if (count < 5)
        		onMeasurmentComplete();        		        		
        }
	}
		
	@Override
	public void onHBError() {
	}

    @Override
    public void onHBStart() {
	    mainViewGroup.monitor.statusLabel.setText(getString(R.string.status_detecting));	  
    }
    
    /**
     * Clears the status text and the dimmed display, and turns off keep-screen-on on the monitor
     * view.
     */
    @Override
    public void onHBStop() {
        mainViewGroup.monitor.statusLabel.setText("");
		monitorView.setKeepScreenOn(false);
		monitorView.lcd.setDim(false);
    }

	@Override
	public void onValidRR(long t, int rr) {
		
	}

	@Override
	public void onValidatedRR(long t, int rr) {
		
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AppParams.flurryKey);
		Statistics.startSession();
	}

	/**
	 * Beat statistics are saved before being published.
	 */
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Statistics.endSession();
		
		// save beat statistics 
		BeatStatistics.getInstance(getApplicationContext()).save(getApplicationContext()); 
		// publish stored beat events
		BeatStatistics.getInstance(getApplicationContext()).publish(getApplicationContext());
	}

	int sampleCounter = 0;
	
	long startTime = 0;

	/**
	 * The graph is fed only when PPG display is on; the raw value is cut to an int for the
	 * encoder. sampleCounter counts samples in windows longer than 3000 ms; the first call resets
	 * at once because startTime starts at 0.
	 */
	@Override
	public void onSample(long time, long systemTime, float values, float rawValue) {
		if (AppParams.ppgEnabled)
			monitorView.graph.addPoint(time, values);
		MeasurementEncoder.instance().add(MeasurementEncoder.TYPE_RAW, (int)rawValue, time);
		// the unfiltered value, as the offline bench reads it
		DataStorage.AddSample(time, (int) rawValue);
		
		long now = System.currentTimeMillis();
		
		if (now - startTime > 3000) {
			startTime = now;
			sampleCounter = 0;
		}
		
		sampleCounter++;
	}	
}
