// Part of the stand-ins that runs and tests use (see Sites).
package router;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class HelpSite {

    private HelpSite() {}

    static void handle(HttpExchange ex, Router router, Map<String, String> args) throws IOException {
        Http.notFound(ex);
    }
}
