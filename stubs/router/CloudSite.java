// Part of the stand-ins that runs and tests use (see Sites): the cloud security provider.
// splash.vendor-cloud.example/Default.aspx tells of the six services, the two threat counters and
// the subscription, written line by line as SCSOnlineGetter reads them. configure.vendor-cloud.example
// is the login and settings page that the app's WebView loads: MyWebViewClient types the router's
// admin password into #Password and clicks #LoginButton, and the app sets the six checkboxes by id
// and clicks #ApplyButton. What it serves at first comes from the process's start options:
//   --cloud-subscription active|expired (active)  --cloud-days N (90)
//   --cloud-services six 0|1 flags in SERVICES order (111111)  --cloud-counters MALICIOUS,UNSAFE (0,0)
package router;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;

final class CloudSite {

    /** The splash page's image ids and the settings page's checkbox ids, in the app's order. */
    static final String[] SERVICES = {"Antivirus", "Antiphishing", "UnsafeWebsite", "ExploitPrevention", "DNT", "AdBlocking"};
    static final String[] CHECKBOXES = {"AntivirusCheckbox", "AntiphishingCheckbox", "UrlFilteringCheckbox",
            "ExploitPreventionCheckbox", "TrackingProtectionCheckbox", "AdBlockingCheckbox"};

    /** The service flags; null until the first request reads them from the start options. */
    private static char[] services;

    private CloudSite() {}

    static synchronized void handle(HttpExchange ex, Router router, Map<String, String> args) throws IOException {
        if (services == null) services = args.getOrDefault("--cloud-services", "111111").toCharArray();
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        if (host.startsWith("splash.")) {
            if ("/Default.aspx".equals(path)) Http.html(ex, splash(args));
            else Http.notFound(ex);
            return;
        }
        boolean loggedIn = "cloud-session=1".equals(ex.getRequestHeaders().getFirst("Cookie"));
        boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        Map<String, String> form = post ? Http.parseForm(Http.readBody(ex, StandardCharsets.UTF_8), StandardCharsets.UTF_8) : Map.of();
        if ("/login".equals(path) && post) {
            loggedIn = router.password.equals(form.get("Password"));
            if (loggedIn) ex.getResponseHeaders().add("Set-Cookie", "cloud-session=1; Path=/");
            Http.html(ex, loggedIn ? settings() : login("Wrong password."));
        } else if ("/apply".equals(path) && post && loggedIn) {
            for (int i = 0; i < CHECKBOXES.length; i++) services[i] = form.containsKey(CHECKBOXES[i]) ? '1' : '0';
            Http.html(ex, settings());
        } else if ("/".equals(path)) {
            Http.html(ex, loggedIn ? settings() : login(""));
        } else {
            Http.notFound(ex);
        }
    }

    /** One fact a line: each image or counter on a line of its own, the expiry after the activation line. */
    static String splash(Map<String, String> args) {
        StringBuilder b = new StringBuilder("<html>\n<head><title>Cloud Security</title></head>\n<body>\n<table>\n");
        for (int i = 0; i < SERVICES.length; i++) {
            b.append("<tr><td>").append(SERVICES[i]).append("</td><td><img id=\"").append(SERVICES[i])
                    .append("Image\" src=\"/images/").append(services[i] == '1' ? "enabled_16.png" : "disabled_16.png")
                    .append("\"></td></tr>\n");
        }
        String[] counters = args.getOrDefault("--cloud-counters", "0,0").split(",");
        b.append("</table>\n<p>Malicious downloads blocked:</p>\n<span id=\"MaliciousDownloadsCount\">").append(counters[0])
                .append("</span>\n<p>Unsafe sites blocked:</p>\n<span id=\"UnsafeSitesCount\">").append(counters[1]).append("</span>\n");
        if ("expired".equals(args.get("--cloud-subscription"))) {
            b.append("<p>Your subscription is expired.</p>\n");
        } else {
            int days = Integer.parseInt(args.getOrDefault("--cloud-days", "90"));
            b.append("<p>Your subscription is activated.</p>\n<p><span id=\"ExpirationDate\">Expiration date: ")
                    .append(LocalDate.now().plusDays(days)).append("</span> <span id=\"DaysRemaining\">(")
                    .append(days).append(" remaining)</span></p>\n");
        }
        return b.append("</body>\n</html>\n").toString();
    }

    static String login(String error) {
        return "<html>\n<head><title>Cloud Security login</title></head>\n<body>\n<p>" + error + "</p>\n"
                + "<form method=\"post\" action=\"/login\">\n<input type=\"password\" id=\"Password\" name=\"Password\">\n"
                + "<input type=\"submit\" id=\"LoginButton\" value=\"Log in\">\n</form>\n</body>\n</html>\n";
    }

    static String settings() {
        StringBuilder b = new StringBuilder("<html>\n<head><title>Cloud Security settings</title></head>\n<body>\n"
                + "<form method=\"post\" action=\"/apply\">\n");
        for (int i = 0; i < CHECKBOXES.length; i++) {
            b.append("<label><input type=\"checkbox\" id=\"").append(CHECKBOXES[i]).append("\" name=\"").append(CHECKBOXES[i])
                    .append('"').append(services[i] == '1' ? " checked" : "").append("> ").append(SERVICES[i]).append("</label><br>\n");
        }
        return b.append("<input type=\"submit\" id=\"ApplyButton\" value=\"Apply\">\n</form>\n</body>\n</html>\n").toString();
    }
}
