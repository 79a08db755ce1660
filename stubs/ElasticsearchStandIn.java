/*
 * Stand-in for an Elasticsearch server, for local runs and tests only; it is not Elasticsearch.
 * It answers just the calls that this service makes: HEAD and PUT /{index},
 * POST /{index}/_doc/{id}, POST /{index}/_search with a bool query of should clauses (match_phrase
 * and match), minimum_should_match and size, and GET /_cluster/health. Documents are kept in
 * memory and searched for real; text is split into lower-case words, as the standard analyzer does.
 * Run: java -cp '<jackson jars>' stubs/ElasticsearchStandIn.java [port], port 9200 by default.
 */

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ElasticsearchStandIn {

	private static final ObjectMapper mapper = new ObjectMapper();
	/** Index name to its documents by id, in the order they were first stored. */
	private static final Map<String, Map<String, JsonNode>> indices = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ElasticsearchStandIn::handle);
		server.start();
		System.out.println("Elasticsearch stand-in listening on localhost:" + port);
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 3);
		String index = path[0];
		Map<String, JsonNode> docs = indices.get(index);
		ObjectNode answer = mapper.createObjectNode();
		int status = 200;
		try {
			JsonNode body = mapper.readTree(exchange.getRequestBody().readAllBytes());
			if (path.length == 2 && index.equals("_cluster") && path[1].equals("health") && method.equals("GET")) {
				answer.put("cluster_name", "stand-in");
				answer.put("status", "green");
				answer.put("number_of_nodes", 1);
			} else if (path.length == 1 && method.equals("HEAD")) {
				status = docs == null ? 404 : 200;
				answer = null;
			} else if (path.length == 1 && method.equals("PUT")) {
				if (docs != null) {
					status = error(answer, 400, "resource_already_exists_exception", "index [" + index + "] already exists");
				} else {
					indices.put(index, new LinkedHashMap<>());
					answer.put("acknowledged", true);
					answer.put("shards_acknowledged", true);
					answer.put("index", index);
				}
			} else if (path.length == 3 && path[1].equals("_doc") && (method.equals("POST") || method.equals("PUT"))) {
				boolean created = indices.computeIfAbsent(index, name -> new LinkedHashMap<>()).put(path[2], body) == null;
				status = created ? 201 : 200;
				answer.put("_index", index);
				answer.put("_id", path[2]);
				answer.put("result", created ? "created" : "updated");
			} else if (path.length == 2 && path[1].equals("_search") && (method.equals("POST") || method.equals("GET"))) {
				if (docs == null) {
					status = error(answer, 404, "index_not_found_exception", "no such index [" + index + "]");
				} else {
					search(index, docs, body, answer);
				}
			} else {
				status = error(answer, 405, "method_not_allowed", method + " " + exchange.getRequestURI() + " is not served");
			}
		} catch (IOException e) {
			status = error(answer, 400, "parse_exception", e.getMessage());
		}
		byte[] bytes = answer == null ? new byte[0] : mapper.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static int error(ObjectNode answer, int status, String type, String reason) {
		ObjectNode error = answer.putObject("error");
		error.put("type", type);
		error.put("reason", reason);
		answer.put("status", status);
		return status;
	}

	/**
	 * A document is a hit when at least minimum_should_match (1 when absent) of the should clauses
	 * match it. Hits keep the order the documents were stored in, up to size (10 when absent).
	 */
	private static void search(String index, Map<String, JsonNode> docs, JsonNode body, ObjectNode answer) {
		JsonNode bool = body.path("query").path("bool");
		int size = body.path("size").asInt(10);
		int minimum = bool.path("minimum_should_match").asInt(1);
		ArrayNode hits = mapper.createArrayNode();
		int total = 0;
		for (Map.Entry<String, JsonNode> doc : docs.entrySet()) {
			int matched = 0;
			for (JsonNode clause : bool.path("should")) {
				if (clause.has("match_phrase") && matches(doc.getValue(), clause.get("match_phrase"), true)
						|| clause.has("match") && matches(doc.getValue(), clause.get("match"), false)) {
					matched++;
				}
			}
			if (matched >= minimum) {
				total++;
				if (hits.size() < size) {
					ObjectNode hit = hits.addObject();
					hit.put("_index", index);
					hit.put("_id", doc.getKey());
					hit.put("_score", (double) matched);
					hit.set("_source", doc.getValue());
				}
			}
		}
		ObjectNode hitsNode = answer.put("took", 0).put("timed_out", false).putObject("hits");
		hitsNode.putObject("total").put("value", total).put("relation", "eq");
		hitsNode.set("hits", hits);
	}

	/** match wants any of the query's words in the field, match_phrase all of them, in a row. */
	private static boolean matches(JsonNode source, JsonNode clause, boolean phrase) {
		Map.Entry<String, JsonNode> field = clause.properties().iterator().next();
		JsonNode value = source;
		for (String name : field.getKey().split("\\.")) {
			value = value.path(name);
		}
		JsonNode query = field.getValue().isObject() ? field.getValue().path("query") : field.getValue();
		List<String> wanted = words(query);
		List<String> have = words(value);
		if (wanted.isEmpty()) {
			return false;
		}
		return phrase ? Collections.indexOfSubList(have, wanted) >= 0 : have.stream().anyMatch(wanted::contains);
	}

	private static List<String> words(JsonNode value) {
		List<String> words = new ArrayList<>();
		if (value.isArray()) {
			value.forEach(element -> words.addAll(words(element)));
		} else if (value.isValueNode() && !value.isNull()) {
			for (String word : value.asText().toLowerCase().split("[^\\p{L}\\p{N}]+")) {
				if (!word.isEmpty()) {
					words.add(word);
				}
			}
		}
		return words;
	}
}
