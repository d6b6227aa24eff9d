// Stand-in for the configuration service that intersects the effectivities of occurrence paths (stubs/: not the platform's own code).
package com.lanvebex.vplm.config.nav.interfaces.services;

import com.lanvebex.vplm.config.nav.constants.ConfigurationConstants.ExpressionView;
import com.lanvebex.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult;
import com.lanvebex.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityValidity;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Stand-in for the configuration service that intersects the effectivities of occurrence paths.
 */
public interface IConfigEffectivitiesIntersectionsServices {

	enum CfgViewsToCompute {
		CfgCurrentView
	}

	/**
	 * The paths to intersect, and once computed the result and the validity.
	 */
	class CfgOccurrencesIntersectionValidityReport {
		private final List<String[]> _paths = new ArrayList<>();
		private String _identifier;
		private CfgEffectivityIntersectionCalculusResult _calculusResult;
		private CfgEffectivityValidity _validity;

		public void addPath(String[] path) {
			_paths.add(path);
		}

		public List<String[]> get_paths() {
			return _paths;
		}

		public void set_identifier(String identifier) {
			_identifier = identifier;
		}

		public String get_identifier() {
			return _identifier;
		}

		public CfgEffectivityIntersectionCalculusResult get_calculusResult() {
			return _calculusResult;
		}

		public CfgEffectivityValidity get_statusMultiModelEff(ExpressionView view) {
			return _validity;
		}

		public void set_result(CfgEffectivityIntersectionCalculusResult calculusResult, CfgEffectivityValidity validity) {
			_calculusResult = calculusResult;
			_validity = validity;
		}
	}

	/**
	 * Per report: Failed where an element is unknown, else Succeeded, and Valid when the
	 * effectivities of all the elements of all its paths intersect.
	 */
	List<CfgOccurrencesIntersectionValidityReport> computeIntersectionsValidities(Context ctx,
			List<CfgOccurrencesIntersectionValidityReport> reports, CfgViewsToCompute view, boolean forceRecompute);
}
