// Stand-in for the platform's paged relationship query (stubs/: not the platform's own code).
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Stand-in for the platform's paged relationship query.
 */
public class RelationshipQuery {

	private final RelationshipQueryParams _params = RelationshipQueryParams.getParams();

	public void setRelationshipType(String type) {
		_params.setTypePattern(type);
	}

	/**
	 * One vault holds all the data, so the pattern changes nothing.
	 */
	public void setVaultPattern(String vaultPattern) {
	}

	public void setWhereExpression(String whereExpression) {
		_params.setWhereExpression(whereExpression);
	}

	/**
	 * All results come in one page, whatever its size.
	 */
	public RelationshipQueryIterator getIterator(Context ctx, StringList selects, short pageSize) throws MatrixException {
		return _params.setSelectStatements(selects).exec(ctx);
	}
}
