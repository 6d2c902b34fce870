/*
 * Buffers (timestamp, value) samples in memory and writes them as "0,x,y" lines to a timestamped
 * file in an InstantHeartRate folder on external storage. Every method returns at once while the
 * static disabled flag is true, which is the default. The flag must be cleared before
 * construction, because the arrays are allocated only then.
 */
package com.tellalio.instantheartrate;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;

public class Recorder {
	
	public static boolean disabled = true;
	
	long xpoints[];
	float ypoints[];
	
	int cnt = 0;
	
	public Recorder(int size) {
		if(disabled) return;		
		xpoints = new long[size]; 
		ypoints = new float[size];		
	}
	
	public void addPoint(long x, float y) {
		if(disabled) return;
		// Keeps at most size-1 points; with size 100, samples after the 99th are dropped.
		if(cnt < xpoints.length-1) {			
			xpoints[cnt] = x;
			ypoints[cnt] = y;			
			cnt++;
		}
	}
	
	public void writeToCard() {		
		if(disabled) return;
		if(cnt == 0) return;
		
		try {
		
			Calendar c = Calendar.getInstance();
	
			String dat = DateFormat.format("yyyy-MM-dd-hh.mm.ss", new Date()).toString(); 
			
			File sd = Environment.getExternalStorageDirectory();
			
			
			File dir = new File (sd.getAbsolutePath() + "/InstantHeartRate/");
			// mkdir also returns false when the folder already exists, so the write still goes
			// ahead after this log.
			if(!dir.mkdir()) {
				Log.e("Recorder","MKDIR failed");
			}
			
			FileOutputStream outputStream = new FileOutputStream (dir.getAbsolutePath() + "/samples_"+dat+".txt");
			OutputStreamWriter osw = new OutputStreamWriter(outputStream);
			for(int i=0;i<cnt;i++) {			
				osw.write("0,"+xpoints[i]+","+ypoints[i]+"\n");
			}
			osw.close();
			outputStream.close();
		} catch(Exception e) {
			Log.e("Recorder",""+e);
		}
		
		// Reset even after a failed write, so the buffered samples are discarded either way.
		cnt = 0;
		
	}
}
