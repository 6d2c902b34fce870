/*
 * Runs JavaScript in a TellalioWebView by loading a "javascript:" URL made of an optional prefix
 * plus the code, and does so only while the enabled flag is set.
 */
package com.tellalio.android.common.web;

public abstract class JavaScriptWrapper {
	private String prefix;
	private boolean enabled = false;
	private TellalioWebView webView;

	public JavaScriptWrapper(TellalioWebView tellalioWebView, String prefix, boolean enabled) {
		if (tellalioWebView == null)
			throw new NullPointerException("TellalioWebView must be set when initializing the wrapper.");
		this.prefix = prefix;
		this.webView = tellalioWebView;
		this.enabled = enabled;

	}

	private void execute(String format) {
		// The prefix goes right after the scheme, so prefix "app." with code "init()" loads
		// "javascript:app.init()".
		getWebView().loadUrl("javascript:" + getPrefix() + format);		
	}

	public boolean getEnabled() {
		return enabled;
	}

	public String getPrefix(){
		return prefix == null ? "" : prefix;
	}

	public TellalioWebView getWebView() {
		return webView;
	}

	public void run(String code) {
		if (enabled && (code != null) && (code.length() > 0))
			execute(code);

	}

	public void run(String format, Object... params) {
		if (!enabled)
			return;
		// String.format runs only when arguments are given, so run("show(%d)", 3) sends "show(3)".
		// Empty code is not filtered on this path.
		String code = (params == null || params.length == 0) ? format
				: String.format(format, params);
		execute(code);

	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPrefix(String p) {
		this.prefix = p;
	}

	public void setWebView(TellalioWebView tellalioWebView) {
		this.webView = tellalioWebView;

	}

}
