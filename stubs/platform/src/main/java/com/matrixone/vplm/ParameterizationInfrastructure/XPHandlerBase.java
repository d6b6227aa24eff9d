// Stand-in for the platform's parameterization handler base (stubs/: not the platform's own code).
package com.matrixone.vplm.ParameterizationInfrastructure;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;

/**
 * Stand-in for the platform's parameterization handler base. It keeps the stored and the deployed
 * parameters of each handler class in memory while the JVM runs. Each int is 0 on success.
 */
public abstract class XPHandlerBase {

	private static final Map<Class<?>, IXPParameter[]> _stored = new ConcurrentHashMap<>();
	private static final Map<Class<?>, IXPParameter[]> _deployed = new ConcurrentHashMap<>();

	protected XPHandlerBase(Context context) {
	}

	protected int reset(XPHandlerBase handler) {
		_stored.remove(handler.getClass());
		return 0;
	}

	protected int store(XPHandlerBase handler, IXPParameter[] params) {
		_stored.put(handler.getClass(), params.clone());
		return 0;
	}

	protected int deploy(XPHandlerBase handler) {
		IXPParameter[] stored = _stored.get(handler.getClass());
		if (stored == null) {
			return 1;
		}
		_deployed.put(handler.getClass(), stored);
		return 0;
	}

	protected IXPParameter[] read(XPHandlerBase handler) {
		return _stored.get(handler.getClass());
	}

	protected int getData(XPHandlerBase handler) {
		return 0;
	}

	/**
	 * The deployed parameters, or null when none.
	 */
	protected IXPParameter[] getParameters() {
		return _deployed.get(getClass());
	}
}
