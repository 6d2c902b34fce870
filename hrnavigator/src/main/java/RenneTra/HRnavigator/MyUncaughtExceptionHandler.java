/*
 * Writes the stack trace of an uncaught exception to crashdump.txt at the root of external
 * storage, one frame per line, and then passes the exception on to the handler that was the
 * default when this object was constructed. Installing the instance as the default handler is left
 * to the caller. The context, package info and file are static, so a later instance overwrites
 * what an earlier one set.
 */
package RenneTra.HRnavigator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static Context context;
	private static PackageInfo packInfo;
	private static File crashReportFile;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public MyUncaughtExceptionHandler(Context contextParam) {

		context = contextParam;

		try {
			packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Must be captured before this object is installed as the default, or it would capture
		// itself and delegate to itself without end.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		crashReportFile = new File(Environment.getExternalStorageDirectory(), "crashdump.txt");
	}

	/**
	 * Overwrites the file on each crash and records only the frames of the top throwable, without
	 * its message or cause; a frame prints as, for example, "a.B.run(B.java:42)".
	 */
	private void saveState(Throwable e) throws FileNotFoundException {
		StackTraceElement[] trace = e.getStackTrace();
		PrintWriter writer = new PrintWriter(new FileOutputStream(crashReportFile));

		StringBuilder reason = new StringBuilder();

		for (StackTraceElement element : trace) {

			reason.setLength(0);

			reason.append(element.getClassName());
			reason.append(".");
			reason.append(element.getMethodName());
			reason.append("(");
			reason.append(element.getFileName());
			reason.append(":");
			reason.append(element.getLineNumber());
			reason.append(")");

			writer.println(reason.toString());
		}

		writer.close();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try {
			saveState(e);
		} catch (FileNotFoundException fNFE) {
			fNFE.printStackTrace();
		}

		// Hands the exception on so the default handler that was captured in the constructor also
		// runs.
		defaultHandler.uncaughtException(thread, e);
	}

}
