package com.lanvebex.fsx.completionServices.base;

import com.lanvebex.completionServices.base.ContextSearch;
import com.lanvebex.completionServices.base.DebugTimer;
import com.lanvebex.completionServices.base.FastenerExpander;
import com.lanvebex.completionServices.base.PathSet;
import com.lanvebex.completionServices.base.UUIDList;
import com.lanvebex.completionServices.config.ValidateOccurrences;
import com.lanvebex.completionServices.queries.QueryException;
import com.lanvebex.completionServices.queries.QueryFactory;
import com.lanvebex.fst.model.util.TypeCache;
import com.lanvebex.fsx.completionServices.queries.FsxQueryFactory;
import com.lanvebex.fsx.completionServices.queriesM1.FsxM1QueryFactory;
import com.lanvebex.fsx.completionServices.util.BasicTimer;
import com.lanvebex.i3dx.completion.api.CompletionContext;
import com.lanvebex.i3dx.completion.api.Occurrence;
import com.lanvebex.i3dx.completion.api.SRData;
import com.lanvebex.i3dx.completion.factory.OccurrenceFactory;
import com.lanvebex.i3dx.completion.internal.ObjectData;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * No method writes a field after construction; every call builds its own collections, and the
 * fields only carry the database context and factories.
 */
public class FsxFastenerNavigator {

	private final XLogger _logger = XLoggerFactory.getXLogger("FastenerUDOLog");
	/**
	 * Read once at construction, so a logger level changed later does not switch this instance's
	 * guarded debug loops or its extra debug-only selects on or off.
	 */
	private final boolean _isDebugEnabled = _logger.isDebugEnabled();

	/**
	 * Shared with FastenerExpander, ContextSearch, ValidateOccurrences and the
	 * reference-from-connection query.
	 */
	private QueryFactory _queryFactory;
	/**
	 * M1 database context used for every business object and relationship select and by each FSX
	 * M1 query factory created per call.
	 */
	private Context _ctx;
	/**
	 * The empty initial map is replaced in the constructor by the completion context's major-id
	 * map; it is only handed on to ContextSearch.
	 */
	private Map<String, ObjectData> _refMajidToPid = new HashMap<String, ObjectData>();

	/**
	 * Relationship selects evaluated on a bundle instance: physical id and type of what the
	 * V_Owner relationship reaches; navigateToParts collects the ids as the bundle's connections
	 * and reads the types only for debug output.
	 */
	private static final String SELECT_CNX_PID_FROM_BUNDLE_INST = "to.relationship[VPLMrel/PLMConnection/V_Owner].to.physicalid";
	private static final String SELECT_CNX_TYPE_FROM_BUNDLE_INST = "to.relationship[VPLMrel/PLMConnection/V_Owner].totype";
	/**
	 * Business object selects on a bundle reference: the BundleFastenerInstance relationships into
	 * it and the objects they come from; SearchBundlesOccInContext pairs the two lists by index as
	 * bundle instance and owner.
	 */
	private static final String SELECT_INST_PID_FROM_BUNDLE_REF = "to[BundleFastenerInstance].physicalid";
	private static final String SELECT_OWNER_PID_FROM_BUNDLE_REF = "to[BundleFastenerInstance].from.physicalid";
	/**
	 * Selects along FastenerInstance from a bundle reference: the instance relationship and its
	 * target reference, paired by index in queryFasteners.
	 */
	private static final String SELECT_FST_INST_PID_FROM_BUNDLE_REF = "from[FastenerInstance].physicalid";
	private static final String SELECT_FST_REF_PID_FROM_BUNDLE_REF = "from[FastenerInstance].to.physicalid";
	/**
	 * Format strings taking an element index; querySkeletonsWithSameLogical reads a semantic
	 * relation path element by element with them until a select comes back empty.
	 */
	private static final String SELECT_PATH_ELEMENT_INDEX_PHYSICALID = "paths[SemanticRelation].path.element[%d].physicalid";
	private static final String SELECT_PATH_ELEMENT_INDEX_LOGICALID = "paths[SemanticRelation].path.element[%d].logicalid";
	
	/**
	 * Constructor
	 */
	public FsxFastenerNavigator(CompletionContext i_CompletionCtxt, QueryFactory i_QueryFactory)
	{
		this._queryFactory = i_QueryFactory;
		// Only the M1 context and the major-id map below are kept from the completion context.
		this._ctx = i_CompletionCtxt.getM1Context();
		// Initializing RefMajorId->PID mapping
		this._refMajidToPid = i_CompletionCtxt.getObjectDataMapFromMajorId();
	}

	/**
	 * Navigates the sent occurrences to the Fastener instances
	 */
	@SuppressWarnings("unchecked")
	public PathSet navigateOver(Collection<Occurrence> i_Occurrences, String i_ContextId, String validationConfig) throws Exception {
		// Runs the full chain: context connections, bundle occurrences, fasteners, expanded
		// fasteners, then part paths through the bundle connections and skeleton paths; part paths
		// go into the network collection of the PathSet, fastener and skeleton paths into the
		// fastener collection.
		_logger.debug("*** FsxFastenerNavigator.navigateOver ***");
		// Processes all sent occurrences to navigate to every side of
		// the fastener
		Set<List<String>> setOfFstInstValidPaths = new HashSet<List<String>>();
		// Receives only SearchParts results and stays empty when no bundle occurrence led to a
		// connection.
		Set<List<String>> resultPathsAsList = new HashSet<List<String>>();
		Set<Occurrence> setOfBundlesOcc = null;
		Map<String, Map<String, Set<Occurrence>>> mapFsxBundlesRefToFsxCnxWithCtxOcc = null;
		Set<String> bundleCnxPIDs = new HashSet<String>();
		List<String[]> expandedFastenerInstances = null;

		// One timer serves every phase; each start is paired with a stop whose elapsed time is
		// logged at info level.
		BasicTimer timer = new BasicTimer();

		if (_isDebugEnabled) {
			_logger.debug("i_Occurrences.size() = {}", i_Occurrences.size());
			for (Occurrence occ : i_Occurrences) {
				List<String> eltPids = occ.getElementPids();
				_logger.debug("eltPids.size() = {}", eltPids.size());
				_logger.debug("eltPids.toString() = {}", eltPids.toString());
			}
		}

		/*
		 * ========================================================== Querying
		 * MCX from part instance paths, and get FSX bundle references through
		 * MCX
		 * ==========================================================
		 */
		timer.start();
		// The map returned by this phase is bundle reference pid to (connection pid to context
		// occurrences), and every later phase reads from it or from the bundle occurrences built
		// out of it.
		DebugTimer t2 = new DebugTimer(_ctx, 2, "Navigate from Part instances to FSX Bundle references", true);
		// Finding the connections / paths of relations used by the context
		// occurrence
		mapFsxBundlesRefToFsxCnxWithCtxOcc = queryBundlesRefWithContextOcc(i_Occurrences, i_ContextId);
		t2.complete();

		long time = timer.stop();
		_logger.info("queryBundlesRefWithContextOcc time elapsed = {} ms", time);
		_logger.debug("mapFsxBundlesRefToFsxCnxWithCtxOcc.size() = {}",
				mapFsxBundlesRefToFsxCnxWithCtxOcc.size());
		_logger.debug("mapFsxBundlesRefToFsxCnxWithCtxOcc.toString() = {}",
				mapFsxBundlesRefToFsxCnxWithCtxOcc.toString());

		/*
		 * ========================================================== Querying
		 * connection instances, needed for proper path building
		 * ==========================================================
		 */
		timer.start();

		// Finding all the occurrences of the fasteners defined on the context
		// occurrences
		setOfBundlesOcc = SearchBundlesOccInContext(i_Occurrences, i_ContextId, mapFsxBundlesRefToFsxCnxWithCtxOcc);
		
		time = timer.stop();
		_logger.info("SearchBundlesOccInContext time elapsed = {} ms", time);

		if (_isDebugEnabled) {
			_logger.debug("setOfBundlesOcc.size() = {}", setOfBundlesOcc.size());
			for (Occurrence o : setOfBundlesOcc) {
				List<String> eltPids = o.getElementPids();
				_logger.debug("eltPids.size() = {}", eltPids.size());
				_logger.debug("eltPids.toString() = {}", eltPids.toString());
			}
		}

		/*
		 * ========================================================== Querying FST
		 * instance and reference from bundle instances
		 * ==========================================================
		 */
		timer.start();

		// Returns instance-only paths, e.g. [I1, BI, FI]; validation, when configured, happens
		// inside queryFasteners.
		setOfFstInstValidPaths = queryFasteners(setOfBundlesOcc, i_ContextId, validationConfig);

		time = timer.stop();
		_logger.info("queryFasteners time elapsed = {} ms", time);

		_logger.debug("validFsxInstPaths.size() = {}", setOfFstInstValidPaths.size());
		_logger.debug("validFsxInstPaths.toString() = {}", setOfFstInstValidPaths.toString());

		/*
		 * ========================================================== Expanding
		 * Fastener instances in M1
		 * ==========================================================
		 */
		timer.start();

		// Expand the found fasteners to the other of their Fastener Instances
		expandedFastenerInstances = expandFasteners(setOfFstInstValidPaths);
		time = timer.stop();
		_logger.info("expandFasteners time elapsed = {} ms", time);

		if (_isDebugEnabled) {
			_logger.debug("expandedFastenerInstances.size() = {}", expandedFastenerInstances.size());
			for (String[] curFstPath : expandedFastenerInstances) {
				_logger.debug("curFstPath.toString() = {}", Arrays.asList(curFstPath).toString());
			}
		}

		// Gather all the connection ids
		Iterator<Occurrence> iterOccurrences = setOfBundlesOcc.iterator();
		// Only the connections recorded under the leaf of some bundle occurrence feed the part
		// search, so references that yielded no bundle occurrence add no connection here.
		while (iterOccurrences.hasNext()) {
			Occurrence curOcc = iterOccurrences.next();
			bundleCnxPIDs.addAll(mapFsxBundlesRefToFsxCnxWithCtxOcc.get(curOcc.getLeaf()).keySet());
		}

		/*
		 * ======================================================== Get part
		 * instances with MCX connection based on context occurrence.
		 * ========================================================
		 */
		if (!bundleCnxPIDs.isEmpty()) {
			// SearchParts returns part instance paths pointed by these connections through the
			// Fsx_Fasten role, filtered by the validation configuration when one is given.
			resultPathsAsList.addAll(SearchParts(bundleCnxPIDs, i_Occurrences, i_ContextId, validationConfig));
		}

		/*
		 * ========================================================== Getting
		 * regular Fasteners and instances
		 * ========================================================
		 */
		if (!setOfBundlesOcc.isEmpty() && null != expandedFastenerInstances) {
			// Skeleton instance paths are appended to the expanded fastener list, so both end up
			// in the fastener collection of the PathSet.
			expandedFastenerInstances.addAll(SearchSkeletons(setOfBundlesOcc, i_ContextId, validationConfig));
		}

		_logger.debug("resultPathsAsList.size() = {}", resultPathsAsList.size());
		_logger.debug("resultPathsAsList.toString() = {}", resultPathsAsList.toString());

		// Network paths are added to the PathSet before fastener paths.
		return buildPathSet(resultPathsAsList, expandedFastenerInstances);
	}

