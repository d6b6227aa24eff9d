// Stand-in for the platform's database exception (stubs/: not the platform's own code).
package matrix.util;

/**
 * Stand-in for the platform's database exception. It is unchecked: the callers throw it from
 * inside lambdas.
 */
public class MatrixException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}
}
