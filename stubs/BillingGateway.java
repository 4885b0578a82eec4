import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the operator's billing gateway, not the real service: it serves
 * /bizcontrol/OrderSingleGame over HTTP on 127.0.0.1 and answers every order unpaid, with the
 * refusal status 1182 (not enough balance), as text with a charset and a Content-Length.
 * main(port, mainClass, args...) serves it beside the emulator that main then starts; the game
 * finds it through the system property billing.gateway.
 */
public class BillingGateway implements HttpHandler {
    HttpServer server;

    /** The reply to an order with the given query; every order is refused. */
    protected String answer(String query) {
        return "status=1182";
    }

    /** Serves the gateway on 127.0.0.1:port (0 picks a free port) and returns that port. */
    public int serve(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bizcontrol/OrderSingleGame", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestURI().getQuery()).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        new BillingGateway().serve(Integer.parseInt(args[0]));
        Class.forName(args[1]).getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
    }
}
