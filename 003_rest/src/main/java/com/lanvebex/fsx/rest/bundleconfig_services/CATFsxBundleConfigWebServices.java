/*
 * Serves a POST endpoint that takes one bundle, builds every physical stacking its connections'
 * stack parts can form, and checks each stacking against configuration effectivity. The handler
 * clears the instance fields and then calls the helpers in a fixed order. The bundle query fills
 * the fastener PIDs, and the instance query fills the PID-to-external-ID map. The connection map
 * is built before the combinations so that existing stackings keep their connection PID. The
 * orphan list is filled before the intersection pass removes from it. Per-stacking results and the
 * fasteners that intersect no valid stacking are returned as JSON.
 */
package com.lanvebex.fsx.rest.bundleconfig_services;

import com.lanvebex.fst.model.itf.CATIPLMConnection;
import com.lanvebex.fst.model.itf.StackingElement;
import com.lanvebex.fst.model.services.LinkServices;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.vplm.config.nav.constants.ConfigurationConstants.ExpressionView;
import com.lanvebex.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult;
import com.lanvebex.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityValidity;
import com.lanvebex.vplm.config.nav.factory.ConfigurationNavFactory;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Webservice to retrieve all configurations of a given bundle
 *
 */
@Path ("/configuration")
public class CATFsxBundleConfigWebServices extends RestService {

	/** local logger */
	private final XLogger _logger = XLoggerFactory.getXLogger("FsxWebServices");

	// JSON key that the request body must carry; its value is the bundle's physical ID.
	private final static String bundle_pid = "bundle_pid";

	// Fastener PIDs under the bundle; getBundleConnectionsAndFasteners reassigns it, and
	// ComputeStackingIntersection reads it to build one intersection check per fastener.
	private StringList					_listFastenersPID = new StringList();
	// Fasteners not yet found to intersect any valid stacking; it is filled from
	// _listFastenersPID, shrunk in ComputeStackingIntersection, and what remains is returned as
	// invalid_fasteners.
	private List<String>				_listOrphanFastenersPID = new StringList();
	// Maps a stacking key to a connection PID. The key joins physical IDs with / within a stack
	// part path and with " + " between paths. Combinations with no existing connection map to an
	// empty string.
	private Map<String, String>			_mapStackingPIDConnectionPID = new HashMap<String, String>();
	// Maps a stack part instance PID to its PLM_ExternalID; the instance query fills it and
	// ComputeStackingPLMExternalID reads it.
	private Map<String, String>			_mapStackPartPIDStackPartPLMExternalID = new HashMap<String, String>();

    // One result row per stacking combination; the handler copies each field into one JSON object
    // of the results array.
    public class CATFsxStackingAnalysis
    {
    	public String	_stackingPID;
    	public String	_stackingPLMExternalID;
    	public Boolean	_bIsStackingIntersected;
    	public String	_cnxPID;
    	/**
    	 * Number of fasteners whose effectivity intersects this stacking; 0 when the stacking is
    	 * not valid or the bundle has no fasteners.
    	 */
    	public int		_numberOfFastenersIntersected;

    	public CATFsxStackingAnalysis(String stackingPID, String stackingPLMExternalID, Boolean bIsStackingIntersected, String cnxPID, int numberOfFastenersIntersected) {
    		_stackingPID					= stackingPID;
    		_stackingPLMExternalID			= stackingPLMExternalID;
    		_bIsStackingIntersected			= bIsStackingIntersected;
    		_cnxPID							= cnxPID;
    		_numberOfFastenersIntersected	= numberOfFastenersIntersected;
    	}
    };

	/**
	 * Webservice allows to compute the stackings intersection by configuration.<br>
	 * The input JSON must contain the attribute "bundle_pid".
	 */
	@Path ("/analyzeBundle")
	@POST
	@Consumes ({ "application/json","application/ds-json" })
	@Produces ({ "application/json","application/ds-json" })

