// Stand-in for the platform's relationship with its selected values (stubs/: not the platform's own code).
package matrix.db;

/**
 * Stand-in for the platform's relationship with its selected values.
 */
public class RelationshipWithSelect extends SelectData {

	RelationshipWithSelect(PlmDatabase.Node node) {
		super(node);
	}
}
