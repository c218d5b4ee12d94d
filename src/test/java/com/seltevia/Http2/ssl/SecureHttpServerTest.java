/*
 * Checks that a SecureHttpServer serves a template page over TLS. keytool, run as its own process,
 * makes a fresh self-signed JKS keystore in a temporary folder, and that folder becomes the
 * working directory, with a Templates folder beside the keystore. The client then loads the same
 * keystore as its trust store, so the handshake succeeds only because the client trusts the one
 * key the server presents. The request goes through HttpServerTest.request on the SSL socket, and
 * the server is closed in a finally block.
 */
package com.seltevia.Http2.ssl;

import static org.junit.Assert.*;

import com.seltevia.General.Cwd;
import com.seltevia.Http2.HttpServerTest;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HTTPS: a SecureHttpServer with the default keystore ("keystore", "changeit") that keytool makes. */
public class SecureHttpServerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void servesPagesOverHttps() throws Exception {
		File dir = tmp.getRoot();
		File keystore = new File(dir, "keystore");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
			"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2",
			"-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
			.redirectErrorStream(true).start();
		// keytool's exit status is checked before anything else runs, because every later step
		// needs the keystore file it writes.
		assertEquals(0, keytool.waitFor());
		new File(dir, "Templates").mkdir();
		Files.write(new File(dir, "Templates/index.html").toPath(), "secure start".getBytes());
		// The keystore and Templates/index.html are both in this folder, so the working directory
		// must point at it before the server is built.
		Cwd.set(dir.getPath());

		int port = HttpServerTest.freePort();
		SecureHttpServer server = new SecureHttpServer(null, port, null, InetAddress.getByName("127.0.0.1"));
		try {
			assertTrue(server.start());
			KeyStore trusted = KeyStore.getInstance("JKS");
			try (FileInputStream in = new FileInputStream(keystore)) { trusted.load(in, "changeit".toCharArray()); }
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);
			SSLSocket socket = (SSLSocket)context.getSocketFactory().createSocket("127.0.0.1", port);
			String r = HttpServerTest.request(socket, "GET / HTTP/1.0", "");
			assertTrue(r, r.startsWith("HTTP/1.0 200"));
			assertTrue(r, r.contains("secure start"));
		}
		finally {
			// This runs even when an assertion fails, so the server is always stopped.
			server.close(0);
		}
	}
}
