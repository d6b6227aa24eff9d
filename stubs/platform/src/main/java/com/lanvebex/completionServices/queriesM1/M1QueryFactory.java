// Stand-in for the completion engine's query factory on the database (stubs/: not the platform's own code).
package com.lanvebex.completionServices.queriesM1;

import com.lanvebex.completionServices.queries.QueryFactory;
import com.lanvebex.i3dx.completion.api.SRData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import matrix.db.Context;
import matrix.db.PlmDatabase;

/**
 * Stand-in for the completion engine's query factory on the database.
 */
public class M1QueryFactory implements QueryFactory {

	public M1QueryFactory(Context ctx) {
	}

	/**
	 * One vault holds all the data, so the pattern changes nothing.
	 */
	@Override
	public void setVaultPatternForSearch(String vaultPattern) {
	}

	@Override
	public Query<ReferencesFromConnections> queryReferencesFromConnections() {
		return new Query<>(ids -> {
			PlmDatabase db = PlmDatabase.getInstance();
			ReferencesFromConnections result = new ReferencesFromConnections();
			for (String id : ids) {
				PlmDatabase.Node cnx = db.getNode(id);
				if (cnx != null) {
					for (String owner : db.evaluate(cnx, "to[VPLMrel/PLMConnection/V_Owner].from.physicalid")) {
						result.refPhysicalidToConnectionPhysicalidsMap.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(id);
					}
				}
			}
			return result;
		});
	}

	/**
	 * An SR data per SR of that role whose last element is among the ids.
	 */
	public Query<List<SRData>> linkPointedToPointing(int role) {
		return new Query<>(ids -> {
			List<SRData> result = new ArrayList<>();
			for (PlmDatabase.Node node : PlmDatabase.getInstance().getNodes()) {
				for (PlmDatabase.SemanticRelation sr : node.paths()) {
					if (hasRole(sr, role) && !sr.elements().isEmpty() && ids.contains(sr.elements().get(sr.elements().size() - 1))) {
						result.add(new SRData(sr.holder(), sr.elements()));
					}
				}
			}
			return result;
		});
	}

	/**
	 * An SR data per SR of that role held by the given relationships (srOnInstances) or objects.
	 */
	public Query<List<SRData>> linkPointingToPointed(int role, boolean srOnInstances) {
		return new Query<>(ids -> {
			List<SRData> result = new ArrayList<>();
			for (String id : ids) {
				PlmDatabase.Node node = PlmDatabase.getInstance().getNode(id);
				if (node != null && (node.from() != null) == srOnInstances) {
					node.paths().stream().filter(sr -> hasRole(sr, role)).forEach(sr -> result.add(new SRData(id, sr.elements())));
				}
			}
			return result;
		});
	}

	private static boolean hasRole(PlmDatabase.SemanticRelation sr, int role) {
		return String.valueOf(role).equals(sr.attributes().get("Role"));
	}
}
