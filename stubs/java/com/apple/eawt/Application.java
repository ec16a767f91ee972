package com.apple.eawt;

/**
 * Stand-in for Apple's Java extension (com.apple.eawt), which only OS X's own Java has. Only what
 * Umbrella calls: one Application that keeps the About handler. There is no OS X application menu
 * here, so nothing calls the handler; the main window's menu opens the About dialog instead.
 */
public class Application {
	private static final Application application = new Application();
	private AboutHandler aboutHandler;

	public static Application getApplication() {
		return application;
	}

	public void setAboutHandler(AboutHandler handler) {
		aboutHandler = handler;
	}
}
