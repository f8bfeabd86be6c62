// Stand-in for the bill server, bills.example, which can't be had here. It serves quickBill.php and
// fullBill.php on loopback from the bills in stubs/billserver/bills.tsv, and once started it sends
// this JVM's requests for https://bills.example to itself, so the app's URLs stay as written.
package example.bills;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillServer {
    /** The columns of bills.tsv, from reference to due date, that the quick summary shows. */
    private static final int SUMMARY_COLUMNS = 5;
    private static volatile int port;
    private static boolean redirecting;

    private final HttpServer server;
    private final String[] columns;
    private final Map<String, String[]> bills = new HashMap<>();
    private volatile String errorPage;

    private BillServer() throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/billserver/bills.tsv"), StandardCharsets.UTF_8);
        columns = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] bill = line.split("\t");
            bills.put(bill[0], bill);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/android/php/quickBill.php", exchange -> {
            String reference = reference(exchange);
            String[] bill = bills.get(reference);
            answer(exchange, bill == null ? "0&&&" + noBill(reference) : "1&&&" + page(bill, SUMMARY_COLUMNS));
        });
        server.createContext("/android/php/fullBill.php", exchange -> {
            String reference = reference(exchange);
            String[] bill = bills.get(reference);
            answer(exchange, bill == null ? noBill(reference) : page(bill, columns.length));
        });
    }

    /** Starts a server on a free loopback port and points https://bills.example at it. */
    public static synchronized BillServer start() throws IOException {
        BillServer bills = new BillServer();
        bills.server.start();
        port = bills.server.getAddress().getPort();
        if (!redirecting) {
            // Other https hosts keep the JDK's own handler, which this URL holds.
            URL https = new URL("https://bills.example/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return "bills.example".equals(url.getHost())
                            ? new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, url.getFile()).openConnection()
                            : new URL(https, url.toExternalForm()).openConnection();
                }
            });
            redirecting = true;
        }
        return bills;
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on both pages answer with this body alone, as a failing server's error page would. */
    public void failWith(String errorPage) {
        this.errorPage = errorPage;
    }

    private static String reference(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return query != null && query.startsWith("reference=")
                ? URLDecoder.decode(query.substring("reference=".length()), StandardCharsets.UTF_8) : "";
    }

    private String page(String[] bill, int count) {
        StringBuilder html = new StringBuilder("<table>");
        for (int i = 0; i < count; i++) {
            html.append("<tr><th>").append(columns[i]).append("</th><td>").append(bill[i]).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    private static String noBill(String reference) {
        return "<p>There is no bill for " + reference + ".</p>";
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = (errorPage != null ? errorPage : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
