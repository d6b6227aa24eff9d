/*
 * Registers one service class, the fastener parameterization REST endpoints, under the
 * /resources/v1/fsxparam application path.
 */
package com.lanvebex.fsx.param.service;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/fsxparam")
public class CATFsxParameterizationModeler extends ModelerBase {
	public Class<?>[] getServices() {
		Class<?>[] classes = new Class[1];
		classes[0] = CATFsxParameterizationServices.class;

		return classes;
	}

}
