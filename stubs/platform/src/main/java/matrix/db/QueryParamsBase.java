// Stand-in helper for the platform's queries: the settings shared by object and relationship queries (stubs/: not the platform's own code).
package matrix.db;

import java.util.List;

import matrix.util.StringList;

/**
 * Stand-in helper: the settings shared by the object and the relationship queries.
 */
public abstract class QueryParamsBase<T extends QueryParamsBase<T>> {

	private String _typePattern;
	private List<String> _ids;
	private String _whereExpression;

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	public T setTypePattern(String typePattern) {
		_typePattern = typePattern;
		return self();
	}

	public T setIds(StringList ids) {
		_ids = ids;
		return self();
	}

	public T setWhereExpression(String whereExpression) {
		_whereExpression = whereExpression;
		return self();
	}

	/**
	 * Each select is evaluated when it is read.
	 */
	public T setSelectStatements(StringList selects) {
		return self();
	}

	/**
	 * Substitution of macros is not modelled.
	 */
	public T setSubstitute(boolean substitute) {
		return self();
	}

	List<PlmDatabase.Node> run(boolean relationships) {
		return PlmDatabase.getInstance().query(relationships, _typePattern, _ids, _whereExpression);
	}
}
