// Stand-in for the completion engine's vault settings (stubs/: not the platform's own code).
package com.lanvebex.completion.service;

import matrix.db.Context;

/**
 * Stand-in for the completion engine's vault settings: one vault holds all the data.
 */
public class MultiVaultManagement {

	public static String getVaultPatternForSearch(Context ctx, String type, String usage, String vault) {
		return "*";
	}
}
