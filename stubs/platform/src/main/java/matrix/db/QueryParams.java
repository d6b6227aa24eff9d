// Stand-in for the platform's object query (stubs/: not the platform's own code).
package matrix.db;

import matrix.util.MatrixException;

/**
 * Stand-in for the platform's object query.
 */
public class QueryParams extends QueryParamsBase<QueryParams> {

	public static QueryParams getParams() {
		return new QueryParams();
	}

	public QueryIterator exec(Context ctx) throws MatrixException {
		return new QueryIterator(run(false).stream().map(BusinessObjectWithSelect::new).toList());
	}
}
