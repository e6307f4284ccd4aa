// Stand-in for the game maker's subscription server, which can't be had. It keeps each email
// that it is sent as ?email=... and answers EMAIL_SAVED; a request with no usable email gets
// NO_EMAIL. By hand: java stubs/SubscriptionServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionServer {
	public static final List<String> emails = new CopyOnWriteArrayList<>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String email = query != null && query.startsWith("email=") ? URLDecoder.decode(query.substring(6), "UTF-8") : "";
			boolean usable = email.matches("[^@\\s]+@[^@\\s]+");
			if (usable)
				emails.add(email);
			byte[] reply = (usable ? "EMAIL_SAVED" : "NO_EMAIL").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Subscription server on port " + args[0]);
	}
}
