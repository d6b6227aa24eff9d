// Stand-in for the completion engine's product decoration setting (stubs/: not the platform's own code).
package com.lanvebex.completion.service;

/**
 * Stand-in for the completion engine's product decoration setting.
 */
public class ProductDecoration {

	private static boolean _fastenerToBeExpandInDecoStep;

	public static void setFastenerToBeExpandInDecoStep(boolean expand) {
		_fastenerToBeExpandInDecoStep = expand;
	}
}
