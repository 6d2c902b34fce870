/*
 * Keeps a list of table names as the keys of a private preferences file named "sharedTables", and
 * keeps each table's contents as a Java-serialized Table object in the app's private "tables"
 * directory. Reads look up the file by name and fall back to built-in cycle lists for "O2 Table"
 * and "CO2 Table" when there is no file. Gson converts tables to and from JSON for export to a
 * file from Utils and for import from a path. The name list and the files are updated separately:
 * setTable and importFromInternalFile write only the file, so callers must also pass the updated
 * names to saveTablesToInternal.
 */
package com.dorravio.unaerobic.tables;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorravio.unaerobic.Const;
import com.dorravio.unaerobic.Table;
import com.dorravio.unaerobic.tables.cycles.Cycle;
import com.dorravio.unaerobic.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class TableStorage implements Const
{
	/**
	 * Only the key set matters: every value is stored as an empty string.
	 */
	SharedPreferences _preferedTables;
	private Context context;
	public static final String LOG_TAG = "TableStorage";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	
	
	public TableStorage( Context context )
	{
		this.context = context;
		_preferedTables = context.getSharedPreferences( "sharedTables", Context.MODE_PRIVATE );
	}
	
	/**
	 * Exports the stored table, or the built-in default when it has no file; the writer is opened
	 * with append set to false, so an existing export file is overwritten.
	 */
	public void exportToInternalFile( String table )
	{
		Table exportTable = unPackTable( table );
		String json = getJSON( exportTable );

		Utils.saveChartFile = table;
		File outputFile = Utils.getFileExportTo( ".json" );
		try
		{
			FileWriter writer = new FileWriter( outputFile, false );
			BufferedWriter bufferedWriter = new BufferedWriter( writer );

			bufferedWriter.write( json );

			bufferedWriter.flush();
			bufferedWriter.close();
			// The toast is reached only when every write succeeds; an IOException skips it and is
			// only printed.
			Toast.makeText( context, "sdcard/unaerobic", Toast.LENGTH_LONG ).show();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Only the first line is read, so the JSON must sit on one line, as Gson's default output
	 * does. A missing file or malformed JSON is printed and nothing is stored.
	 */
	public void importFromInternalFile( String tableName, String file2Import )
	{
		try
		{
			BufferedReader br = new BufferedReader( new FileReader( file2Import ) );

			try
			{
				String line = br.readLine();
				// An empty file gives a null line, which Gson turns into a null table; that stores
				// nothing.
				Table tableImport = createFromJSON( line );
				if( tableImport != null )
					setTable( tableName, tableImport );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			finally
			{
				br.close();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * The passed list is changed in place, since remove(Object) drops the first matching name, and
	 * it is then written over all stored names.
	 */
	public void deleteTableFromInternal( String tableName, ArrayList< String > interTables )
	{
	//delete table from internal storage
		String DirPath = "tables";
		File dirFiles = new ContextWrapper( context ).getDir( DirPath, Context.MODE_PRIVATE );
		File myObj = new File( dirFiles.getAbsolutePath() + "/" + tableName );

		if( myObj.exists() )
			myObj.delete();
	//remove table name from shared interTables as well...
		interTables.remove( tableName );
		saveTablesToInternal( interTables );
	}
	
	
	/**
	 * Clears every key before writing, so the preferences end up holding exactly the given names,
	 * with duplicates collapsed to one key; commit writes synchronously.
	 */
	public void saveTablesToInternal( ArrayList< String > fileNames )
	{
		SharedPreferences.Editor editor = _preferedTables.edit();
		editor.clear();

		for( String name : fileNames )
		{
			editor.putString( name, "" );
		}
		editor.commit();
	}
	
	
	/**
	 * When nothing is stored yet the two default names are returned but not saved. The sort is
	 * case-sensitive natural order, so "CO2 Table" comes before "O2 Table".
	 */
	public ArrayList< String > getInternalTables()
	{
		ArrayList< String > tables = new ArrayList< String >();

		mapa = _preferedTables.getAll();
		Set< String > tableSet = mapa.keySet();

		if( tableSet.size() == 0 )
		{
			tables.add( "O2 Table" );
			tables.add( "CO2 Table" );
		}
		else
			tables.addAll( tableSet );

		Collections.sort( tables );
		return tables;
	}
	

	/**
	 * Holds the last snapshot from getAll; only getInternalTables sets and reads it.
	 */
	Map< String, ? > mapa;
	
	
	/**
	 * Writes over any existing file with the same name. Failures are only logged, so the caller is
	 * not told that nothing was saved.
	 */
	private void packTable( String tableName, Table table )
	{
		try
		{
			String DirPath = "tables";
			File dirFiles = new ContextWrapper( context ).getDir( DirPath, Context.MODE_PRIVATE );
			File outputFile = new File( dirFiles, tableName );

			FileOutputStream fos = new FileOutputStream( outputFile );
			ObjectOutputStream oos = new ObjectOutputStream( fos );

			oos.writeObject( table );
			oos.close();
			fos.close();

		}
		catch( IOException e )
		{
			Log.d( LOG_TAG, "IOException" );
		}
	}
	
	
	/**
	 * Returns null when the stream cannot be read, the class is unknown, or the stored object is
	 * not a Table.
	 */
	private Table unPackTable( String tableName )
	{
		Table table = null;
		try
		{
			String DirPath = "tables";
			File dirFiles = new ContextWrapper( context ).getDir( DirPath, Context.MODE_PRIVATE );
			String[] tableList = dirFiles.list();
			int tableIndex = -1;

			for( int i = 0; i < tableList.length; i++ )
			{
				if( tableList[ i ].equals( tableName ) )
				{
					tableIndex = i;
				}
			}

			File[] files = dirFiles.listFiles();

			// Throwing here sends a missing name to the same default handling as a file that
			// cannot be opened.
			if( tableIndex == -1 )
			{
				throw new FileNotFoundException();
			}

			FileInputStream fis = new FileInputStream( files[ tableIndex ] );
			ObjectInputStream ois = new ObjectInputStream( fis );

			Object oObj = ois.readObject();
			if( oObj instanceof Table )
			{
				table = (Table)oObj;
			}
			ois.close();
			fis.close();
		}
		catch( FileNotFoundException e )
		{
			// The default table is built fresh on each call and not written to disk.
			if( tableName.equals( "O2 Table" ) )
			{
				table = new Table( fill_O2() );
			}
			else if( tableName.equals( "CO2 Table" ) )
			{
				table = new Table( fill_CO2() );
			}
			else
			{
				table = new Table();
				Log.d( LOG_TAG, "FileNotFoundException " );
			}
		}
		catch( IOException e )
		{
			Log.d( LOG_TAG, "Error parsing file" );
		}
		catch( ClassNotFoundException e )
		{
			Log.d( LOG_TAG, "Error class not found" );
		}

		return table;
	}
	
	
	/**
	 * Six cycles: the first value goes 30, 120, 180 up to 360, and the second is 90 and then
	 * equals the first.
	 */
	public ArrayList< Cycle > fill_O2()
	{
		ArrayList< Cycle > list = new ArrayList< Cycle >();
		list.add( new Cycle( 30, 90 ) );
		list.add( new Cycle( 120, 120 ) );
		list.add( new Cycle( 180, 180 ) );
		list.add( new Cycle( 240, 240 ) );
		list.add( new Cycle( 300, 300 ) );
		list.add( new Cycle( 360, 360 ) );

		return list;
	}
	
	
	/**
	 * Nine cycles with a second value of 120: the first starts at 60, jumps to 150, falls by 15 to
	 * 60, then repeats 60.
	 */
	public ArrayList< Cycle > fill_CO2()
	{
		ArrayList< Cycle > list = new ArrayList< Cycle >();
		list.add( new Cycle( 60, 120 ) );
		list.add( new Cycle( 150, 120 ) );
		list.add( new Cycle( 135, 120 ) );
		list.add( new Cycle( 120, 120 ) );
		list.add( new Cycle( 105, 120 ) );
		list.add( new Cycle( 90, 120 ) );
		list.add( new Cycle( 75, 120 ) );
		list.add( new Cycle( 60, 120 ) );
		list.add( new Cycle( 60, 120 ) );

		return list;
	}
	
	
	/**
	 * A null or empty input makes Gson return null rather than throw.
	 */
	public static Table createFromJSON( String jsonData )
	{
		return new Gson().fromJson( jsonData, Table.class );
	}
	
	
	public static String getJSON( Table myTable )
	{
		Gson gson = new Gson();
		String json = gson.toJson( myTable );
		return json;
	}
	
	
	/**
	 * Writes only the table file and does not add the name to the stored name list.
	 */
	public void setTable( String tableName, Table table )
	{
		packTable( tableName, table );
	}
	
	
	public Table getTable( String tableName )
	{
		return unPackTable( tableName );
	}

}
