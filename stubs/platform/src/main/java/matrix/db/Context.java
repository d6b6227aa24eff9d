package matrix.db;

/**
 * Stand-in for a platform database session. It works on the in-memory database of this JVM, and
 * no transactions are modelled.
 */
public class Context {

	public void shutdown() {
	}

	public boolean isTransactionActive() {
		return false;
	}

	public void commit() {
	}

	public void abort() {
	}
}
