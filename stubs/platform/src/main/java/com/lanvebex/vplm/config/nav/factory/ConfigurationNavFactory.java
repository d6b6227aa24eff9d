// Stand-in for the configuration navigation factory (stubs/: not the platform's own code).
package com.lanvebex.vplm.config.nav.factory;

import com.lanvebex.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult;
import com.lanvebex.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityValidity;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport;

import java.util.HashSet;
import java.util.Set;

import matrix.db.PlmDatabase;

/**
 * Stand-in for the configuration navigation factory. Its intersection service reads the
 * effectivities of the database: an element without effectivity restricts nothing.
 */
public class ConfigurationNavFactory {

	public IConfigEffectivitiesIntersectionsServices getConfigEffectivitiesIntersectionsServices() {
		return (ctx, reports, view, forceRecompute) -> {
			PlmDatabase db = PlmDatabase.getInstance();
			for (CfgOccurrencesIntersectionValidityReport report : reports) {
				Set<String> common = null;
				boolean known = true;
				for (String[] path : report.get_paths()) {
					for (String id : path) {
						PlmDatabase.Node node = db.getNode(id);
						if (node == null) {
							known = false;
						} else if (!node.effectivity().isEmpty()) {
							if (common == null) {
								common = new HashSet<>(node.effectivity());
							} else {
								common.retainAll(node.effectivity());
							}
						}
					}
				}
				report.set_result(known ? CfgEffectivityIntersectionCalculusResult.Succeeded : CfgEffectivityIntersectionCalculusResult.Failed,
						common == null || !common.isEmpty() ? CfgEffectivityValidity.Valid : CfgEffectivityValidity.Invalid);
			}
			return reports;
		};
	}
}
