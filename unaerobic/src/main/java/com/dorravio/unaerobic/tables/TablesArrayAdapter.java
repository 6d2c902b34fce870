/*
 * Shows each table name in a list row and makes the row's wheel view visible only on the row at
 * the index set through setCurrentPosition. The index starts at -1, so no row shows it at first.
 * setCurrentPosition only stores the index, and rows change when their views are next built.
 */
package com.dorravio.unaerobic.tables;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorravio.unaerobic.R;

import java.util.ArrayList;

public class TablesArrayAdapter extends ArrayAdapter<String> 
{
	private final Activity context;
	/**
	 * The same list object is given to the superclass, so a change made to it by the caller shows
	 * up in getCount.
	 */
	private ArrayList<String> interTables;
	private int _position = -1;
	
	
	public TablesArrayAdapter(Activity context,  ArrayList<String> files ) 
	{
		super(context, R.layout.table_item, files );
		this.context = context;
		this.interTables = files;
	}
	
	
	@Override
    public int getCount() 
	{
        return interTables.size();
    }
	
	
	@Override
	public View getView( int position, View view, ViewGroup parent ) 
	{
		View rowView = view;
		
		if( rowView == null )
		{
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate( R.layout.table_item, null, true );
		}
		TextView txtTitle = (TextView) rowView.findViewById( R.id.table_name );
		txtTitle.setText( interTables.get( position ) );
		
		// Both branches set visibility because a recycled row may still carry the state of the row
		// it showed before.
		if( position == _position )
		{
			rowView.findViewById( R.id.table_wheel ).setVisibility( View.VISIBLE );
		}
		else
		{
			rowView.findViewById( R.id.table_wheel ).setVisibility( View.GONE );
		}
		return rowView;
	}
	
	
	public void setCurrentPosition( int position )
	{
		_position = position;
	}
}
