// Stand-in for the fastening model's link services, over the database (stubs/: not the platform's own code).
package com.lanvebex.fst.model.services;

import com.lanvebex.fst.model.itf.CATIPLMConnection;
import com.lanvebex.fst.model.itf.StackingElement;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Path;
import matrix.db.PlmDatabase;

/**
 * Stand-in for the fastening model's link services, over the database.
 */
public class LinkServices {

	/**
	 * A connection per pid that is a connection object, with its Role 467 semantic relations as
	 * stacking.
	 */
	public static List<CATIPLMConnection> getPLMConnectionLinks(Context ctx, List<String> pids) {
		PlmDatabase db = PlmDatabase.getInstance();
		List<CATIPLMConnection> connections = new ArrayList<>();
		for (String pid : pids) {
			PlmDatabase.Node node = db.getNode(pid);
			if (node == null || node.from() != null || !db.isKindOf(node.type(), "PLMConnection")) {
				continue;
			}
			List<StackingElement> stacking = new ArrayList<>();
			for (PlmDatabase.SemanticRelation sr : node.paths()) {
				if ("467".equals(sr.attributes().get("Role"))) {
					stacking.add(() -> sr.elements().stream().map(db::getNode)
							.map(e -> new Path.Element(e.physicalid(), e.logicalid())).toArray(Path.Element[]::new));
				}
			}
			connections.add(new CATIPLMConnection() {
				@Override
				public String getPid() {
					return pid;
				}

				@Override
				public List<StackingElement> getStacking() {
					return stacking;
				}
			});
		}
		return connections;
	}
}
