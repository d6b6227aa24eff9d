// Stand-in for the completion engine's context search (stubs/: not the platform's own code).
package com.lanvebex.completionServices.base;

import com.lanvebex.completionServices.queries.QueryFactory;
import com.lanvebex.i3dx.completion.api.Occurrence;
import com.lanvebex.i3dx.completion.internal.ObjectData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.PlmDatabase;

/**
 * Stand-in for the completion engine's context search: turns paths of instances, or a reference,
 * into the occurrences that lead to them under the root.
 */
public class ContextSearch {

	private final PathSet _paths;
	private final String _rootId;
	private final List<String> _relTypes;

	public ContextSearch(QueryFactory factory, Map<String, ObjectData> objectData, PathSet paths, String rootId,
			List<String> relTypes, boolean masterPhysicalidOnly, String expectedType) {
		_paths = paths;
		_rootId = rootId;
		_relTypes = relTypes;
	}

	/**
	 * Takes as prefixes every occurrence reachable from the root over the relationship types.
	 */
	public List<Occurrence> search() {
		PlmDatabase db = PlmDatabase.getInstance();
		List<List<String>> prefixes = new ArrayList<>();
		List<List<String>> frontier = List.of(List.of(_rootId));
		while (!frontier.isEmpty()) {
			prefixes.addAll(frontier);
			List<List<String>> next = new ArrayList<>();
			for (List<String> prefix : frontier) {
				String leaf = prefix.get(prefix.size() - 1);
				for (String type : _relTypes) {
					for (PlmDatabase.Node rel : db.getRelationshipsFrom(leaf, type)) {
						if (!prefix.contains(rel.to())) {
							List<String> longer = new ArrayList<>(prefix);
							longer.add(rel.physicalid());
							longer.add(rel.to());
							next.add(longer);
						}
					}
				}
			}
			frontier = next;
		}
		return build(prefixes);
	}

	/**
	 * Takes as prefixes those of the known occurrences that end at a reference.
	 */
	public List<Occurrence> searchOnKnownOccurrences(Collection<Occurrence> known) {
		List<List<String>> prefixes = new ArrayList<>();
		for (Occurrence occurrence : known) {
			List<String> ids = occurrence.getElementPids();
			for (int end = 1; end <= ids.size(); end += 2) {
				prefixes.add(ids.subList(0, end));
			}
		}
		return build(prefixes);
	}

	private List<Occurrence> build(List<List<String>> prefixes) {
		PlmDatabase db = PlmDatabase.getInstance();
		Set<Occurrence> occurrences = new LinkedHashSet<>();
		for (UUIDList path : _paths._paths) {
			PlmDatabase.Node first = db.getNode(path.get(0));
			if (first == null) {
				continue;
			}
			List<String> chain = new ArrayList<>();
			String start = first.from() != null ? first.from() : first.physicalid();
			String end = start;
			for (String id : path) {
				PlmDatabase.Node instance = db.getNode(id);
				if (first.from() == null || instance == null || !end.equals(instance.from())) {
					break;
				}
				chain.add(id);
				chain.add(instance.to());
				end = instance.to();
			}
			if (first.from() != null && chain.size() != 2 * path.size()) {
				continue;
			}
			for (List<String> prefix : prefixes) {
				if (prefix.get(prefix.size() - 1).equals(start)) {
					List<String> ids = new ArrayList<>(prefix);
					ids.addAll(chain);
					occurrences.add(new Occurrence(ids));
				}
			}
		}
		return new ArrayList<>(occurrences);
	}
}
