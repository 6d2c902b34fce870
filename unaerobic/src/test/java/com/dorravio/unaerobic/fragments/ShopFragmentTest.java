/*
 * Checks the shop tab against a local BackendServer: three items arrive, and the tab's badge
 * counts them until the tab is opened. Rows show a price, a name and a loaded image, and item taps
 * open links or the coupon dialog. The constructor starts the server and the app for each test,
 * and waitFor bridges the real-time server replies and Robolectric's paused main looper.
 */
package com.dorravio.unaerobic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.unaerobic.MenuActivity;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.shop.ShopService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** The shop tab: the list from the shop's server, or the built-in one, the coupon and the links. */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {
	private final BackendServer server;
	private final ActivityController<MenuActivity> controller;
	private final MenuActivity menu;

	public ShopFragmentTest() throws Exception {
		// JUnit builds a new instance per test, so each test has its own server and activity.
		server = BackendServer.start();
		// the app fetches the list when it starts; the server answers one call at a time under its
		// lock, so holding it holds the list until the tab is shown
		synchronized (server) {
			ShopService.INST.init(RuntimeEnvironment.getApplication());
			controller = Robolectric.buildActivity(MenuActivity.class).setup();
			menu = controller.get();
		}
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/** Lets the app's background threads work, for real time, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 seconds. Each 20 ms nap is followed by idling the main looper, so
		// results posted there from background threads are applied before the next check.
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The tab strip above the pages. */
	private ViewGroup tabStrip() {
		// Walks from the content view to the activity's root and then to its first child, which is
		// the tab strip.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void theServersListIsShownSeenCountedAndOpensItsItems() throws Exception {
		ListView list = menu.findViewById(R.id.video_list);
		waitFor(() -> list.getCount() == 3);
		// Child 1 of tab 1 is its badge, as TabPageIndicator builds tabs.
		TextView badge = (TextView) ((ViewGroup) tabStrip().getChildAt(1)).getChildAt(1);
		assertEquals("3", badge.getText().toString());

		tabStrip().getChildAt(1).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("320€/pair", ((TextView) row.findViewById(R.id.price)).getText().toString());
		// The image arrives from another thread, so it is awaited like the list.
		waitFor(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);
		assertEquals("Carbon fins", ((TextView) row.findViewById(R.id.name)).getText().toString());

		shadowOf(list).performItemClick(2);
		assertEquals("https://files.example/products/noseclip", shadowOf(menu).getNextStartedActivity().getDataString());
		// With this package installed, the test expects tapping item 0 to show the coupon dialog
		// first, whose positive button then opens the item's page.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(menu.getPackageManager()).installPackage(facebook);
		shadowOf(list).performItemClick(0);
		AlertDialog coupon = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Use coupon code 'unaerobic' to get 5% discount!", shadowOf(coupon).getMessage().toString());
		coupon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://files.example/pages/fins", shadowOf(menu).getNextStartedActivity().getDataString());
	}
}
