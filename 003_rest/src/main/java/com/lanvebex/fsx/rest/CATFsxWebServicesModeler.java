/*
 * Registers this modeler's REST services under /resources/fsx/v0 by returning the service classes
 * from getServices: one for bundle configuration and one for fastener references.
 */
package com.lanvebex.fsx.rest;

import com.lanvebex.fsx.rest.bundleconfig_services.CATFsxBundleConfigWebServices;
import com.lanvebex.fsx.rest.fastenerref_services.CATFsxFastenerRefWebServices;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

/**
 * Liste les services déclarés dans le modeleur 3DExperience
 *
 */
@ApplicationPath("/resources/fsx/v0")
public class CATFsxWebServicesModeler extends ModelerBase {
	
	/* (non-Javadoc)
	 * @see com.lanvebex.platform.restServices.ModelerBase#getServices()
	 */
	@Override
	public Class<?>[] getServices() {
		// A service class is exposed only if it appears in this array.
		Class<?>[] results = new Class<?>[] { 
			CATFsxBundleConfigWebServices.class,
			CATFsxFastenerRefWebServices.class
		};
		
		return results;
	}
}
