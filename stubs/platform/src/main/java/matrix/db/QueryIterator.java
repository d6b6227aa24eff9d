// Stand-in for the platform's iterator over the results of an object query (stubs/: not the platform's own code).
package matrix.db;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the platform's iterator over the results of an object query.
 */
public class QueryIterator implements Iterable<BusinessObjectWithSelect>, AutoCloseable {

	private final List<BusinessObjectWithSelect> _results;

	QueryIterator(List<BusinessObjectWithSelect> results) {
		_results = results;
	}

	@Override
	public Iterator<BusinessObjectWithSelect> iterator() {
		return _results.iterator();
	}

	public Stream<BusinessObjectWithSelect> stream() {
		return _results.stream();
	}

	@Override
	public void close() {
	}
}
