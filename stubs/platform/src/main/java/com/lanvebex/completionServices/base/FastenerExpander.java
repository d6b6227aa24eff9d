// Stand-in for the completion engine's fastener expander (stubs/: not the platform's own code).
package com.lanvebex.completionServices.base;

import com.lanvebex.completionServices.queries.QueryFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import matrix.db.PlmDatabase;

/**
 * Stand-in for the completion engine's fastener expander: each fastener instance with the
 * instances under its reference.
 */
public class FastenerExpander {

	public FastenerExpander(QueryFactory factory) {
	}

	/**
	 * Per fastener instance, [instance, child] for each instance under its reference, or [instance]
	 * alone where there is none.
	 */
	public List<String[]> expand(Collection<String> instanceIds) {
		PlmDatabase db = PlmDatabase.getInstance();
		List<String[]> expanded = new ArrayList<>();
		for (String id : instanceIds) {
			PlmDatabase.Node instance = db.getNode(id);
			List<String> children = instance == null ? List.of()
					: db.getRelationshipsFrom(instance.to(), "VPMInstance").stream().map(PlmDatabase.Node::physicalid).toList();
			if (children.isEmpty()) {
				expanded.add(new String[] { id });
			}
			children.forEach(child -> expanded.add(new String[] { id, child }));
		}
		return expanded;
	}
}
