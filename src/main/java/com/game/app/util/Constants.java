/*
 * Holds mutable static values shared across the program; any code may overwrite them, so every
 * read sees the last assignment, and lastLifeLostTime starts at zero.
 */
package com.game.app.util;

/**
 * Settings that MainActivity fills from remote config. They start at the values MainActivity
 * falls back to when a remote value is missing.
 */
public final class Constants {

    public static long BIG_AD_SHOW_FREQUENCY_TIME = 180000L; // 3 minutes

    public static int FIRST_TIME_SHOW_AD_LEVEL_NUMBER = 6;

    public static int rateLevelNumber = 15;

    public static int increaseFrequencyLevelNumber = 15;

    public static long lastLifeLostTime;

    public static boolean adsEnabled = true;
}
