// Stand-in for the platform's list of relationships with their selected values (stubs/: not the platform's own code).
package matrix.db;

import java.util.ArrayList;

/**
 * Stand-in for the platform's list of relationships with their selected values.
 */
public class RelationshipWithSelectList extends ArrayList<RelationshipWithSelect> {

	private static final long serialVersionUID = 1L;
}
