// Stand-in helper for the platform's selected values of one object or relationship (stubs/: not the platform's own code).
package matrix.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

/**
 * Stand-in helper: the values of the selects on one object or relationship. A select that the
 * query did not list is evaluated when it is read, as the probing of path elements by index needs.
 */
public abstract class SelectData {

	private final PlmDatabase.Node _node;
	private final Map<String, List<String>> _values = new HashMap<>();

	SelectData(PlmDatabase.Node node) {
		_node = node;
	}

	private List<String> values(String select) {
		return _values.computeIfAbsent(select, s -> PlmDatabase.getInstance().evaluate(_node, s));
	}

	/**
	 * The first value of the select, or "" when there is none.
	 */
	public String getSelectData(String select) {
		List<String> values = values(select);
		return values.isEmpty() ? "" : values.get(0);
	}

	/**
	 * The values of the select, or null when there is none.
	 */
	public StringList getSelectDataList(String select) {
		List<String> values = values(select);
		return values.isEmpty() ? null : StringList.create(values);
	}
}
