// Part of the router stand-in that runs and tests use in place of a real router.
// The "webproc" family: GET/POST /cgi-bin/webproc?getpage=html/index.html&var:page=NAME, behind
// HTTP Basic auth, and the firmware upload POST /cgi-bin/webupg. Each page is written from what the
// app's parsers read, not from a real router.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebprocPages {

    static final String PATH = "/cgi-bin/webproc";
    /** FWUploader's multipart firmware upload (parts firmware, type, btn). */
    static final String UPLOAD_PATH = "/cgi-bin/webupg";

    /** Pages by var:page name (or by getpage when a request has no var:page). */
    private static final Map<String, Function<Router, String>> PAGES = new LinkedHashMap<>();
    static {
        PAGES.put("Hom_status", WebprocPages::homStatus);
        PAGES.put("Too_firmware", WebprocPages::tooFirmware);
        PAGES.put("Too_belroria", WebprocPages::tooBelroria);
        PAGES.put("Adv_samba", WebprocPages::advSamba);
        PAGES.put("Bas_wansum", WebprocPages::basWansum);
        PAGES.put("html/page/Wiz_wizard.ajax.js", WebprocPages::wizScan);
        PAGES.put("Wiz_wizard", WebprocPages::wizFinish);
        PAGES.put("html/page/Country_ISP.js", r -> WebprocPages.COUNTRY_ISP);
        PAGES.put("24G_basic", r -> wlanBasic(r, 1));
        PAGES.put("5G_basic", r -> wlanBasic(r, 2));
        PAGES.put("24G_security", r -> wlanSecurity(r, 1));
        PAGES.put("5G_security", r -> wlanSecurity(r, 2));
        PAGES.put("Too_password", r -> tooPassword(r, false));
        PAGES.put("Too_reboot", r -> page(r.description, frameScripts("toolbox", "Too_reboot")));
        PAGES.put("Home_ipv4stat", WebprocPages::homeIpv4stat);
        PAGES.put("Bas_dhcp", WebprocPages::dhcpRange);
        PAGES.put("Home_lan", WebprocPages::dhcpRange);
        PAGES.put("Home_device", r -> page(r.description, List.of(lanLines())));
        PAGES.put("Hom_dhcplist", WebprocPages::homDhcplist);
    }

    /** Files outside PATH by their path (the WLM-3600 reads its ISP list from here). */
    private static final Map<String, Function<Router, String>> FILES = Map.of("/html/js/Country_ISP.js", r -> WebprocPages.COUNTRY_ISP);

    /** The admin password's path: the app posts "<old>:<new>" to it (PWSetter). */
    static final String IGD_PASSWORD = "InternetGatewayDevice.X_TWSZ-COM_Authentication.UserList.1.Password";

    /** A WLR-3100's admin password: PWSetter posts it in this field of the 24G_security page. */
    static final String WLR3100_PASSWORD = "InternetGateway.LANDevice.1.WLANConfiguration.1.PreSharedKey.1.KeyPassphrase";

    private WebprocPages() {}

    static void handle(HttpExchange ex, Router router) throws IOException {
        String path = ex.getRequestURI().getPath();
        Function<Router, String> file = FILES.get(path);
        if (!PATH.equals(path) && !UPLOAD_PATH.equals(path) && file == null) {
            Http.notFound(ex);
            return;
        }
        if (!Http.authorized(ex, router)) {
            Http.challenge(ex);
            return;
        }
        if (UPLOAD_PATH.equals(path)) {
            Http.html(ex, upgradeAnswer(router.install(ex.getRequestBody().readAllBytes())));
            return;
        }
        if (file != null) {
            Http.html(ex, file.apply(router));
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
            if (router.layout == Router.Layout.WLR3100 && "24G_security".equals(form.get("var:page")) && form.containsKey(WLR3100_PASSWORD)) {
                router.changePassword(router.password, form.get(WLR3100_PASSWORD));
            }
            if ("reboot".equals(form.get("obj-action"))) {
                router.reboot();
            }
            if ("set".equals(form.get("obj-action"))) {
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (field.getKey().startsWith(":InternetGatewayDevice")) {
                        router.setIgd(arrayEntry(field.getKey().substring(1), form.get("var:arrayid")), field.getValue());
                    }
                }
            } else if ("del".equals(form.get("obj-action"))) {
                router.delIgd(form.get("del-obj"));
            }
            params.putAll(form); // the form's getpage / var:page name the page that answers
        }
        // a getpage that is a page of its own answers (html/page/...), else var:page names it
        String name = PAGES.containsKey(params.get("getpage")) ? params.get("getpage")
                : params.containsKey("var:page") ? params.get("var:page") : params.get("getpage");
        Function<Router, String> page = name == null ? null : PAGES.get(name);
        String html = page == null ? null : page.apply(router);
        if (html == null) {
            Http.notFound(ex);
        } else {
            Http.html(ex, html);
        }
    }

    /**
     * A form's var:arrayid (the security forms send one) selects the wireless entry it writes,
     * WLANConfiguration.(arrayid + 1), whatever number its field names carry (Config's note on
     * PATH_WIFI_SECURITY_SETTER_2DOT4).
     */
    static String arrayEntry(String path, String arrayid) {
        if (arrayid == null || !path.startsWith(Router.WLAN_CONFIG)) return path;
        return Router.WLAN_CONFIG + (Integer.parseInt(arrayid) + 1) + path.substring(path.indexOf('.', Router.WLAN_CONFIG.length()));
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

    /** Cloud security, read by SCSGetter/SCSSetter as exactly: var G_SCSEnable, a space, two tabs, = "0|1";. */
    static String tooBelroria(Router r) {
        List<String> scripts = frameScripts("toolbox", "Too_belroria");
        scripts.add("  var G_SCSEnable \t\t= \"" + Http.js(r.igd(Router.IGD_SCS)) + "\";\n");
        return page(r.description, scripts);
    }

    /**
     * USB sharing, read by USBSettingsGetter line by line (the value between the first and last
     * quote; G_SambaEnable holds the mode, Server or NetUSB). USBSettingsSetter takes the answer to
     * its POST as saved when it has var G_Error, a tab, = "0";.
     */
    static String advSamba(Router r) {
        List<String> scripts = frameScripts("advanced", "Adv_samba");
        scripts.add(var("G_SambaEnable", Http.js(r.igd(Router.IGD_SAMBA + "USBMode")))
                + var("G_NetbiosName", Http.js(r.igd(Router.IGD_SAMBA + "NetbiosName")))
                + var("G_Workgroup", Http.js(r.igd(Router.IGD_SAMBA + "Workgroup")))
                + var("G_Newpassword", Http.js(r.igd(Router.IGD_SAMBA + "Newpassword")))
                + "  var G_Error\t= \"0\";\n");
        return page(r.description, scripts);
    }

    /** The answer to a firmware upload, in the words FWUploader and FWUploader_m7600 look for. */
    static String upgradeAnswer(boolean installed) {
        return "<html><body>" + (installed ? "Firmware upgrade confirmed" : "Upgrade fail!") + "</body></html>\n";
    }

    // ---- internet set-up wizard ----

    /** WAN connections live in igd under WAN + "<device>.WANPPPConnection|WANIPConnection.<n>."; device 0 is a set's new one. */
    static final String WAN = "InternetGatewayDevice.WANDevice.1.WANConnectionDevice.";
    private static final Pattern CONNECTION = Pattern.compile("(" + Pattern.quote(WAN) + "(\\d+)\\.WAN(?:PPP|IP)Connection\\.\\d+)\\..*");
    private static final Pattern DEVICE = Pattern.compile(Pattern.quote(WAN) + "(\\d+)\\..*");

    /** Two ISPs of one country with different encapsulations; Utils.parseISPList reads the [..] entries. */
    static final String COUNTRY_ISP = "var Country_ISP = [\n"
            + "  [\"Netherlands\",\"Gamma Telecom\",\"8\",\"35\",\"PPPoE LLC\"],\n"
            + "  [\"UK\",\"Alpha Broadband\",\"0\",\"38\",\"PPPoA VCMUX\"],\n"
            + "  [\"UK\",\"Beta Net\",\"8\",\"35\",\"DHCP LLC\"]\n"
            + "];\n";

    /**
     * The WAN summary. WizardWANStatusReader takes the G_WANConn[m][0] lines as the connections
     * (WizardEraser deletes them), and the status from the third line after the first line that
     * holds G_DefaultRouter's value: the connected connection, else the first one.
     */
    static String basWansum(Router r) {
        StringBuilder list = new StringBuilder("  var G_WANConn = [];\n  var m = 0;\n");
        String defaultRouter = "";
        synchronized (r) {
            for (String conn : connections(r)) {
                String status = r.igd(conn + ".ConnectionStatus");
                list.append("  G_WANConn[m] = [];\n")
                        .append("  G_WANConn[m][0] = \"").append(conn).append("\";\n")
                        .append("  G_WANConn[m][1] = \"").append(Http.js(r.igd(conn + ".Name"))).append("\";\n")
                        .append("  G_WANConn[m][2] = \"").append(Http.js(r.igd(conn.substring(0, conn.indexOf(".WAN", WAN.length()))
                                + ".WANDSLLinkConfig.DestinationAddress"))).append("\";\n")
                        .append("  G_WANConn[m][3] = \"").append(Http.js(status)).append("\";\n")
                        .append("  m++;\n");
                if (defaultRouter.isEmpty() || "Connected".equals(status) && !"Connected".equals(r.igd(defaultRouter + ".ConnectionStatus"))) {
                    defaultRouter = conn;
                }
            }
        }
        List<String> scripts = frameScripts("basic", "Bas_wansum");
        scripts.set(4, "  var G_Error\t= \"0\";\n"); // WizardEraser's success test wants the tab
        scripts.add(list + var("G_DefaultRouter", defaultRouter));
        return page(r.description, scripts);
    }

    /** The paths of the connections in igd, in order (the caller holds the Router's lock). */
    static List<String> connections(Router r) {
        List<String> result = new ArrayList<>();
        for (String path : r.igd.keySet()) {
            Matcher m = CONNECTION.matcher(path);
            if (m.matches() && !"0".equals(m.group(2)) && !result.contains(m.group(1))) result.add(m.group(1));
        }
        return result;
    }

    /**
     * The automatic PVC search that WizardScanner's set of AutoPVCSearch.Enable asks for. It takes
     * 3 s, as a search of the line does: the scanning page's bar, sped up by a quarter of its value
     * once the answer is in, would stay below 4 for good after a quicker answer.
     */
    static String wizScan(Router r) {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        boolean found = !"none".equals(r.scanPvc);
        return var("G_ScannStatus", found ? "SUCCESS" : "FAIL") + var("G_Encapsulation", found ? "LLC" : "")
                + var("G_FoundPVC", found ? r.scanPvc : "") + var("G_FoundLinkType", found ? "PPPoE" : "")
                + var("G_Error", "0") + var("G_Error_Msg", found ? "" : "No PVC found");
    }

    /**
     * The answer to the wizard's settings (WizardSetter, WizardVdsl_m4700): the connection set
     * under device 0 becomes the next device's connection 1, with the status newWanStatus.
     */
    static String wizFinish(Router r) {
        synchronized (r) {
            int next = 1;
            for (String path : r.igd.keySet()) {
                Matcher m = DEVICE.matcher(path);
                if (m.matches()) next = Math.max(next, Integer.parseInt(m.group(1)) + 1);
            }
            Map<String, String> added = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : r.igd.entrySet()) {
                if (e.getKey().startsWith(WAN + "0.")) {
                    added.put(WAN + next + e.getKey().substring(WAN.length() + 1).replace("Connection.0.", "Connection.1."), e.getValue());
                }
            }
            r.delIgd(WAN + "0.");
            r.igd.putAll(added);
            for (String conn : connections(r)) {
                if (conn.startsWith(WAN + next + ".")) r.setIgd(conn + ".ConnectionStatus", r.newWanStatus);
            }
        }
        List<String> scripts = frameScripts("wizard", "Wiz_wizard");
        scripts.set(4, "  var G_Error\t= \"0\";\n"); // WizardVdsl_m4700's success test wants the tab
        scripts.add(var("G_Message", "Changes saved"));
        return page(r.description, scripts);
    }

    /** The WLANConfiguration numbers of a radio's main and guest network: 1, 2 (2.4 GHz) or 5, 6 (5 GHz). */
    static int[] wlanConfigs(int radio) {
        return radio == 1 ? new int[] {1, 2} : new int[] {5, 6};
    }

    /**
     * The main and guest network of radio 1 (2.4 GHz) or 2 (5 GHz; none on a single-band model),
     * read line by line by WiFiGetter_2dot4/_5 and NoApiService: the line after a config's
     * G_Wireless[m] line holds its Enable, the next its SSID, each between the first and last single
     * quote. The G_Enable line (the radio's switch) comes after them, so that "0" turns both off.
     */
    static String wlanBasic(Router r, int radio) {
        if (radio == 2 && !r.dualBand) return null;
        List<String> scripts = frameScripts(radio == 1 ? "24gwlan" : "5gwlan", radio == 1 ? "24G_basic" : "5G_basic");
        StringBuilder b = new StringBuilder("  var G_Wireless = [];\n  var m = 0;\n");
        for (int config : wlanConfigs(radio)) {
            String path = Router.WLAN_CONFIG + config + ".";
            b.append("  G_Wireless[m] = ['").append(path).append("',\n")
                    .append("    '").append(Http.js(r.igd(path + "Enable"))).append("',\n")
                    .append("    '").append(Http.js(r.igd(path + "SSID"))).append("'];\n")
                    .append("  m++;\n");
        }
        String radioEnable = r.igd("InternetGatewayDevice.X_TWSZ-COM_Radio." + radio + ".Enable");
        b.append("  var G_Enable                      = \"").append(Http.js(radioEnable)).append("\";\n");
        scripts.add(b.toString());
        return page(r.description, scripts);
    }

    /**
     * The lines after a config's Path line on the security page: the app reads the 2nd (BeaconType,
     * "None" for an open network) and the 12th (the key); it reads the main block 18 lines deep,
     * so the closing line is the 18th.
     */
    static final List<String> SECURITY_FIELDS = List.of("Enable", "BeaconType", "BasicEncryptionModes",
            "BasicAuthenticationMode", "WPAEncryptionModes", "WPAAuthenticationMode", "IEEE11iEncryptionModes",
            "IEEE11iAuthenticationMode", "X_TWSZ-COM_WPAGroupRekey", "WEPKeyIndex", "X_TWSZ-COM_PSKExpression",
            "PreSharedKey.1.KeyPassphrase", "PreSharedKey.1.PreSharedKey", "X_TWSZ-COM_RadiusServerIP",
            "X_TWSZ-COM_RadiusServerPort", "X_TWSZ-COM_RadiusSecret", "WEPEncryptionLevel");

    /** The security of radio 1 or 2's main and guest network, read by the same classes as wlanBasic. */
    static String wlanSecurity(Router r, int radio) {
        if (radio == 2 && !r.dualBand) return null;
        List<String> scripts = frameScripts(radio == 1 ? "24gwlan" : "5gwlan", radio == 1 ? "24G_security" : "5G_security");
        StringBuilder b = new StringBuilder("  var G_WLANSecurity = [];\n  var m = 0;\n");
        for (int config : wlanConfigs(radio)) {
            String path = Router.WLAN_CONFIG + config;
            b.append("  G_WLANSecurity[m] = [\":").append(path).append("\", //Path\n");
            for (String field : SECURITY_FIELDS) {
                b.append("    '").append(Http.js(r.igd(path + "." + field))).append("', // ").append(field).append('\n');
            }
            b.append("  ];\n  m++;\n");
        }
        scripts.add(b.toString());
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
