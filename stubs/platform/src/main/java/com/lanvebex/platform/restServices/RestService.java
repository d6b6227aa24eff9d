// Stand-in for the platform's REST service base (stubs/: not the platform's own code).
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;

/**
 * Stand-in for the platform's REST service base. Sign-in is not rebuilt: every request gets a new
 * session on the in-memory database.
 */
public class RestService {

	protected Context getAuthenticatedContext(HttpServletRequest request, boolean withSecurityContext) {
		return new Context();
	}
}
