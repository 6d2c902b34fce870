/*
 * Stand-in for the android-filechooser library (not served): a screen that lists the files of the
 * external storage folder, and of the folders in it, whose names match the regular expression
 * given in _RegexFilenameFilter, and returns the one tapped as a one-element list in _Results.
 */
package group.pals.android.lib.ui.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooserActivity extends Activity {
	public static final String _RegexFilenameFilter = "regex_filename_filter";
	public static final String _Results = "results";

	private final List<File> files = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String regex = getIntent().getStringExtra(_RegexFilenameFilter);
		collect(Environment.getExternalStorageDirectory(), regex == null ? ".*" : regex);
		List<String> names = new ArrayList<>();
		for (File file : files) names.add(file.getAbsolutePath());
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<LocalFile> chosen = new ArrayList<>();
				chosen.add(new LocalFile(files.get(position)));
				setResult(RESULT_OK, new Intent().putExtra(_Results, chosen));
				finish();
			}
		});
		setContentView(list);
	}

	private void collect(File folder, String regex) {
		File[] content = folder.listFiles();
		if (content == null) return;
		java.util.Arrays.sort(content);
		for (File file : content) {
			if (file.isDirectory()) collect(file, regex);
			else if (file.getName().matches(regex)) files.add(file);
		}
	}
}
