// Stand-in for the configuration navigation constants (stubs/: not the platform's own code).
package com.lanvebex.vplm.config.nav.constants;

/**
 * Stand-in for the configuration navigation constants.
 */
public class ConfigurationConstants {

	public enum ExpressionView {
		CFG_EXPRVIEW_CURRENT
	}
}
