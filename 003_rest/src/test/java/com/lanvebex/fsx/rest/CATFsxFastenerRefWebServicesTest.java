/*
 * Calls the flexible fastener reference search with JSON bodies of input components, each a pid
 * and group, and optional input secondaries, each a pid and index. found insists on status 200 and
 * returns the entity. A search that matches nothing is therefore still a valid request, answered
 * by NONE.
 */
package com.lanvebex.fsx.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.fsx.rest.fastenerref_services.CATFsxFastenerRefWebServices;

import jakarta.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

/**
 * The flexible fastener reference search through the service, on the sample data.
 */
class CATFsxFastenerRefWebServicesTest {

	/**
	 * V1 needs the secondary SEC-1 at index 1 to match FFR-1, while V2 matches FFR-2 with no
	 * secondary at all.
	 */
	private static final String V1 = "\"input_components\":[{\"pid\":\"CMP-HEAD\",\"group\":\"Head\"},{\"pid\":\"CMP-TAIL\",\"group\":\"Tail\"}]";
	private static final String V2 = "\"input_components\":[{\"pid\":\"CMP-SHEET-1\",\"group\":\"Head\"},{\"pid\":\"CMP-SHEET-2\",\"group\":\"Tail\"}]";
	private static final String NONE = "{\"fasteners_references\":[]}";

	private static Response search(String body) throws Exception {
		return new CATFsxFastenerRefWebServices().searchFlexibleFastenerReferenceFromComponents(null, body);
	}

	private static String found(String body) throws Exception {
		Response response = search(body);
		assertEquals(200, response.getStatus(), body);
		return response.getEntity().toString();
	}

	@Test
	void findsEachReferenceFromItsComponents() throws Exception {
		assertEquals("{\"fasteners_references\":[\"FFR-1\"]}", found("{" + V1 + ",\"input_secondary\":[{\"pid\":\"SEC-1\",\"index\":\"1\"}]}"));
		assertEquals("{\"fasteners_references\":[\"FFR-2\"]}", found("{" + V2 + "}"));
	}

	@Test
	void versionOneNeedsItsSecondaries() throws Exception {
		assertEquals(NONE, found("{" + V1 + "}"));
		// A wrong index, or a secondary added to V2, makes the match fail while the request itself
		// still succeeds.
		assertEquals(NONE, found("{" + V1 + ",\"input_secondary\":[{\"pid\":\"SEC-1\",\"index\":\"2\"}]}"));
		assertEquals(NONE, found("{" + V2 + ",\"input_secondary\":[{\"pid\":\"SEC-1\",\"index\":\"1\"}]}"));
	}

	@Test
	void componentsMustComeInOrderWithTheirGroups() throws Exception {
		// Swapped order, two Head groups or a single component each match nothing, so both the
		// order and the groups of the components take part in the match.
		assertEquals(NONE, found("{\"input_components\":[{\"pid\":\"CMP-TAIL\",\"group\":\"Tail\"},{\"pid\":\"CMP-HEAD\",\"group\":\"Head\"}],"
				+ "\"input_secondary\":[{\"pid\":\"SEC-1\",\"index\":\"1\"}]}"));
		assertEquals(NONE, found("{\"input_components\":[{\"pid\":\"CMP-SHEET-2\",\"group\":\"Tail\"},{\"pid\":\"CMP-SHEET-1\",\"group\":\"Head\"}]}"));
		assertEquals(NONE, found("{\"input_components\":[{\"pid\":\"CMP-SHEET-1\",\"group\":\"Head\"},{\"pid\":\"CMP-SHEET-2\",\"group\":\"Head\"}]}"));
		assertEquals(NONE, found("{\"input_components\":[{\"pid\":\"CMP-HEAD\",\"group\":\"Head\"}]}"));
	}

	@Test
	void rejectsIncompleteRequests() throws Exception {
		// Unlike an absent input_secondary, an empty one is rejected with 400. So are missing or
		// empty components, a component without pid or group, a secondary without index and a pid
		// holding a double quote.
		for (String body : new String[] { "{}", "{\"input_components\":[]}", "{\"input_components\":[{\"group\":\"Head\"}]}",
				"{\"input_components\":[{\"pid\":\"CMP-HEAD\"}]}", "{" + V1 + ",\"input_secondary\":[]}",
				"{" + V1 + ",\"input_secondary\":[{\"pid\":\"SEC-1\"}]}", "{\"input_components\":[{\"pid\":\"a\\\"b\",\"group\":\"Head\"}]}" }) {
			assertEquals(400, search(body).getStatus(), body);
		}
	}
}
