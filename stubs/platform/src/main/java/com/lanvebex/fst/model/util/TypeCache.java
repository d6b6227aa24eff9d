// Stand-in for the fastening model's type cache, over the types of the database (stubs/: not the platform's own code).
package com.lanvebex.fst.model.util;

import matrix.db.Context;
import matrix.db.PlmDatabase;

/**
 * Stand-in for the fastening model's type cache, over the types of the database.
 */
public class TypeCache {

	private static final TypeCache _instance = new TypeCache();

	public static TypeCache getInstance() {
		return _instance;
	}

	/**
	 * True when type is parent or derives from it.
	 */
	public boolean isRelKindOf(Context ctx, String type, String parent) {
		return PlmDatabase.getInstance().isKindOf(type, parent);
	}
}
