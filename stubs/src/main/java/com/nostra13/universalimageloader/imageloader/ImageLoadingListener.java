/*
 * Stand-in for the first Universal Image Loader API: what a display tells its caller.
 */
package com.nostra13.universalimageloader.imageloader;

public interface ImageLoadingListener {
	void onLoadingStarted();

	void onLoadingFailed();

	void onLoadingComplete();
}
