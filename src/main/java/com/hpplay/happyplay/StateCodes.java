/*
 * Gives names to four integer state codes, numbered zero to three.
 */
package com.hpplay.happyplay;

public final class StateCodes {

	public static int idle = 0, running = 1, paused = 2, stopped = 3;
}
