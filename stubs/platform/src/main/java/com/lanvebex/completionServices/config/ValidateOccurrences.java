// Stand-in for the completion engine's configuration filter (stubs/: not the platform's own code).
package com.lanvebex.completionServices.config;

import com.lanvebex.completionServices.queries.QueryFactory;
import com.lanvebex.i3dx.completion.api.Occurrence;

import java.util.List;

import matrix.db.PlmDatabase;

/**
 * Stand-in for the completion engine's configuration filter: keeps the occurrences whose instances
 * are all effective under the configuration. An instance without effectivity is always effective.
 */
public class ValidateOccurrences {

	public ValidateOccurrences(QueryFactory factory) {
	}

	public List<Occurrence> validate(String configuration, List<Occurrence> occurrences, boolean keepOrder) {
		PlmDatabase db = PlmDatabase.getInstance();
		return occurrences.stream().filter(o -> o.getElementPids().stream().map(db::getNode)
				.allMatch(n -> n != null && (n.effectivity().isEmpty() || n.effectivity().contains(configuration)))).toList();
	}
}
