/*
 * Stand-in for the game's scorecard server, so that the global scorecard can be tried on this
 * machine. It listens on loopback at the port given as its argument. A POST with a body of two
 * lines, the name and then the score, records that score in memory; a GET answers the best five,
 * one "name score" line each, best first.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class ScorecardServer {

	public static void main(String[] args) throws IOException {
		final List<String[]> scores = new ArrayList<String[]>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String answer = "";
			synchronized (scores) {
				if ("POST".equals(exchange.getRequestMethod())) {
					String[] entry = read(exchange.getRequestBody()).split("\n");
					scores.add(new String[] {entry[0].trim(), entry[1].trim()});
				} else {
					// a stable sort keeps the earlier of two equal scores first
					List<String[]> best = new ArrayList<String[]>(scores);
					best.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
					for (int i = 0; i < best.size() && i < 5; i++)
						answer += best.get(i)[0] + " " + best.get(i)[1] + "\n";
				}
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1; c = in.read())
			bytes.write(c);
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
