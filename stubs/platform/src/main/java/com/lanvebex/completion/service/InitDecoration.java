// Stand-in for the completion engine's decoration set-up, which has nothing to set up here (stubs/: not the platform's own code).
package com.lanvebex.completion.service;

/**
 * Stand-in for the completion engine's decoration set-up, which has nothing to set up here.
 */
public class InitDecoration {

	private static final InitDecoration _instance = new InitDecoration();

	public static InitDecoration getInstance() {
		return _instance;
	}

	public void init() {
	}
}
