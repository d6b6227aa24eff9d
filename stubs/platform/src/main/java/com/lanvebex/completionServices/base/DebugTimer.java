// Stand-in for the completion engine's debug timer (stubs/: not the platform's own code).
package com.lanvebex.completionServices.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the completion engine's debug timer: logs its label and the time elapsed.
 */
public class DebugTimer {

	private static final Logger _logger = LoggerFactory.getLogger(DebugTimer.class);

	private final String _label;
	private final long _start = System.nanoTime();

	public DebugTimer(Object context, int level, String label, boolean enabled) {
		_label = label;
	}

	public void complete() {
		_logger.debug("{}: {} ms", _label, (System.nanoTime() - _start) / 1_000_000);
	}
}