	/**
	 * Navigates the sent occurrences to the Fastener instances
	 */
	@SuppressWarnings("unchecked")
	public PathSet navigateToFasteners(Collection<Occurrence> i_Occurrences, String i_ContextId,
			String validationConfig) throws Exception

	{
		// Same pipeline as navigateOver up to the skeleton search, but no part search runs, so
		// resultPathsAsList stays empty and the PathSet holds only fastener and skeleton instance
		// paths.
		_logger.debug("*** FsxFastenerNavigator.navigateToFasteners ***");
		// Processes all sent occurrences to navigate to every side of
		// the fastener
		Set<List<String>> setOfFstInstValidPaths = new HashSet<List<String>>();
		Set<List<String>> resultPathsAsList = new HashSet<List<String>>();
		Set<Occurrence> setOfBundlesOcc = null;
		Map<String, Map<String, Set<Occurrence>>> mapFsxBundlesRefToFsxCnxWithCtxOcc = null;
		List<String[]> expandedFastenerInstances = null;

		BasicTimer timer = new BasicTimer();

		if (_isDebugEnabled) {
			_logger.debug("i_Occurrences.size() = {}", i_Occurrences.size());
			for (Occurrence occ : i_Occurrences) {
				List<String> eltPids = occ.getElementPids();
				_logger.debug("eltPids.size() = {}", eltPids.size());
				_logger.debug("eltPids.toString() = {}", eltPids.toString());
			}
		}

		// *** Querying MCX from part instance paths, and get FSX bundle
		// references through MCX ***
		timer.start();
		DebugTimer t2 = new DebugTimer(_ctx, 2, "Navigate from Part instances to FSX Bundle references", true);
		// Finding the connections / paths of relations used by the context
		// occurrence
		mapFsxBundlesRefToFsxCnxWithCtxOcc = queryBundlesRefWithContextOcc(i_Occurrences, i_ContextId);
		t2.complete();

		long time = timer.stop();
		_logger.info("queryBundlesRefWithContextOcc time elapsed = {} ms", time);
		_logger.debug("mapFsxBundlesRefToFsxCnxWithCtxOcc.size() = {}",
				mapFsxBundlesRefToFsxCnxWithCtxOcc.size());
		_logger.debug("mapFsxBundlesRefToFsxCnxWithCtxOcc.toString() = {}",
				mapFsxBundlesRefToFsxCnxWithCtxOcc.toString());

		// *** Querying connection instances, needed for proper path building
		// ***
		timer.start();

		// Finding all the occurrences of the fasteners defined on the context
		// occurrences
		setOfBundlesOcc = SearchBundlesOccInContext(i_Occurrences, i_ContextId, mapFsxBundlesRefToFsxCnxWithCtxOcc);
		time = timer.stop();
		_logger.info("SearchBundlesOccInContext time elapsed = {} ms", time);

		if (_isDebugEnabled) {
			_logger.debug("setOfBundlesOcc.size() = {}", setOfBundlesOcc.size());
			for (Occurrence o : setOfBundlesOcc) {
				List<String> eltPids = o.getElementPids();
				_logger.debug("eltPids.size() = {}", eltPids.size());
				_logger.debug("eltPids.toString() = {}", eltPids.toString());
			}
		}

		// *** Querying FST instance and reference from bundle instances ***
		timer.start();

		// Returns an empty set at once when no bundle occurrence was found, leaving
		// expandFasteners with no leaf to expand.
		setOfFstInstValidPaths = queryFasteners(setOfBundlesOcc, i_ContextId, validationConfig);
		time = timer.stop();
		_logger.info("queryFasteners time elapsed = {} ms", time);

		_logger.debug("validFsxInstPaths.size() = {}", setOfFstInstValidPaths.size());
		_logger.debug("validFsxInstPaths.toString() = {}", setOfFstInstValidPaths.toString());

		// *** Expanding Fastener instances in M1 ***
		timer.start();

		// Expand the found fasteners to the other of their Fastener Instances
		expandedFastenerInstances = expandFasteners(setOfFstInstValidPaths);

		time = timer.stop();
		_logger.info("expandFasteners time elapsed = {} ms", time);

		if (_isDebugEnabled) {
			_logger.debug("expandedFastenerInstances.size() = {}", expandedFastenerInstances.size());
			for (String[] curFstPath : expandedFastenerInstances) {
				_logger.debug("curFstPath.toString() = {}", Arrays.asList(curFstPath).toString());
			}
		}

		/*
		 * ======================================================== Getting
		 * regular Fasteners and instances
		 * ========================================================
		 */

		if (!setOfBundlesOcc.isEmpty() && null != expandedFastenerInstances) {
			// Skipped when no bundle occurrence exists, since querySkeletons reads the bundle
			// instances from those occurrences.
			expandedFastenerInstances.addAll(SearchSkeletons(setOfBundlesOcc, i_ContextId, validationConfig));
		}

		_logger.debug("resultPathsAsList.size() = {}", resultPathsAsList.size());
		_logger.debug("resultPathsAsList.toString() = {}", resultPathsAsList.toString());

		return buildPathSet(resultPathsAsList, expandedFastenerInstances);
	}

