// Part of the stand-ins that runs and tests use: the web sites the app fetches by host name,
// served by the router stand-in's process on one port (80), told apart by the Host header. The
// runs' and tests' hosts file maps these names to 127.0.0.1.
package router;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class Sites {

    interface Site {
        void handle(HttpExchange ex, Router router, Map<String, String> args) throws IOException;
    }

    /** Sites by host name. */
    private static final Map<String, Site> SITES = Map.of(
            "updates.example", UpdatePortal::handle,
            "www.help.example", HelpSite::handle,
            "splash.vendor-cloud.example", CloudSite::handle,
            "configure.vendor-cloud.example", CloudSite::handle);

    private Sites() {}

    static void handle(HttpExchange ex, Router router, Map<String, String> args) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        Site site = host == null ? null : SITES.get(host.replaceFirst(":\\d+$", "").toLowerCase());
        if (site == null) {
            Http.notFound(ex);
        } else {
            site.handle(ex, router, args);
        }
    }
}
