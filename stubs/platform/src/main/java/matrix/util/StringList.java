// Stand-in for the platform's string list (stubs/: not the platform's own code).
package matrix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the platform's string list: an ArrayList of String.
 */
public class StringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(Collection<String> values) {
		super(values);
	}

	public static StringList create(String... values) {
		return new StringList(List.of(values));
	}

	public static StringList create(Collection<String> values) {
		return new StringList(values);
	}

	public String getElement(int index) {
		return get(index);
	}

	public StringList copyOf() {
		return new StringList(this);
	}
}