	/**
	 * Configured navigation from bundle occurrences to the fastener instance paths
	 */
	private Set<List<String>> queryFasteners(Set<Occurrence> i_setOfBundlesOcc, String i_ContextId,
			String validationConfig) throws Exception {

		Set<List<String>> resultPathsAsList = new HashSet<List<String>>();
		// Null or empty input yields an empty set without touching the database.
		if (null == i_setOfBundlesOcc || i_setOfBundlesOcc.isEmpty()) {
			return resultPathsAsList;
		}
		List<Occurrence> setOcc = new ArrayList<Occurrence>();
		BasicTimer timer = new BasicTimer();

		// Grouping occurrences by referenced fastener to avoid multiple calls
		// to the database for each path
		// containing the referenced fastener
		Map<String, Set<Occurrence>> setBundleRefToOccs = new HashMap<>();
		// Groups occurrences by their leaf pid, which is then queried as a bundle reference, so
		// one select serves all occurrences ending in the same reference.
		for (Occurrence occ : i_setOfBundlesOcc) {
			final String fsxBdlRefPID = occ.getLeaf();
			Set<Occurrence> matchingOccs = setBundleRefToOccs.get(fsxBdlRefPID);
			if (null == matchingOccs) {
				matchingOccs = new HashSet<>();
			}
			matchingOccs.add(occ);
			setBundleRefToOccs.put(fsxBdlRefPID, matchingOccs);
		}

		// Selecting the Fastener from the bundleRefs
		Set<String> setOfBundlesRef = setBundleRefToOccs.keySet();

		_logger.debug("setOfBundlesRef.size() = {}", setOfBundlesRef.size());
		_logger.debug("setOfBundlesRef.toString() = {}", setOfBundlesRef.toString());

		// Returns the FastenerInstance and FastenerReference on the bundle in
		// context
		BusinessObjectWithSelectList bundlesResult = null;
		// Anything thrown in this block, including the empty-result exception below, is caught at
		// its end and only logged; setOcc keeps the occurrences built before the failure and
		// processing goes on.
		try {

			StringList slObjectSelects = new StringList();

			// Navigate from a bundle reference to the Fastener Instance & Ref
			slObjectSelects.add("physicalid");
			slObjectSelects.add(SELECT_FST_INST_PID_FROM_BUNDLE_REF);
			slObjectSelects.add(SELECT_FST_REF_PID_FROM_BUNDLE_REF);

			timer.start();

			// Getting all the bundles instance/ref of the fastener
			bundlesResult = BusinessObject.getSelectBusinessObjectData(_ctx, StringList.create(setOfBundlesRef),
					slObjectSelects, false);

			long time = timer.stop();
			_logger.info("getSelectBusinessObjectData time elapsed = {} ms", time);

			timer.start();

			String curFstRefPIDOfBundRef = "";
			String curFstInstPIDOfBundRef = "";
			String curBundleRefPID = "";
			StringList curFstInstPIDs = null;
			StringList curFstRefPIDs = null;
			if (null == bundlesResult || bundlesResult.size() == 0) {
				_logger.error("Can't retrieve bo with ids {}", setOfBundlesRef.toString());
				throw new Exception("Can't retrieve bo with ids " + setOfBundlesRef.toString());
			} else {
				Iterator boItr = bundlesResult.iterator();
				while (boItr.hasNext()) {
					BusinessObjectWithSelect boWithselect = (BusinessObjectWithSelect) boItr.next();
					// The physical id read back, not the order of the request, ties each row to
					// its grouped occurrences.
					curBundleRefPID = boWithselect.getSelectData("physicalid");
					curFstInstPIDs = boWithselect.getSelectDataList(SELECT_FST_INST_PID_FROM_BUNDLE_REF);
					curFstRefPIDs = boWithselect.getSelectDataList(SELECT_FST_REF_PID_FROM_BUNDLE_REF);

					if (_isDebugEnabled) {
						_logger.debug("curBundleRefPID = {}", curBundleRefPID);
						if (null != curFstInstPIDs) {
							_logger.debug("curFstInstPIDs.size() = {}", curFstInstPIDs.size());
							_logger.debug("curFstInstPIDs.toString() = {}", curFstInstPIDs.toString());
						} else {
							_logger.debug("curFstInstPIDs is null");
						}
						if (null != curFstRefPIDs) {
							_logger.debug("curFstRefPIDs.size() = {}", curFstRefPIDs.size());
							_logger.debug("curFstRefPIDs.toString() = {}", curFstRefPIDs.toString());
						} else {
							_logger.debug("curFstRefPIDs is null");
						}
					}

					// Instance and reference lists are paired by index, so a row where either list
					// is missing or the counts differ contributes no fastener at all.
					if (null != curFstInstPIDs && null != curFstRefPIDs
							&& (curFstInstPIDs.size() == curFstRefPIDs.size())) {

						for(int i = 0, size = curFstInstPIDs.size(); i < size; i++) {
							curFstInstPIDOfBundRef = curFstInstPIDs.get(i);
							curFstRefPIDOfBundRef = curFstRefPIDs.get(i);

							_logger.debug("curFstInstPID = {}", curFstInstPIDOfBundRef);
							_logger.debug("curFstRefPID = {}", curFstRefPIDOfBundRef);

							// Every fastener of the bundle reference is attached to every
							// occurrence ending in it: two occurrences and three fasteners give
							// six occurrences.
							Set<Occurrence> matchingOccurrences = setBundleRefToOccs.get(curBundleRefPID);
							Iterator<Occurrence> itr = matchingOccurrences.iterator();
							while(itr.hasNext()) {
								Occurrence occ = itr.next();

								// occ expected to be <Part Inst Pids, Bundle Inst PID, Bundle Ref PID>
								// thus adding both instance and reference of the fastener
								List<String> curPaths = occ.getElementPids();
								if(null != curPaths) {
									// The copy takes the appended pids, so the input occurrence's
									// own list is not extended.
									List<String> occPids = new ArrayList<String>(curPaths);
									if(null != occPids) {
										// Appending instance then reference keeps the path
										// odd-length: [R0, I1, R1, BI, BR] becomes [R0, I1, R1,
										// BI, BR, FI, FR].
										occPids.add(curFstInstPIDOfBundRef);
										occPids.add(curFstRefPIDOfBundRef);

										Occurrence tempOcc = OccurrenceFactory.buildOccurrence(occPids);
										if(null != tempOcc) {
											setOcc.add(tempOcc); // adding single occurrence on the fastener
										}
									}
								}
							}
						}
					}
				}
			}

			time = timer.stop();
			_logger.info("buildOccurrence time elapsed = {} ms", time);
		} catch (Exception exception) {
			_logger.catching(exception);
			exception.printStackTrace();
		}

		// With a non-empty configuration the built occurrences are first filtered by
		// ValidateOccurrences; both branches then reduce each surviving occurrence to its instance
		// pids.
		if (null != validationConfig && !validationConfig.isEmpty()) {

			// *** Validating config of each fastener occurrence ***
			DebugTimer t = new DebugTimer(_ctx, 2, "Fastener config validation", true);
			try {
				timer.start();
				ValidateOccurrences v = new ValidateOccurrences(_queryFactory);
				// Only the occurrences returned by validate go on to path extraction.
				setOcc = v.validate(validationConfig, setOcc, true);

				t.complete();
				long time = timer.stop();
				_logger.info("ValidateOccurrences time elapsed = {} ms", time);

				Iterator<Occurrence> itOcc = setOcc.iterator();
				while (itOcc.hasNext()) {
					Occurrence occ = itOcc.next();
					List<String> pathsConfig = occ.getElementPids();

					int size = pathsConfig.size();
					_logger.debug("pids.size() = {}", size);
					_logger.debug("pids.toString() = {}", pathsConfig.toString());

					// Instances sit at odd indices: [R0, I1, R1, BI, BR, FI, FR] gives [I1, BI,
					// FI]; a size-1 occurrence gives an empty list, which is dropped.
					if (size % 2 == 1) { // Should always be odd
						List<String> pathPids = new ArrayList<>();
						// taking only fastenerInst pids as paths
						for (int i = 1; i < size; i += 2) { // starting at 1 to skip component root
							pathPids.add(pathsConfig.get(i));
						}

						if (!pathPids.isEmpty()) {
							resultPathsAsList.add(pathPids);
						}
					} else {
						// Inside this try the exception is caught below, so an even-length
						// occurrence stops extraction and keeps only the paths gathered before it.
						throw new InvalidParameterException();
					}
				}
			} catch (Exception e) {
				_logger.catching(e);
				e.printStackTrace();
			}

		} else {

			// Without validation every built occurrence is reduced the same way, but here an
			// even-length occurrence throws out of the method to the caller.
			Iterator<Occurrence> itOcc = setOcc.iterator();
			while (itOcc.hasNext()) {
				Occurrence occ = itOcc.next();
				List<String> pathsConfig = occ.getElementPids();

				int size = pathsConfig.size();
				_logger.debug("pids.size() = {}", size);
				_logger.debug("pids.toString() = {}", pathsConfig.toString());

				if (size % 2 == 1) { // Should always be odd
					List<String> pathPids = new ArrayList<>();
					// taking only fastenerInst pids as paths
					for (int i = 1; i < size; i += 2) { // starting at 1 to skip component root
						pathPids.add(pathsConfig.get(i));
					}

					if (!pathPids.isEmpty()) {
						resultPathsAsList.add(pathPids);
					}
				} else {
					throw new InvalidParameterException();
				}
			}
		}

		// Being a set, duplicate instance paths collapse, e.g. two occurrences that share their
		// instance pids but differ in references.
		return resultPathsAsList;
	}

	/**
	 * Expands the occurrences in M1
	 */
	private List<String[]> expandFasteners(Set<List<String>> i_ResultPathsAsList) throws Exception {

		List<String[]> fasteners = new ArrayList<String[]>();
		// Maps each fastener instance pid, the last element of a path, back to its full path; when
		// two paths end in the same pid, the one iterated last wins.
		Map<String, List<String>> leaf_to_mcxPath = new HashMap<String, List<String>>();
		Set<String> leaves = new HashSet<>();

		for (List<String> eltRes : i_ResultPathsAsList) {
			int size = eltRes.size();
			if (0 < size) {
				leaves.add(eltRes.get(size - 1));
			}
			leaf_to_mcxPath.put(eltRes.get(size - 1), eltRes);
		}

		// *** Expanding found Fasteners into all their instances in M1 ***

		DebugTimer t = new DebugTimer(_ctx, 2, "Expand fastener instances", true);

		// FastenerExpander is handed only the last pids, and each returned array is matched by its
		// first element against them; arrays whose first element matches no known leaf are
		// dropped.
		FastenerExpander fexp = new FastenerExpander( this._queryFactory );
		List<String[]> expandedFasteners = fexp.expand(leaves);

		t.complete();

		// === Build logical path from one found Fastener and a fastener with
		// all instance of the fastener ===
		for (int i = 0; i < expandedFasteners.size(); i++) {
			List<String> expandedFastener = Arrays.asList(expandedFasteners.get(i));

			if (null != expandedFastener) {
				int size = expandedFastener.size();
				if (0 < size) {
					List<String> tempList = leaf_to_mcxPath.get(expandedFastener.get(0));

					if (null != tempList) {
						List<String> pidsFromPathAndFastener = new ArrayList<>(tempList);
						// Example: path [I1, BI, FI] with expanded array [FI, X, Y] gives [I1, BI,
						// FI, X, Y]; FI appears once because the array's first element is left
						// out.
						pidsFromPathAndFastener.addAll(expandedFastener.subList(1, size));// Skipping the first,
																							// not useful element of the
																							// fastener

						// Adding the logical path
						fasteners.add(pidsFromPathAndFastener.toArray(new String[pidsFromPathAndFastener.size()]));
					}
				}
			}
		}

		// One array per matched expansion, so a fastener with several expansion arrays contributes
		// several paths sharing the same prefix.
		return fasteners;
	}