	public Response GetBundleConfigurationAnalysis(@Context HttpServletRequest request, String inputJson) throws Exception {
		matrix.db.Context ctx = null;
		String strResultList = null;
		long elapsedTime;

		// The fields live on the instance, so they are reset before each analysis;
		// _listFastenersPID is null-checked because it is reassigned from a query result.
		if (_listFastenersPID != null) {
			_listFastenersPID.clear();
		}
		_listOrphanFastenersPID.clear();
		_mapStackingPIDConnectionPID.clear();
		_mapStackPartPIDStackPartPLMExternalID.clear();

		try {
	        Instant startInstant	= Instant.now();
	        
			_logger.info("** GetBundleConfigurationAnalysis **");
			_logger.info(inputJson);

			// The authenticated context is shut down in finally, whichever path the method exits
			// by.
			ctx = getAuthenticatedContext(request, true);

			JsonObject		json			= Json.createObjectBuilder().build();
			JsonReader		jsonReader		= Json.createReader(new StringReader(inputJson));
 			// readObject requires the body to be a JSON object; a parse failure falls to the
 			// generic catch and gives 500.
 			json = jsonReader.readObject();
			jsonReader.close();


			// A missing key gives 400 through the JsonWebApplicationException branch.
			if (!json.containsKey(bundle_pid)) {
				String msgMissingAttr = "ERROR : Mandatory attribute" +" \" "+ bundle_pid +" \" is not present in input.";
				throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx" , msgMissingAttr);
			} else {
				// getString throws if the value is not a JSON string, including JSON null, and
				// that lands in the generic 500 branch; only an empty string reaches the check
				// below.
				String strBundlePID = json.getString(bundle_pid);
				if (strBundlePID.isEmpty()) {
					String msgMissingAttr = "ERROR : Mandatory attribute" +" \" "+ bundle_pid +" \" is empty or null.";
					throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx" , msgMissingAttr);
				}

				// Returns only connection PIDs; the fastener PIDs are stored in _listFastenersPID
				// as a side effect.
				StringList listBundleConnectionsAndFasteners = getBundleConnectionsAndFasteners(ctx, strBundlePID);
				List<CATIPLMConnection> listPLMConnection = LinkServices.getPLMConnectionLinks(ctx, listBundleConnectionsAndFasteners);
				// A null or empty connection list is reported as 400 with the message LinkServices
				// FAILED.
				if ((listPLMConnection != null) && (!listPLMConnection.isEmpty())) {
					// The first connection's stacking is the template: the number and order of
					// stack part paths, and their logical IDs, come from it alone for every
					// combination.
					List<StackingElement> listStackingPLMExternalIDCandidate = listPLMConnection.get(0).getStacking();  // First candidate
					Map<String, StringList> valuesStackPartLIDStackPartPID = BuildStackPartLIDStackPartPIDS(ctx, listStackingPLMExternalIDCandidate);
					// Holds one array per stack part path of the template, in template order, each
					// listing all physical paths for that position.
					List<String[]> listStackPartsCombination = BuildStackPartsCombination(valuesStackPartLIDStackPartPID, listStackingPLMExternalIDCandidate);

					// Must run before BuildStackingCombination, which inserts an empty connection
					// PID only for keys not already present.
					buildMapStackingConnectionPID(listPLMConnection);

					// Takes the cartesian product of the per-path arrays; for example, arrays of
					// sizes 2 and 3 give 6 combinations.
					List<CfgOccurrencesIntersectionValidityReport> listStackingCombination = BuildStackingCombination(listStackPartsCombination);

					// Filled before the intersection pass, which removes each fastener found to
					// intersect a valid stacking; with no fasteners the list stays empty from the
					// reset above.
					if ((_listFastenersPID != null) && (!_listFastenersPID.isEmpty()))
						_listOrphanFastenersPID = _listFastenersPID.copyOf();

					List<CATFsxStackingAnalysis> listStackingAnalysis = ComputeStackingIntersection(ctx, listStackingCombination);

					// Start building the output Json
					JsonObjectBuilder jsonbStackingAnalysis = Json.createObjectBuilder();
					JsonArrayBuilder jsonStackingResults = Json.createArrayBuilder();
					for (CATFsxStackingAnalysis stackingAnalysis : listStackingAnalysis) {
						JsonObjectBuilder jsonStackingResult = Json.createObjectBuilder();
						jsonStackingResult.add("stackingPID", stackingAnalysis._stackingPID);
						jsonStackingResult.add("stackingPLMEXternalID", stackingAnalysis._stackingPLMExternalID);
						jsonStackingResult.add("connectionPID", stackingAnalysis._cnxPID);
						jsonStackingResult.add("isStackingIntersected", stackingAnalysis._bIsStackingIntersected);
						jsonStackingResult.add("numberOfFastenersIntersected", stackingAnalysis._numberOfFastenersIntersected);
						jsonStackingResults.add(jsonStackingResult);
					}
					jsonbStackingAnalysis.add("results", jsonStackingResults);


					// Fasteners still in the orphan list, meaning they intersect no valid
					// stacking, are reported under invalid_fasteners.
					JsonArrayBuilder jsonListFastenersPIDOrphans = Json.createArrayBuilder();
					for (String strFastenerPIDOrphans : _listOrphanFastenersPID) {
						jsonListFastenersPIDOrphans.add(strFastenerPIDOrphans);
					}
					jsonbStackingAnalysis.add("invalid_fasteners", jsonListFastenersPIDOrphans);

					// Convert the jsonObjectBuilder to a String
					strResultList = jsonbStackingAnalysis.build().toString();

					_logger.info(strResultList);

					Instant endInstant	= Instant.now();
			        // The elapsed time covers parsing, all queries and both intersection passes,
			        // but not the context shutdown in finally.
			        elapsedTime	= Duration.between(startInstant, endInstant).toMillis();
			        _logger.info(" WebService : GetConfigurationAnalysis => {} ms", elapsedTime);

					return Response.status(Response.Status.OK).entity(strResultList).build();
				} else {
					throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx" , "LinkServices FAILED");
				}

			}
		} catch (JsonWebApplicationException jwae) {
			_logger.catching(jwae);
			// Reuses the status and entity carried by the exception, so helpers can throw 400 with
			// their own message.
			return Response.status(jwae.getResponse().getStatus()).entity(jwae.getResponse().getEntity().toString()).build();
		} catch (Exception e) {
			_logger.catching(e);
			// Any other failure, including JSON parse errors and runtime exceptions from the
			// helpers, becomes 500 with the exception message as the body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		} finally {
			if (ctx != null) {
				ctx.shutdown();
			}
		}
	}

