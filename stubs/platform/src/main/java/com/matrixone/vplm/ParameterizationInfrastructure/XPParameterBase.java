// Stand-in for the platform's parameter base class (stubs/: not the platform's own code).
package com.matrixone.vplm.ParameterizationInfrastructure;

/**
 * Stand-in for the platform's parameter base class.
 */
public abstract class XPParameterBase implements IXPParameter {
}
