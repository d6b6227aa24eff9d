/*
 * Extends a navigation set through fasteners in one of three directions: both sides, parts to
 * fasteners, or fasteners to parts. Each public method follows the same sequence. It takes the
 * first filter root, builds an M1 query factory with the product vault pattern, and runs an
 * FsxFastenerNavigator from the set's occurrences to get paths. When paths come back, it resolves
 * them with ContextSearch and adds the found occurrences to a clone of the input set. The methods
 * share only the logger and the class-load initialisation, so a change to the common steps has to
 * be made in all three.
 */
package com.lanvebex.fsx.completion.service;

import com.lanvebex.completion.service.InitDecoration;
import com.lanvebex.completion.service.MultiVaultManagement;
import com.lanvebex.completion.service.ProductDecoration;
import com.lanvebex.completionServices.base.ContextSearch;
import com.lanvebex.completionServices.base.DebugTimer;
import com.lanvebex.completionServices.base.PathSet;
import com.lanvebex.completionServices.queries.QueryFactory;
import com.lanvebex.completionServices.queriesM1.M1QueryFactory;
import com.lanvebex.fsx.completionServices.base.FsxFastenerNavigator;
import com.lanvebex.fsx.completionServices.util.BasicTimer;
import com.lanvebex.i3dx.completion.api.CompletionContext;
import com.lanvebex.i3dx.completion.api.NavigationSet;

import java.util.Arrays;
import java.util.Iterator;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Fastener navigation primitives: expand a navigation set over fasteners and the parts they connect.
 */
public class FsxNavigationPrimitives {

	/**
	 * Shared by all three methods; it is created in the static block right after the decoration
	 * initialisation, under the logger name FastenerUDOLog.
	 */
	private static final XLogger _logger;
	static {

		// Runs once when the class is loaded, so the decoration singleton is initialised before
		// any method here is called.
		InitDecoration.getInstance().init();
		_logger = XLoggerFactory.getXLogger("FastenerUDOLog");
	}

	/**
	 * Runs navigateOver from the reference occurrences with the root's configuration filter and
	 * adds the occurrences found along the resulting paths to a copy of refSet. It throws when the
	 * modeler has no filter root and returns the copy unchanged when navigation yields no paths.
	 */
	public static NavigationSet fastenersAnalysisBothSides(CompletionContext ctx, NavigationSet refSet)
			throws Exception {
		_logger.info("*** FsxNavigationPrimitives.fastenersAnalysisBothSides ***");

		// Switched off at the start of every entry point, before any navigation or search runs.
		ProductDecoration.setFastenerToBeExpandInDecoStep(false);
		Iterator<String> it = ctx.getFilters(refSet.getModelerName()).getRoots().iterator();
		String root = "";
		if (it.hasNext()) { // Assuming there is only 1 entry
			root = it.next();
		}
		// Covers both the case of no roots and a first root that is an empty string; without this
		// check an empty root would reach the navigator and ContextSearch.
		if (root.isEmpty()) {
			throw new Exception("fastenersAnalysisBothSides: Root not found in Nav");
		}

		Context m1Ctx = ctx.getM1Context();
		QueryFactory m1QueryFactory = new M1QueryFactory(m1Ctx);
		BasicTimer tmr = new BasicTimer();

		// Set before the factory is handed to the navigator and to ContextSearch, so both receive
		// a factory that already has the product vault pattern.
		m1QueryFactory
				.setVaultPatternForSearch(MultiVaultManagement.getVaultPatternForSearch(ctx.getM1Context(), "product", "product", null));

		// The result starts from refSet.clone(); new occurrences are added only through this
		// clone, never through refSet.
		NavigationSet ergSet = refSet.clone();
		PathSet pathes;
		// Configuration filter of the chosen root, passed unchanged to the navigator.
		String exp = ctx.getFilters(refSet.getModelerName()).getFilter(root, "configuration");

		// tmr times the navigation and then, after a restart, the search; tmr2 wraps only the
		// navigator call.
		tmr.start();



		DebugTimer tmr2 = new DebugTimer(ctx, 1, "Fastener FSX navigation", true);
	FsxFastenerNavigator fnav = new FsxFastenerNavigator(ctx,m1QueryFactory);

	pathes = fnav.navigateOver(refSet.getOccurrences(), root, exp);
	tmr2.complete();


		_logger.info("navigateOver time elapsed = {} ms", tmr.stop());

		// With no paths the search is skipped, and the result holds the same occurrences as the
		// clone of refSet.
		if (!pathes.isEmpty()) {

			tmr.start();

			// ContextSearch gets the paths, the root, the object data map keyed by major id and
			// the single type VPMInstance, and then looks up occurrences relative to the reference
			// occurrences.
			ContextSearch searchHelper = new ContextSearch(m1QueryFactory,
					ctx.getObjectDataMapFromMajorId(), pathes, root, Arrays.asList(new String[] { "VPMInstance" }),
					true, "product");

			ergSet.addOccurrences(searchHelper
					.searchOnKnownOccurrences(refSet.getOccurrences()));
			
			_logger.info("searchOnKnownOccurrences time elapsed = {} ms", tmr.stop());

		}

		return ergSet;



	}