	/**
	 * Request references through Fasten instances.
	 * Only takes Fasten instances that has a connection in the part in context.
	 * Once found links them to the same connection they are used by in the input occurrence
	 */
	private Map<String, Map<String, Set<Occurrence>>> queryBundlesRefWithContextOcc(Collection<Occurrence> i_Occurrences,
			String i_ContextId) throws Exception {

		// Result shape: bundle reference pid to its connection pids, each connection with the
		// context occurrences through which it was reached.
		Map<String, Map<String, Set<Occurrence>>> fsxBundlesRefAndCnxAndCtxOccsMap = new HashMap<>();
		// Connection pid to context occurrences, filled while scanning the pointing query results.
		Map<String, Set<Occurrence>> cnxAndCtxOccsMap = new HashMap<String, Set<Occurrence>>();
		Set<String> cnxPids = new HashSet<String>();
		// Every instance pid of every input occurrence, used to keep only connection paths made
		// entirely of input instances.
		Set<String> partInstPids = new HashSet<String>();
		// Last instance of each occurrence, at index size - 2; only these pids are sent to the
		// pointing query.
		Set<String> lastPartInstPids = new HashSet<String>();
		// Last instance pid to the occurrences ending with it, used to find the occurrences a
		// connection path belongs to.
		Map<String, Set<Occurrence>> occFromLastPartInstMap = new HashMap<String, Set<Occurrence>>();
		// Caches context occurrences per connection path so a later connection with an identical
		// path reuses them without scanning again.
		Map<List<String>, Set<Occurrence>> computedCtxOccFromRefPath = new HashMap<List<String>, Set<Occurrence>>();

		BasicTimer timer = new BasicTimer();

        // Get Part instance and partref path of each occurrence and the leaf of the paths
		for(Occurrence occ : i_Occurrences) {
			List<String> tmpEltPids = occ.getElementPids();
			int size = tmpEltPids.size();

			// An even-length input occurrence aborts the whole navigation with
			// InvalidParameterException.
			if (size % 2 == 1) { // Should always be odd

				for (int i = 1; i < size; i += 2) { // starting at 1 to skip component root
					partInstPids.add(tmpEltPids.get(i));

					// Set fastener occurrences per instances
					if (2 < size) { // Need at least three elements on path CompInst + PI + FstInst
						lastPartInstPids.add(tmpEltPids.get(size - 2));
						Set<Occurrence> tmpOccSet = occFromLastPartInstMap.get(tmpEltPids.get(size - 2));
						if (null == tmpOccSet) {
							tmpOccSet = new HashSet<>();
						}
						tmpOccSet.add(occ);
						occFromLastPartInstMap.put(tmpEltPids.get(size - 2), tmpOccSet);
					}
				}
			} else {
				throw new InvalidParameterException();
			}
		}

		timer.start();

		// querying MCX from part instances

		// Navigate over the Fasten occurrences based on the leaf of the input occurrence
		// Used to find a connection in the input occurrence, and from this connection find a bundle
		DebugTimer t1 = new DebugTimer(_ctx, 2, "Query FSX connections that point input part instances through Fsx_Fasten SR", true);

		// Returns semantic-relation data of FSX connections pointing to the last part instances,
		// each with its path as a list of instance physical ids and its connection physical id.
		List<SRData> partQResults = queryPointing(lastPartInstPids);

		t1.complete();
		long time = timer.stop();
		_logger.info("queryPointing time elapsed = {} ms", time);

		_logger.debug("partSRs.size() = {}", partQResults.size());

		timer.start();

		// Find the Fasten path containing part instance as first element
		// => Add the fasten occurrence with a partial croped context path
		// (tested later on for the validity)
		for (SRData QCurRes : partQResults) {
			List<String> curMcxPath = QCurRes.getPathElementPhysicalIds();

			// Check if current MCX path contains any part instances of any given occurrence
			if (partInstPids.containsAll(curMcxPath)) {
				cnxPids.add(QCurRes.getConnectionPhysicalid());

				Set<Occurrence> computedCtxOcc = computedCtxOccFromRefPath.get(curMcxPath);
				if (null != computedCtxOcc) {
					cnxAndCtxOccsMap.put(QCurRes.getConnectionPhysicalid(), computedCtxOcc);

				} else {

					int size = curMcxPath.size();
					if (0 < size) {
						String curLastPartInstPID = curMcxPath.get(size - 1);

						// looking for the occurrences on the curLastPartInstPID
						Set<Occurrence> setCurLastPartInstOcc = occFromLastPartInstMap.get(curLastPartInstPID);
						Set<Occurrence> curCtxOccSet = new HashSet<Occurrence>();

						for (Occurrence curLastPartInstOcc : setCurLastPartInstOcc) {
							List<String> curOccEltPids = curLastPartInstOcc.getElementPids();

							if (null != curOccEltPids) {
								// List of PartInst from doPI (no doPR)
								List<String> curOccEltPIDs = new ArrayList<>();
								// Reduces the candidate to its instance pids so it can be compared
								// with the instance-only connection path.
								for (int i = 1; i < curOccEltPids.size(); i += 2) { // starting at 1 to skip component root
									curOccEltPIDs.add(curOccEltPids.get(i));
								}

								if (curOccEltPIDs.containsAll(curMcxPath)) {
									// included -> adding context by adding the curCtxOcc

									int tmpSize = curOccEltPIDs.size();
									// If the occurrence holds more instances than the path, the
									// context is the occurrence cut just before the path's first
									// element: [R0, I1, R1, I2, R2] with path [I2] gives [R0, I1,
									// R1]; if the path covers every instance, the context is the
									// single context id.
									if (0 < tmpSize - curMcxPath.size()) { // Creating croped context from
										// occurrence:
										// <doPR,doPI,doPR,doPI,doPR> becomes
										// <doPR,doPI,doPR>
										final List<String> cropedCtx = curOccEltPids.subList(0, curOccEltPids.indexOf(curMcxPath.get(0)));

										if (null != cropedCtx) {
											Occurrence curCtxOcc = OccurrenceFactory.buildOccurrence(new ArrayList<>(cropedCtx));
											if (null != curCtxOcc) {
												curCtxOccSet.add(curCtxOcc);
											}
										}
									} else {
										// Creating context from reference: <doPR,doPI,doPR>
										Occurrence curCtxOcc = OccurrenceFactory.buildOccurrence(Arrays.asList(i_ContextId));
										if (null != curCtxOcc) {
											curCtxOccSet.add(curCtxOcc);
										}
									}
								}
							}
						}

						// Only non-empty context sets are stored and cached, so a path that
						// matched no occurrence is rescanned when it comes up again and its
						// connection is absent from cnxAndCtxOccsMap.
						if (!curCtxOccSet.isEmpty()) {
							cnxAndCtxOccsMap.put(QCurRes.getConnectionPhysicalid(), curCtxOccSet);
							computedCtxOccFromRefPath.put(curMcxPath, curCtxOccSet);
						}
					}
				}
			}
		}

		time = timer.stop();
		_logger.info("buildOccurrence time elapsed = {} ms", time);

		timer.start();

		// ======================
		// Query for references belonging to the FST connections
		// Retrieving all bundle reference related to all the connections
		// ======================
		Map<String, Set<String>> mapBundlesRefToFsxCnx = new HashMap<String, Set<String>>();

		// For every connection found, get their bundle references they link to
		if (!cnxPids.isEmpty()) { // if list isn't empty, no point in iterating through it
			// Maps each reference pid to the connection pids leading to it; skipped when no
			// connection matched, so the map stays empty and so does the result.
			mapBundlesRefToFsxCnx = _queryFactory.queryReferencesFromConnections().from(cnxPids).run().refPhysicalidToConnectionPhysicalidsMap;
		}

		time = timer.stop();
		_logger.info("queryReferencesFromConnections time elapsed = {} ms", time);

		// ======================
		// Query for Occurrences on the found bundle references with the connection
		// ======================

		for (Map.Entry<String, Set<String>> cur_mapBundlesRefToFsxCnx : mapBundlesRefToFsxCnx.entrySet()) {
			Map<String, Set<Occurrence>> curCnxPathAndCtxOccs = new HashMap<String, Set<Occurrence>>();
			Set<String> setFsxCnx = cur_mapBundlesRefToFsxCnx.getValue();

			for (String curFsxCnxOfRefPID : setFsxCnx) {
				Set<Occurrence> curCtxOccs = cnxAndCtxOccsMap.getOrDefault(curFsxCnxOfRefPID, new HashSet<Occurrence>());

				// A connection that gained no context occurrence above gets an empty set, so its
				// bundle is searched outside the context occurrences.
				curCnxPathAndCtxOccs.put(curFsxCnxOfRefPID, curCtxOccs);
			}
			// Every reference found appears in the result, including those whose connections all
			// have empty context sets.
			fsxBundlesRefAndCnxAndCtxOccsMap.put(cur_mapBundlesRefToFsxCnx.getKey(), curCnxPathAndCtxOccs);
		}

		return fsxBundlesRefAndCnxAndCtxOccsMap;
	}

