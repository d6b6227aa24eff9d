/*
 * Measures elapsed wall-clock milliseconds from a start() call to each later stop() call.
 */
package com.lanvebex.fsx.completionServices.util;

import java.time.Duration;
import java.time.Instant;

public class BasicTimer {

	private Instant _start;
	
	public BasicTimer() {
	}
	
	public void start() {
		_start = Instant.now();
	}
	
	/**
	 * Requires a prior start(), and each call measures from that same start instant.
	 */
	public long stop() {
		return Duration.between(_start, Instant.now()).toMillis();
	}
	
	
}
