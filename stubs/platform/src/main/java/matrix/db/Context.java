// Stand-in for a platform database session (stubs/: not the platform's own code).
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
