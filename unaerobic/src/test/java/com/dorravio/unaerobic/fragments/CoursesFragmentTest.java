package com.dorravio.unaerobic.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorravio.unaerobic.MenuActivity;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.courses.CourseService;
import com.dorravio.unaerobic.shop.ShopService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.BackendServer;

/** The courses tab: the areas from the courses' server, empty until they arrive, and a course's link. */
@RunWith(RobolectricTestRunner.class)
public class CoursesFragmentTest {
	private BackendServer server;
	private ActivityController<MenuActivity> controller;
	private RecyclerView courses;

	@After
	public void close() {
		// lets ButterKnife's debounced clicks through again
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		if (server != null) server.stop();
	}

	/** Starts the app, whose services fetch their lists, and opens the courses tab. */
	private MenuActivity start() throws Exception {
		// as in a new process: no list downloaded yet (the service outlives a test)
		Field areas = CourseService.class.getDeclaredField("_courseAreas");
		areas.setAccessible(true);
		areas.set(CourseService.INST, new ArrayList<>());
		CourseService.INST.init(RuntimeEnvironment.getApplication());
		ShopService.INST.init(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		courses = controller.get().findViewById(R.id.recyclerView);
		return controller.get();
	}

	/** The titles of the rows: areas and their courses. */
	private List<String> rows() {
		List<String> titles = new ArrayList<>();
		ViewGroup rows = (ViewGroup) courses.getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++)
			titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	@Test
	public void theServersAreasListTheirCoursesWhichOpenTheirPages() throws Exception {
		server = BackendServer.start();
		MenuActivity menu;
		// the server answers one call at a time under its lock: holding it holds the list until the tab is shown
		synchronized (server) {
			menu = start();
		}
		ShopFragmentTest.waitFor(() -> rows().size() == 5);
		assertEquals(Arrays.asList("Europe", "Pool course", "Depth course", "Asia", "Line training week"), rows());
		ViewGroup depth = (ViewGroup) ((ViewGroup) courses.getChildAt(0)).getChildAt(2);
		assertEquals("Kalamata, Greece", ((TextView) depth.findViewById(R.id.location)).getText().toString());
		depth.findViewById(R.id.parentView).performClick();
		assertEquals("https://courses.example/depth", shadowOf(menu).getNextStartedActivity().getDataString());

		((ViewGroup) courses.getChildAt(0)).getChildAt(0).findViewById(R.id.expansionSign).performClick();
		assertEquals(Arrays.asList("Europe", "Asia", "Line training week"), rows());
	}

	@Test
	public void withoutTheServersTheCoursesAreEmptyAndTheShopsBuiltInListStands() throws Exception {
		MenuActivity menu = start();
		assertEquals(Collections.emptyList(), rows());
		assertEquals(2, ((ListView) menu.findViewById(R.id.video_list)).getCount());
	}
}
