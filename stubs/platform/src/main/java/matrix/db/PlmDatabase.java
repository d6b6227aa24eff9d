// Stand-in for the platform's database kernel (stubs/: not the platform's own code).
package matrix.db;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's database kernel: the one in-memory database of this JVM, loaded from
 * the JSON file that the system property plm.data names, else from the bundled plm.json. It
 * evaluates the selects, where expressions and type patterns of the queries.
 */
public final class PlmDatabase {

	/**
	 * An object, or a relationship when it has from and to ends.
	 */
	public record Node(String physicalid, String logicalid, String type, String name, String from, String to,
			Map<String, String> attributes, List<String> interfaces, List<String> effectivity,
			List<SemanticRelation> paths) {
	}

	/**
	 * A semantic relation held by a node: its attributes and its element ids in path order.
	 */
	public record SemanticRelation(String holder, Map<String, String> attributes, List<String> elements) {
	}

	private static PlmDatabase _instance;

	private final Map<String, String> _types = new LinkedHashMap<>();
	private final Map<String, Node> _nodes = new LinkedHashMap<>();

	private PlmDatabase(JsonObject data) {
		JsonObject types = data.getJsonObject("types");
		if (types != null) {
			types.forEach((type, parent) -> _types.put(type, ((JsonString) parent).getString()));
		}
		for (String kind : new String[] { "objects", "relationships" }) {
			JsonArray nodes = data.getJsonArray(kind);
			if (nodes != null) {
				for (JsonObject node : nodes.getValuesAs(JsonObject.class)) {
					String pid = node.getString("physicalid");
					List<SemanticRelation> paths = new ArrayList<>();
					for (JsonObject sr : arrayOf(node, "paths").getValuesAs(JsonObject.class)) {
						paths.add(new SemanticRelation(pid, mapOf(sr.getJsonObject("attributes")), stringsOf(sr, "elements")));
					}
					_nodes.put(pid, new Node(pid, node.getString("logicalid", ""), node.getString("type", ""),
							node.getString("name", ""), node.getString("from", null), node.getString("to", null),
							mapOf(node.getJsonObject("attributes")), stringsOf(node, "interfaces"),
							stringsOf(node, "effectivity"), paths));
				}
			}
		}
	}

	/**
	 * The database of this JVM, loaded on first use.
	 */
	public static synchronized PlmDatabase getInstance() {
		if (_instance == null) {
			String file = System.getProperty("plm.data");
			try (InputStream in = file != null ? new FileInputStream(file) : PlmDatabase.class.getResourceAsStream("/plm.json");
					JsonReader reader = Json.createReader(in)) {
				_instance = new PlmDatabase(reader.readObject());
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot read the database " + file, e);
			}
		}
		return _instance;
	}

	private static JsonArray arrayOf(JsonObject o, String key) {
		JsonArray array = o.getJsonArray(key);
		return array != null ? array : JsonValue.EMPTY_JSON_ARRAY;
	}

	private static List<String> stringsOf(JsonObject o, String key) {
		return arrayOf(o, key).getValuesAs(JsonString::getString);
	}

	private static Map<String, String> mapOf(JsonObject o) {
		Map<String, String> map = new LinkedHashMap<>();
		if (o != null) {
			o.forEach((key, value) -> map.put(key, ((JsonString) value).getString()));
		}
		return map;
	}

	/**
	 * The node with this physical id, or null.
	 */
	public Node getNode(String physicalid) {
		return _nodes.get(physicalid);
	}

	public Collection<Node> getNodes() {
		return _nodes.values();
	}

	/**
	 * The relationships that start at the node, of the type or derived from it.
	 */
	public List<Node> getRelationshipsFrom(String physicalid, String type) {
		return _nodes.values().stream().filter(r -> physicalid.equals(r.from()) && isKindOf(r.type(), type)).toList();
	}

