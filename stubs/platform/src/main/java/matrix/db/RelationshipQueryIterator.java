// Stand-in for the platform's iterator over the results of a relationship query (stubs/: not the platform's own code).
package matrix.db;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the platform's iterator over the results of a relationship query.
 */
public class RelationshipQueryIterator implements Iterator<RelationshipWithSelect>, Iterable<RelationshipWithSelect>, AutoCloseable {

	private final Iterator<RelationshipWithSelect> _results;

	RelationshipQueryIterator(List<RelationshipWithSelect> results) {
		_results = results.iterator();
	}

	@Override
	public Iterator<RelationshipWithSelect> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		return _results.hasNext();
	}

	@Override
	public RelationshipWithSelect next() {
		return _results.next();
	}

	@Override
	public void close() {
	}
}
