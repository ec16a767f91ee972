package com.apple.eawt;

/**
 * Stand-in for Apple's Java extension (see Application): the events it hands to its handlers.
 */
public class AppEvent {
	public static class AboutEvent extends AppEvent {
	}
}
