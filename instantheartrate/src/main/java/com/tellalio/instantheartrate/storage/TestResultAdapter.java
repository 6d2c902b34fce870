package com.tellalio.instantheartrate.storage;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The rows of the history list, one text per measurement.
 */
public class TestResultAdapter extends ArrayAdapter<TestResultDatabaseHelper.TestResult> {

	public TestResultAdapter(Activity activity, int resource, int textViewResourceId, List<TestResultDatabaseHelper.TestResult> results) {
		super(activity, resource, textViewResourceId, results);
	}
}
