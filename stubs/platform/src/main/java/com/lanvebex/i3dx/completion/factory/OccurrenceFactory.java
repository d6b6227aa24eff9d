// Stand-in for the completion engine's occurrence factory (stubs/: not the platform's own code).
package com.lanvebex.i3dx.completion.factory;

import com.lanvebex.i3dx.completion.api.Occurrence;

import java.util.List;

/**
 * Stand-in for the completion engine's occurrence factory.
 */
public class OccurrenceFactory {

	public static Occurrence buildOccurrence(List<String> elementPids) {
		return new Occurrence(elementPids);
	}
}
