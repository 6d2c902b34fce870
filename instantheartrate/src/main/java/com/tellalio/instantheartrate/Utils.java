/*
 * Caches the display density and pixel size in static fields through initInstance, and converts dp
 * to pixels. Until initInstance runs the density is 0, so every conversion returns 0.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class Utils {

	static Utils instance;
	
	public static float density;
	public static int width = 0;
	public static int height = 0;
	
	public static void initInstance(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		density = metrics.density;
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		
		
		instance = new Utils();
	}

	public static final int[] listDividerColors = {
		  Color.TRANSPARENT, 
		  Color.rgb(104, 104, 104),
		  Color.TRANSPARENT, 
		  }; 
	
	static int dp2px(float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 15 dp at density 1.5 gives
		// 22.5 + 0.5, which becomes 23.
		return (int)(dp * density + 0.5f);
	}
	/**
	 * Integer arguments such as dp2px(44) pick this overload; the arithmetic matches the float
	 * one.
	 */
	public static int dp2px(int dp) {
			return (int)(dp * density + 0.5f);
	}	
}
