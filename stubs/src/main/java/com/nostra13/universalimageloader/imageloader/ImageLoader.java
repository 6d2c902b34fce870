/*
 * Stand-in for the first Universal Image Loader API (package ...imageloader, not served), handing
 * on to the served Universal Image Loader (package ...core), which must be initialised first.
 */
package com.nostra13.universalimageloader.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * init, displayImage and stop hand on to the core loader's shared instance; a non-null listener is
 * wrapped, so it hears only start, failure and completion, without their arguments.
 */
public class ImageLoader {
	private static ImageLoader instance;

	private final com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) instance = new ImageLoader();
		return instance;
	}

	public void init(ImageLoaderConfiguration configuration) {
		loader.init(configuration);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, final ImageLoadingListener listener) {
		loader.displayImage(uri, imageView, options.options, listener == null ? null : new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onLoadingFailed();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onLoadingComplete();
			}
		});
	}

	public void stop() {
		loader.stop();
	}
}
