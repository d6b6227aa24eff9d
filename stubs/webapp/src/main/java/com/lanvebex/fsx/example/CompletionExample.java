// Stand-in for the completion engine's call of a navigation primitive, on the in-memory database (stubs/: not the platform's own code).
package com.lanvebex.fsx.example;

import com.lanvebex.fsx.completion.service.FsxNavigationPrimitives;
import com.lanvebex.i3dx.completion.api.CompletionContext;
import com.lanvebex.i3dx.completion.api.NavigationSet;
import com.lanvebex.i3dx.completion.api.Occurrence;
import com.lanvebex.i3dx.completion.factory.OccurrenceFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Stand-in for the completion engine's call of a navigation primitive, on the in-memory database.
 * Arguments: the primitive's name, the root id, the configuration (may be empty) and the
 * occurrences, each as ids joined by "/". Prints the resulting occurrences, one per line.
 */
public class CompletionExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: PRIMITIVE ROOT CONFIGURATION [OCCURRENCE ...]");
			System.exit(2);
		}
		List<Occurrence> occurrences = new ArrayList<>();
		for (int i = 3; i < args.length; i++) {
			occurrences.add(OccurrenceFactory.buildOccurrence(List.of(args[i].split("/"))));
		}
		CompletionContext ctx = new CompletionContext(new Context(), args[1], args[2]);
		NavigationSet selection = new NavigationSet("product", occurrences);
		try {
			NavigationSet result = (NavigationSet) FsxNavigationPrimitives.class
					.getMethod(args[0], CompletionContext.class, NavigationSet.class).invoke(null, ctx, selection);
			result.getOccurrences().forEach(System.out::println);
		} catch (NoSuchMethodException e) {
			System.err.println("Unknown primitive: " + args[0]);
			System.exit(2);
		} catch (InvocationTargetException e) {
			System.out.println("Refused: " + e.getCause());
			System.exit(1);
		}
	}
}
