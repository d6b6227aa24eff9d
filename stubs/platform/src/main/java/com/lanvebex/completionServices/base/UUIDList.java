// Stand-in for the completion engine's list of ids that makes a path (stubs/: not the platform's own code).
package com.lanvebex.completionServices.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the completion engine's list of ids that makes a path.
 */
public class UUIDList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	private UUIDList(List<String> ids) {
		super(ids);
	}

	public static UUIDList buildFromStrings(List<String> ids) {
		return new UUIDList(ids);
	}

	public static UUIDList buildFromStrings(String[] ids) {
		return new UUIDList(Arrays.asList(ids));
	}
}
