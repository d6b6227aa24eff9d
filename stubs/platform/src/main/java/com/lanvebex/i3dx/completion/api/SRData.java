// Stand-in for the completion engine's semantic relation data (stubs/: not the platform's own code).
package com.lanvebex.i3dx.completion.api;

import java.util.List;

/**
 * Stand-in for the completion engine's semantic relation data: the node that holds the SR and the
 * ids of its elements.
 */
public class SRData {

	private final String _connectionPhysicalid;
	private final List<String> _pathElementPhysicalIds;

	public SRData(String connectionPhysicalid, List<String> pathElementPhysicalIds) {
		_connectionPhysicalid = connectionPhysicalid;
		_pathElementPhysicalIds = pathElementPhysicalIds;
	}

	public String getConnectionPhysicalid() {
		return _connectionPhysicalid;
	}

	public List<String> getPathElementPhysicalIds() {
		return _pathElementPhysicalIds;
	}
}
