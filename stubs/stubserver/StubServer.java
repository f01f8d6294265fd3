/*
 * STAND-IN for the payment gateway, the registration server and the update server, none of which
 * can be reached here. It listens on 127.0.0.1 and answers the form posts that
 * TalviLinTransactionRunner and Setup send, and the release list and files that LiveUpdate and
 * DownloadInstallDialog fetch:
 *   POST /gate.php                        UMcommand sale, authonly, credit, postauth, check, capture, void
 *   POST /interface/register              installkey, sourcename, sourcepin -> a new source key
 *   GET  /client/available-releases.jcx   the newest release folder under the releases folder
 *   GET  /client/FILE                     a file of that release
 * Replies are name=value pairs joined by '&', values URL-encoded. Every answer is worked out from
 * the request: card numbers must pass the Luhn check, expiry dates must not be past, amounts must
 * be above zero, routing numbers must pass the ABA check, and capture and void must name a
 * reference number this server issued (and has not voided).
 *
 * Run: java -cp target/classes stubserver.StubServer [port] [releases folder]
 */
package stubserver;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	private static final SecureRandom RANDOM = new SecureRandom();
	private final Map<String, String> issued = new HashMap<String, String>();
	private final File releases;
	private int nextRefNum = 1000 + RANDOM.nextInt(9000);

	public StubServer(File releases) {
		this.releases = releases;
	}

	public static HttpServer start(int port, File releases) throws Exception {
		final StubServer stub = new StubServer(releases);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> stub.handle(exchange));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File releases = new File(args.length > 1 ? args[1] : "stubs/releases");
		start(port, releases);
		System.out.println("Stand-in gateway, registration and update server on http://127.0.0.1:" + port + "/");
	}

	void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			File release = path.startsWith("/client/") ? releaseFile(path.substring(8)) : null;
			byte[] body;
			int status = 200;
			if (path.equals("/gate.php")) {
				body = encode(gateway(form(exchange))).getBytes("UTF-8");
			} else if (path.equals("/interface/register")) {
				body = encode(register(form(exchange))).getBytes("UTF-8");
			} else if (path.equals("/client/available-releases.jcx")) {
				body = releaseList().getBytes("UTF-8");
			} else if (release != null) {
				body = Files.readAllBytes(release.toPath());
			} else {
				status = 404;
				body = "Not found".getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			exchange.close();
		}
	}

	static Map<String, String> form(HttpExchange exchange) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = exchange.getRequestBody()) {
			for (String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return form;
	}

	static String encode(Map<String, String> reply) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : reply.entrySet()) {
			text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return text.toString();
	}

	Map<String, String> register(Map<String, String> form) {
		Map<String, String> reply = new LinkedHashMap<String, String>();
		if (blank(form.get("installkey"))) {
			reply.put("UMstatus", "E");
			reply.put("UMerror", "You must enter a valid install key.");
		} else if (blank(form.get("sourcepin"))) {
			reply.put("UMstatus", "E");
			reply.put("UMerror", "You must enter a pin.");
		} else {
			reply.put("UMstatus", "A");
			reply.put("UMkey", token(32));
		}
		return reply;
	}

	synchronized Map<String, String> gateway(Map<String, String> form) {
		String command = form.containsKey("UMcommand") ? form.get("UMcommand") : "";
		String error = null;
		boolean declined = false;
		double amount = amount(form.get("UMamount"));
		java.util.regex.Matcher stripe = java.util.regex.Pattern.compile("B?([0-9]{13,19})(\\^[^^]*\\^|=)([0-9]{2})([0-9]{2})")
				.matcher(form.containsKey("UMmagstripe") ? form.get("UMmagstripe") : "");
		if (stripe.find()) {
			// a swiped card: number and expiry (YYMM) come from the stripe where the form lacks them
			if (blank(form.get("UMcard")))
				form.put("UMcard", stripe.group(1));
			if (blank(form.get("UMexpir")))
				form.put("UMexpir", stripe.group(4) + stripe.group(3));
		}
		if (blank(form.get("UMkey"))) {
			error = "Specified source key not found.";
		} else if (command.equals("sale") || command.equals("authonly") || command.equals("credit") || command.equals("postauth")) {
			declined = true;
			if (!luhn(form.get("UMcard"))) {
				error = "Invalid card number.";
			} else if (!current(form.get("UMexpir"))) {
				error = "Card expired or invalid expiration date.";
			} else if (amount <= 0) {
				error = "Amount must be greater than zero.";
			} else if (command.equals("postauth") && blank(form.get("UMauthCode"))) {
				error = "An authorization code is required for a post authorization.";
			} else {
				declined = false;
			}
		} else if (command.equals("check")) {
			declined = true;
			if (!routing(form.get("UMrouting"))) {
				error = "Invalid routing number.";
			} else if (blank(form.get("UMaccount"))) {
				error = "Missing account number.";
			} else if (amount <= 0) {
				error = "Amount must be greater than zero.";
			} else {
				declined = false;
			}
		} else if (command.equals("capture") || command.equals("void")) {
			String earlier = issued.get(form.get("UMrefNum"));
			if (earlier == null) {
				error = "Original transaction not found.";
			} else if (earlier.equals("void")) {
				error = "Transaction already voided.";
			} else if (command.equals("capture") && !earlier.equals("authonly")) {
				error = "Only an authorization can be captured.";
			}
		} else {
			error = "Unknown command: " + command;
		}

		Map<String, String> reply = new LinkedHashMap<String, String>();
		if (error != null) {
			reply.put("UMstatus", declined ? "Declined" : "Error");
			reply.put("UMerror", error);
			reply.put("UMrefNum", "");
			return reply;
		}
		String refNum;
		if (command.equals("capture") || command.equals("void")) {
			refNum = form.get("UMrefNum");
			issued.put(refNum, command.equals("void") ? "void" : "sale");
		} else {
			refNum = String.valueOf(nextRefNum++);
			issued.put(refNum, command);
		}
		// AVS results here depend only on whether a street and a zip were sent, unlike a real
		// gateway, which compares them with the card issuer's address on file. With both present
		// the reply is YYY, with only a zip NYZ, with only a street YNA, and with neither an empty
		// code.
		boolean street = !blank(form.get("UMstreet"));
		boolean zip = !blank(form.get("UMzip"));
		reply.put("UMstatus", "Approved");
		reply.put("UMauthCode", command.equals("postauth") ? form.get("UMauthCode") : token(6));
		reply.put("UMrefNum", refNum);
		reply.put("UMbatch", "1");
		reply.put("UMavsResultCode", street && zip ? "YYY" : zip ? "NYZ" : street ? "YNA" : "");
		reply.put("UMavsResult", street && zip ? "Address: Match & 5 Digit Zip: Match"
				: zip ? "Address: No Match & 5 Digit Zip: Match"
				: street ? "Address: Match & 5 Digit Zip: No Match" : "No AVS response");
		// Any non-blank CVV2 is reported as a Match in this stub, unlike a real gateway, which
		// compares it with the issuer's value and can answer No Match.
		reply.put("UMcvv2ResultCode", blank(form.get("UMcvv2")) ? "P" : "M");
		reply.put("UMcvv2Result", blank(form.get("UMcvv2")) ? "Not Processed" : "Match");
		reply.put("UMerror", "");
		return reply;
	}

	String releaseList() throws Exception {
		File newest = newestRelease();
		if (newest == null) {
			return "version=0.0.0";
		}
		File file = null;
		File jar = null;
		for (File f : newest.listFiles()) {
			if (f.getName().endsWith(".jar")) {
				jar = f;
			} else {
				file = f;
			}
		}
		return "version=" + newest.getName()
				+ ";file=" + (file == null ? "" : file.getName()) + ";size=" + (file == null ? 0 : file.length())
				+ ";jar=" + (jar == null ? "" : jar.getName()) + ";jarsize=" + (jar == null ? 0 : jar.length());
	}

	File releaseFile(String name) {
		File newest = newestRelease();
		File file = newest == null ? null : new File(newest, name);
		return file != null && file.isFile() && !name.contains("/") ? file : null;
	}

	File newestRelease() {
		File newest = null;
		File[] folders = releases.listFiles();
		for (int i = 0; folders != null && i < folders.length; i++) {
			if (folders[i].isDirectory() && folders[i].getName().matches("[0-9]+(\\.[0-9]+)*")
					&& (newest == null || compareVersions(folders[i].getName(), newest.getName()) > 0)) {
				newest = folders[i];
			}
		}
		return newest;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	static boolean luhn(String card) {
		if (card == null || !card.matches("[0-9]{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < card.length(); i++) {
			int digit = card.charAt(card.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	static boolean routing(String routing) {
		if (routing == null || !routing.matches("[0-9]{9}")) {
			return false;
		}
		int[] weights = {3, 7, 1};
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += (routing.charAt(i) - '0') * weights[i % 3];
		}
		return sum % 10 == 0;
	}

	/** An expiry as MMYY (or MM/YY) that is this month or later. */
	static boolean current(String expiry) {
		if (expiry == null || !expiry.replace("/", "").matches("(0[1-9]|1[0-2])[0-9]{2}")) {
			return false;
		}
		String mmyy = expiry.replace("/", "");
		YearMonth month = YearMonth.of(2000 + Integer.parseInt(mmyy.substring(2)), Integer.parseInt(mmyy.substring(0, 2)));
		return !month.isBefore(YearMonth.now());
	}

	static double amount(String amount) {
		try {
			return Double.parseDouble(amount);
		} catch (Exception ex) {
			return 0;
		}
	}

	static boolean blank(String value) {
		return value == null || value.trim().equals("");
	}

	static String token(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789";
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < length; i++) {
			token.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return token.toString();
	}
}