	/**
	 * Query for Fastener bundle instances on certain bundle references and occurrences, tied to a connection.
	 * Either, find the fastener path from the context in the occurrence.
	 * Or, search outside the network for the fastener to the context
	 */
	private Set<Occurrence> SearchBundlesOccInContext(Collection<Occurrence> i_Occurrences, String i_ContextId,
			Map<String, Map<String, Set<Occurrence>>> mapFsxBundlesRefToFsxCnxWithCtxOcc) throws Exception {

		// An empty connection map returns an empty set without querying.
		Set<Occurrence> setOfBundlesOcc = new HashSet<Occurrence>();
		BasicTimer timer = new BasicTimer();

		if (!mapFsxBundlesRefToFsxCnxWithCtxOcc.isEmpty()) {

			Set<String> bundlesRef = mapFsxBundlesRefToFsxCnxWithCtxOcc.keySet();
			// References for which no occurrence could be built from a context occurrence;
			// ContextSearch resolves them later from the context id.
			Set<String> bundlesRefWithNoOccOnContext = new HashSet<String>();

			timer.start();

			// Failures here, including the empty-result exception, are only logged; references
			// processed before the failure keep their occurrences and the deferred references are
			// still searched.
			try {
				StringList slObjectSelects = new StringList();
				slObjectSelects.add("physicalid");
				// Checking if navigation to Fastener Instance passes by Bundle Instance
				slObjectSelects.add(SELECT_INST_PID_FROM_BUNDLE_REF);
				slObjectSelects.add(SELECT_OWNER_PID_FROM_BUNDLE_REF);

				BusinessObjectWithSelectList refResult = BusinessObject.getSelectBusinessObjectData(_ctx, StringList.create(bundlesRef),
						slObjectSelects, false);

				if (refResult == null || refResult.size() == 0) {
					_logger.error("Can't retrieve bo with ids {}", bundlesRef.toString());
					throw new Exception("Can't retrieve bo with ids " + bundlesRef.toString());
				} else {

					Iterator boItr = refResult.iterator();
					String curBundleRefPID = "";
					String curBundleInstPID = "";
					String curBundleOwnerPID = "";
					StringList curBundleInstPIDs = null;
					StringList curBundleOwnerPIDs = null;
					List<String> curPathCtxOcc = null;

					while (boItr.hasNext()) {
						BusinessObjectWithSelect bo = (BusinessObjectWithSelect) boItr.next();
						curBundleRefPID = bo.getSelectData("physicalid");
						curBundleInstPIDs = bo.getSelectDataList(SELECT_INST_PID_FROM_BUNDLE_REF);
						curBundleOwnerPIDs = bo.getSelectDataList(SELECT_OWNER_PID_FROM_BUNDLE_REF);
						Set<Occurrence> curBundleOccs = new HashSet<Occurrence>();

						if (_isDebugEnabled) {
							_logger.debug("curBundleRefPID = {}", curBundleRefPID);
							if (null != curBundleInstPIDs) {
								_logger.debug("curBundleInstPIDs.size() = {}", curBundleInstPIDs.size());
								_logger.debug("curBundleInstPIDs.toString() = {}", curBundleInstPIDs.toString());
							} else {
								_logger.debug("curBundleInstPIDs is null");
							}
							if (null != curBundleOwnerPIDs) {
								_logger.debug("curBundleOwnerPIDs.size() = {}", curBundleOwnerPIDs.size());
								_logger.debug("curBundleOwnerPIDs.toString() = {}", curBundleOwnerPIDs.toString());
							} else {
								_logger.debug("curBundleOwnerPIDs is null");
							}
						}

						// A reference whose instance or owner list is missing, or whose counts
						// differ, is neither given an occurrence nor deferred to the later search.
						if (null != curBundleInstPIDs && null != curBundleOwnerPIDs) {
							if (curBundleInstPIDs.size() == curBundleOwnerPIDs.size()) {

								// placing occurrence on found paths before connection of the bundle
								// looking for occurrence passing by the connection
								Map<String, Set<Occurrence>> curCnxOccs = mapFsxBundlesRefToFsxCnxWithCtxOcc.get(curBundleRefPID);
								// Set as soon as one bundle occurrence is built for this
								// reference; decides between keeping its occurrences and deferring
								// it.
								boolean bAddBundleInstOnCurRef = false;
								if(null != curCnxOccs) {
									if (_isDebugEnabled) {
										_logger.debug("Number of bundle connections = {}", curCnxOccs.entrySet().size());
									}
									for (Map.Entry<String, Set<Occurrence>> cur_mapFsxBundlesRefToFsxCnxWithCtxOcc : curCnxOccs
											.entrySet()) {

										Set<Occurrence> ctxOccs = cur_mapFsxBundlesRefToFsxCnxWithCtxOcc.getValue();

										if (_isDebugEnabled) {
											_logger.debug("Number of context occurrences = {}", ctxOccs.size());
										}
										Iterator<Occurrence> i = ctxOccs.iterator();
										while (i.hasNext()) {
											Occurrence curExistingOcc = i.next();
											if (null != curExistingOcc) {
												curPathCtxOcc = curExistingOcc.getElementPids();

												if (null != curPathCtxOcc) {
													if (_isDebugEnabled) {
														_logger.debug("pathCtxOcc.size() = {}", curPathCtxOcc.size());
														_logger.debug("pathCtxOcc.toString() = {}", curPathCtxOcc.toString());
													}

													// Each bundle instance is placed on the context path
													// at the position of its owner; an owner absent from
													// the path gives index -1 and nothing is built.
													for (int j = 0, size = curBundleInstPIDs.size(); j < size; j++) {
														curBundleInstPID = curBundleInstPIDs.get(j);
														curBundleOwnerPID = curBundleOwnerPIDs.get(j);

														int idxOwner = curPathCtxOcc.indexOf(curBundleOwnerPID);

														_logger.debug("curBundleInstPID = {}", curBundleInstPID);
														_logger.debug("curBundleOwnerPID = {}", curBundleOwnerPID);
														_logger.debug("idxOwner = {}", idxOwner);

														// Owner at the head of the context path gives the
														// three-element occurrence [Owner, BI, BR].
														if(0 == idxOwner) {

															// becomes <doPR,bundleInsPI,bundleRefPR>
															List<String> pidList = new ArrayList<>(3);
															if(null != pidList) {
																pidList.add(curBundleOwnerPID);
																pidList.add(curBundleInstPID);
																pidList.add(curBundleRefPID);

																Occurrence tempOcc = OccurrenceFactory.buildOccurrence(new ArrayList<String>(pidList));

																if (null != tempOcc) {
																	curBundleOccs.add(tempOcc);
																	bAddBundleInstOnCurRef = true;
																}
															}
														} else if (0 < idxOwner) {

															// Owner deeper in the path keeps the prefix through
															// the owner: context [R0, I1, R1, I2, R2] with owner
															// R1 at index 2 gives [R0, I1, R1, BI, BR].
															List<String> pidList = new ArrayList<>(curPathCtxOcc.subList(0, 1 + idxOwner));

															if(null != pidList) {
																// becomes <doPR,doPI,doPR,bundleInsPI,bundleRefPR> for example
																pidList.add(curBundleInstPID);
																pidList.add(curBundleRefPID);

																Occurrence tempOcc = OccurrenceFactory.buildOccurrence(new ArrayList<String>(pidList));

																if (null != tempOcc) {
																	curBundleOccs.add(tempOcc);
																	bAddBundleInstOnCurRef = true;
																}
															}
														}
													}
												}
											}
										}
										// Only the first connection yielding occurrences is kept
										if(!curBundleOccs.isEmpty()) {
											break;
										}
									}
								}
								if (bAddBundleInstOnCurRef) {
									setOfBundlesOcc.addAll(curBundleOccs);
								} else {
									// Searched later on outside the context occurrences
									bundlesRefWithNoOccOnContext.add(curBundleRefPID);
								}
							}
						}
					}
				}
			} catch (Exception exception) {
				_logger.catching(exception);
				exception.printStackTrace();
			}

			long time = timer.stop();
			_logger.info("getSelectBusinessObjectData time elapsed = {} ms", time);

			// Each deferred reference becomes a one-element path; ContextSearch builds occurrences
			// for it under the context id through VPMInstance relationships, expecting product
			// type, with masterPhysicalidOnly false.
			if (!bundlesRefWithNoOccOnContext.isEmpty()) {

				timer.start();
				List<UUIDList> tmpCtxtOccToReplace = new ArrayList<>(bundlesRefWithNoOccOnContext.size());

				for (String curBundleRefWithNoOcc : bundlesRefWithNoOccOnContext) {
					UUIDList tempUUIDList = UUIDList.buildFromStrings((Arrays.asList(curBundleRefWithNoOcc)));
					tmpCtxtOccToReplace.add(tempUUIDList);
				}

				DebugTimer t4 = new DebugTimer(_ctx, 2, "Build fsx bundle occurrences in ref context", true);
				List<Occurrence> occWithFsxBundlesWithoutOccOnCxt = new ContextSearch(
						this._queryFactory,this._refMajidToPid,
						new PathSet(tmpCtxtOccToReplace),
						i_ContextId,
						Arrays.asList("VPMInstance"),
						false,
						"product" // expectedType
				).search();

				t4.complete();
				time = timer.stop();
				_logger.info("search time elapsed = {} ms", time);
				// Adds occurrences on the fastener with context (not known in the occurrence)
				setOfBundlesOcc.addAll(occWithFsxBundlesWithoutOccOnCxt);
			}

		}

		// Holds both the occurrences built on context paths and those found by ContextSearch for
		// deferred references.
		return setOfBundlesOcc;
	}

	/**
	 * Queries the FSX connections pointing to the given ids
	 */
	private List<SRData> queryPointing(Set<String> ids) throws QueryException {
		// A new FSX M1 query factory is built per call over the stored context; the query runs
		// from the pointed ids to the connections pointing at them.
		FsxM1QueryFactory fsxQueryFactory = new FsxM1QueryFactory(_ctx);

		return fsxQueryFactory.fastenerLinkPointedToPointing()
			.from( ids )
			.run();
	}

	/**
	 * Queries the elements pointed by the given ids
	 */
	private List<SRData> queryPointed(Set<String> ids, int role, boolean srOnInstances) throws QueryException {
		// Reverse direction of queryPointing, restricted to a semantic relation role; SearchParts
		// passes the Fsx_Fasten role with srOnInstances false.
		FsxM1QueryFactory fsxQueryFactory = new FsxM1QueryFactory(_ctx);
		return fsxQueryFactory.fastenerLinkPointingToPointed()
				.from(ids, role, srOnInstances)
				.run();
	}

	/**
	 *	Builds the paths of the occurrences passed through the navigator
	 */

	private PathSet buildPathSet(Collection<List<String>> pathsFromNetwork, Collection<String[]> pathsFromFasteners) {
		// Capacity covers only the network paths; fastener paths are appended after them, and
		// lists and arrays alike go through UUIDList.buildFromStrings.
		List<UUIDList> paths = new ArrayList<UUIDList>(pathsFromNetwork.size());

		for (List<String> pathFromNetwork : pathsFromNetwork) {
			paths.add( UUIDList.buildFromStrings(pathFromNetwork) );
		}

		for (String[] pathFromFasteners : pathsFromFasteners) {
			paths.add( UUIDList.buildFromStrings(pathFromFasteners) );
		}

		return new PathSet(paths);
	}

