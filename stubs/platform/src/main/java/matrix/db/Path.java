// Stand-in for the platform's path of a semantic relation (stubs/: not the platform's own code).
package matrix.db;

/**
 * Stand-in for the platform's path of a semantic relation.
 */
public class Path {

	/**
	 * One element of a path: an object or a relationship.
	 */
	public static class Element {
		public String PhysicalId;
		public String LogicalId;

		public Element(String physicalId, String logicalId) {
			PhysicalId = physicalId;
			LogicalId = logicalId;
		}
	}
}
