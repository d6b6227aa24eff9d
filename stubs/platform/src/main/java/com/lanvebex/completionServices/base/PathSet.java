// Stand-in for the completion engine's set of paths to turn into occurrences (stubs/: not the platform's own code).
package com.lanvebex.completionServices.base;

import java.util.List;

/**
 * Stand-in for the completion engine's set of paths to turn into occurrences.
 */
public class PathSet {

	final List<UUIDList> _paths;

	public PathSet(List<UUIDList> paths) {
		_paths = paths;
	}

	public boolean isEmpty() {
		return _paths.isEmpty();
	}
}
