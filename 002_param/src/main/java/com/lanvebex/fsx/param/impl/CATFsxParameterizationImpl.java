package com.lanvebex.fsx.param.impl;

import com.lanvebex.fst.model.util.CATFstException;
import com.matrixone.vplm.ParameterizationInfrastructure.IXPParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Holds no state, so the service creates a fresh instance per request.
 */
public class CATFsxParameterizationImpl {

	/**
	 * get list of Project(s) and organization 
	 * 
	 * @param ctx
	 * @return the sorted project names and the sorted organization entries as "name|title"
	 * @throws CATFstException 
	 */
	public List<List<String>> getAllProjAndOrg(Context ctx) throws CATFstException {
		List<String> project = new ArrayList<>();
		List<String> organization = new ArrayList<>();

		List<List<String>> projectsAndOrg = new ArrayList<>();

		//Searching for all ProjectSpace
		QueryParams qParams = QueryParams.getParams().setTypePattern("PnOProject");
		//define select statements for the query
		qParams = qParams.setSelectStatements(StringList.create(new String[] { "name" }));
		//query the project space

		try (QueryIterator qiterProjects = qParams.exec(ctx);) {
			// Projects come back sorted by name in natural String order. If this query fails, the
			// call aborts and the organization query never runs.
			project = qiterProjects.stream().map(bo -> bo.getSelectData("name"))
					.sorted().collect(Collectors.toList());
		} catch (MatrixException e1) {
			throw new CATFstException("Error during query of PnOProject", e1);
		}

		//Searching for all Organization in the platform
		QueryParams qParams1 = QueryParams.getParams().setTypePattern("Organization");
		//define select statements for the query
		qParams1 = qParams1.setSelectStatements(StringList.create(new String[] { "name", "attribute[Title]" }));
		//query the organizations
		try (QueryIterator qiterOrg = qParams1.exec(ctx);) {
			// The joined "name|title" string is what gets sorted. The service splits each entry at
			// the first "|", so a title may contain "|" but a name must not.
			organization = qiterOrg.stream()
					.map(bo -> bo.getSelectData("name") + "|" + bo.getSelectData("attribute[Title]"))
					.sorted().collect(Collectors.toList());
		} catch (MatrixException e1) {
			throw new CATFstException("Error during query of Organization", e1);
		}

		// The order is the contract: index 0 holds projects and index 1 organizations. The service
		// expects exactly two lists.
		projectsAndOrg.add(project);
		projectsAndOrg.add(organization);

		return projectsAndOrg;
	}

	/**
	 * Set Standard ownership
	 * 
	 * @param ctx
	 * @param standardOwner
	 * @throws CATFstException
	 */
	public void setStandardFsxOwnership(Context ctx, String standardOwner) throws CATFstException {	
		IXPParameter parameters[] = new IXPParameter[1];

		FasteningStdXPParameter fstxp = new FasteningStdXPParameter();

		fstxp.setArguments(standardOwner);
		parameters[0] = fstxp;

		FasteningStdXPHandler handler = new FasteningStdXPHandler(ctx);

		// storeAndDeploy returns 1 when reset, store or deploy fails. Any other value counts as
		// success.
		int result = handler.storeAndDeploy(parameters);
		if (result == 1) {
			throw new CATFstException("Error during set of Paramater");
		}		
	}

	/**
	 * Get Standard fastener ownership as a comma-separated string
	 */
	public String getStandardFsxOwnership(Context ctx) {
		String retValue = "";
		FasteningStdXPHandler handler = new FasteningStdXPHandler(ctx);
		retValue = handler.getAllParameters();
		// A null from the handler becomes an empty string, so callers can split the result without
		// a null check.
		if (null == retValue) {
			return "";
		}
		return retValue;
	}
}
