/*
 * Stand-in for the watch host app, which can't be had: once the platform has started a plugin
 * service (and the service has registered itself in onStart), it plays the watch's part by
 * calling the plugin as the host does, and hands out the LiveViewAdapter that keeps what the
 * plugin sent.
 */
package com.sonyericsson.extras.liveview.plugins;

public class LiveViewHost {
	public static final int SCREEN_ON = 1;

	private final AbstractPluginService plugin;

	public LiveViewHost(AbstractPluginService plugin) {
		this.plugin = plugin;
	}

	public LiveViewAdapter adapter() {
		return plugin.mLiveViewAdapter;
	}

	/** The user opens the plugin on the watch. */
	public void open() {
		plugin.displayCaps(128, 128);
		plugin.startPlugin();
		plugin.screenMode(SCREEN_ON);
	}

	public void press(String button) {
		plugin.button(button, false, false);
	}

	/** The user leaves the plugin on the watch. */
	public void close() {
		plugin.stopPlugin();
	}
}
