package com.lanvebex.fsx.param.impl;

import com.matrixone.vplm.ParameterizationInfrastructure.IXPParameter;
import com.matrixone.vplm.ParameterizationInfrastructure.XPParameterBase;

public class FasteningStdXPParameter extends XPParameterBase {
	private String ownership;

	public FasteningStdXPParameter() {
	}

	/**
	 * Reads args[0] without the length check that setArguments applies.
	 */
	public FasteningStdXPParameter(final String[] args) {
		this.initValues(args);
	}

	private void initValues(String[] args) {	
		ownership = args[0];		
	}

	public String[] getArgumentsLabels() {
		String[] labels = new String[1];
		
		labels[0] = "ownership";
		
		return labels;
	}

	/**
	 * Get the parameter arguments to set in XP_Parameters table
	 *
	 * @return the ownership as single argument
	 */
	@Override
	public String[] getArguments() {
		String[] args = new String[1];

		args[0] = ownership;
		
		return args;
	}

	/**
	 * Set the parameter arguments from parameter stored in XP_Parameters table
	 *
	 * @return 0 on success, 1 if the arguments are invalid
	 */
	@Override
	public int setArguments(String[] args) {
		int retVal = 0;
		// A null array or a length other than one is caught here. Ownership stays unchanged and
		// the method returns 1.
		try {
			if (args.length != 1) {
				throw new Exception(
						"arguments should contain only one String (Json string with parameter expression details)");
			}

			ownership = args[0];
			
		} catch (Exception e) {
			e.printStackTrace();
			retVal = 1;
		}
		return retVal;

	}

	/**
	 * Set the parameter arguments from a single value
	 */
	public final void setArguments(String arg) {
		// A one-element array always passes the length check, so the status ignored here is always
		// 0.
		String[] args = new String[1];
		args[0] = arg;

		setArguments(args);
	}

	/**
	 * Check if parameter is in conflict against another one. Not implemented.
	 */
	@Override
	public boolean isConflictual(IXPParameter param) {
		return false;
	}

	@Override
	public String toString() {
		// Null until arguments have been set.
		return ownership;
	}

}
