package com.matrixone.vplm.ParameterizationInfrastructure;

/**
 * Stand-in for the platform's parameter base class.
 */
public abstract class XPParameterBase implements IXPParameter {
}