	/**
	 * Same sequence as fastenersAnalysisBothSides, but the navigation step is navigateToFasteners;
	 * the error and log texts name this method.
	 */
	public static NavigationSet fastenersAnalysisPartsToFasteners(CompletionContext ctx, NavigationSet refSet)
			throws Exception {
		_logger.info("*** FsxNavigationPrimitives.fastenersAnalysisPartsToFasteners ***");


		ProductDecoration.setFastenerToBeExpandInDecoStep(false);

		
		Iterator<String> it = ctx.getFilters(refSet.getModelerName()).getRoots().iterator();
		String root = "";
		if (it.hasNext()) { // Assuming there is only 1 entry
			root = it.next();
		}
		if (root.isEmpty()) {
			throw new Exception("fastenersAnalysisPartsToFasteners: Root not found");
		}

		Context m1Ctx = ctx.getM1Context();
		QueryFactory m1QueryFactory = new M1QueryFactory( m1Ctx);
		BasicTimer tmr = new BasicTimer();
		
		m1QueryFactory
				.setVaultPatternForSearch(MultiVaultManagement.getVaultPatternForSearch(ctx.getM1Context(), "product", "product", null));

		NavigationSet ergSet = refSet.clone();
		PathSet pathes;

		String exp = ctx.getFilters(refSet.getModelerName()).getFilter(root, "configuration");
		
		tmr.start();
		
		DebugTimer tmr2 = new DebugTimer(ctx, 1, "Fastener FSX navigation", true);
		FsxFastenerNavigator fnav = new FsxFastenerNavigator(ctx,m1QueryFactory);

		pathes = fnav.navigateToFasteners(refSet.getOccurrences(), root, exp);
		tmr2.complete();

		
		_logger.info("navigateToFasteners time elapsed = {} ms", tmr.stop());

		if (!pathes.isEmpty()) {
			
			tmr.start();

			ContextSearch searchHelper = new ContextSearch( m1QueryFactory,
					ctx.getObjectDataMapFromMajorId(), pathes, root, Arrays.asList(new String[] { "VPMInstance" }),
					true, "product");

			ergSet.addOccurrences(searchHelper
					.searchOnKnownOccurrences(refSet.getOccurrences()));
			
			_logger.info("searchOnKnownOccurrences time elapsed = {} ms", tmr.stop());

		}

		return ergSet;


	}

	/**
	 * Same sequence again, with navigateToParts as the navigation step; only the navigator call
	 * and the log and error texts differ from the other two methods.
	 */
	public static NavigationSet fastenersAnalysisFastenersToParts(CompletionContext ctx, NavigationSet refSet)
			throws Exception {
		_logger.info("*** FsxNavigationPrimitives.fastenersAnalysisFastenersToParts ***");

		ProductDecoration.setFastenerToBeExpandInDecoStep(false);

		Iterator<String> it = ctx.getFilters(refSet.getModelerName()).getRoots().iterator();
		String root = "";
		if (it.hasNext()) { // Assuming there is only 1 entry
			root = it.next();
		}
		if (root.isEmpty()) {
			throw new Exception("fastenersAnalysisFastenersToParts: Root not found");
		}

		Context m1Ctx = ctx.getM1Context();
		QueryFactory m1QueryFactory = new M1QueryFactory(m1Ctx);

		BasicTimer tmr = new BasicTimer();
		m1QueryFactory
				.setVaultPatternForSearch(MultiVaultManagement.getVaultPatternForSearch(ctx.getM1Context(), "product", "product", null));

		NavigationSet ergSet = refSet.clone();
		PathSet pathes;

		String exp = ctx.getFilters(refSet.getModelerName()).getFilter(root, "configuration");
		
		tmr.start();
		
		DebugTimer tmr2 = new DebugTimer(ctx, 1, "Fastener FSX navigation", true);
		FsxFastenerNavigator fnav = new FsxFastenerNavigator(ctx,m1QueryFactory);

		pathes = fnav.navigateToParts(refSet.getOccurrences(), root, exp);
		tmr2.complete();


		_logger.info("navigateToParts time elapsed = {} ms", tmr.stop());
		
		if (!pathes.isEmpty()) {
			tmr.start();
			
			ContextSearch searchHelper = new ContextSearch( m1QueryFactory,
					ctx.getObjectDataMapFromMajorId(), pathes, root, Arrays.asList(new String[] { "VPMInstance" }),
					true, "product");

			ergSet.addOccurrences(searchHelper
					.searchOnKnownOccurrences(refSet.getOccurrences()));
			
			_logger.info("searchOnKnownOccurrences time elapsed = {} ms", tmr.stop());

		}

		return ergSet;

	}

}
