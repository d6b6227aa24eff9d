// Stand-in for the platform's REST error (stubs/: not the platform's own code).
package com.lanvebex.platform.restServices;

import jakarta.json.Json;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Stand-in for the platform's REST error: its response has the status and a JSON entity that holds
 * the source and the message.
 */
public class JsonWebApplicationException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public JsonWebApplicationException(Response.Status status, String source, String message) {
		super(message, Response.status(status).type(MediaType.APPLICATION_JSON)
				.entity(Json.createObjectBuilder().add("source", source).add("message", message).build()).build());
	}
}