	/**
	 * Querying Skeletons
	 */
	private Set<List<String>> querySkeletons(Set<Occurrence> i_setOfBundlesOcc, String i_ContextId,
				String validationConfig) throws Exception {

		Set<List<String>> resultPathsAsList = new HashSet<List<String>>();

		List<String> occPids = null;
		Set<String> fsxBundlesInstances = new HashSet<String>();

		List<UUIDList> skeletonInstancePaths = new ArrayList<UUIDList>();
		Set<List<String>> setOfSktLogicEquivInstPaths = null;

		BasicTimer timer = new BasicTimer();

		// ==================================================
		// Getting Bundle instances from occurrences
		// ==================================================
		Iterator<Occurrence> occIter_Bd = i_setOfBundlesOcc.iterator();
		// The bundle instance of each bundle occurrence is its last instance, at size - 2: [R0,
		// I1, R1, BI, BR] gives BI; an even-length occurrence throws InvalidParameterException to
		// the caller.
		while (occIter_Bd.hasNext()) {
			Occurrence occ = occIter_Bd.next();
			occPids = occ.getElementPids();
			int size = occPids.size();

			if (size % 2 == 1) { // Should always be odd
				if (2 < size) { // Need at least three elements on path CompInst + PI + FstInst
					fsxBundlesInstances.add(occPids.get(size - 2));
				}
			} else {
				throw new InvalidParameterException();
			}
		}

		_logger.debug("fsxBundlesInstances.size() = {}", fsxBundlesInstances.size());
		_logger.debug("fsxBundlesInstances.toString() = {}", fsxBundlesInstances.toString());

		timer.start();

		// Returns physical instance paths of skeletons that share logical ids with the skeleton SR
		// paths of these bundle instances.
		setOfSktLogicEquivInstPaths = querySkeletonsWithSameLogical(fsxBundlesInstances);

		long time = timer.stop();
		_logger.info("querySkeletonsWithSameLogical time elapsed = {} ms", time);

		if (null != setOfSktLogicEquivInstPaths) {

			_logger.debug("setOfSktLogicEquivInstPaths.size() = {}", setOfSktLogicEquivInstPaths.size());
			_logger.debug("setOfSktLogicEquivInstPaths.toString() = {}", setOfSktLogicEquivInstPaths.toString());

			Iterator<List<String>> skeletonPathsItr = setOfSktLogicEquivInstPaths.iterator();
			while (skeletonPathsItr.hasNext()) {
				List<String> curPaths = skeletonPathsItr.next();

				skeletonInstancePaths.add(UUIDList.buildFromStrings(curPaths));
			}
		}


		int pathsSize = skeletonInstancePaths.size();

		_logger.debug("skeletonInstancePaths.size() = {}", pathsSize);

		// ContextSearch resolves the skeleton instance paths against the known bundle occurrences,
		// with masterPhysicalidOnly true, into full occurrences that can be validated.
		if ( 0 < pathsSize ) {
			DebugTimer t4 = new DebugTimer(_ctx, 2, "Build skeleton occurrences", true);
			List<Occurrence> skeletonOccurrenceWithPath = new ContextSearch(
					this._queryFactory,this._refMajidToPid,
					new PathSet(skeletonInstancePaths),
					i_ContextId,
					Arrays.asList("VPMInstance"),
					true, // masterPhysicalidOnly
					"product" // expectedType
			).searchOnKnownOccurrences(i_setOfBundlesOcc);
			t4.complete();

			// Validating Skeletons
			if(null != validationConfig && !validationConfig.isEmpty()) {

				// *** Validating config of each skeleton occurrence ***
				DebugTimer t1 = new DebugTimer(_ctx, 2, "Skeleton config validation", true);
				try {
					ValidateOccurrences v = new ValidateOccurrences(this._queryFactory);
					skeletonOccurrenceWithPath = v.validate(validationConfig, skeletonOccurrenceWithPath, true);

					t1.complete();

					_logger.debug("validSkeletonOcc.size() = {}", skeletonOccurrenceWithPath.size());

					Iterator<Occurrence> itOcc = skeletonOccurrenceWithPath.iterator();
					while (itOcc.hasNext()) {
						Occurrence occ = itOcc.next();
						List<String> pathsConfig = occ.getElementPids();

						int size = pathsConfig.size();
						_logger.debug("pids.size() = {}", size);
						_logger.debug("pids.toString() = {}", pathsConfig.toString());

						// Keeps instance pids only: [R0, S1, R1, S2, R2] gives [S1, S2].
						if( size % 2 == 1) { // Should always be odd
							List<String> pathPids = new ArrayList<>();
							// taking only instance pids as paths
							for (int i = 1; i < size; i += 2) { // starting at 1 to skip component root
								pathPids.add(pathsConfig.get(i));
							}

							if (!pathPids.isEmpty()) {
								resultPathsAsList.add(pathPids);
							}
						} else {
							throw new InvalidParameterException();
						}
					}
				} catch (Exception e) {
					_logger.catching(e);
					e.printStackTrace();
				}

			} else {

				// Without validation an even-length occurrence throws out to the caller instead of
				// being logged.
				_logger.debug("skeletonOccurrences.size() = {}", skeletonOccurrenceWithPath.size());

				Iterator<Occurrence> itOcc = skeletonOccurrenceWithPath.iterator();
				while (itOcc.hasNext()) {
					Occurrence occ = itOcc.next();
					List<String> pathsConfig = occ.getElementPids();

					int size = pathsConfig.size();
					_logger.debug("pids.size() = {}", size);
					_logger.debug("pids.toString() = {}", pathsConfig.toString());

					if(size % 2 == 1) { // Should always be odd
						List<String> pathPids = new ArrayList<>();
						// taking only instance pids as paths
						for (int i = 1; i < size; i += 2) { // starting at 1 to skip component root
							pathPids.add(pathsConfig.get(i));
						}

						if (!pathPids.isEmpty()) {
							resultPathsAsList.add(pathPids);
						}
					} else {
						throw new InvalidParameterException();
					}
				}
			}
		}
		return resultPathsAsList;
	}

	/**
	 * Configured navigation to Parts
	 */
	public PathSet navigateToParts(Collection<Occurrence> i_Occurrences, String i_ContextId, String validationConfig)
			throws Exception {

		// Starts from occurrences whose paths may already contain bundle instances, finds those
		// bundles and their owning connections from the input instances themselves, then runs the
		// fastener, part and skeleton searches as navigateOver does.
		_logger.debug("*** FsxFastenerNavigator.navigateToParts ***");

		Set<List<String>> setOfFstInstValidPaths = new HashSet<List<String>>();

		Set<List<String>> resultPathsAsList = new HashSet<List<String>>();
		Set<String> inputInstPIDs = new HashSet<String>();
		Set<String> bundleInstPIDs = new HashSet<String>();
		Set<String> bundleCnxPIDs = new HashSet<String>();
		Map<String, UUIDList> mapInstPIDToInstPath = new HashMap<String, UUIDList>();
		Set<Occurrence> setOfBundlesOcc = new HashSet<Occurrence>();

		BasicTimer timer = new BasicTimer();
		List<String> curPathAsList = null;
		List<String> curPathEltPIDs = null;

		if (_isDebugEnabled) {
			_logger.debug("i_Occurrences.size() = {}", i_Occurrences.size());
			for (Occurrence occ : i_Occurrences) {
				List<String> eltPids = occ.getElementPids();
				_logger.debug("eltPids.size() = {}", eltPids.size());
				_logger.debug("eltPids.toString() = {}", eltPids.toString());
			}
		}

		/*
		 * Collecting the instances of the input occurrences
		 */

		Iterator<Occurrence> itOcc = i_Occurrences.iterator();
		Occurrence curOcc = null;
		while (itOcc.hasNext()) {
			curOcc = itOcc.next();
			List<String> tmpEltPid = curOcc.getElementPids();

			// Every instance pid of every odd-length input occurrence is later read as a
			// relationship; an even-length one aborts the call.
			if (tmpEltPid.size() % 2 == 1) { // Should always be odd

				for (int i = 1; i < tmpEltPid.size(); i += 2) { // starting at 1 to skip component root
					inputInstPIDs.add(tmpEltPid.get(i));

					// Builds the instance prefix up to and including the current one: for [R0, I1,
					// R1, I2, R2] at i = 3 this is [I1, I2].
					curPathAsList = new ArrayList<>();
					for (int j = 1; j <= i; j += 2) { // starting at 1 to skip component root
						curPathAsList.add(tmpEltPid.get(j));
					}
					mapInstPIDToInstPath.put(tmpEltPid.get(i),
							UUIDList.buildFromStrings(curPathAsList));
				}
			} else {
				throw new InvalidParameterException();
			}
		}

		_logger.debug("inputInstances.size() = {}", inputInstPIDs.size());
		_logger.debug("inputInstances.toString() = {}", inputInstPIDs.toString());

		timer.start();

		// Failures in the relationship select, including the empty-result exception, are only
		// logged, leaving the bundle instance and connection sets as filled so far.
		try {
			StringList slObjectSelects = new StringList();

			slObjectSelects.add("physicalid");
			slObjectSelects.add("type");
			slObjectSelects.add(SELECT_CNX_PID_FROM_BUNDLE_INST);

			if (_isDebugEnabled) {
				// Connection types are selected only when debug logging is on, since they are only
				// logged.
				slObjectSelects.add(SELECT_CNX_TYPE_FROM_BUNDLE_INST);
			}

			RelationshipWithSelectList selectDataList = Relationship.getSelectRelationshipData(_ctx,
					StringList.create(inputInstPIDs), slObjectSelects);

			if (selectDataList == null || selectDataList.size() == 0) {
				_logger.error("Can't retrieve rel with ids {}", inputInstPIDs.toString());
				throw new Exception("Can't retrieve rel with ids " + inputInstPIDs.toString());
			} else {

				String curFstInstPID = null;
				String curFstInstType = null;
				StringList curBundleCnxPIDs = null;
				StringList curBundleCnxTypes = null;

				Iterator relitr = selectDataList.iterator();
				while (relitr.hasNext()) {
					RelationshipWithSelect relWSelect = (RelationshipWithSelect) relitr.next();
					curFstInstPID = relWSelect.getSelectData("physicalid");
					curFstInstType = relWSelect.getSelectData("type");

					_logger.debug("curInstPID = {}", curFstInstPID);
					_logger.debug("curInstType = {}", curFstInstType);
					// Only relationships whose type TypeCache reports as kind of
					// BundleFastenerInstance count as bundle instances; other input instances are
					// ignored here.
					if (TypeCache.getInstance().isRelKindOf(_ctx, curFstInstType,
							"BundleFastenerInstance")) {

						bundleInstPIDs.add(curFstInstPID);

						// Connections reached through V_Owner from the bundle instance; these, not
						// the context connection map of navigateOver, feed SearchParts.
						curBundleCnxPIDs = relWSelect.getSelectDataList(SELECT_CNX_PID_FROM_BUNDLE_INST);
						if (null != curBundleCnxPIDs) {
							bundleCnxPIDs.addAll(curBundleCnxPIDs);

							_logger.debug("curBundleCnxPIDs.size() = {}", curBundleCnxPIDs.size());
							_logger.debug("curBundleCnxPIDs.toString() = {}", curBundleCnxPIDs.toString());
						}

						if (_isDebugEnabled) {
							curBundleCnxTypes = relWSelect.getSelectDataList(SELECT_CNX_TYPE_FROM_BUNDLE_INST);
							if (null != curBundleCnxTypes) {
								_logger.debug("curBundleCnxTypes.size() = {}", curBundleCnxTypes.size());
								_logger.debug("curBundleCnxTypes.toString() = {}", curBundleCnxTypes.toString());
							}
						}
					}
				}
			}
		} catch (Exception exception) {
			_logger.catching(exception);
			exception.printStackTrace();
		}

		long time = timer.stop();
		_logger.info("getSelectRelationshipData time elapsed = {} ms", time);

		_logger.debug("bundleInstances.size() = {}",
				bundleInstPIDs.size());
		_logger.debug("bundleInstances.toString() = {}",
				bundleInstPIDs.toString());

		/*
		 * ========================================================== Building
		 * the bundle occurrences from the input occurrences
		 * ==========================================================
		 */

		timer.start();

		// Second pass over the same input builds bundle occurrences that end at the reference
		// after a bundle instance.
		itOcc = i_Occurrences.iterator();
		curOcc = null;
		while (itOcc.hasNext()) {
			curOcc = itOcc.next();
			curPathEltPIDs = curOcc.getElementPids();

			if( curPathEltPIDs.size() % 2 == 1) { // Should always be odd

				if (2 < curPathEltPIDs.size()) { // Need at least three elements on path CompInst + PI + FstInst
					// When the last instance is itself a bundle instance, the whole occurrence is
					// used as-is.
					if (bundleInstPIDs
							.contains(curPathEltPIDs.get(curPathEltPIDs.size() - 2))) {
						setOfBundlesOcc.add(curOcc);
					} else {
						// Otherwise earlier instances are scanned from the end at odd indices down
						// to 1, and at the first bundle instance k the path is cut after the
						// following reference: [R0, I1, R1, I2, R2, I3, R3] with I2 a bundle gives
						// [R0, I1, R1, I2, R2]; size-3 paths have no earlier instance.
						for (int k = curPathEltPIDs.size() - 4; 0 < k; k -= 2) {

							if (bundleInstPIDs.contains(curPathEltPIDs.get(k))) {

								// becomes <doPR,doPI,doPR,doPI,doPR> for
								// example
								List<String> pathList = new ArrayList<>(curPathEltPIDs.subList(0, k + 2));
								if (null != pathList) {
									Occurrence tempOcc = OccurrenceFactory.buildOccurrence(new ArrayList<String>(pathList));

									if (null != tempOcc) {
										setOfBundlesOcc.add(tempOcc);
										// Stopping at the bundle instance nearest the leaf limits
										// each input occurrence to one cropped path; occurrences
										// without any bundle instance add nothing.
										break;
									}
								}
							}
						}
					}
				}
			} else {
				throw new InvalidParameterException();
			}
		}

		time = timer.stop();
		_logger.info("buildOccurrence time elapsed = {} ms", time);

		if (_isDebugEnabled) {
			_logger.debug("setOfBundlesOcc.size() = {}", setOfBundlesOcc.size());
			for (Occurrence o : setOfBundlesOcc) {
				List<String> eltPids = o.getElementPids();
				_logger.debug("eltPids.size() = {}", eltPids.size());
				_logger.debug("eltPids.toString() = {}", eltPids.toString());
			}
		}

		timer.start();

		// The same fastener query as navigateOver, fed here with bundle occurrences taken from the
		// input paths.
		setOfFstInstValidPaths = queryFasteners(setOfBundlesOcc, i_ContextId, validationConfig);

		time = timer.stop();
		_logger.info("queryFasteners time elapsed = {} ms", time);

		_logger.debug("validFsxInstPaths.size() = {}", setOfFstInstValidPaths.size());
		_logger.debug("validFsxInstPaths.toString() = {}", setOfFstInstValidPaths.toString());

		/*
		 * ========================================================== Expanding
		 * Fastener instances in M1
		 * ==========================================================
		 */
		timer.start();

		List<String[]> fasteners = expandFasteners(setOfFstInstValidPaths);

		time = timer.stop();
		_logger.info("expandFasteners time elapsed = {} ms", time);

		if (_isDebugEnabled) {
			_logger.debug("expandedFastenerInstances.size() = {}", fasteners.size());
			for (String[] curFstPath : fasteners) {
				_logger.debug("curFstPath.toString() = {}", Arrays.asList(curFstPath).toString());
			}
		}

		// Part search runs only when the V_Owner select found at least one connection.
		if (!bundleCnxPIDs.isEmpty()) {

			/*
			 * ======================================================== Get part
			 * instances with MCX connection based on context occurrence
			 * ========================================================
			 */
			resultPathsAsList.addAll(SearchParts(bundleCnxPIDs, i_Occurrences, i_ContextId, validationConfig));
		}

		/*
		 * ========================================================== Getting
		 * regular Fasteners and instances
		 * ==========================================================
		 */
		if (!setOfBundlesOcc.isEmpty() && null != fasteners) {
			fasteners.addAll(SearchSkeletons(setOfBundlesOcc, i_ContextId, validationConfig));
		}

		_logger.debug("resultPathsAsList.size() = {}", resultPathsAsList.size());
		_logger.debug("resultPathsAsList.toString() = {}", resultPathsAsList.toString());

		return buildPathSet(resultPathsAsList, fasteners);
	}

