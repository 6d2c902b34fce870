/*
 * Builds JSON diagnostic reports about the camera and device. The one-argument dump records the
 * given camera parameters under "current" and the supported options under "available", with
 * exceptions turned into arrays of strings. The three-argument dump wraps that camera report with
 * build details, app identifiers, the stack of a given exception and a logged call count. The list
 * helpers turn camera lists into JSON arrays for the "available" section, dropping null entries
 * and giving an empty array for a null list.
 */
package com.tellalio.android.common;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;

import com.tellalio.android.common.util.Device;
import com.tellalio.android.common.util.SessionEventLogger;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dumper
{

	/**
	 * Dump.
	 *
	 * @param params the params
	 * @return the jSON object
	 */
	public static JSONObject dump(Camera.Parameters params)
	{
		JSONObject root = new JSONObject();
		try
		{
			JSONObject current = new JSONObject();

			// With null params, "current" stays an empty object. If any getter throws, the
			// remaining puts are skipped, the entries already put are kept, and the error is
			// stored under "current_exception".
			if (params != null)
			{
				try
				{
					current.put("antibanding", params.getAntibanding());
					current.put("color_efect", params.getColorEffect());
					current.put("flash_mode", params.getFlashMode());
					current.put("focus_mode", params.getFocusMode());
					current.put("jpeg_quality", params.getJpegQuality());
					current.put("jpeg_thumbnail_quality", params.getJpegThumbnailQuality());
					current.put("jpeg_thumbnail_size", sizeToString(params.getJpegThumbnailSize()));
					current.put("picture_format", params.getPictureFormat());
					current.put("picture_size", sizeToString(params.getPictureSize()));
					current.put("preview_frame_rate", params.getPreviewFrameRate());
					current.put("preview_size", sizeToString(params.getPreviewSize()));
					current.put("scene_mode", params.getSceneMode());
					current.put("white_balance", params.getWhiteBalance());
				}
				catch (Exception ex)
				{
					current.put("current_exception", parseException(ex));
				}
			}
			root.put("current", current);

			// With no params given, the camera is opened briefly just to read its parameters. They
			// feed only the "available" section, since "current" is already stored. If opening or
			// reading throws, params stays null and "available" is left empty.
			if (params == null)
			{
				try
				{
					Camera camera = Camera.open();
					params = camera.getParameters();
					camera.release();
				}
				catch (Exception ex)
				{
				}
			}

			JSONObject available = new JSONObject();
			if (params != null)
			{
				try
				{
				
					available.put("supported_antibanding", getStringAsArray(params.getSupportedAntibanding()));
					available.put("supported_flash_modes", getStringAsArray(params.getSupportedFlashModes()));
					available.put("supported_focus_modes", getStringAsArray(params.getSupportedFocusModes()));
					available.put("supported_picture_formats", getIntegerAsArray(params.getSupportedPictureFormats()));
					available.put("supported_picture_sizes", getSizeAsArray(params.getSupportedPictureSizes()));
					available.put("supported_preview_frame_rates", getIntegerAsArray(params.getSupportedPreviewFrameRates()));
					available.put("supported_preview_sizes", getSizeAsArray(params.getSupportedPreviewSizes()));
					available.put("supported_white_balance", getStringAsArray(params.getSupportedWhiteBalance()));
				}
				catch (Exception ex)
				{
					available.put("available_exception", parseException(ex));
				}
			}
			root.put("available", available);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return root;
	}

	/**
	 * Dump.
	 *
	 * @param params the params
	 * @param exception the exception
	 * @param ctx the ctx
	 * @return the jSON object
	 */
	public static JSONObject dump(Camera.Parameters params, Exception exception, Context ctx)
	{
		JSONObject root = new JSONObject();
		try
		{
			root.put("manufacturer", Build.MANUFACTURER);
			root.put("device", Build.DEVICE);
			root.put("model", Build.MODEL);
			root.put("os_version", Build.VERSION.RELEASE);
			root.put("device_id", Device.id(ctx));
			root.put("client_id", Device.packageName(ctx));
			root.put("version", Device.version(ctx));
			// Nests the one-argument report, so a null params here also leads to the camera being
			// opened there.
			root.put("camera", dump(params));
			root.put("stack", parseException(exception));
			// Stores the count that SessionEventLogger holds under the key "Camera.open()".
			root.put("camera_open_calls", SessionEventLogger.get(ctx).getCount("Camera.open()"));
		}
		catch (Exception ex)
		{
			exception.printStackTrace();
		}

		return root;
	}

	/**
	 * Gets the integer as array.
	 *
	 * @param input the input
	 * @return the integer as array
	 */
	public static JSONArray getIntegerAsArray(List<Integer> input)
	{
		JSONArray array = new JSONArray();

		// A null list yields an empty array rather than null, so the caller still stores a valid
		// JSON value under its key.
		if (input == null)
			return array;

		Iterator<Integer> iter = input.iterator();
		while (iter.hasNext())
			array.put(iter.next());

		return array;
	}

	/**
	 * Gets the size as array.
	 *
	 * @param input the input
	 * @return the size as array
	 */
	public static JSONArray getSizeAsArray(List<Camera.Size> input)
	{
		JSONArray array = new JSONArray();

		if (input == null)
			return array;

		Iterator<Size> iter = input.iterator();
		while (iter.hasNext())
		{
			Size size = iter.next();
			// Null sizes are skipped, so the array can be shorter than the input list.
			if (size != null)
				array.put(sizeToString(size));
		}

		return array;
	}

	/**
	 * Gets the string as array.
	 *
	 * @param input the input
	 * @return the string as array
	 */
	public static JSONArray getStringAsArray(List<String> input)
	{
		JSONArray array = new JSONArray();

		if (input == null)
			return array;

		Iterator<String> iter = input.iterator();
		while (iter.hasNext())
		{
			String s = iter.next();
			if (s != null)
				array.put(s);
		}

		return array;
	}

	/**
	 * Parses the exception.
	 *
	 * @param exception the exception
	 * @return the jSON array
	 */
	public static JSONArray parseException(Exception exception)
	{
		JSONArray array = new JSONArray();
		try
		{
			// Entries are added in this order: the exception's toString, then its message, then
			// one string per stack frame, innermost first. For example, an IOException with the
			// message "disk full" gives "java.io.IOException: disk full", then "disk full", then
			// the frames.
			String s = exception.toString();
			if (s != null)
				array.put(s);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			String s = exception.getMessage();
			if (s != null)
				array.put(s);

			for (StackTraceElement e : exception.getStackTrace())
			{
				array.put(e.toString());
			}
		}
		catch (Exception ex)
		{
			exception.printStackTrace();
		}

		return array;
	}

	/**
	 * Size to string.
	 *
	 * @param size the size
	 * @return the string
	 */
	public static String sizeToString(Camera.Size size)
	{
		// Formats a size as "width,height"; for example, 640 by 480 gives "640,480", and a null
		// size gives "none".
		if (size != null)
			return size.width + "," + size.height;

		return "none";
	}
	
}
