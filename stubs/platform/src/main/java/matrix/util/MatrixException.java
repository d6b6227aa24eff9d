// Stand-in for the platform's database exception (stubs/: not the platform's own code).
package matrix.util;

/**
 * Stand-in for the platform's database exception, a checked exception.
 */
public class MatrixException extends Exception {

	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}
}
