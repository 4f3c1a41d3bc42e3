// Part of the router stand-in that runs and tests use in place of a real router.
// The "webproc" family: GET/POST /cgi-bin/webproc?getpage=html/index.html&var:page=NAME, behind
// HTTP Basic auth. Each page is written from what the app's parsers read, not from a real router.
// To add a page: write a method that returns its HTML from the Router and put it in PAGES.
package router;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class WebprocPages {

    static final String PATH = "/cgi-bin/webproc";

    /** Pages by var:page name (or by getpage when a request has no var:page). */
    private static final Map<String, Function<Router, String>> PAGES = new LinkedHashMap<>();
    static {
        PAGES.put("Hom_status", WebprocPages::homStatus);
        PAGES.put("Too_firmware", WebprocPages::tooFirmware);
        PAGES.put("Too_password", r -> tooPassword(r, false));
        PAGES.put("Too_reboot", r -> page(r.description, frameScripts("toolbox", "Too_reboot")));
        PAGES.put("Home_ipv4stat", WebprocPages::homeIpv4stat);
        PAGES.put("Bas_dhcp", WebprocPages::dhcpRange);
        PAGES.put("Home_lan", WebprocPages::dhcpRange);
        PAGES.put("Home_device", r -> page(r.description, List.of(lanLines())));
        PAGES.put("Hom_dhcplist", WebprocPages::homDhcplist);
    }

    /** The admin password's path: the app posts "<old>:<new>" to it (PWSetter). */
    static final String IGD_PASSWORD = "InternetGatewayDevice.X_TWSZ-COM_Authentication.UserList.1.Password";

    private WebprocPages() {}

    static void handle(HttpExchange ex, Router router) throws IOException {
        if (!PATH.equals(ex.getRequestURI().getPath())) {
            Http.notFound(ex);
            return;
        }
        if (!Http.authorized(ex, router)) {
            Http.challenge(ex);
            return;
        }
        Map<String, String> params = Http.query(ex);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            Map<String, String> form = Http.parseForm(Http.readBody(ex, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
            String password = form.remove(":" + IGD_PASSWORD);
            if (password != null && !changePassword(router, password)) {
                Http.html(ex, tooPassword(router, true));
                return;
            }
            if ("reboot".equals(form.get("obj-action"))) {
                router.reboot();
            }
            if ("set".equals(form.get("obj-action"))) {
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (field.getKey().startsWith(":InternetGatewayDevice")) {
                        router.setIgd(field.getKey().substring(1), field.getValue());
                    }
                }
            }
            params.putAll(form); // the form's getpage / var:page name the page that answers
        }
        String name = params.containsKey("var:page") ? params.get("var:page") : params.get("getpage");
        Function<Router, String> page = name == null ? null : PAGES.get(name);
        if (page == null) {
            Http.notFound(ex);
        } else {
            Http.html(ex, page.apply(router));
        }
    }

    /** Takes PWSetter's "<old>:<new>": sets the new password when the old one is right. */
    static boolean changePassword(Router r, String oldAndNew) {
        String old = r.password + ":";
        return oldAndNew.startsWith(old) && r.changePassword(r.password, oldAndNew.substring(old.length()));
    }

    // ---- pages ----

    /**
     * Model facts for ConnectThread (script index 5, or 7 for a WLR-3100, plus the title) and for
     * AutoFWupgradeGetter, which scans lines: the G_ModelName line must come before the firmware
     * line; its value is "BASE\/REVISION" ("WLR-3100/REVISION" on a WLR-3100). A last script has
     * the status, LAN and WAN lines.
     */
    static String homStatus(Router r) {
        String[] model = r.modelBaseAndRevision();
        List<String> scripts = frameScripts("home", "Hom_status");
        switch (r.layout) {
            case M4700:
                scripts.add(var("G_ModelName", Http.js(model[0]) + "\\/" + Http.js(model[1]))
                        + var("G_ModelDescription", Http.js(r.description))
                        + var("G_SoftwareVersion", Http.js(r.firmware)));
                scripts.add(statusLines(r) + wanLines(r));
                return page(null, scripts);
            case WLR3100:
                scripts.add(var("G_SysStatus", "1"));
                scripts.add(var("G_WanStatus", "1"));
                scripts.add(var("G_ModelName", Http.js(model[0]) + "/" + Http.js(model[1]))
                        + var("G_ModemFirmwareVersion", Http.js(r.firmware)));
                scripts.add(statusLines(r)); // its WAN status is on Home_ipv4stat
                return page(r.description, scripts);
            default:
                scripts.add(var("G_ModelName", Http.js(model[0]) + "\\/" + Http.js(model[1]))
                        + var("G_SoftwareVersion", Http.js(r.firmware)));
                scripts.add(statusLines(r) + wanLines(r));
                return page(r.description, scripts);
        }
    }

    /**
     * Device facts for IPAddressAndStatusGetter (line scan, the value between the first and last
     * quote; G_Manufacturer with a space and two tabs before '='; G_UpTime in seconds) and the LAN
     * lines LanSettingGetter looks for.
     */
    static String statusLines(Router r) {
        return "  var G_Manufacturer \t\t= \"Belroria\";\n"
                + var("G_SerialNumber", "SN0000000001")
                + var("G_HarewareVersion", Http.js(r.modelBaseAndRevision()[1]))
                + var("G_UpTime", String.valueOf(r.uptimeSeconds()))
                + lanLines();
    }

    static String lanLines() {
        return var("G_lan_ip_addr", Router.LAN_IP) + var("G_lan_mask", Router.LAN_MASK)
                + var("G_lan_mac", Router.LAN_MAC) + var("G_lan_dhcp_enable", "1");
    }

    /** The WAN connection as IPAddressAndStatusGetter reads it: the [m][6] address after a Connected [m][3]. */
    static String wanLines(Router r) {
        return "  var G_WANConn = [];\n  m = 0;\n  G_WANConn[m] = [];\n"
                + "  G_WANConn[m][3] = \"" + (r.wanConnected ? "Connected" : "Disconnected") + "\";\n"
                + "  G_WANConn[m][6] = \"" + (r.wanConnected ? Router.WAN_IP : "0.0.0.0") + "\";\n";
    }

    /** The WLR-3100's WAN page: a quoted "Connected" anywhere, then the line marked //ip addr. */
    static String homeIpv4stat(Router r) {
        List<String> scripts = frameScripts("home", "Home_ipv4stat");
        scripts.add(var("G_ConnStatus", r.wanConnected ? "Connected" : "Disconnected")
                + "  var G_IPAddress = \"" + (r.wanConnected ? Router.WAN_IP : "0.0.0.0") + "\"; //ip addr\n");
        return page(r.description, scripts);
    }

    /** The DHCP range, lease time in seconds and domain (LanSettingGetter: Bas_dhcp, on a WLR-3100 Home_lan). */
    static String dhcpRange(Router r) {
        List<String> scripts = frameScripts("basic", "Bas_dhcp");
        scripts.add(var("G_MinAddress", Router.DHCP_START) + var("G_MaxAddress", Router.DHCP_END)
                + var("G_DHCPLeaseTime", String.valueOf(Router.LEASE_SECONDS)) + var("G_DomainName", Router.DOMAIN));
        return page(r.description, scripts);
    }

    /**
     * The DHCP clients for DHCPListGetter: after each line with LanHosts[m][0] it reads the next
     * four lines (hostname, MAC, IP, lease seconds or "Expired"), each between its quotes.
     */
    static String homDhcplist(Router r) {
        StringBuilder b = new StringBuilder("  var LanHosts = [];\n");
        for (int m = 0; m < Router.CLIENTS.size(); m++) {
            String[] c = Router.CLIENTS.get(m);
            b.append("  m = ").append(m).append(";\n  LanHosts[m] = [];\n  LanHosts[m][0] = new Array(\n")
                    .append("    \"").append(c[0]).append("\",\n    \"").append(c[1]).append("\",\n    \"").append(c[2])
                    .append("\",\n    \"").append("0".equals(c[3]) ? "Expired" : c[3]).append("\");\n");
        }
        List<String> scripts = frameScripts("home", "Hom_dhcplist");
        scripts.add(b.toString());
        return page(r.description, scripts);
    }

    /**
     * The password page; after a wrong old password it carries the lines PWSetter looks for
     * (G_Error 1 and G_Status 79700783, a tab before '=').
     */
    static String tooPassword(Router r, boolean wrongOldPassword) {
        List<String> scripts = frameScripts("toolbox", "Too_password");
        if (wrongOldPassword) scripts.add("var G_Error\t= \"1\"; \nvar G_Status\t= \"79700783\";\n");
        return page(r.description, scripts);
    }

    /** The auto firmware upgrade flag, read by AutoFWupgradeGetter/Setter as var G_AutoUpg = "0|1". */
    static String tooFirmware(Router r) {
        List<String> scripts = frameScripts("toolbox", "Too_firmware");
        scripts.add(var("G_AutoUpg", Http.js(r.igd(Router.IGD_AUTO_UPGRADE))));
        return page(r.description, scripts);
    }

    // ---- page frame ----

    /**
     * The five scripts that open every page, so that a page's own script is the 6th
     * (select("script").get(5)).
     */
    static List<String> frameScripts(String menu, String page) {
        List<String> scripts = new ArrayList<>();
        scripts.add(var("G_Language", "en_us"));
        scripts.add(var("G_Menu", Http.js(menu)));
        scripts.add(var("G_Page", Http.js(page)));
        scripts.add(var("G_Charset", "iso-8859-1"));
        scripts.add(var("G_Error", "0"));
        return scripts;
    }

    /** One line "  var NAME = "VALUE";" (whitespace before var and around '=', as the app's regexes want). */
    static String var(String name, String jsValue) {
        return "  var " + name + " = \"" + jsValue + "\";\n";
    }

    /** A page with a title (none when null) and the given inline scripts, in order. */
    static String page(String title, List<String> scripts) {
        StringBuilder b = new StringBuilder();
        b.append("<html>\n<head>\n");
        b.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n");
        if (title != null) b.append("<title>").append(Http.text(title)).append("</title>\n");
        for (String script : scripts) {
            b.append("<script type=\"text/javascript\">\n").append(script).append("</script>\n");
        }
        b.append("</head>\n<body>\n</body>\n</html>\n");
        return b.toString();
    }
}
