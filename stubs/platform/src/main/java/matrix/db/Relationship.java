// Stand-in for the platform's relationship access (stubs/: not the platform's own code).
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Stand-in for the platform's relationship access.
 */
public class Relationship {

	/**
	 * The known relationships among ids, with the selects evaluated.
	 */
	public static RelationshipWithSelectList getSelectRelationshipData(Context ctx, StringList ids, StringList selects)
			throws MatrixException {
		RelationshipWithSelectList list = new RelationshipWithSelectList();
		RelationshipQueryParams.getParams().setIds(ids).setSelectStatements(selects).exec(ctx).forEach(list::add);
		return list;
	}
}
