// Stand-in for the completion engine's query factory (stubs/: not the platform's own code).
package com.lanvebex.completionServices.queries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Stand-in for the completion engine's query factory.
 */
public interface QueryFactory {

	/**
	 * A query built with from(ids), then run.
	 */
	final class Query<R> {
		private final Function<Collection<String>, R> _query;
		private Collection<String> _ids = List.of();

		public Query(Function<Collection<String>, R> query) {
			_query = query;
		}

		public Query<R> from(Collection<String> ids) {
			_ids = ids;
			return this;
		}

		public R run() throws QueryException {
			return _query.apply(_ids);
		}
	}

	/**
	 * The owner reference of each connection: reference id to the given connections that it owns.
	 */
	final class ReferencesFromConnections {
		public final Map<String, Set<String>> refPhysicalidToConnectionPhysicalidsMap = new LinkedHashMap<>();
	}

	void setVaultPatternForSearch(String vaultPattern);

	Query<ReferencesFromConnections> queryReferencesFromConnections();
}
