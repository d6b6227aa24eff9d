// Stand-in for the platform's list of objects with their selected values (stubs/: not the platform's own code).
package matrix.db;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the platform's list of objects with their selected values.
 */
public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

	private static final long serialVersionUID = 1L;

	BusinessObjectWithSelectList(Collection<BusinessObjectWithSelect> objects) {
		super(objects);
	}
}
