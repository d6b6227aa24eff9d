/*
 * Runs the bundle configuration analysis on request bodies that name a bundle by bundle_pid, and
 * compares the status and JSON entity of each response.
 */
package com.lanvebex.fsx.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.fsx.rest.bundleconfig_services.CATFsxBundleConfigWebServices;

import jakarta.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

/**
 * The stacking analysis of a bundle through the service, on the sample data.
 */
class CATFsxBundleConfigWebServicesTest {

	private static Response analyze(String body) throws Exception {
		return new CATFsxBundleConfigWebServices().GetBundleConfigurationAnalysis(null, body);
	}

	@Test
	void analyzesStackingsAndOrphanFasteners() throws Exception {
		Response response = analyze("{\"bundle_pid\":\"BDL-REF\"}");

		assertEquals(200, response.getStatus());
		// Two stackings are expected. INST-A with INST-B is on connection CNX-1 and crossed by two
		// fasteners; INST-A with INST-B2 has an empty connection id and zero fasteners. FST-3 is
		// listed apart as invalid.
		assertEquals("{\"results\":["
				+ "{\"stackingPID\":\"INST-A + INST-B\",\"stackingPLMEXternalID\":\"Part A.1 + Part B.1\",\"connectionPID\":\"CNX-1\","
				+ "\"isStackingIntersected\":true,\"numberOfFastenersIntersected\":2},"
				+ "{\"stackingPID\":\"INST-A + INST-B2\",\"stackingPLMEXternalID\":\"Part A.1 + Part B.2\",\"connectionPID\":\"\","
				+ "\"isStackingIntersected\":false,\"numberOfFastenersIntersected\":0}],"
				+ "\"invalid_fasteners\":[\"FST-3\"]}", response.getEntity());
	}

	@Test
	void rejectsMissingBundleOrBundleWithoutConnection() throws Exception {
		for (String body : new String[] { "{}", "{\"bundle_pid\":\"\"}", "{\"bundle_pid\":\"BDL-EMPTY\"}", "{\"bundle_pid\":\"UNKNOWN\"}" }) {
			Response response = analyze(body);
			// Missing, empty, unconnected and unknown bundles all answer 400 with an error body
			// whose source is Fsx; the body doubles as the assertion message, so a failure names
			// its input.
			assertEquals(400, response.getStatus(), body);
			assertTrue(response.getEntity().toString().contains("\"source\":\"Fsx\""), body);
		}
	}
}
