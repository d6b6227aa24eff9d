// Stand-in for the platform's business object access (stubs/: not the platform's own code).
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Stand-in for the platform's business object access.
 */
public class BusinessObject {

	/**
	 * The known objects among ids, with the selects evaluated.
	 */
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context ctx, StringList ids, StringList selects,
			boolean preserveOrder) throws MatrixException {
		return new BusinessObjectWithSelectList(QueryParams.getParams().setIds(ids).setSelectStatements(selects).exec(ctx).stream().toList());
	}
}
