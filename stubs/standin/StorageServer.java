/*
 * Handles only PROPFIND, GET and PUT plus /share. Other WebDAV methods such as MKCOL, DELETE, MOVE
 * and LOCK get 405, and the Depth header is never read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the storage server, which can't be had here: serves a folder of real files on
 * 127.0.0.1 as WebDAV (PROPFIND, Depth 1), thumbnails (GET ?thumb=size), uploads (PUT) and share
 * codes (/share). A request without the account it was given gets 401.
 * Run: java stubs/standin/StorageServer.java PORT FOLDER USER PASSWORD
 */
public class StorageServer {
	public final Map<String, String> shares = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final File root;
	private final String authorization;

	public StorageServer(int port, File root, String user, String password) throws IOException {
		this.root = root;
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			exchange.close();
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new StorageServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		System.out.println("storage server on 127.0.0.1:" + args[0] + " over " + args[1]);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/share")) {
			share(exchange, query);
			return;
		}
		String given = exchange.getRequestHeaders().getFirst("Authorization");
		if (!authorization.equals(given == null ? query.get("token") : given)) {
			reply(exchange, 401, "text/plain", new byte[0]);
			return;
		}
		File file = new File(root, path);
		switch (exchange.getRequestMethod()) {
		case "PROPFIND":
			propfind(exchange, file, path);
			break;
		case "GET":
			// GET here only returns an image scaled to a thumbnail, or 404 for anything ImageIO
			// cannot read, where a plain HTTP or WebDAV GET returns the file's own bytes.
			thumbnail(exchange, file, Integer.parseInt(query.getOrDefault("thumb", "96")));
			break;
		case "PUT":
			Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			reply(exchange, 201, "text/plain", new byte[0]);
			break;
		default:
			reply(exchange, 405, "text/plain", new byte[0]);
		}
	}

	/** A 207 multistatus: the folder's own response first, then one per entry, by name. */
	private void propfind(HttpExchange exchange, File folder, String path) throws IOException {
		// A PROPFIND on a plain file gives 404 here, where WebDAV answers with that file's own
		// properties.
		if (!folder.isDirectory()) {
			reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String href = path.endsWith("/") ? path : path + "/";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
		response(xml, encode(href), folder);
		File[] entries = folder.listFiles();
		Arrays.sort(entries);
		for (File entry : entries)
			response(xml, encode(href + entry.getName()) + (entry.isDirectory() ? "/" : ""), entry);
		reply(exchange, 207, "text/xml; charset=utf-8", xml.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void response(StringBuilder xml, String href, File file) {
		xml.append("<D:response><D:href>").append(href).append("</D:href><D:propstat><D:prop><D:displayname>")
				.append(file.getName().replace("&", "&amp;").replace("<", "&lt;")).append("</D:displayname><D:getlastmodified>")
				.append(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)))
				.append("</D:getlastmodified>");
		if (file.isDirectory()) {
			xml.append("<D:resourcetype><D:collection/></D:resourcetype>");
		} else {
			String type = URLConnection.guessContentTypeFromName(file.getName());
			xml.append("<D:resourcetype/><D:getcontentlength>").append(file.length()).append("</D:getcontentlength><D:getcontenttype>")
					.append(type == null ? "application/octet-stream" : type).append("</D:getcontenttype>");
		}
		xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
	}

	/** Each segment URL-encoded, spaces as %20. */
	private static String encode(String path) {
		String[] segments = path.split("/", -1);
		for (int i = 0; i < segments.length; i++)
			segments[i] = URLEncoder.encode(segments[i], StandardCharsets.UTF_8).replace("+", "%20");
		return String.join("/", segments);
	}

	/** The image scaled down to fit size by size pixels, as PNG. */
	private void thumbnail(HttpExchange exchange, File file, int size) throws IOException {
		BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
		if (image == null) {
			reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		double scale = Math.min(1.0, (double) size / Math.max(image.getWidth(), image.getHeight()));
		BufferedImage thumb = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
				Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = thumb.createGraphics();
		g.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(thumb, "png", png);
		reply(exchange, 200, "image/png", png.toByteArray());
	}

	/** A new code for a file that exists, with a password when mandatory; else error_code 1. */
	private void share(HttpExchange exchange, Map<String, String> query) throws IOException {
		String path = query.getOrDefault("path", "");
		File file = new File(root, path);
		String json = "{\"api\":{\"error_code\":\"1\"}}";
		if (authorization.equals(query.get("token")) && file.isFile()) {
			String code = UUID.randomUUID().toString().substring(0, 8);
			String pass = "true".equals(query.get("mandatory")) ? UUID.randomUUID().toString().substring(0, 6) : "";
			shares.put(code, path);
			json = "{\"api\":{\"error_code\":\"0\",\"share_code\":\"" + code + "\",\"share_pass\":\"" + pass
					+ "\",\"filename\":\"" + file.getName().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
		}
		reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
