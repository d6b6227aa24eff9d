// Stand-in for the platform's relationship query (stubs/: not the platform's own code).
package matrix.db;

import matrix.util.MatrixException;

/**
 * Stand-in for the platform's relationship query.
 */
public class RelationshipQueryParams extends QueryParamsBase<RelationshipQueryParams> {

	public static RelationshipQueryParams getParams() {
		return new RelationshipQueryParams();
	}

	public RelationshipQueryIterator exec(Context ctx) throws MatrixException {
		return new RelationshipQueryIterator(run(true).stream().map(RelationshipWithSelect::new).toList());
	}
}
