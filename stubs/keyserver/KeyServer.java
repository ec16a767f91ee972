import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/**
 * Stand-in for the licence key server, which can't be had here. It always refuses: every request
 * gets status 200 and an answer whose termination is "true". It listens on localhost only; the
 * program reaches it as an HTTP proxy (see README).
 * Start: java stubs/keyserver/KeyServer.java 8089
 */
public class KeyServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println("Refusing " + exchange.getRequestURI());
			byte[] answer = "<?xml version=\"1.0\"?><key><termination>true</termination></key>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.out.println("Key server stand-in on localhost:" + args[0]);
	}
}
