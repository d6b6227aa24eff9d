// Stand-in for the fastening model's connection interface (stubs/: not the platform's own code).
package com.lanvebex.fst.model.itf;

import java.util.List;

/**
 * Stand-in for the fastening model's connection interface.
 */
public interface CATIPLMConnection {

	String getPid();

	/**
	 * The Role 467 semantic relations of the connection, in order.
	 */
	List<StackingElement> getStacking();
}
