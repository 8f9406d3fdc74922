/*
 * Stand-in for the servers the app talks to, which cannot be had here: the content servers
 * (storage.example, content.example) that hold the game catalog, the help pages, game icons, store
 * logos and banners, and the com.fortytwo web API (api.fortytwo.example) behind the SDK stand-in.
 * stubs/hosts maps those names to this machine; the server listens on the loopback address only.
 *
 * It serves the files of its data folder (stubs/server-data) and computes the web API's answers
 * from the request and what it holds: the catalog for the asked locale, the campaigns that have
 * started, the configuration, and user and device registrations, which it checks and keeps.
 *
 * Start: java -cp <classes> server.ReplacementServer [port [data folder]]  (80, stubs/server-data)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReplacementServer {

	private final HttpServer mServer;

	private final File mRoot;

	private final List<Map<String, String>> mUsers = new ArrayList<Map<String, String>>();

	private final Map<String, String> mDevices = new HashMap<String, String>();

	public ReplacementServer(int port, File root) throws IOException {
		mRoot = root.getCanonicalFile();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::serveFile);
		mServer.createContext("/sdk/catalog", this::catalog);
		mServer.createContext("/sdk/advertisement", this::advertisement);
		mServer.createContext("/sdk/config", this::config);
		mServer.createContext("/sdk/register/user", this::registerUser);
		mServer.createContext("/sdk/register/device", this::registerDevice);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File root = new File(args.length > 1 ? args[1] : "stubs/server-data");
		new ReplacementServer(port, root).start();
		System.out.println("Replacement server on port " + port + ", serving " + root);
	}

	public ReplacementServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	// A file of the data folder, by its path; nothing outside the folder.
	private void serveFile(HttpExchange exchange) throws IOException {
		File file = held(exchange.getRequestURI().getPath());
		if (file == null || !file.isFile()) {
			answer(exchange, 404, "<result>not found</result>");
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".xml") ? "application/xml" : "application/octet-stream";
		answer(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	// The catalog for the asked locale, or the general one when none is held for it.
	private void catalog(HttpExchange exchange) throws IOException {
		File file = held("/general/Catalog_" + params(exchange.getRequestURI().getRawQuery()).get("locale") + ".xml");
		if (file == null || !file.isFile())
			file = held("/general/games.xml");
		answer(exchange, 200, "application/xml", Files.readAllBytes(file.toPath()));
	}

	// The held campaigns whose start date has come.
	private void advertisement(HttpExchange exchange) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(held("/sdk/campaigns.xml"));
			NodeList campaigns = doc.getElementsByTagName("CampaignApiModel");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date now = new Date();
			for (int i = campaigns.getLength() - 1; i >= 0; i--) {
				Element campaign = (Element) campaigns.item(i);
				String start = campaign.getElementsByTagName("StartDate").item(0).getTextContent().trim();
				if (format.parse(start).after(now))
					campaign.getParentNode().removeChild(campaign);
			}
			answer(exchange, 200, "application/xml", write(doc));
		} catch (Exception e) {
			answer(exchange, 500, "<result>" + e.getMessage() + "</result>");
		}
	}

	// The held settings, as the configuration document the app reads.
	private void config(HttpExchange exchange) throws IOException {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(held("/sdk/config.properties"));
		settings.load(in);
		in.close();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("configuration");
			doc.appendChild(root);
			for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
				Element item = doc.createElement(key);
				item.setTextContent(settings.getProperty(key));
				root.appendChild(item);
			}
			answer(exchange, 200, "application/xml", write(doc));
		} catch (Exception e) {
			answer(exchange, 500, "<result>" + e.getMessage() + "</result>");
		}
	}

	private void registerUser(HttpExchange exchange) throws IOException {
		Map<String, String> user = params(body(exchange));
		String error = null;
		for (String field : new String[] { "first_name", "last_name", "email", "birth_date", "location" }) {
			if (value(user, field).trim().isEmpty())
				error = field + " missing";
		}
		if (error == null && !value(user, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			error = "email invalid";
		if (error == null && !isPastDate(value(user, "birth_date")))
			error = "birth_date invalid";
		if (error == null && !value(user, "opt_out_of_emails").matches("true|false"))
			error = "opt_out_of_emails invalid";
		String code = value(user, "redeem_code").trim();
		if (error == null && !code.isEmpty() && !heldCodes().contains(code.toUpperCase()))
			error = "redeem_code unknown";
		if (error != null) {
			answer(exchange, 400, "<result>failure: " + error + "</result>");
			return;
		}
		synchronized (mUsers) {
			mUsers.add(user);
			answer(exchange, 200, "<result>success: registration " + mUsers.size() + "</result>");
		}
	}

	private void registerDevice(HttpExchange exchange) throws IOException {
		Map<String, String> device = params(body(exchange));
		if (value(device, "model").isEmpty()) {
			answer(exchange, 400, "<result>failure: model missing</result>");
			return;
		}
		synchronized (mDevices) {
			mDevices.put(value(device, "device_id"), value(device, "model"));
			answer(exchange, 200, "<result>success: " + mDevices.size() + " devices</result>");
		}
	}

	private File held(String path) throws IOException {
		File file = new File(mRoot, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
		return file.getPath().startsWith(mRoot.getPath() + File.separator) ? file : null;
	}

	private List<String> heldCodes() throws IOException {
		List<String> codes = new ArrayList<String>();
		for (String line : Files.readAllLines(held("/sdk/redeem_codes.txt").toPath()))
			codes.add(line.trim().toUpperCase());
		return codes;
	}

	private static boolean isPastDate(String text) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		format.setLenient(false);
		try {
			return format.parse(text).before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	private static String value(Map<String, String> map, String key) {
		String value = map.get(key);
		return value == null ? "" : value;
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int count; (count = in.read(buffer)) > 0;)
			out.write(buffer, 0, count);
		return out.toString("UTF-8");
	}

	private static byte[] write(Document doc) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int code, String xml) throws IOException {
		answer(exchange, code, "application/xml", xml.getBytes("UTF-8"));
	}

	private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
