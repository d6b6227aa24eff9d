// Stand-in for the platform's object with its selected values (stubs/: not the platform's own code).
package matrix.db;

/**
 * Stand-in for the platform's object with its selected values.
 */
public class BusinessObjectWithSelect extends SelectData {

	BusinessObjectWithSelect(PlmDatabase.Node node) {
		super(node);
	}
}
