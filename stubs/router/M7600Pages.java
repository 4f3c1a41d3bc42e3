// Part of the router stand-in that runs and tests use in place of a real router.
// The WLM-7600 family: its own pages (/info.html, /firmware.html, ...) behind HTTP Basic auth;
// actions are GETs that carry sessionKey=<key> taken from a page fetched before.
// To add a page or action: write a Page and put it in PAGES under its path.
package router;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class M7600Pages {

    interface Page {
        void serve(HttpExchange ex, Router router, Map<String, String> query) throws IOException;
    }

    /** Pages and actions by path. */
    private static final Map<String, Page> PAGES = new LinkedHashMap<>();
    static {
        PAGES.put("/info.html", (ex, r, q) -> Http.html(ex, info(r)));
        PAGES.put("/firmware.html", (ex, r, q) -> Http.html(ex, firmware(r)));
        PAGES.put("/autoupgrade.cgi", M7600Pages::autoUpgrade);
        PAGES.put("/password.html", (ex, r, q) -> Http.html(ex, password(r, false)));
        PAGES.put("/password.cgi", M7600Pages::changePassword);
        PAGES.put("/resetrouter.html", (ex, r, q) -> Http.html(ex, page("Reboot", sessionKeyVar(r))));
        PAGES.put("/rebootinfo.cgi", M7600Pages::reboot);
        PAGES.put("/statistics.cmd", (ex, r, q) -> Http.html(ex, statistics(r)));
        PAGES.put("/lancfg2.html", (ex, r, q) -> Http.html(ex, lanConfig(r)));
        PAGES.put("/clientlist.html", (ex, r, q) -> Http.html(ex, clientList(r)));
    }

    private M7600Pages() {}

    static void handle(HttpExchange ex, Router router) throws IOException {
        Page page = PAGES.get(ex.getRequestURI().getPath());
        if (page == null) {
            Http.notFound(ex);
            return;
        }
        if (!Http.authorized(ex, router)) {
            Http.challenge(ex);
            return;
        }
        Map<String, String> query = Http.query(ex);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            query.putAll(Http.parseForm(Http.readBody(ex, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
        }
        page.serve(ex, router, query);
    }

    // ---- pages ----

    /**
     * The device info. obj1Items (in the 4th script) holds fields joined by "}-{", read four ways:
     * ConnectThread splits it on '}', '-' and '{': token 3 is the model without "WLM-", token 11
     * the firmware; LanSettingGetter_m7600 splits the whole line so: token 8 is the LAN MAC;
     * IPAddressAndStatusGetter_m7600 takes field 0 as vendor, fields 5 and 6 as serial and hardware
     * version; AutoFWupgradeGetter_m7600 reads the firmware after "{WLM-7600}-{" up to "}-". These
     * hold as long as the firmware has no '-', '{', '}' or quote. The uptime (seconds) is the cell
     * after #devInfouptime.
     */
    static String info(Router r) {
        String revision = r.modelBaseAndRevision()[1];
        String items = "Belroria}-{Gateway}-{" + r.model + "}-{AC1600}-{VDSL2}-{S7600000001}-{"
                + (revision.isEmpty() ? "v1" : revision) + "}-{" + Router.LAN_MAC + "}-{WLM-7600}-{"
                + r.firmware + "}-{" + r.uptimeSeconds();
        return bodyPage("Device Info",
                "<table><tr><td id=\"devInfouptime\">Uptime</td><td>" + r.uptimeSeconds() + "</td></tr></table>\n",
                "  var pageName = 'info';\n",
                "  var lang = 'en';\n",
                "  var refreshTime = '0';\n",
                "  var obj1Items = '" + items + "';\n");
    }

    /**
     * The WAN table IPAddressAndStatusGetter_m7600 reads: body > blockquote > form, its 4th child
     * a table whose 2nd row has the status in cell 3 and the address in cell 5.
     */
    static String statistics(Router r) {
        boolean up = r.wanConnected;
        return bodyPage("WAN Statistics", "<blockquote><form><b>WAN</b><br><br><table border=\"1\">"
                + "<tr><th>Interface</th><th>Description</th><th>Type</th><th>Status</th><th>IGMP</th><th>IPv4 Address</th></tr>"
                + "<tr><td>ptm0.1</td><td>Internet</td><td>IPoE</td><td>" + (up ? "Connected" : "Disconnected")
                + "</td><td>Disabled</td><td>" + (up ? Router.WAN_IP : "0.0.0.0") + "</td></tr></table></form></blockquote>\n");
    }

    /**
     * LAN settings for LanSettingGetter_m7600: "var NAME = 'value'" lines (lanDnsPrimary is what it
     * shows as the LAN address, dhcpLease is in hours) and the ethSubnetMask.value line.
     */
    static String lanConfig(Router r) {
        return page("LAN Setup", "  var dhcpEnbl = '1';\n  var dhcpStart = '" + Router.DHCP_START + "';\n"
                + "  var dhcpEnd = '" + Router.DHCP_END + "';\n  var dhcpLease = '" + Router.LEASE_SECONDS / 3600 + "';\n"
                + "  var lanDomainName = '" + Router.DOMAIN + "';\n  var lanDnsPrimary = '" + Router.LAN_IP + "';\n"
                + "  function frmLoad() {\n    document.forms[0].ethSubnetMask.value = '" + Router.LAN_MASK + "';\n  }\n");
    }

    /**
     * DHCPListGetter_m7600 cuts from "<table border" to "</table>", splits on <tr> (the first two
     * pieces are before the data rows) and each row on <td>: 1 host, 2 MAC, 3 IP, 7 expiry. All on
     * one line, so no cell ends in a line break.
     */
    static String clientList(Router r) {
        StringBuilder rows = new StringBuilder("<table border=\"1\"><tr><th>Host Name</th><th>MAC Address</th>"
                + "<th>IP Address</th><th>Interface</th><th>Type</th><th>Status</th><th>Expires In</th></tr>");
        for (String[] c : Router.CLIENTS) {
            rows.append("<tr><td>").append(c[0]).append("</td><td>").append(c[1]).append("</td><td>").append(c[2])
                    .append("</td><td>br0</td><td>DHCP</td><td>Active</td><td>").append(Router.leaseLeft(c[3])).append("</td></tr>");
        }
        return bodyPage("DHCP Clients", rows.append("</table>\n").toString());
    }

    /** The password page: the session key as PWSetter_m7600 reads it, and G_Error lines after a wrong old password. */
    static String password(Router r, boolean wrongOldPassword) {
        return page("Password", "  function apply() {\n    var loc = 'password.cgi?';\n" + locSessionKey(r) + "  }\n"
                + (wrongOldPassword ? "var G_Error\t= \"1\"; \nvar G_Status\t= \"79700783\";\n" : ""));
    }

    /** The auto firmware upgrade flag (var enbleAutoUpgrade = '0|1') and the action's session key. */
    static String firmware(Router r) {
        return page("Firmware Upgrade",
                "  var enbleAutoUpgrade = '" + (r.autoUpgrade ? "1" : "0") + "';\n"
                + sessionKeyVar(r)
                + "  function applyAutoUpgrade(enable) {\n"
                + "    var loc = 'autoupgrade.cgi?enblAutoUpgrade=' + enable;\n"
                + locSessionKey(r)
                + "    window.location.href = loc;\n"
                + "  }\n");
    }

    // ---- actions ----

    /** GET /autoupgrade.cgi?enblAutoUpgrade=0|1&sessionKey=K: stores the flag, answers the firmware page. */
    static void autoUpgrade(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (!sessionOk(ex, r, q)) return;
        r.autoUpgrade = "1".equals(q.get("enblAutoUpgrade"));
        Http.html(ex, firmware(r));
    }

    /** GET /password.cgi?inUserName=admin&inPassword=NEW&inOrgPassword=OLD&newUserName=admin&sessionKey=K. */
    static void changePassword(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (!sessionOk(ex, r, q)) return;
        Http.html(ex, password(r, !r.changePassword(q.get("inOrgPassword"), q.get("inPassword"))));
    }

    /** GET /rebootinfo.cgi?sessionKey=K: the uptime starts again. */
    static void reboot(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (!sessionOk(ex, r, q)) return;
        r.reboot();
        Http.html(ex, page("Rebooting", "  var pageName = 'rebootinfo';\n"));
    }

    // ---- session key, in the three forms the m7600 classes parse ----

    static String sessionKeyVar(Router r) {
        return "  var sessionKey='" + r.sessionKey + "';\n";
    }

    static String locSessionKey(Router r) {
        return "    loc += '&sessionKey=" + r.sessionKey + "';\n";
    }

    static String locationQuerySessionKey(Router r) {
        return "  var locationQuery = \"sessionKey=" + r.sessionKey + "\";\n";
    }

    /** Answers 403 and returns false when the action's sessionKey is not the one the pages show. */
    static boolean sessionOk(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (r.sessionKey.equals(q.get("sessionKey"))) return true;
        Http.send(ex, 403, "text/html", "<html><body>Invalid session key</body></html>", StandardCharsets.ISO_8859_1);
        return false;
    }

    // ---- page frame ----

    /** A page whose inline scripts come in the given order; the text contains WLM-7600. */
    static String page(String title, String... scripts) {
        return bodyPage(title, "", scripts);
    }

    /** The same with the given body content. */
    static String bodyPage(String title, String body, String... scripts) {
        StringBuilder b = new StringBuilder();
        b.append("<html>\n<head>\n<title>WLM-7600 ").append(Http.text(title)).append("</title>\n");
        for (String script : scripts) {
            b.append("<script language=\"javascript\">\n").append(script).append("</script>\n");
        }
        b.append("</head>\n<body>\n").append(body).append("</body>\n</html>\n");
        return b.toString();
    }
}
