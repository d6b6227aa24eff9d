// Stand-in for the completion engine's context (stubs/: not the platform's own code).
package com.lanvebex.i3dx.completion.api;

import com.lanvebex.i3dx.completion.internal.ObjectData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * Stand-in for the completion engine's context: the database session, and the filters of the
 * navigation, one root with its configuration.
 */
public class CompletionContext {

	/**
	 * The filters of a modeler: its roots, and per root the named filters.
	 */
	public class Filters {
		public List<String> getRoots() {
			return List.of(_root);
		}

		public String getFilter(String root, String name) {
			return root.equals(_root) && name.equals("configuration") ? _configuration : null;
		}
	}

	private final Context _m1Context;
	private final String _root;
	private final String _configuration;

	public CompletionContext(Context m1Context, String root, String configuration) {
		_m1Context = m1Context;
		_root = root;
		_configuration = configuration;
	}

	public Filters getFilters(String modelerName) {
		return new Filters();
	}

	public Context getM1Context() {
		return _m1Context;
	}

	public Map<String, ObjectData> getObjectDataMapFromMajorId() {
		return new HashMap<>();
	}
}
