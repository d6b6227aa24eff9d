/*
 * Checks the three fastener navigation primitives by feeding each a selection of occurrence paths
 * and comparing what it returns, as "/"-joined strings, with an expected set. Every test goes
 * through run, which builds the context from a root and a configuration filter and wraps the paths
 * into a product navigation set. It also checks that the first selected occurrence stays first
 * before the result order is dropped.
 */
package com.lanvebex.fsx.completion.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.i3dx.completion.api.CompletionContext;
import com.lanvebex.i3dx.completion.api.NavigationSet;
import com.lanvebex.i3dx.completion.api.Occurrence;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

/**
 * The three fastener navigation primitives, on the sample data.
 */
class FsxNavigationPrimitivesTest {

	/**
	 * Each path alternates reference and instance ids from the root reference, so a valid
	 * occurrence has an odd number of ids and ends at a reference; PART_A is three ids long.
	 */
	private static final String PART_A = "PRD-ROOT/INST-A/PRT-A";
	private static final String PART_B = "PRD-ROOT/INST-B/PRT-B";
	private static final String FST_1 = "PRD-ROOT/BDL-INST/BDL-REF/FST-1/FST-REF";
	private static final String FST_2 = "PRD-ROOT/BDL-INST/BDL-REF/FST-2/FST-REF";
	private static final String FST_3 = "PRD-ROOT/BDL-INST/BDL-REF/FST-3/FST-REF";
	private static final String SKT_1 = "PRD-ROOT/SKT-INST-1/SKT-REF";
	private static final String SKT_2 = "PRD-ROOT/SKT-INST-2/SKT-REF";
	private static final String SKT_3 = "PRD-ROOT/SKT-INST-3/SKT-REF";
	private static final String FST_4 = "PRD-ROOT/BDL-INST-2/BDL-REF-2/FST-4/FST-REF";

	/**
	 * Matches the signature of the three primitives so the tests can pass them as method
	 * references and loop over them.
	 */
	interface Primitive {
		NavigationSet run(CompletionContext ctx, NavigationSet refSet) throws Exception;
	}

	private static NavigationSet selection(String... occurrences) {
		// Splitting on "/" reverses Occurrence.toString, so each constant round-trips to the same
		// occurrence the primitives return.
		return new NavigationSet("product", Stream.of(occurrences).map(o -> new Occurrence(List.of(o.split("/")))).toList());
	}

	private static Set<String> run(Primitive primitive, String root, String configuration, String... occurrences) throws Exception {
		NavigationSet result = primitive.run(new CompletionContext(new Context(), root, configuration), selection(occurrences));
		// Only the first position is checked; the rest is compared as a set, so the order in which
		// fasteners, parts and skeletons are added stays free.
		assertEquals(occurrences[0], result.getOccurrences().get(0).toString());
		return result.getOccurrences().stream().map(Occurrence::toString).collect(Collectors.toSet());
	}

	@Test
	void bothSidesReachPartsFastenersAndSkeletons() throws Exception {
		assertEquals(Set.of(PART_A, PART_B, FST_1, FST_2, FST_3, SKT_1, SKT_2),
				run(FsxNavigationPrimitives::fastenersAnalysisBothSides, "PRD-ROOT", "", PART_A));
	}

	@Test
	void partsToFastenersLeavesOtherPartsOut() throws Exception {
		assertEquals(Set.of(PART_A, FST_1, FST_2, FST_3, SKT_1, SKT_2),
				run(FsxNavigationPrimitives::fastenersAnalysisPartsToFasteners, "PRD-ROOT", "", PART_A));
	}

	@Test
	void fastenersToPartsReachesTheConnectionParts() throws Exception {
		assertEquals(Set.of(FST_1, PART_A, PART_B, FST_2, FST_3, SKT_1, SKT_2),
				run(FsxNavigationPrimitives::fastenersAnalysisFastenersToParts, "PRD-ROOT", "", FST_1));
	}

	@Test
	void configurationKeepsOnlyEffectiveOccurrences() throws Exception {
		// Under C1, FST_3 and SKT_2 drop out of the unfiltered result; under C2 only PART_A, FST_2
		// and SKT_2 remain.
		assertEquals(Set.of(PART_A, PART_B, FST_1, FST_2, SKT_1),
				run(FsxNavigationPrimitives::fastenersAnalysisBothSides, "PRD-ROOT", "C1", PART_A));
		assertEquals(Set.of(PART_A, FST_2, SKT_2),
				run(FsxNavigationPrimitives::fastenersAnalysisBothSides, "PRD-ROOT", "C2", PART_A));
		assertEquals(Set.of(FST_1, PART_A, PART_B, FST_2, SKT_1),
				run(FsxNavigationPrimitives::fastenersAnalysisFastenersToParts, "PRD-ROOT", "C1", FST_1));
	}

	@Test
	void connectionWithoutContextOccurrenceStillBringsItsBundle() throws Exception {
		String subAssembly1 = "PRD-ROOT/SUB-INST-1/SUB-ASM";
		String partCInSubAssembly2 = "PRD-ROOT/SUB-INST-2/SUB-ASM/PRT-C-INST/PRT-C";
		// Selecting SUB-ASM under SUB-INST-1 and PRT-C under SUB-INST-2 also brings PRT-C under
		// SUB-INST-1, with FST_4 from the second bundle and SKT_3.
		assertEquals(Set.of(subAssembly1, partCInSubAssembly2, "PRD-ROOT/SUB-INST-1/SUB-ASM/PRT-C-INST/PRT-C", FST_4, SKT_3),
				run(FsxNavigationPrimitives::fastenersAnalysisBothSides, "PRD-ROOT", "", subAssembly1, partCInSubAssembly2));
	}

	@Test
	void everyBundleInstanceBringsItsSkeletons() throws Exception {
		assertTrue(run(FsxNavigationPrimitives::fastenersAnalysisFastenersToParts, "PRD-ROOT", "", FST_1, FST_4)
				.containsAll(Set.of(SKT_1, SKT_2, SKT_3)));
	}

	@Test
	void selectionWithoutFastenerComesBackAsItWas() throws Exception {
		assertEquals(Set.of("PRD-ROOT/INST-B2/PRT-B"),
				run(FsxNavigationPrimitives::fastenersAnalysisBothSides, "PRD-ROOT", "", "PRD-ROOT/INST-B2/PRT-B"));
	}

	@Test
	void refusesEmptyRootAndEvenOccurrence() {
		for (Primitive primitive : new Primitive[] { FsxNavigationPrimitives::fastenersAnalysisBothSides,
				FsxNavigationPrimitives::fastenersAnalysisPartsToFasteners, FsxNavigationPrimitives::fastenersAnalysisFastenersToParts }) {
			Exception refusal = assertThrows(Exception.class, () -> run(primitive, "", "", PART_A));
			assertTrue(refusal.getMessage().contains("Root not found"));
		}
		// PRD-ROOT/INST-A has two ids and so ends at an instance, not a reference; this path and
		// the bundle instance path below must both raise InvalidParameterException.
		assertThrows(InvalidParameterException.class,
				() -> run(FsxNavigationPrimitives::fastenersAnalysisBothSides, "PRD-ROOT", "", "PRD-ROOT/INST-A"));
		assertThrows(InvalidParameterException.class,
				() -> run(FsxNavigationPrimitives::fastenersAnalysisFastenersToParts, "PRD-ROOT", "", "PRD-ROOT/BDL-INST"));
	}
}
