/*
 * Fills list rows from a list of Sound objects, showing each entry's label and file name. Row
 * views passed in for reuse are kept, and new rows are inflated only when none is given.
 */
package com.dorravio.unaerobic.tables.signals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorravio.unaerobic.R;

import java.util.ArrayList;

public class SoundsArrayAdapter extends ArrayAdapter<Sound> {

	private final Activity context;
	/**
	 * This is the same list given to the superclass, so getView reads the same entries the adapter
	 * counts.
	 */
	private ArrayList<Sound> sounds;

    public SoundsArrayAdapter(Activity context, ArrayList<Sound> sounds) {
		super(context, R.layout.sound_item, sounds);
		this.context = context;
		this.sounds = sounds;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		// A new row is inflated from sound_item only when no recycled view is passed in; with a
		// null root the attach flag has no effect.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.sound_item, null, true);
		}
		TextView soundName = (TextView) rowView.findViewById(R.id.sound_name);
		// position indexes straight into sounds, so it must be below the list size.
		soundName.setText(sounds.get(position).label);
		TextView soundPath = (TextView) rowView.findViewById(R.id.sound_path);
		soundPath.setText(sounds.get(position).fileName);
		return rowView;
	}

}
