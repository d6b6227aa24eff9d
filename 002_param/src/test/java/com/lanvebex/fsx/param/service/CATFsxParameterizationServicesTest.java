/*
 * Drives the parameterization service directly, with a null first argument, and compares the JSON
 * text of each response entity. One test reads the project and organization lists; the others
 * write the standard fastener ownership as a comma-separated value and read it back through the
 * getter.
 */
package com.lanvebex.fsx.param.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

/**
 * The projects and organizations and the standard fastener ownership through the service, on the sample data.
 */
class CATFsxParameterizationServicesTest {

	private final CATFsxParameterizationServices _services = new CATFsxParameterizationServices();

	/**
	 * The value sits at parameter[0].argument[0].value as "project,organization,person".
	 */
	private String set(String body) throws Exception {
		return _services.setStandardFsxOwnership(null, body).getEntity().toString();
	}

	private String get() throws Exception {
		return _services.getStandardFsxOwnership(null).getEntity().toString();
	}

	@Test
	void listsSortedProjectsAndOrganizations() throws Exception {
		Response response = _services.getAllProjAndOrg(null);

		assertEquals(200, response.getStatus());
		// Projects come back in alphabetical order and organizations ordered by name, each with
		// its title; the " | " inside a title is kept as is.
		assertEquals("{\"projects\":[\"Alpha\",\"Body\",\"Wing\"],\"organization\":["
				+ "{\"name\":\"OrgAero\",\"title\":\"Aero | Structures\"},"
				+ "{\"name\":\"OrgDesign\",\"title\":\"Design office\"},"
				+ "{\"name\":\"OrgPlant\",\"title\":\"Assembly plant\"}]}", response.getEntity());
	}

	@Test
	void setOwnershipReadsBack() throws Exception {
		assertEquals("{\"status\":\"success\"}", set("{\"parameter\":[{\"argument\":[{\"value\":\"P1,Org1,user1\"}]}]}"));
		assertEquals("{\"fsxProject\":\"P1\",\"fsxOrganization\":\"Org1\",\"fsxPerson\":\"user1\"}", get());
	}

	@Test
	void badOrEmptyBodiesStoreNothing() throws Exception {
		set("{\"parameter\":[{\"argument\":[{\"value\":\"P2,Org2,user2\"}]}]}");

		assertEquals("{\"status\":\"failure\"}", set("not json"));
		assertEquals("{\"status\":\"failure\"}", set("{\"parameter\":[{\"argument\":[{\"other\":\"x\"}]}]}"));
		// An empty parameter or argument list reports success yet leaves the earlier P2 ownership
		// in place, as the final read shows; bad JSON or an argument without a value reports
		// failure.
		assertEquals("{\"status\":\"success\"}", set("{\"parameter\":[]}"));
		assertEquals("{\"status\":\"success\"}", set("{\"parameter\":[{\"argument\":[]}]}"));
		assertEquals("{\"fsxProject\":\"P2\",\"fsxOrganization\":\"Org2\",\"fsxPerson\":\"user2\"}", get());
	}

	@Test
	void shortOwnershipLeavesMissingFieldsEmpty() throws Exception {
		set("{\"parameter\":[{\"argument\":[{\"value\":\"P3,Org3\"}]}]}");
		assertEquals("{\"fsxProject\":\"P3\",\"fsxOrganization\":\"Org3\",\"fsxPerson\":\"\"}", get());

		set("{\"parameter\":[{\"argument\":[{\"value\":\"\"}]}]}");
		// An empty value clears all three fields to empty strings rather than failing.
		assertEquals("{\"fsxProject\":\"\",\"fsxOrganization\":\"\",\"fsxPerson\":\"\"}", get());
	}
}
