// Stand-in for the platform's parameterization parameter (stubs/: not the platform's own code).
package com.matrixone.vplm.ParameterizationInfrastructure;

/**
 * Stand-in for the platform's parameterization parameter.
 */
public interface IXPParameter {

	String[] getArguments();

	/**
	 * @return 0 on success
	 */
	int setArguments(String[] args);

	boolean isConflictual(IXPParameter param);
}
