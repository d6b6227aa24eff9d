// Stand-in for the completion engine's occurrence (stubs/: not the platform's own code).
package com.lanvebex.i3dx.completion.api;

import java.util.List;

/**
 * Stand-in for the completion engine's occurrence: the ids [root reference, instance, reference,
 * instance, reference, ...].
 */
public class Occurrence {

	private final List<String> _elementPids;

	public Occurrence(List<String> elementPids) {
		_elementPids = List.copyOf(elementPids);
	}

	public List<String> getElementPids() {
		return _elementPids;
	}

	public String getLeaf() {
		return _elementPids.get(_elementPids.size() - 1);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Occurrence occurrence && _elementPids.equals(occurrence._elementPids);
	}

	@Override
	public int hashCode() {
		return _elementPids.hashCode();
	}

	/**
	 * The ids joined by "/".
	 */
	@Override
	public String toString() {
		return String.join("/", _elementPids);
	}
}
