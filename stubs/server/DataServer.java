// Stand-in for the app's HTTP server, which can't be had: a plain file server (the JDK's com.sun.net.httpserver) on
// 127.0.0.1 that serves a data folder. It holds no app logic and no fixed answers; the start command (StartApp)
// starts it and points the app's hosts at http://127.0.0.1:PORT/<folder>.
// DIR/<folder>/<path>.json answers a request for /<folder>/<path> (GET or POST); where a parameter of the request
// (query, then form, in the order sent) has a value v and DIR/<folder>/<path>/<v>.json exists, that file answers
// instead. Any other file under DIR is served as it is; no file: 404. Each request is printed as it arrives: method,
// path, parameters, and each part of a multipart upload by name and size.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServer
{
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final File root;

	private DataServer(File root)
	{
		this.root = root;
	}

	/** Serves dir on 127.0.0.1:port until the JVM ends. */
	public static HttpServer start(File dir, int port) throws IOException
	{
		DataServer data = new DataServer(dir.getCanonicalFile());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				data.answer(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		List<String[]> params = new ArrayList<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		StringBuilder line = new StringBuilder("Server: ").append(exchange.getRequestMethod()).append(' ').append(path);
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		}
		for (String[] p : params) {
			line.append(' ').append(p[0]).append('=').append(p[1]);
		}
		Matcher boundary = BOUNDARY.matcher(type);
		if (type.startsWith("multipart/") && boundary.find()) {
			for (String part : parts(body, boundary.group(1))) {
				line.append(part);
			}
		}
		File file = find(path, params);
		System.out.println(line.append(file == null ? " -> 404" : " -> " + root.toPath().relativize(file.toPath())));
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		String content = file.getName().endsWith(".json") ? "application/json; charset=utf-8"
			: URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", content != null ? content : "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	/** The file that answers: <path>/<v>.json for the first parameter value v that has one, else <path>.json, else the file itself. */
	private File find(String path, List<String[]> params) throws IOException
	{
		for (String[] p : params) {
			File file = p[1].isEmpty() ? null : inRoot(path + "/" + p[1] + ".json");
			if (file != null) {
				return file;
			}
		}
		File file = inRoot(path + ".json");
		return file != null ? file : inRoot(path);
	}

	private File inRoot(String path) throws IOException
	{
		File file = new File(root, path).getCanonicalFile();
		return file.isFile() && file.toPath().startsWith(root.toPath()) ? file : null;
	}

	private static void parse(String query, List<String[]> params)
	{
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.add(new String[] { URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8) });
		}
	}

	/** Each part of a multipart body as " [name: size bytes]". */
	private static List<String> parts(byte[] body, String boundary)
	{
		List<String> parts = new ArrayList<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (String part : text.split(Pattern.quote(delimiter))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0) {
				continue;
			}
			Matcher name = PART_NAME.matcher(part.substring(0, headersEnd));
			int size = part.length() - headersEnd - 4 - (part.endsWith("\r\n") ? 2 : 0);
			parts.add(" [" + (name.find() ? name.group(1) : "?") + ": " + size + " bytes]");
		}
		return parts;
	}
}