	/**
	 * True when type is parent or derives from it.
	 */
	public boolean isKindOf(String type, String parent) {
		for (String t = type; t != null; t = _types.get(t)) {
			if (t.equals(parent)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The objects (or relationships) among ids, or all of them when ids is null, of the type pattern
	 * and matching the where expression.
	 */
	public List<Node> query(boolean relationships, String typePattern, Collection<String> ids, String where) {
		Collection<Node> candidates = _nodes.values();
		if (ids != null) {
			candidates = ids.stream().map(_nodes::get).filter(n -> n != null).toList();
		}
		return candidates.stream()
				.filter(n -> (n.from() != null) == relationships)
				.filter(n -> typePattern == null || typePattern.equals("*") || typePattern.equals(n.type()))
				.filter(n -> matches(n, where)).toList();
	}

	/**
	 * Where expression: terms joined by " && ", each SELECT==VALUE or SELECT matchlist 'v1,v2' ','.
	 */
	public boolean matches(Node node, String where) {
		if (where == null || where.isBlank()) {
			return true;
		}
		for (String term : where.split(" && ")) {
			int matchlist = term.indexOf(" matchlist ");
			List<String> accepted;
			String select;
			if (matchlist >= 0) {
				select = term.substring(0, matchlist).trim();
				String[] quoted = term.substring(matchlist).split("'");
				accepted = Arrays.asList(quoted[1].split(java.util.regex.Pattern.quote(quoted[3])));
			} else {
				int eq = term.indexOf("==");
				select = term.substring(0, eq).trim();
				accepted = List.of(term.substring(eq + 2).trim().replaceAll("^\"(.*)\"$", "$1"));
			}
			if (evaluate(node, select).stream().noneMatch(accepted::contains)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The values of a select on a node: steps split at '.' outside brackets, the last one giving a
	 * value per node reached.
	 */
	public List<String> evaluate(Node node, String select) {
		List<String> steps = new ArrayList<>();
		int depth = 0, start = 0;
		for (int i = 0; i < select.length(); i++) {
			char c = select.charAt(i);
			depth += c == '[' ? 1 : c == ']' ? -1 : 0;
			if (c == '.' && depth == 0) {
				steps.add(select.substring(start, i));
				start = i + 1;
			}
		}
		steps.add(select.substring(start));

		List<Object> reached = List.of(node);
		for (String step : steps.subList(0, steps.size() - 1)) {
			List<Object> next = new ArrayList<>();
			reached.forEach(r -> next.addAll(step(r, step)));
			reached = next;
		}
		String last = steps.get(steps.size() - 1);
		List<String> values = new ArrayList<>();
		for (Object r : reached) {
			String value = value(r, last);
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}

	private static String argument(String step) {
		int open = step.indexOf('[');
		return open < 0 ? null : step.substring(open + 1, step.lastIndexOf(']'));
	}

	private List<? extends Object> step(Object from, String step) {
		String name = step.replaceAll("\\[.*", "");
		String arg = argument(step);
		if (from instanceof SemanticRelation sr) {
			if (name.equals("path")) {
				return List.of(sr);
			}
			if (name.equals("element")) {
				List<Node> elements = sr.elements().stream().map(_nodes::get).filter(n -> n != null).toList();
				if (arg == null) {
					return elements;
				}
				int index = Integer.parseInt(arg);
				return index < elements.size() ? List.of(elements.get(index)) : List.of();
			}
			return List.of();
		}
		Node node = (Node) from;
		if (name.equals("paths")) {
			return node.paths();
		}
		if (arg == null) {
			String end = name.equals("to") ? node.to() : name.equals("from") ? node.from() : null;
			return end != null && _nodes.containsKey(end) ? List.of(_nodes.get(end)) : List.of();
		}
		boolean outgoing = !name.equals("to");
		return _nodes.values().stream().filter(r -> r.type().equals(arg))
				.filter(r -> node.physicalid().equals(outgoing ? r.from() : r.to())).toList();
	}

	private String value(Object reached, String step) {
		String arg = argument(step);
		if (reached instanceof SemanticRelation sr) {
			return step.startsWith("attribute[") ? sr.attributes().getOrDefault(arg, "") : null;
		}
		Node node = (Node) reached;
		if (step.startsWith("attribute[")) {
			return node.attributes().getOrDefault(arg, "");
		}
		if (step.startsWith("interface[")) {
			return node.interfaces().contains(arg) ? "TRUE" : "FALSE";
		}
		switch (step) {
		case "physicalid":
			return node.physicalid();
		case "logicalid":
			return node.logicalid();
		case "type":
			return node.type();
		case "name":
			return node.name();
		case "totype":
			Node to = node.to() != null ? _nodes.get(node.to()) : null;
			return to != null ? to.type() : null;
		default:
			return null;
		}
	}
}