	/**
	 * Part to Part MCX navigation
	 */
	private List<List<String>> SearchParts(Set<String> i_setBundleCnxPIDs, Collection<Occurrence> i_Occurrences, String i_ContextId,
			String validationConfig) throws Exception {
		List<List<String>> parts = new ArrayList<List<String>>();

		BasicTimer timer = new BasicTimer();

		if (!i_setBundleCnxPIDs.isEmpty()) {
			timer.start();
			// Fetches SR paths from the bundle connections to the part instances they point at,
			// limited to the Fsx_Fasten role.
			DebugTimer t1 = new DebugTimer(_ctx, 2, "Query part instances pointed by MCX through Fsx_Fasten SR", true);

			// Obtaining all PIs related to the current context through Fasten network
			List<SRData> setOfQResults = queryPointed(i_setBundleCnxPIDs, FsxQueryFactory.Role_Fsx_Fasten, false);
			t1.complete();
			long time = timer.stop();
			_logger.info("queryPointed time elapsed = {} ms", time);

			// With validation, SR paths are resolved into full occurrences under the input
			// occurrences, validated, and an SR path survives only if all its instances survive.
			if(null != validationConfig && !validationConfig.isEmpty() ) {
				List<UUIDList> setPartRefPath_Filtered = new ArrayList<UUIDList>();
				List<List<String>> setPartRefPath_FilteredAsPids = new ArrayList<List<String>>();
				List<String> curInstPathFromMCX = null;
				Set<String> srPathInstPIDs = new HashSet<String>();

				for (SRData qResult : setOfQResults) {

					// result path contains part instance with their reference
					curInstPathFromMCX = qResult.getPathElementPhysicalIds();
					if (!curInstPathFromMCX.isEmpty()) {
						setPartRefPath_Filtered.add(UUIDList.buildFromStrings(curInstPathFromMCX));
						setPartRefPath_FilteredAsPids.add(curInstPathFromMCX);
						// Union of instances on all SR paths, used to pick the relevant instances
						// out of validated occurrences.
						srPathInstPIDs.addAll(curInstPathFromMCX);
					}
				}

				timer.start();

				DebugTimer t4 = new DebugTimer(_ctx, 2, "Build product occurrences", true);
				List<Occurrence> occByPath = new ContextSearch(
						_queryFactory, _refMajidToPid,
						new PathSet(setPartRefPath_Filtered),
						i_ContextId,
						Arrays.asList("VPMInstance"),
						true, // masterPhysicalidOnly
						"product" // expectedType
				).searchOnKnownOccurrences(i_Occurrences);
				t4.complete();

				time = timer.stop();
				_logger.info("searchOnKnownOccurrences time elapsed = {} ms", time);

				timer.start();

				// *** Validating config of each product occurrence ***
				DebugTimer t2 = new DebugTimer(_ctx, 2, "Product config validation", true);

				// A failure here, such as an even-length occurrence, is only logged; parts are
				// filled after the scan, so such a failure leaves parts empty.
				try {
					ValidateOccurrences v = new ValidateOccurrences(_queryFactory);
					occByPath = v.validate(validationConfig, occByPath, true);

					t2.complete();

					List<String> setFilteredSelected = new ArrayList<>();
					List<String> pathPids = new ArrayList<>();
					int size = 0;

					for (Occurrence toValidate : occByPath) {
						pathPids = toValidate.getElementPids();
						size = pathPids.size();
						if (size % 2 == 1) { // Should always be odd
							for (int i = 1; i < pathPids.size(); i += 2) { // starting at 1 to skip component root
								if (srPathInstPIDs.contains(pathPids.get(i))) {
									setFilteredSelected.add(pathPids.get(i));
								}
							}
						} else {
							throw new InvalidParameterException();
						}
					}

					// Example: with SR paths [I1, I2] and [I3] and validated occurrences holding
					// I1 and I2 only, just [I1, I2] is returned.
					for (List<String> qResult : setPartRefPath_FilteredAsPids) {
						if (setFilteredSelected.containsAll(qResult)) {
							parts.add(qResult);
						}
					}
				} catch (Exception e) {
					_logger.catching(e);
					e.printStackTrace();
				}

				time = timer.stop();
				_logger.info("ValidateOccurrences time elapsed = {} ms", time);

			} else {
				// Without validation every non-empty SR path is returned unchanged.
				for (SRData qResult : setOfQResults) {
					if (!qResult.getPathElementPhysicalIds().isEmpty()) {
						parts.add(qResult.getPathElementPhysicalIds());
					}
				}
			}
		}

		return parts;
	}

	/**
	 * Search fastener skeletons in context based on the occurrence leaf
	 */
	private List<String[]> SearchSkeletons(Set<Occurrence> i_setOfBundlesOcc, String i_ContextId,
			String validationConfig) throws Exception {

		List<String[]> fasteners = new ArrayList<String[]>();

		BasicTimer timer = new BasicTimer();

		// Null or empty bundle occurrences give an empty list; otherwise querySkeletons' instance
		// paths become arrays so they can join the expanded fastener list.
		if ((null != i_setOfBundlesOcc) && (!i_setOfBundlesOcc.isEmpty())) {
			timer.start();

			Set<List<String>> validSkeletonInstances = querySkeletons(i_setOfBundlesOcc, i_ContextId, validationConfig);

			long time = timer.stop();
			_logger.info("querySkeletons time elapsed = {} ms", time);

			_logger.debug("validSkeletonInstancesPaths.size() = {}", validSkeletonInstances.size());
			_logger.debug("validSkeletonInstancesPaths.toString() = {}", validSkeletonInstances.toString());

			Iterator<List<String>> validFastenerPathsItr = validSkeletonInstances.iterator();
			List<String> curInstPath = null;

			while (validFastenerPathsItr.hasNext()) {

				curInstPath = validFastenerPathsItr.next();
				fasteners.add(curInstPath.toArray(new String[curInstPath.size()]));
			}

			if (_isDebugEnabled) {
				_logger.debug("expandedSkeletonInstances.size() = {}", fasteners.size());
				for (String[] curSktPath : fasteners) {
					_logger.debug("curSktPath.toString() = {}", Arrays.asList(curSktPath).toString());
				}
			}
		}

		return fasteners;
	}

