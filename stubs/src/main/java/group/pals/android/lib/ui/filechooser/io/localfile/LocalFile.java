/*
 * Stand-in for the android-filechooser library (not served): a file on this device.
 */
package group.pals.android.lib.ui.filechooser.io.localfile;

import java.io.File;

public class LocalFile extends File {
	public LocalFile(File file) {
		super(file.getPath());
	}
}
