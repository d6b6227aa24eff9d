/*
 * Exposes three REST endpoints that open an authenticated platform context for the request,
 * delegate to the parameterization impl class, and turn its results into JSON. Every handler shuts
 * the context down in a finally block, whether the call succeeds or fails. The write endpoint
 * saves one ownership string, and the read endpoint splits that stored string on commas into
 * project, organization and person. The list endpoint returns sorted project names and
 * organization name/title pairs, so a client can offer choices for that ownership value.
 */
package com.lanvebex.fsx.param.service;

import com.lanvebex.fsx.param.impl.CATFsxParameterizationImpl;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.platform.restServices.RestService;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.List;

import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

@Path("/")
public class CATFsxParameterizationServices extends RestService {
	
	
	/** The _log. */
	private static final XLogger _log = XLoggerFactory.getXLogger(CATFsxParameterizationModeler.class);

	//GET http://localhost:8080/enovia/resources/v1/fsxparam/getAllProjAndOrg
	/**
	 * Gets all project and organization 
	 *
	 * @param request the request
	 * @return the projects and organizations as JSON
	 * @throws MatrixException 
	 */
	@GET
	@Path("/getAllProjAndOrg")
	@Produces({ MediaType.APPLICATION_JSON })
	public final Response getAllProjAndOrg(@Context HttpServletRequest request) throws MatrixException {
		// Initialize user context
		matrix.db.Context context = null;

		try {
			//login to the answer context
			context = getAuthenticatedContext(request, false);

			CATFsxParameterizationImpl fsxImpl = new CATFsxParameterizationImpl();

			List<List<String>> projectsAndOrg= fsxImpl.getAllProjAndOrg(context);

			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();

			JsonArrayBuilder  jsonArrayProject = Json.createArrayBuilder();
			JsonArrayBuilder  jsonArrayOrg = Json.createArrayBuilder();

			if (null != projectsAndOrg && projectsAndOrg.size() == 2) {			
				// The impl returns exactly two lists, projects first and organizations second. Any
				// other shape leaves both JSON arrays empty, but the keys are still written.
				projectsAndOrg.get(0).forEach(jsonArrayProject::add);
				// organization entries are "name|title"
				projectsAndOrg.get(1).forEach(organization -> jsonArrayOrg.add(Json.createObjectBuilder()
						.add("name", organization.substring(0, organization.indexOf("|")))
						.add("title", organization.substring(organization.indexOf("|") + 1))));

			}

			jsonObjectBuilder.add("projects", jsonArrayProject);
			jsonObjectBuilder.add("organization", jsonArrayOrg);

			JsonObject responseJsonObject = jsonObjectBuilder.build();

			String bodyResult = responseJsonObject.toString();
			_log.debug(bodyResult);

			// no-cache is set so the browser refetches the lists, which can change on the server.
			return Response.ok(bodyResult).cacheControl(CacheControl.valueOf("no-cache")).build();

		} catch (JsonWebApplicationException e) {
			_log.catching(e);

			// Keeps the status code and body that the platform exception already built, for
			// example an authentication failure, instead of mapping everything to 500.
			return Response.status(e.getResponse().getStatus()).entity(e.getResponse().getEntity().toString()).build();

		} catch (Exception e) {
			_log.catching(e);

			// Any other failure, including a query error raised by the impl, becomes a 500 whose
			// body is only the exception message.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		} finally {
			if (context != null) {
				context.shutdown();
			}
		}	
	}

