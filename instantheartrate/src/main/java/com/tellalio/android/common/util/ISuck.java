/*
 * Answers device-model questions by substring tests on the lowercased Build.MODEL, held in one
 * shared instance. Each answer is computed on its first call and cached: -1 means not yet checked,
 * 1 true and 0 false.
 */
package com.tellalio.android.common.util;

import android.content.Context;
import android.os.Build;

/**
 * A helper class for fixing errors in lacking Android API. 
 */
public class ISuck {

	private static ISuck instance;
	
	public static ISuck get(Context act) {
		return instance == null ? (instance = new ISuck(act)) : instance;
	}
	
	private String model;
	
	private ISuck(Context act) {
		model = Build.MODEL.toLowerCase();
	}
	
	private int inGeneral = -1;
	public boolean inGeneral() {
		if (inGeneral == -1) {
			// Matches any model name that contains "droid" anywhere in it.
			if (model.contains("droid"))
				inGeneral = 1;
			else
				inGeneral = 0;
		}
		return inGeneral == 1;
	}
	
	private int defaultPreviewSize = -1;
	
	public boolean needDefaultPreviewSize() {
		if (defaultPreviewSize == -1) {
			if (model.contains("desire hd"))
				defaultPreviewSize = 1;
			else
				defaultPreviewSize = 0;
		}
		return defaultPreviewSize == 1;
	}
}
