package com.tallafen.englishlearninglounge.utils;

/**
 * Settings of the application
 */
public class AppConfig {
	// Turns on the debug logs
	public static final boolean debug = false;
	// Version of the main APK expansion file that holds the images and the audio clips
	public static final int mainExpansionVersion = 1;
}
