// Stand-in for the fastening model's exception (stubs/: not the platform's own code).
package com.lanvebex.fst.model.util;

/**
 * Stand-in for the fastening model's exception.
 */
public class CATFstException extends Exception {

	private static final long serialVersionUID = 1L;

	public CATFstException(String message) {
		super(message);
	}

	public CATFstException(String message, Throwable cause) {
		super(message, cause);
	}
}
