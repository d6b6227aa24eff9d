// Stand-in for the fastening model's stacking element (stubs/: not the platform's own code).
package com.lanvebex.fst.model.itf;

import matrix.db.Path;

/**
 * Stand-in for the fastening model's stacking element: one semantic relation of a connection.
 */
public interface StackingElement {

	/**
	 * The elements of the path, in order.
	 */
	Path.Element[] asArray();
}
