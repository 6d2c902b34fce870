package com.tellalio.android.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * The Class DataStorage.
 */
public class DataStorage
{

	/**
	 * The Class Sample.
	 */
	public static class Sample
	{
		
		/** The timestamp. */
		public final long timestamp;
		
		/** The value. */
		public final int value;

		/**
		 * Instantiates a new sample.
		 *
		 * @param timestamp the timestamp
		 * @param value the value
		 */
		public Sample(long timestamp, int value)
		{
			this.timestamp = timestamp;
			this.value = value;
		}

		/**
		 * To csv.
		 *
		 * @param samples the samples
		 * @return the string
		 */
		public static String toCSV(ArrayList<Sample> samples)
		{
			StringBuilder sb = new StringBuilder();
			
			// Writes one "timestamp,value" line per sample, each ending in a newline, with no
			// header. For example, Sample(1500, 72) becomes "1500,72\n", and an empty list gives
			// "".
			for (Sample s : samples)
			{
				sb.append(s.timestamp);
				sb.append(",");
				sb.append(s.value);
				sb.append("\n");
			}
			
			return sb.toString();
		}
	}

	/** The is running. */
	private boolean isRunning = false;
	
	/** The samples. */
	private ArrayList<Sample> samples;

	/** The instance. */
	private static DataStorage instance = null;
	
	/** The context. */
	private Context context;

	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = "DataStorage";
	
	/**
	 * Gets the.
	 *
	 * @param context the context
	 * @return the data storage
	 */
	public static DataStorage get(Context context)
	{
		// The context passed on the first call is kept for the life of the instance; contexts
		// passed on later calls are ignored.
		if (instance == null)
		{
			instance = new DataStorage(context);
		}
		return instance;
	}
	
	/**
	 * Instantiates a new data storage.
	 *
	 * @param context the context
	 */
	private DataStorage(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Adds the sample.
	 *
	 * @param time the time
	 * @param correctedValue the corrected value
	 * @return true, if successful
	 */
	public static boolean AddSample(long time, int correctedValue) 
	{
		// Returns false only when get() has never been called. A true result does not mean the
		// sample was stored, because add() drops it until start() has run.
		boolean result = false;
		if (instance != null)
		{
			instance.add(time, correctedValue);
			result = true;
		}
		
		return result;
	}

	/**
	 * Adds a sample.
	 *
	 * @param timestamp the timestamp
	 * @param value the value
	 */
	public void add(long timestamp, int value)
	{
		// The list is null until start() runs, so samples added before that are silently
		// discarded.
		if (samples != null)
			samples.add(new Sample(timestamp, value));
	}

	/**
	 * Checks for instance.
	 *
	 * @return true, if successful
	 */
	public static boolean hasInstance()
	{
		return instance != null;
	}

	/**
	 * End.
	 *
	 * @param postProcess the post process
	 * @param identifier the identifier
	 * @param shouldSend whether the written file should be shared
	 * @return the string
	 */
	public String end(boolean postProcess, String identifier, boolean shouldSend)
	{
		isRunning = false;

		// isRunning is cleared before this check. Returning early writes nothing and leaves the
		// collected samples in place.
		if (samples == null || samples.size() == 0 || !postProcess)
			return "";
		
		Log.i(LOG_TAG, "end");

		// A null identifier becomes "", "abc" becomes "_abc", and "_abc" is kept as is. The file
		// name is then, for example, <millis>_abc_measurement.csv.
		if (identifier == null)
		{
			identifier = "";
		}
		else if (!identifier.startsWith("_"))
		{
			identifier = "_" + identifier;
		}

		long timeStamp = System.currentTimeMillis();
		File path = new File(context.getExternalFilesDir(null) + "/hrData");
		File measuredFile = new File(path, timeStamp + identifier + "_measurement.csv");

		// mkdir creates only the last directory, under the app's external files directory.
		if (!path.exists())
			path.mkdir();

		try
		{
			// The file is opened in append mode, so an existing file of the same name gets these
			// samples added at its end.
			OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(measuredFile, true));
			w.write(Sample.toCSV(samples));
			w.close();
			// Once written, the samples are dropped; a failed write keeps them.
			samples.clear();

			if (shouldSend)
			{
				// send away
				Intent in = new Intent();
				in.setAction(Intent.ACTION_SEND);
				in.setType("text/plain");
				in.putExtra(Intent.EXTRA_SUBJECT, "Heart Rate Recording");
				in.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + measuredFile.getAbsolutePath()));
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK, so both intents set it.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent chooser = Intent.createChooser(in, "Using what? :D");
				chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooser);
			}

			return measuredFile.getAbsolutePath();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// This is reached only after an exception.
		return "";
	}
	
	/**
	 * End.
	 *
	 * @param postProcess the post process
	 * @param identifier the identifier
	 * @return the string
	 */
	public String end(boolean postProcess, String identifier)
	{
		return end(postProcess, identifier, false);
	}

	/**
	 * End.
	 *
	 * @param save the save
	 * @return the string
	 */
	public String end(boolean save)
	{
		return end(save, null);
	}
	
	/**
	 * Checks if is running.
	 *
	 * @return true, if is running
	 */
	public boolean isRunning()
	{
		return this.isRunning;
	}

	/**
	 * Start.
	 */
	public void start()
	{
		Log.i(LOG_TAG, "start");
		
		isRunning = true;
		// Replaces any earlier list, so samples that were never written are lost. The initial
		// capacity is 1000.
		samples = new ArrayList<Sample>(1000);
	}
	
	public void startIfNotRunning()
	{
		// When already running, the current list and its samples are kept.
		if (!isRunning)
			start();
	}

}