	// Selectables for the VPMInstance relationship query; BuildStackPartLIDStackPartPIDS reads all
	// three back by these exact strings.
	private StringList      getRelSelectables() {
		StringList listRelSelectable = new StringList();
		listRelSelectable.add("physicalid");
		listRelSelectable.add("logicalid");
		listRelSelectable.add("attribute[PLMInstance.PLM_ExternalID]");
		return listRelSelectable;
	}

	// Selectables on the bundle: the type and physical ID of each object reached through a V_Owner
	// PLMConnection relationship, and the physical IDs of FastenerInstance relationships; they are
	// read back by the same strings.
	private StringList      getChildrenSelectables() {
		StringList listChildrenSelects = new StringList();
		listChildrenSelects.add("from[VPLMrel/PLMConnection/V_Owner].to.physicalid");
		listChildrenSelects.add("from[VPLMrel/PLMConnection/V_Owner].to.type");
		listChildrenSelects.add("from[FastenerInstance].physicalid");
		return listChildrenSelects;
	}

	private StringList getBundleConnectionsAndFasteners(matrix.db.Context ctx, String strBundlePID) throws MatrixException {
		// Queries the single bundle ID; only the first returned object is read.
		StringList listBundleConnectionsAndFastenersPID = StringList.create(strBundlePID);

		QueryParams cmd_query = QueryParams.getParams().setIds(listBundleConnectionsAndFastenersPID).setSelectStatements(getChildrenSelectables()).setSubstitute(false);
		List<BusinessObjectWithSelect> listBosChildrenSelects = new ArrayList<>();
		try (QueryIterator qi1 = cmd_query.exec(ctx)) {
			listBosChildrenSelects = qi1.stream().collect(Collectors.toList());
		}

		if ((listBosChildrenSelects != null) && (!listBosChildrenSelects.isEmpty())) {
			// Type and PID are read along the same relationship path, so index i of each list
			// describes the same child; iNumElem keeps the two aligned.
			StringList listAllDescendantType = listBosChildrenSelects.get(0).getSelectDataList("from[VPLMrel/PLMConnection/V_Owner].to.type");
			StringList listAllDescendantPID = listBosChildrenSelects.get(0).getSelectDataList("from[VPLMrel/PLMConnection/V_Owner].to.physicalid");
			_listFastenersPID = listBosChildrenSelects.get(0).getSelectDataList("from[FastenerInstance].physicalid");

			if ((listAllDescendantType != null) && (!listAllDescendantType.isEmpty()) &&
				(listAllDescendantPID != null) && (!listAllDescendantPID.isEmpty())    ) {
				int iNumElem = 0;
				StringList listBundleConnectionsPID = new StringList();
				for (String strDescendantType: listAllDescendantType) {
					// A case-insensitive match keeps only PLMFsx_CNX children; for example, types
					// [PLMFsx_CNX, X, plmfsx_cnx] keep the PIDs at indexes 0 and 2.
					if (strDescendantType.compareToIgnoreCase("PLMFsx_CNX") == 0) {
						listBundleConnectionsPID.add(listAllDescendantPID.get(iNumElem));
						_logger.debug("Bundle connection PID : {} ", listAllDescendantPID.get(iNumElem));
					}
					iNumElem++;
				}
				return listBundleConnectionsPID;
			} else {
				// Children data exist but no type or PID list came back, so the request fails with
				// 400.
				throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "Data model corruption : no connection under this bundle");
			}
		} else {
			// The bundle query returned no object.
			throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "Data model corruption : no elements under this bundle");
		}
	}

	// Keys each existing connection by its stacking's physical IDs, in the same format that
	// BuildStackingCombination gives its identifiers, so a generated combination matching a real
	// connection finds that connection's PID. For example, paths [p1,q1] and [r1] give the key
	// "p1/q1 + r1". A later connection with the same key replaces the earlier value.
	private void buildMapStackingConnectionPID(List<CATIPLMConnection> listPLMConnection) {
		for (CATIPLMConnection plmConnection: listPLMConnection) {
			List<StackingElement> listCurrentStackingPLMExternalID = plmConnection.getStacking();
			String strCurrentStackingId = new String();
			for (int iStackPart = 0; iStackPart < listCurrentStackingPLMExternalID.size(); iStackPart++) {
				matrix.db.Path.Element[] valuesStack = listCurrentStackingPLMExternalID.get(iStackPart).asArray();
				String strStackPartPLMExternalIDs = new String();
				for (int k = 0; k < valuesStack.length; k++) {
					if (k < valuesStack.length-1) {
						strStackPartPLMExternalIDs = strStackPartPLMExternalIDs + valuesStack[k].PhysicalId + "/";
					} else {
						strStackPartPLMExternalIDs = strStackPartPLMExternalIDs + valuesStack[k].PhysicalId;
					}
				}
				if (iStackPart < listCurrentStackingPLMExternalID.size()-1) {
					strCurrentStackingId = strCurrentStackingId + strStackPartPLMExternalIDs + " + ";
				} else {
					strCurrentStackingId = strCurrentStackingId + strStackPartPLMExternalIDs;
				}
			}
			_mapStackingPIDConnectionPID.put(strCurrentStackingId, plmConnection.getPid());
			_logger.debug("Stacking : {}    CNXPID : {}", strCurrentStackingId, plmConnection.getPid());
		}
	}
	
	// Collects the logical IDs of every element of the template stacking, then fetches every
	// VPMInstance whose logical ID is in that list and groups the instance PIDs by logical ID. One
	// logical ID can map to several physical instances, which is what produces more than one
	// combination. As a side effect it fills _mapStackPartPIDStackPartPLMExternalID.
	private Map<String, StringList> BuildStackPartLIDStackPartPIDS(matrix.db.Context ctx, List<StackingElement> listStacking) throws MatrixException {
		StringList listAllStackPartLIDS = new StringList();

		for (int iStackPart = 0; iStackPart < listStacking.size(); iStackPart++) {
			matrix.db.Path.Element[] valuesStack = listStacking.get(iStackPart).asArray();
			for (int k = 0; k < valuesStack.length; k++) {
				listAllStackPartLIDS.add(valuesStack[k].LogicalId);
				_logger.debug("j={} k={} : {}", iStackPart, k, valuesStack[k].LogicalId);
			}
		}

		// matchlist tests logicalid against the comma-separated list, and the trailing ',' names
		// the separator; for example, IDs L1 and L2 give logicalid matchlist 'L1,L2' ','.
		String strWhereExpression = "logicalid matchlist '" + String.join(",",listAllStackPartLIDS) + "' ','";
		RelationshipQueryParams cmd_relQuery = RelationshipQueryParams.getParams().setTypePattern("VPMInstance").setWhereExpression(strWhereExpression).setSelectStatements(getRelSelectables()).setSubstitute(false);
		Map<String, StringList> mapStackLIDStackPIDs = new HashMap<String, StringList>();
		try (RelationshipQueryIterator qri = cmd_relQuery.exec(ctx)) {
			for (RelationshipWithSelect relResult : qri) {
				String strPID = relResult.getSelectData("physicalid");
				String strLID = relResult.getSelectData("logicalid");
				String strPLMExternalID = relResult.getSelectData("attribute[PLMInstance.PLM_ExternalID]");
				_logger.debug("vpmInstancePID : {} - vpmInstanceLID : {} ", strPID, strLID);
				_logger.debug("vpmInstancePID : {} - vpmInstancePLMExternalID : {} ", strPID, strPLMExternalID);
				// computeIfAbsent creates the list the first time a logical ID is seen, so PIDs
				// sharing a logical ID accumulate in query order.
				StringList listStackPartPIDs = mapStackLIDStackPIDs.computeIfAbsent(strLID, k -> new StringList());
				listStackPartPIDs.add(strPID);
				_mapStackPartPIDStackPartPLMExternalID.put(strPID, strPLMExternalID);
			}
		}
		return mapStackLIDStackPIDs;
	}

	// For each stack part path of the template, replaces each logical ID by its possible PIDs and
	// takes the cartesian product, giving every physical path as a /-joined string. For example,
	// path [L1, L2] with L1→[p1,p2] and L2→[q1] gives ["p1/q1", "p2/q1"]. The returned list keeps
	// template order, with one array per path.
	private List<String[]> BuildStackPartsCombination(Map<String, StringList> valuesStackPartLIDStackPartPID, List<StackingElement> listStacking) {
		List<StringList> listStackLIDStackParts = new ArrayList<StringList>();

		for (int iStackPart = 0; iStackPart < listStacking.size(); iStackPart++) {
			matrix.db.Path.Element[] valuesStack = listStacking.get(iStackPart).asArray();
			StringList listCurrentStackPartLIDS = new StringList();
			for (int k = 0; k < valuesStack.length; k++) {
				listCurrentStackPartLIDS.add(valuesStack[k].LogicalId);
				_logger.debug("j={} k={} : {}", iStackPart, k, valuesStack[k].LogicalId);
			}
			listStackLIDStackParts.add(listCurrentStackPartLIDS);
		}

		List<String[]> listPartsCombination = new ArrayList<String[]>();
		for (int iStackPart=0; iStackPart<listStackLIDStackParts.size(); iStackPart++) {
			List<String[]> listStackPartsCombination= new ArrayList<String[]>();
			for (int iStackPartCurrentStack=0; iStackPartCurrentStack<listStackLIDStackParts.get(iStackPart).size(); iStackPartCurrentStack++) {
				// Looks up the PIDs that the instance query found for this logical ID.
				StringList stackPartPIDs = valuesStackPartLIDStackPartPID.get(listStackLIDStackParts.get(iStackPart).get(iStackPartCurrentStack));
				String[] strStackPartPIDs = stackPartPIDs.toArray(new String[stackPartPIDs.size()]);
				listStackPartsCombination.add(strStackPartPIDs);
				String currentStrStackPartPIDs = new String();
				for (int k=0; k<strStackPartPIDs.length; k++) {
					currentStrStackPartPIDs = currentStrStackPartPIDs + strStackPartPIDs[k] + " ";
				}
				_logger.debug("LID : {} - PIDS : {} ", listStackLIDStackParts.get(iStackPart).get(iStackPartCurrentStack), currentStrStackPartPIDs);
			}
			// Each tuple from Guava's product keeps the positions in input order, so the path
			// order of the template is preserved.
			List<List<String>> listPathsCombination = Lists.cartesianProduct(makeListofImmutable(listStackPartsCombination));
			String[] strPathsCombination = new String[listPathsCombination.size()];
			for (int i=0; i<listPathsCombination.size(); i++) {
				String currentPath = new String();
				// Joins all but the last PID with / and appends the last PID with no trailing
				// separator.
				for (int j=0; j<listPathsCombination.get(i).size()-1; j++) {
					currentPath = currentPath + listPathsCombination.get(i).get(j) + "/";
				}
				currentPath = currentPath + (listPathsCombination.get(i).get(listPathsCombination.get(i).size()-1));
				strPathsCombination[i] = currentPath;
				_logger.debug("Path after cartesian : {}", strPathsCombination[i]);
			}
			listPartsCombination.add(strPathsCombination);
		}
		return listPartsCombination;
	}

	// Takes the cartesian product across the per-path arrays. Each tuple becomes one report whose
	// identifier joins the paths with " + " and whose paths are the PIDs split back on /. For
	// example, [a1,a2] and [b1] give "a1 + b1" and "a2 + b1".
	private List<CfgOccurrencesIntersectionValidityReport> BuildStackingCombination(List<String[]> listStackParts) {
		_logger.debug("BuildStackingCombination");

		List<List<String>> listStackingPIDsCombination = Lists.cartesianProduct(makeListofImmutable(listStackParts));
		List<CfgOccurrencesIntersectionValidityReport> listStackingsCombination = new ArrayList<CfgOccurrencesIntersectionValidityReport>();
		for (int i=0; i<listStackingPIDsCombination.size(); i++) {
			String strCurrentStacking = new String();
			CfgOccurrencesIntersectionValidityReport currentStacking = new CfgOccurrencesIntersectionValidityReport();
			for (int j=0; j<listStackingPIDsCombination.get(i).size(); j++) {
				if (j < listStackingPIDsCombination.get(i).size()-1) {
					strCurrentStacking = strCurrentStacking + listStackingPIDsCombination.get(i).get(j) + " + ";
				} else {
					strCurrentStacking = strCurrentStacking + listStackingPIDsCombination.get(i).get(j);
				}
				currentStacking.addPath(listStackingPIDsCombination.get(i).get(j).split("/"));
			}
			// Gives every combination a map entry: one with no existing connection gets an empty
			// connection PID, and entries from buildMapStackingConnectionPID are left as they are.
			if (!_mapStackingPIDConnectionPID.containsKey(strCurrentStacking)) {
				_mapStackingPIDConnectionPID.put(strCurrentStacking, "");
				_logger.debug("Stacking : {} CNXPID : ", strCurrentStacking);
			}
			// This identifier is the key later used to recover the paths, the connection PID and
			// the external IDs.
			currentStacking.set_identifier(strCurrentStacking);
			listStackingsCombination.add(currentStacking);
		}
		return listStackingsCombination;
	}

	// First asks the configuration service whether the paths of each stacking combination share a
	// valid effectivity in the current view. For each valid stacking with fasteners, it builds one
	// report per fastener, holding the stacking's paths plus the fastener as a one-element path.
	// It then counts the fasteners whose report is also valid. Each report returned by the first
	// call yields exactly one analysis row.
	private List<CATFsxStackingAnalysis> ComputeStackingIntersection(matrix.db.Context ctx, List<CfgOccurrencesIntersectionValidityReport> listStackingCombination) throws Exception {
		List<CATFsxStackingAnalysis> listStackingAnalysis = new ArrayList<CATFsxStackingAnalysis>();

		// An empty combination list skips the service and returns no rows.
		if (listStackingCombination.size() > 0) {
			CfgViewsToCompute viewToCompute		= CfgViewsToCompute.CfgCurrentView;
			boolean bForceRecompute = false;

			ConfigurationNavFactory navFactory = new ConfigurationNavFactory();
			IConfigEffectivitiesIntersectionsServices configEffectivitiesIntersectionsServices = navFactory.getConfigEffectivitiesIntersectionsServices();
	
			// Compute Intersections
			List<CfgOccurrencesIntersectionValidityReport> listReports = configEffectivitiesIntersectionsServices.computeIntersectionsValidities(ctx,
																												listStackingCombination, 
																												viewToCompute,
																												bForceRecompute); 
			ExpressionView view = ExpressionView.CFG_EXPRVIEW_CURRENT;

			// Classify each stacking as valid or not valid
			for (CfgOccurrencesIntersectionValidityReport currentIntersectionReport : listReports)
			{
				boolean bIsValid 		= false;

				CfgEffectivityIntersectionCalculusResult eStatus = currentIntersectionReport.get_calculusResult();

				// A stacking is valid only when the calculation succeeded and the multi-model
				// effectivity status is Valid; any other outcome falls to the !bIsValid branch
				// below.
				if(  (CfgEffectivityIntersectionCalculusResult.Succeeded == eStatus) && (CfgEffectivityValidity.Valid == currentIntersectionReport.get_statusMultiModelEff(view))){
					bIsValid 		= true;
					String strStackingPID = currentIntersectionReport.get_identifier();
					List<CfgOccurrencesIntersectionValidityReport> listStackingAndFasteners = new ArrayList<CfgOccurrencesIntersectionValidityReport>();
					// Splits the identifier back into its paths; the + is escaped because split
					// takes a regular expression.
					String[] arrayStackingPIDs = strStackingPID.split(" \\+ ");
					List<String[]> listCurrentStackingLinkPIDS = new ArrayList<String[]>();
					for (String strStackingLinkPID: arrayStackingPIDs) {
						listCurrentStackingLinkPIDS.add(strStackingLinkPID.split("/"));
					}
					String strStackingPLMExternalID = ComputeStackingPLMExternalID(strStackingPID);
					if ((_listFastenersPID != null) && (!_listFastenersPID.isEmpty())) {
						_logger.debug("_listFastenersPID : {}", _listFastenersPID.size());
						for (String strFastenersPID: _listFastenersPID) {
							CfgOccurrencesIntersectionValidityReport currentStackingWithFastener = new CfgOccurrencesIntersectionValidityReport();
							for (String[] currentStackingLinkPIDS: listCurrentStackingLinkPIDS) {
								currentStackingWithFastener.addPath(currentStackingLinkPIDS);
							}
							currentStackingWithFastener.addPath(new String[]{strFastenersPID});
							// The fastener PID is used as the identifier so that each result can
							// be matched back to the orphan list.
							currentStackingWithFastener.set_identifier(strFastenersPID);
							listStackingAndFasteners.add(currentStackingWithFastener);
						}
						_logger.debug("listStackingAndFasteners : {}", listStackingAndFasteners.size());
						if (listStackingAndFasteners.size() > 0) {
							// Compute Intersections
							List<CfgOccurrencesIntersectionValidityReport> listReportsStackingAndFasteners = configEffectivitiesIntersectionsServices.computeIntersectionsValidities(ctx,
																												listStackingAndFasteners, 
																												viewToCompute,
																												bForceRecompute); 
							int numberOfFastenersIntersected = 0;
							for (CfgOccurrencesIntersectionValidityReport fastenerReport : listReportsStackingAndFasteners)
							{
								CfgEffectivityIntersectionCalculusResult eStatusStackingAndFasteners = fastenerReport.get_calculusResult();
								if(  (CfgEffectivityIntersectionCalculusResult.Succeeded == eStatusStackingAndFasteners) && (CfgEffectivityValidity.Valid == fastenerReport.get_statusMultiModelEff(view))){
									numberOfFastenersIntersected++;
									// Removes the fastener from the orphans; a later match with
									// another stacking leaves the list unchanged.
									_listOrphanFastenersPID.remove(fastenerReport.get_identifier());
									_logger.debug("Stacking : {} INTER FASTENER : {} -- Valid : YES", strStackingPID, fastenerReport.get_identifier());
								}
							}
							CATFsxStackingAnalysis stackingAnalysis = new CATFsxStackingAnalysis(strStackingPID, strStackingPLMExternalID, true, _mapStackingPIDConnectionPID.get(strStackingPID), numberOfFastenersIntersected);
							listStackingAnalysis.add(stackingAnalysis);
						}
					}	else {
						CATFsxStackingAnalysis stackingAnalysis = new CATFsxStackingAnalysis(strStackingPID, strStackingPLMExternalID, true, _mapStackingPIDConnectionPID.get(strStackingPID), 0);
						listStackingAnalysis.add(stackingAnalysis);
					}
				} 
				// An invalid stacking is reported with isStackingIntersected false and zero
				// fasteners.
				if (!bIsValid) {
					String strStackingPID = currentIntersectionReport.get_identifier();
					String strStackingPLMExternalID = ComputeStackingPLMExternalID(strStackingPID);
					_logger.debug("Stacking : {} -- Valid : NO", strStackingPID);
					CATFsxStackingAnalysis stackingAnalysis = new CATFsxStackingAnalysis(strStackingPID, strStackingPLMExternalID, false, _mapStackingPIDConnectionPID.get(strStackingPID), 0);
					listStackingAnalysis.add(stackingAnalysis);
				}
			}
		}
		return listStackingAnalysis;
	}

	// Rewrites a stacking identifier by mapping each PID through
	// _mapStackPartPIDStackPartPLMExternalID while keeping the / and " + " separators. For
	// example, "p1/q1 + r1" becomes "P1/Q1 + R1" when those are the stored external IDs.
	private String ComputeStackingPLMExternalID(String strStackingPID) {
		String strStackingPLMExternalID = new String();
		String[] arrayStackingPIDs = strStackingPID.split(" \\+ ");
		for (int i=0; i<arrayStackingPIDs.length; i++) {
			String currentStrStackingPLMExternalID = new String();
			String[] arrayStackPartPIDs = arrayStackingPIDs[i].split("/");
			for (int j=0; j<arrayStackPartPIDs.length; j++) {
				if (j < arrayStackPartPIDs.length -1) {
					currentStrStackingPLMExternalID = currentStrStackingPLMExternalID + _mapStackPartPIDStackPartPLMExternalID.get(arrayStackPartPIDs[j]) + "/";
				} else {
					currentStrStackingPLMExternalID = currentStrStackingPLMExternalID + _mapStackPartPIDStackPartPLMExternalID.get(arrayStackPartPIDs[j]);
				}
			}
			if (i < arrayStackingPIDs.length-1) {
				strStackingPLMExternalID = strStackingPLMExternalID + currentStrStackingPLMExternalID + " + ";
			} else {
				strStackingPLMExternalID = strStackingPLMExternalID + currentStrStackingPLMExternalID;
			}
		}
		_logger.debug("strStackingPLMExternalID : {}", strStackingPLMExternalID);
		return strStackingPLMExternalID;
	}

	// Turns each array into a Guava ImmutableList, in order, because Lists.cartesianProduct takes
	// lists; ImmutableList.copyOf throws on a null element.
	private static List<ImmutableList<String>> makeListofImmutable(final List<String[]> lists) {
		final List<ImmutableList<String>> resultList = new LinkedList<ImmutableList<String>>();
		lists.forEach(x -> resultList.add(ImmutableList.copyOf(x)));
		return resultList;
	}
}
