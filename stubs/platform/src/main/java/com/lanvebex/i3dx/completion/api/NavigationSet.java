// Stand-in for the completion engine's navigation set (stubs/: not the platform's own code).
package com.lanvebex.i3dx.completion.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the completion engine's navigation set: the occurrences of one modeler, in order and
 * without duplicates.
 */
public class NavigationSet implements Cloneable {

	private final String _modelerName;
	private final List<Occurrence> _occurrences = new ArrayList<>();

	public NavigationSet(String modelerName, Collection<Occurrence> occurrences) {
		_modelerName = modelerName;
		addOccurrences(occurrences);
	}

	public String getModelerName() {
		return _modelerName;
	}

	public List<Occurrence> getOccurrences() {
		return _occurrences;
	}

	public void addOccurrences(Collection<Occurrence> occurrences) {
		occurrences.stream().filter(o -> !_occurrences.contains(o)).forEach(_occurrences::add);
	}

	@Override
	public NavigationSet clone() {
		return new NavigationSet(_modelerName, _occurrences);
	}
}
