/*
 * Wraps the platform parameterization base class, passing this handler as the target of each
 * operation. The parameterization impl class calls storeAndDeploy to save a new ownership value
 * and getAllParameters to read it back.
 */
package com.lanvebex.fsx.param.impl;

import com.matrixone.vplm.ParameterizationInfrastructure.IXPParameter;
import com.matrixone.vplm.ParameterizationInfrastructure.XPHandlerBase;

import matrix.db.Context;

/**
 * Parameterization handler
 *
 */
public class FasteningStdXPHandler extends XPHandlerBase {

	public FasteningStdXPHandler(Context context) {
		super(context);
	}
	
	public IXPParameter[] read() {
		return super.read(this);
	}
	
	public int store(IXPParameter[] params) {
		return super.store(this, params);
	}

	public int deploy() {
		return super.deploy(this);
	}

	public int getData() {
		return super.getData(this);
	}

	public int reset() {
		return super.reset(this);
	}

	/**
	 * Resets, stores and deploys the given parameters.
	 *
	 * @param params
	 * @return 0 on success, 1 if any step failed
	 */
	public final int storeAndDeploy(IXPParameter[] params) {
		// The steps run in order and stop at the first nonzero result, so a failed reset skips
		// store and deploy. The caller only gets 1, never which step failed.
		if (reset() == 0 && store(params) == 0 && deploy() == 0)
			return 0;
		return 1;
	}

	public final String getAllParameters() {
		String paramToString = "";
		
		IXPParameter[] params = getParameters();
		 if (params != null) {
		      for (IXPParameter param : params) {
		    	  // Each pass overwrites the string, so only the first argument of the last
		    	  // parameter is returned. A null array returns the empty string.
		    	  paramToString = getExprValue(param);
		      }
		 }
		 
		 return paramToString;
	}

	private String getExprValue(IXPParameter param) {
		String[] args = param.getArguments();
		return args[0];
	}

}
