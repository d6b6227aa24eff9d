// Stand-in for the platform's REST modeler base (stubs/: not the platform's own code).
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.Set;

/**
 * Stand-in for the platform's REST modeler base: a JAX-RS application that serves the classes
 * that its subclass lists.
 */
public abstract class ModelerBase extends Application {

	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return Set.of(getServices());
	}
}