	//POST http://localhost:8080/enovia/resources/v1/fsxparam/setStandardFsxOwnership
	/**
	 * Set the Ownership for Standard Fastener
	 *
	 * @param request the request
	 * @param strBody the JSON body holding the parameter value
	 * @return the status as JSON
	 * @throws MatrixException 
	 */
	@POST
	@Path("/setStandardFsxOwnership")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes({ MediaType.APPLICATION_JSON })
	public final Response setStandardFsxOwnership(@Context HttpServletRequest request, String strBody) throws MatrixException {

		matrix.db.Context context = null;
		
		String status = "success";

		JsonReaderFactory jsonReaderFactory = Json.createReaderFactory(null);
		// initialize the reader instance with your jsonData string
		try (JsonReader jsonReader = jsonReaderFactory.createReader(new StringReader(strBody));) {
			JsonObject jsonObject = jsonReader.readObject();

			// The body is parsed before the context is opened, so malformed JSON fails without
			// logging in. Both cases still end in the failure response below.
			context = getAuthenticatedContext(request, false);
			
			// Only the first parameter and its first argument are read, from a body shaped like
			// {"parameter":[{"argument":[{"value":"P1,ORG1,user"}]}]}. If any level is missing or
			// empty, nothing is stored and the response is still "success".
			JsonArray parameterArray = jsonObject.getJsonArray("parameter");
			if (parameterArray != null && !parameterArray.isEmpty()) {
				JsonObject oParameterObject = parameterArray.getJsonObject(0);
				if (oParameterObject != null && !oParameterObject.isEmpty()) {
					JsonArray argumentsArray = oParameterObject.getJsonArray("argument");
					if (argumentsArray != null && !argumentsArray.isEmpty()) {
						String value = argumentsArray.getJsonObject(0).getString("value");
						_log.info("set standard fsx ownership = {}", value);
						CATFsxParameterizationImpl fsxImpl = new CATFsxParameterizationImpl();
						fsxImpl.setStandardFsxOwnership(context, value);
					}
				}
			}

			//Commit the transaction with ENOVIA
			if (context.isTransactionActive()) {
				// The commit runs only when a transaction is open. Otherwise the deploy result
				// stands without an explicit commit here.
				context.commit();
			}

		} catch (Exception e) {
			// An open transaction is aborted so a partial store is not left behind, and the abort
			// happens before the context is shut down in finally.
			if (context != null && context.isTransactionActive()) {
				context.abort();
			}
			_log.catching(e);
			JsonObjectBuilder jObjBuilder = Json.createObjectBuilder();
			jObjBuilder.add("status", "failure");
			JsonObject responseJsonObject = jObjBuilder.build();
			// Failure is reported with HTTP 200 and {"status":"failure"}, so clients must check
			// the status field rather than the HTTP code.
			return Response.status(200).entity(responseJsonObject).build();

		} finally {
			if (context != null) {
				context.shutdown();
			}	
		}	

		JsonObjectBuilder jObjBuilder = Json.createObjectBuilder();
		jObjBuilder.add("status", status);

		JsonObject responseJsonObject = jObjBuilder.build();
		// Reached only when nothing threw. The returned status is always "success".
		return Response.status(200).entity(responseJsonObject).build();
	}

	//GET http://localhost:8080/enovia/resources/v1/fsxparam/getStandardFsxOwnership
	/**
	 * Gets the ownership for Standard Fastener
	 *
	 * @param request the request
	 * @return the project, organization and person as JSON
	 * @throws MatrixException 
	 */
	@GET
	@Path("/getStandardFsxOwnership")
	@Produces({ MediaType.APPLICATION_JSON })
	public final Response getStandardFsxOwnership(@Context HttpServletRequest request) throws MatrixException {
		// Initialize user context
		matrix.db.Context context = null;

		try {
			//login to the answer context
			context = getAuthenticatedContext(request, false);

			CATFsxParameterizationImpl fsxImpl = new CATFsxParameterizationImpl();

			String fsxOwnership= fsxImpl.getStandardFsxOwnership(context);

			String fsxProject = "";
			String fsxOrg = "";
			String fsxPerson = "";

			// The stored value is split on commas by position: "P1,ORG1,user" gives project P1,
			// organization ORG1 and person user. An empty stored value yields one empty field, so
			// all three stay "".
			String[] tempInfo = fsxOwnership.split(",");

			if (tempInfo.length >= 1) {
				fsxProject = tempInfo[0];
			}

			// Missing trailing parts stay empty: "P1" alone gives an empty organization and
			// person. Parts beyond the third are ignored.
			if (tempInfo.length >= 2) {
				fsxOrg = tempInfo[1];
			}

			if (tempInfo.length >= 3) {
				fsxPerson = tempInfo[2];
			}

			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			jsonObjectBuilder.add("fsxProject", fsxProject);
			jsonObjectBuilder.add("fsxOrganization", fsxOrg);
			jsonObjectBuilder.add("fsxPerson", fsxPerson);

			JsonObject responseJsonObject = jsonObjectBuilder.build();

			String bodyResult = responseJsonObject.toString();
			_log.debug("Fastener standard ownership: {}", bodyResult);

			return Response.ok(bodyResult).cacheControl(CacheControl.valueOf("no-cache")).build();

		} catch (Exception e) {
			_log.catching(e);

			// Any failure, including login, gives a 500 whose body is only the exception message.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		} finally {
			if (context != null) {
				context.shutdown();
			}	
		}		
	}
}