	/**
	 * Finds the skeleton instance paths sharing the logical ids of the skeleton SR paths of the given bundle instances
	 */
	private Set<List<String>> querySkeletonsWithSameLogical(Set<String> i_FsxBundlesInstance) throws Exception {

		Set<List<String>> outSktInstPaths = new HashSet<>();

		BasicTimer timer = new BasicTimer();

		// Empty input returns an empty set without any query.
		if (0 < i_FsxBundlesInstance.size()) {
			// Physical skeleton SR paths with their last element removed; these are widened later
			// to every logically equivalent path.
			Set<List<String>> rolePaths = new HashSet<>();

			// Skeleton instance can be retrieve having the logicalId of the
			// Bundle Instance.
			Set<String> logicalIDs = new HashSet<>();

			// The two maps are filled together, first from the SR paths and then from the
			// VPMInstance query, so every logical id in the first map has a physical set in the
			// second.
			Map<String, String> mapPhysicalIDToLogicalID = new HashMap<>();
			Map<String, Set<String>> mapLogicalIDToPhysicalIDs = new HashMap<>();

			/*
			 * ========================================================== Role =
			 * 527 allow to separate the skeleton SR from the other SR e.g.
			 * inheritance SR
			 * ==========================================================
			 */
			timer.start();

			try {
				StringList slRelSelects = new StringList();
				slRelSelects.add("paths[SemanticRelation].path.attribute[Role]");
				slRelSelects.add("paths[SemanticRelation].path.element.physicalid");
				slRelSelects.add("paths[SemanticRelation].path.element.logicalid");
				if (_isDebugEnabled) {
					// Bundle physical id is requested only for the debug error message below.
					slRelSelects.add("physicalid");
				}

				RelationshipWithSelectList selectDataList = Relationship.getSelectRelationshipData(_ctx,
						StringList.create(i_FsxBundlesInstance), slRelSelects);

				if (selectDataList == null || selectDataList.size() == 0) {
					_logger.error("Can't retrieve rel with ids {}", i_FsxBundlesInstance.toString());
					throw new Exception("Can't retrieve rel with ids " + i_FsxBundlesInstance.toString());
				} else {

					RelationshipWithSelect relWSel;
					Iterator<?> itr = selectDataList.iterator();

					while (itr.hasNext()) {
						relWSel = (RelationshipWithSelect) itr.next();
						String curRole = relWSel.getSelectData("paths[SemanticRelation].path.attribute[Role]");

						if (null != curRole && !curRole.isEmpty()) {
							// A non-numeric role throws NumberFormatException, which ends the loop
							// through the outer catch and leaves later relationships unread.
							int role = Integer.parseInt(curRole);

							// Only SRs with role Role_BundleInstanceToOccurrence are read as
							// skeleton paths; any other role is passed over.
							if (FsxQueryFactory.Role_BundleInstanceToOccurrence == role) {
								StringList tmpPhysicalIds = new StringList();
								int previousAvailableIndex = 0, j = 0;

								// Elements are read by index from 0 until a select returns null or
								// empty, so the list ends at the first gap.
								String tmpSelect = String.format(SELECT_PATH_ELEMENT_INDEX_PHYSICALID, previousAvailableIndex);
								String tmpPid = relWSel.getSelectData(tmpSelect);
								while(null != tmpPid && !tmpPid.isEmpty()) {
									previousAvailableIndex = ++j;
									tmpPhysicalIds.add(tmpPid);
									tmpSelect = String.format(SELECT_PATH_ELEMENT_INDEX_PHYSICALID, previousAvailableIndex);
									tmpPid = relWSel.getSelectData(tmpSelect);
								}

								StringList tmpLogicalIds = new StringList();
								previousAvailableIndex = 0;
								j = 0;

								tmpSelect = String.format(SELECT_PATH_ELEMENT_INDEX_LOGICALID, previousAvailableIndex);
								String tmpLid = relWSel.getSelectData(tmpSelect);
								while(null != tmpLid && !tmpLid.isEmpty()) {
									previousAvailableIndex = ++j;
									tmpLogicalIds.add(tmpLid);
									tmpSelect = String.format(SELECT_PATH_ELEMENT_INDEX_LOGICALID, previousAvailableIndex);
									tmpLid = relWSel.getSelectData(tmpSelect);
								}

								// A one-element path is kept whole and not added; longer paths
								// lose their last element: physical [P0, P1, P2] becomes [P0, P1].
								if (!tmpPhysicalIds.isEmpty() && 1 < tmpPhysicalIds.size()) {
									// removing entity being instantiated
									tmpPhysicalIds.remove(tmpPhysicalIds.size() - 1);
									rolePaths.add(tmpPhysicalIds);
								}
								// With logical [L0, L1, L2] the last element is dropped and L1,
								// now last, is queued for the VPMInstance query.
								if (!tmpLogicalIds.isEmpty() && 1 < tmpLogicalIds.size()) {

									// removing entity being instantiated
									tmpLogicalIds.remove(tmpLogicalIds.size() - 1);

									// last logical of path is used to fastener instance
									logicalIDs.add(tmpLogicalIds.get(tmpLogicalIds.size() - 1));
								}

								// Pairs ids by index only when both lists have equal length,
								// mapping P0 to L0 and P1 to L1; a one-element path is still
								// mapped though it never entered rolePaths.
								if (tmpPhysicalIds.size() == tmpLogicalIds.size()) {
									for (int i = 0, size = tmpPhysicalIds.size(); i < size; i++) {

										String curPID = tmpPhysicalIds.getElement(i);
										String curLID = tmpLogicalIds.getElement(i);

										mapPhysicalIDToLogicalID.put(curPID, curLID);
										Set<String> tmpList = mapLogicalIDToPhysicalIDs.get(curLID);
										if (null == tmpList) {
											tmpList = new HashSet<String>();
										}
										tmpList.add(curPID);
										mapLogicalIDToPhysicalIDs.put(curLID, tmpList);
									}
								} else if (_isDebugEnabled) {
									_logger.error("Issue with path of skeleton SR for bundle {}",relWSel.getSelectData("physicalid"));
								}
								// Only the first skeleton SR of each bundle instance is processed
								continue;
							}
						}
					}
				}
			} catch (Exception exception) {
				_logger.catching(exception);
				exception.printStackTrace();
			}

			long time = timer.stop();
			_logger.info("getSelectRelationshipData time elapsed = {} ms", time);

			/*
			 * ========================================================== Expand
			 * logical path to all equivalent physicalids paths
			 * ==========================================================
			 */
			if (!logicalIDs.isEmpty()) {
				timer.start();
				try {

					// Getting all the Fasteners Instance with the logical ids
					// found
					RelationshipQuery relQuery = new RelationshipQuery();
					relQuery.setRelationshipType("VPMInstance");
					relQuery.setVaultPattern("*");
					relQuery.setWhereExpression(
							"logicalid matchlist '" + String.join(",", logicalIDs) + "' ','");

					RelationshipQueryIterator relitr;
					StringList selects = new StringList();
					selects.add("physicalid");
					selects.add("logicalid");

					for (relitr = relQuery.getIterator(_ctx, selects, (short) 1000); relitr.hasNext();) {

						RelationshipWithSelect rel = relitr.next();
						String physicalID = rel.getSelectData("physicalid");
						String logicalID = rel.getSelectData("logicalid");

						mapPhysicalIDToLogicalID.put(physicalID, logicalID);

						Set<String> tmpList = mapLogicalIDToPhysicalIDs.get(logicalID);
						if (null == tmpList) {
							tmpList = new HashSet<String>();
						}
						tmpList.add(physicalID);
						mapLogicalIDToPhysicalIDs.put(logicalID, tmpList);
					}
					relitr.close();
				} catch (Exception exception) {
					_logger.catching(exception);
					exception.printStackTrace();
				}

				time = timer.stop();
				_logger.info("RelationshipQueryIterator time elapsed = {} ms", time);
			}

			_logger.debug("mapPhysicalIDToLogicalID.size() = {}", mapPhysicalIDToLogicalID.size());
			_logger.debug("mapPhysicalIDToLogicalID.toString() = {}", mapPhysicalIDToLogicalID.toString());

			_logger.debug("mapLogicalIDToPhysicalIDs.size() = {}", mapLogicalIDToPhysicalIDs.size());
			_logger.debug("mapLogicalIDToPhysicalIDs.toString() = {}", mapLogicalIDToPhysicalIDs.toString());

			// Each role path is rewritten as logical ids; a path containing a physical id with no
			// known logical id is skipped.
			if (!logicalIDs.isEmpty()) {

				Iterator<List<String>> rolePathItr = rolePaths.iterator();

				while (rolePathItr.hasNext()) {
					List<String> curPath = rolePathItr.next();

					int size = curPath.size();
					if (0 < size) {
						// List of logical ID.
						List<String> tmpCurPaths = new ArrayList<>(size);
						boolean pass = true;
						Iterator<String> i = curPath.iterator();

						while (i.hasNext()) {
							String curPhysID = i.next();
							String logicalID = mapPhysicalIDToLogicalID.get(curPhysID);

							if (null == logicalID) {
								pass = false;
								break;
							}
							tmpCurPaths.add(logicalID);
						}

						if (!pass) {
							continue;
						}

						// Create all physical path from the new logical path
						int physPathIndex = 0;
						List<String> pathEntries = new ArrayList<>();
						Set<List<String>> inSktInstPaths = new HashSet<>();

						// Expands the logical path into every combination of physical ids; results
						// for all role paths merge into one set, so equal paths appear once.
						buildPhysicalPathsFromLogicalPath(tmpCurPaths, physPathIndex, pathEntries,
								mapLogicalIDToPhysicalIDs, inSktInstPaths);

						outSktInstPaths.addAll(inSktInstPaths);
					}
				}
			}
		}

		return outSktInstPaths;
	}

	// Building physical path upon all the information of the logical one
	private static void buildPhysicalPathsFromLogicalPath(List<String> logicalPath, int index, List<String> entries,
			Map<String, Set<String>> mapLogicalIDToPhysicalIDs, Set<List<String>> inSktInstPaths) throws Exception {
		// Recurses one level per logical id, appending each physical id for the current position
		// to a fresh copy so sibling branches share no list; [L0, L1] with L0 to {P0} and L1 to
		// {P1, Q1} yields [P0, P1] and [P0, Q1], the count being the product of the set sizes.
		if (index < logicalPath.size()) {
			// Each logical id here came from mapPhysicalIDToLogicalID, and every put there is
			// paired with an entry in this map, so the lookup finds a set.
			Iterator<String> curPhysiIDItr = mapLogicalIDToPhysicalIDs.get(logicalPath.get(index)).iterator();

			while (curPhysiIDItr.hasNext()) {

				String curPhysiID = curPhysiIDItr.next();
				int curIndex = index;
				List<String> tmpentries = new ArrayList<>(entries);

				tmpentries.add(curPhysiID);
				buildPhysicalPathsFromLogicalPath(logicalPath, ++curIndex, tmpentries, mapLogicalIDToPhysicalIDs,
						inSktInstPaths);
			}
		} else {
			// A path is stored only once index reaches the logical path length; callers pass only
			// non-empty paths, so no empty list is added.
			inSktInstPaths.add(entries);
		}
	}
}
