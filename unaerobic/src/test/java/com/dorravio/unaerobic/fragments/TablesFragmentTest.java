/*
 * Drives the tables page of MenuActivity: the add dialog's name checks, saving a table to a JSON
 * file, deleting it, restoring it through the file chooser, and the info dialog's video and mail
 * links. Each check that a change lasts looks at a new TableStorage as well as the list.
 */
package com.dorravio.unaerobic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.MenuActivity;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.Table;
import com.dorravio.unaerobic.tables.TableStorage;
import com.dorravio.unaerobic.tables.cycles.Cycle;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The table list: add, delete, save to a file and restore from one, and the info links. */
@RunWith(RobolectricTestRunner.class)
public class TablesFragmentTest {
	/**
	 * Field initializers run in order for each test instance, so the activity exists before menu
	 * and tables read from it.
	 */
	private final ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
	private final MenuActivity menu = controller.get();
	private final ListView tables = menu.findViewById(R.id.tables_list);

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private TableStorage storage() {
		return ((App) menu.getApplication()).tableStorage;
	}

	private Dialog options(int position) {
		// Calls the long-click listener directly, with no row view, and returns the options dialog
		// it opens.
		tables.getOnItemLongClickListener().onItemLongClick(tables, null, position, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void addsATableWithAFreePlainName() {
		menu.findViewById(R.id.add_table).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.new_table_edit);
		name.setText("go!");
		dialog.findViewById(R.id.new_table_ok).performClick();
		// A name with a symbol such as '!' is refused with a toast.
		assertEquals("illegal symbol", ShadowToast.getTextOfLatestToast());
		name.setText("O2 Table");
		dialog.findViewById(R.id.new_table_ok).performClick();
		assertEquals("already exists", ShadowToast.getTextOfLatestToast());
		// A refused name keeps the dialog open for another try.
		assertTrue(dialog.isShowing());

		name.setText("Sprint");
		dialog.findViewById(R.id.new_table_ok).performClick();
		assertFalse(dialog.isShowing());
		// The new table follows the two built-in ones, at position 2.
		assertEquals("Sprint", tables.getItemAtPosition(2));
		assertTrue(new TableStorage(menu).getInternalTables().contains("Sprint"));
	}

	@Test
	public void savesATableToAFileDeletesItAndRestoresItFromTheFile() throws Exception {
		ArrayList<Cycle> cycles = new ArrayList<>();
		cycles.add(new Cycle(10, 20));
		storage().setTable("O2 Table", new Table(cycles));
		// Position 1 is O2 Table; its file is named after the table, with the .json extension, in
		// the unaerobic folder.
		options(1).findViewById(R.id.save_to_file).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "unaerobic/O2 Table.json");
		assertTrue(saved.exists());

		options(1).findViewById(R.id.delete_button).performClick();
		// Only the CO2 Table is left.
		assertEquals(1, tables.getCount());
		assertFalse(new TableStorage(menu).getInternalTables().contains("O2 Table"));

		menu.findViewById(R.id.add_table).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.new_table_restore).performClick();
		// Restore starts the file chooser for a result; the test builds that chooser from the same
		// intent and hands its result back to the menu itself.
		Intent choose = shadowOf(menu).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose).setup().get();
		ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		// The saved file is the first one the chooser lists.
		assertEquals(saved.getAbsolutePath(), files.getItemAtPosition(0));
		shadowOf(files).performItemClick(0);
		shadowOf(menu).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		assertEquals("O2 Table", tables.getItemAtPosition(1));
		assertTrue(new TableStorage(menu).getInternalTables().contains("O2 Table"));
		// The restored table carries the saved cycle, not an empty one.
		assertEquals(new Cycle(10, 20), storage().getTable("O2 Table").getCycles().get(0));
	}

	@Test
	public void infoOpensTheVideoAndTheMail() {
		menu.findViewById(R.id.info_button).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.you_tubeman).performClick();
		assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().startsWith("http://www.youtube.com/watch?v="));
		info.findViewById(R.id.mailto).performClick();
		// The mail intent arrives wrapped in the started intent's EXTRA_INTENT, as a chooser
		// intent carries it.
		Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
