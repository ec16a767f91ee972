package com.apple.eawt;

/**
 * Stand-in for Apple's Java extension (see Application): what OS X calls when its application
 * menu's About item is chosen.
 */
public interface AboutHandler {
	void handleAbout(AppEvent.AboutEvent event);
}
