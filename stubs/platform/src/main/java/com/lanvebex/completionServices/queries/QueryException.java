// Stand-in for the completion engine's query exception (stubs/: not the platform's own code).
package com.lanvebex.completionServices.queries;

/**
 * Stand-in for the completion engine's query exception.
 */
public class QueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public QueryException(String message) {
		super(message);
	}
}
