/*
 * Sends transactions straight through TalviLinTransactionRunner, without the panels. Run returns
 * whether the gateway approved, and the transaction then carries the result, error and reference
 * number. Two tests start a com.sun.net.httpserver server on a free loopback port. One acts as an
 * HTTP proxy that forwards and counts requests. The other returns a blank or malformed body to
 * check the runner's error text.
 */
package talvilin.jcharge;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Transactions through TalviLinTransactionRunner against the stand-in gateway. */
public class GatewayTest {
	static {
		// Touches TestSupport.prefs() once when the class loads, before the tests; two of them
		// never call TestSupport.login.
		TestSupport.prefs();
	}

	@Test
	public void saleIsApprovedAndItsVoidFindsIt() throws Exception {
		TalviLinTransaction sale = TestSupport.sale("4111111111111111", "1299", "12.50");
		assertTrue(new TalviLinTransactionRunner(sale).Run());
		// getResultCode returns a char, hence the 'A' literal.
		assertEquals('A', sale.getResultCode());

		// The void carries no card data; it names the sale only by the reference number set below.
		TalviLinTransaction voidTran = TestSupport.sale("", "", "12.50");
		voidTran.setCommand("void");
		voidTran.refnum = sale.getRefNum();
		assertTrue(new TalviLinTransactionRunner(voidTran).Run());
	}

	@Test
	public void declinedCardIsNotApproved() throws Exception {
		// Differs from the approved number only in its last digit. The gateway answers Declined
		// with an invalid-number error, and Run returns false.
		TalviLinTransaction sale = TestSupport.sale("4111111111111112", "1299", "12.50");
		assertFalse(new TalviLinTransactionRunner(sale).Run());
		assertEquals("Declined", sale.getResult());
		assertEquals("Invalid card number.", sale.getError());
	}

	@Test
	public void proxySettingsSendTheRequestThroughTheProxy() throws Exception {
		final java.util.List<String> seen = new java.util.ArrayList<String>();
		// Port 0 lets the system choose a free port, which getAddress().getPort() reads back.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			seen.add(exchange.getRequestURI().toString());
			// A client talking to an HTTP proxy puts the absolute target URL in the request line,
			// so the handler can open that URL and replay the POST body and content type.
			java.net.HttpURLConnection forward = (java.net.HttpURLConnection) exchange.getRequestURI().toURL().openConnection();
			forward.setRequestMethod("POST");
			forward.setDoOutput(true);
			forward.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
			forward.getOutputStream().write(exchange.getRequestBody().readAllBytes());
			byte[] reply = forward.getInputStream().readAllBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		proxy.start();
		try {
			TestSupport.login("proxied", "secret1", "admin", null);
			// Proxy settings are keyed by the user name and an underscore, so they apply only
			// while "proxied" is logged in.
			TestSupport.prefs().put("proxied_proxyCheckBox", "true");
			TestSupport.prefs().put("proxied_proxyServer", "127.0.0.1");
			TestSupport.prefs().put("proxied_proxyPort", "" + proxy.getAddress().getPort());
			TalviLinTransaction sale = TestSupport.sale("4111111111111111", "1299", "7.00");
			assertTrue(new TalviLinTransactionRunner(sale).Run());
			// Exactly one request, ending in /gate.php, reaching the proxy shows the sale went
			// through it.
			assertEquals(1, seen.size());
			assertTrue(seen.get(0), seen.get(0).endsWith("/gate.php"));
		} finally {
			// Turned off in finally, so a failed assert still leaves this user on a direct
			// connection.
			TestSupport.prefs().put("proxied_proxyCheckBox", "false");
			proxy.stop(0);
		}
	}

	@Test
	public void blankAndCorruptRepliesAreErrors() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The path chooses the reply: /blank gets an empty body, any other path a short fixed
			// body.
			byte[] body = exchange.getRequestURI().getPath().equals("/blank") ? new byte[0] : "UMrefNum=1&UMerror=x".getBytes();
			// In sendResponseHeaders, -1 means no body, while 0 would mean a chunked body of
			// unknown length; the blank case therefore sends a true zero-length response.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			TalviLinTransaction blank = TestSupport.sale("4111111111111111", "1299", "1.00");
			// Points this transaction at the local server instead of its default gateway.
			blank.setGatewayURL(base + "/blank");
			assertFalse(new TalviLinTransactionRunner(blank).Run());
			// blank is set for the empty reply but not for the corrupt one, so the two failures
			// can be told apart.
			assertTrue(blank.blank);
			assertEquals("Received a blank result from the gateway.", blank.getError());

			TalviLinTransaction corrupt = TestSupport.sale("4111111111111111", "1299", "1.00");
			corrupt.setGatewayURL(base + "/corrupt");
			assertFalse(new TalviLinTransactionRunner(corrupt).Run());
			assertFalse(corrupt.blank);
			assertEquals("Corrupt response from gateway", corrupt.getError());
		} finally {
			server.stop(0);
		}
	}
}
