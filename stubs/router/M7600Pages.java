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
        PAGES.put("/cloudsecurity.html", (ex, r, q) -> Http.html(ex, cloudSecurity(r)));
        PAGES.put("/cloudsecurity.cgi", M7600Pages::cloudSecuritySet);
        PAGES.put("/dlnacfg.html", (ex, r, q) -> Http.html(ex, dlna(r)));
        PAGES.put("/dlnacfg.cmd", M7600Pages::dlnaSet);
        PAGES.put("/storageuseraccountcfg.cmd", M7600Pages::samba);
        PAGES.put("/upload.cgi", M7600Pages::upload);
        PAGES.put("/statistics.cmd", (ex, r, q) -> Http.html(ex, statistics(r)));
        PAGES.put("/isplist.js", (ex, r, q) -> Http.html(ex, M7600Pages.ISP_LIST));
        PAGES.put("/wzselectisp.html", (ex, r, q) -> Http.html(ex, page("Select ISP",
                "  function apply() {\n    var loc = 'wizard.cmd?action=savapply';\n" + locSessionKey(r) + "  }\n")));
        PAGES.put("/wizard.cmd", M7600Pages::wizard);
        PAGES.put("/wlswitchinterface0.wl", (ex, r, q) -> Http.html(ex, wlanSwitch(r, 1)));
        PAGES.put("/wlswitchinterface1.wl", (ex, r, q) -> Http.html(ex, wlanSwitch(r, 3)));
        PAGES.put("/wlsecrefresh.wl", M7600Pages::wlanSecurityPage);
        PAGES.put("/wlcfg.wl", M7600Pages::wlanConfig);
        PAGES.put("/wlsecurity.wl", M7600Pages::wlanSecurityAction);
        PAGES.put("/password.html", (ex, r, q) -> Http.html(ex, password(r, false)));
        PAGES.put("/password.cgi", M7600Pages::changePassword);
        PAGES.put("/resetrouter.html", (ex, r, q) -> Http.html(ex, page("Reboot", sessionKeyVar(r))));
        PAGES.put("/rebootinfo.cgi", M7600Pages::reboot);
        PAGES.put("/lancfg2.html", (ex, r, q) -> Http.html(ex, lanConfig(r)));
        PAGES.put("/clientlist.html", (ex, r, q) -> Http.html(ex, clientList(r)));
    }

    /** Two ISPs of one country with different encapsulations, as Utils.parseISPList_m7600 reads them. */
    static final String ISP_LIST = "var ispList = new Array();\n"
            + "ISPitem(\"Netherlands\", \"Gamma Telecom\", 8, 35, \"PPPoE\", \"LLC\");\n"
            + "ISPitem(\"UK\", \"Alpha Broadband\", 0, 38, \"PPPoA\", \"VCMUX\");\n"
            + "ISPitem(\"UK\", \"Beta Net\", 8, 35, \"DHCP\", \"LLC\");\n";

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
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && (type == null || !type.startsWith("multipart/"))) {
            query.putAll(Http.parseForm(Http.readBody(ex, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
        }
        page.serve(ex, router, query);
    }

    // ---- pages ----

    /**
     * The device info. obj1Items (in the 4th script) holds fields joined by "}-{", read four ways:
     * ConnectThread splits it on '}', '-' and '{': token 3 is the model without "WLM-", token 11
     * the firmware; LanSettingGetter_m7600 splits the whole line on "}-{": field 7 is the LAN MAC;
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

    /** Cloud security (var enbleUtm = '0|1';) and the session key in a loc line, as SCSGetter_m7600 reads them. */
    static String cloudSecurity(Router r) {
        return page("Cloud Security",
                "  var enbleUtm = '" + (r.scs ? "1" : "0") + "';\n"
                + "  function applyUtm(enable) {\n"
                + "    var loc = 'cloudsecurity.cgi?enblUtmproxy=' + enable;\n"
                + locSessionKey(r)
                + "    window.location.href = loc;\n"
                + "  }\n");
    }

    /**
     * DLNA, read by M7600NoApiService from the 4th script: var enable, dmsMediaPath.value,
     * dmsUpdateInterval.value and the session key as '&sessionKey=K'.
     */
    static String dlna(Router r) {
        return page("DLNA", FILLER[0], FILLER[1], FILLER[2],
                "  var enable = '" + r.usb("dlna.enabled") + "';\n"
                + "  function frmLoad() {\n"
                + "    document.forms[0].dmsMediaPath.value = '" + Http.js(r.usb("dlna.mediaPath")) + "';\n"
                + "    document.forms[0].dmsUpdateInterval.value = '" + r.usb("dlna.updateInterval") + "';\n"
                + "  }\n"
                + "  function btnApply() {\n"
                + "    var loc = 'dlnacfg.cmd?action=savapply&dmsBrName=Default';\n"
                + locSessionKey(r)
                + "  }\n");
    }

    /**
     * Samba, read by M7600NoApiService from the 4th script: var sambaEnable, the users as
     * -{name}-{password}-{7 read-write|1 read-only}-{}- and var locationQuery with the session key.
     */
    static String sambaPage(Router r) {
        StringBuilder users = new StringBuilder();
        synchronized (r) {
            r.usb.forEach((key, value) -> {
                if (key.startsWith("sambaUser.")) {
                    String[] pwRight = value.split("/", 2);
                    users.append("-{").append(key.substring("sambaUser.".length())).append("}-{")
                            .append(pwRight[0]).append("}-{").append(pwRight[1]).append("}-{}-");
                }
            });
        }
        return page("Storage User Accounts", FILLER[0], FILLER[1], FILLER[2],
                "  var sambaEnable = '" + r.usb("samba.enabled") + "';\n"
                + "  var users = '" + Http.js(users.toString()) + "';\n"
                + locationQuerySessionKey(r));
    }

    /** Three scripts before a page's own, so that it is the 4th (select("script").get(3)). */
    static final String[] FILLER = {"  var lang = 'en';\n", "  var refreshTime = '0';\n", "  var helpPage = '';\n"};

    // ---- actions ----

    /** GET /cloudsecurity.cgi?enblUtmproxy=0|1&sessionKey=K: stores the flag, answers the page. */
    static void cloudSecuritySet(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (!sessionOk(ex, r, q)) return;
        r.setScs("1".equals(q.get("enblUtmproxy")));
        Http.html(ex, cloudSecurity(r));
    }

    /** GET /dlnacfg.cmd?action=savapply&dmsEnabled=0|1&dmsMediaPath=P&dmsUpdateInterval=N&sessionKey=K. */
    static void dlnaSet(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (!sessionOk(ex, r, q)) return;
        if ("savapply".equals(q.get("action"))) {
            r.setUsb("dlna.enabled", "1".equals(q.get("dmsEnabled")) ? "1" : "0");
            if (q.containsKey("dmsMediaPath")) r.setUsb("dlna.mediaPath", q.get("dmsMediaPath"));
            if (q.containsKey("dmsUpdateInterval")) r.setUsb("dlna.updateInterval", q.get("dmsUpdateInterval"));
        }
        Http.html(ex, dlna(r));
    }

    /**
     * /storageuseraccountcfg.cmd: ?view shows the page; action=savapply&smbEnabled=0|1,
     * action=remove&rmLst=NAME and action=add&userName=N&Password=P&AccessRight=7|1 change it
     * (with sessionKey=K) and answer the page.
     */
    static void samba(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        String action = q.get("action");
        if (action != null) {
            if (!sessionOk(ex, r, q)) return;
            switch (action) {
                case "savapply": r.setUsb("samba.enabled", "1".equals(q.get("smbEnabled")) ? "1" : "0"); break;
                case "remove": r.setUsb("sambaUser." + q.get("rmLst"), null); break;
                case "add":
                    r.setUsb("sambaUser." + q.get("userName"), q.get("Password") + "/" + ("7".equals(q.get("AccessRight")) ? "7" : "1"));
                    break;
                default: Http.notFound(ex); return;
            }
        } else if (!q.containsKey("view")) {
            Http.notFound(ex);
            return;
        }
        Http.html(ex, sambaPage(r));
    }

    /**
     * The WAN info table. WizardWANStatusReader_m7600 reads the 8th line after the MAC Address
     * header (the Status cell); IPAddressAndStatusGetter_m7600 the 4th and 6th cells of the 2nd row
     * of the form's 4th child. The status is the wizard's connection's when there is one (--wan),
     * else the line's (--wan-status).
     */
    static String statistics(Router r) {
        String status;
        String type;
        synchronized (r) {
            status = r.wan.getOrDefault("status", r.wanConnected ? "Connected" : "Disconnected");
            type = r.wan.getOrDefault("connType", "");
        }
        boolean up = "Connected".equals(status);
        return "<html>\n<head>\n<title>WLM-7600 WAN Info</title>\n</head>\n<body>\n<blockquote>\n<form>\n"
                + "<b>WAN Info</b>\n<br>\n<br>\n<table border='1' cellpadding='4' cellspacing='0'>\n<tr>\n"
                + "<th class='hd'>Interface</th>\n<th class='hd'>Description</th>\n"
                + "<th class='hd' id='strMacAddress'>MAC Address</th>\n<th class='hd'>Status</th>\n"
                + "<th class='hd'>Type</th>\n<th class='hd'>IPv4 Address</th>\n</tr>\n"
                + "<tr><td>" + (up ? "ppp0.1" : "atm0") + "</td>\n<td>" + Http.text(r.wan.getOrDefault("isp", "")) + "</td>\n"
                + "<td>00:0c:f6:76:00:01</td>\n<td>" + status + "</td>\n<td>" + Http.text(type) + "</td>\n"
                + "<td>" + (up ? Router.WAN_IP : "0.0.0.0") + "</td>\n</tr>\n</table>\n</form>\n</blockquote>\n</body>\n</html>\n";
    }

    /** GET /wizard.cmd?action=savapply&country=..&isp=..&vpi=..&vci=..&connType=..&encap=..[&username=..&password=..]&sessionKey=K. */
    static void wizard(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (!sessionOk(ex, r, q)) return;
        if (!"savapply".equals(q.get("action"))) {
            Http.notFound(ex);
            return;
        }
        synchronized (r) {
            r.wan.clear();
            for (String key : new String[] {"country", "isp", "vpi", "vci", "connType", "encap", "username", "password"}) {
                if (q.containsKey(key)) r.wan.put(key, q.get(key));
            }
            r.wan.put("status", r.newWanStatus);
        }
        Http.html(ex, page("Wizard", "  var msg = 'Changes saved';\n"));
    }

    /**
     * A band's main (network 1 or 3) and guest network, read by WiFiGetter_2dot4_m7600,
     * WiFiGetter_5_m7600 and M7600NoApiService line by line: "var ssid = '...'" with the enable flag
     * on the next line; the guest's checkbox line (CHECKED when on) with its value='SSID' on the next.
     */
    static String wlanSwitch(Router r, int main) {
        String guestIf = main == 1 ? "wl0v1" : "wl1v5";
        String html = page("Wireless " + (main == 1 ? "2.4GHz" : "5GHz"),
                "  var ssid = '" + Http.js(r.wlan(main, "SSID")) + "';\n"
                + "  var enbl = '" + (Boolean.parseBoolean(r.wlan(main, "Enabled")) ? "1" : "0") + "';\n"
                + sessionKeyVar(r));
        return html.replace("<body>\n", "<body>\n<table>\n"
                + "<tr><td><input type='checkbox' name='wlEnbl_" + guestIf + "'"
                + (Boolean.parseBoolean(r.wlan(main + 1, "Enabled")) ? " CHECKED" : "") + "></td>\n"
                + "<td><input type='text' name='wlSsid_" + guestIf + "' value='" + Http.js(r.wlan(main + 1, "SSID")) + "'></td></tr>\n"
                + "</table>\n");
    }

    /** The network (1-4) of a wlSsidIdx (1, 2 on 2.4 GHz, 5, 6 on 5 GHz), or 0. */
    static int network(Router r, String wlSsidIdx) {
        int id = "1".equals(wlSsidIdx) || "2".equals(wlSsidIdx) ? Integer.parseInt(wlSsidIdx)
                : "5".equals(wlSsidIdx) || "6".equals(wlSsidIdx) ? Integer.parseInt(wlSsidIdx) - 2 : 0;
        return id > 0 && r.hasNetwork(id) ? id : 0;
    }

    /**
     * GET /wlsecrefresh.wl?wlSsidIdx=N: one network's security and the session key. The key is
     * "var wpaPskKey" five lines below "var mode = 'psk2'" ('open' for none), where the app reads it.
     */
    static void wlanSecurityPage(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        int id = network(r, q.get("wlSsidIdx"));
        if (id == 0) {
            Http.notFound(ex);
            return;
        }
        Http.html(ex, wlanSecurity(r, id));
    }

    static String wlanSecurity(Router r, int id) {
        boolean psk = Boolean.parseBoolean(r.wlan(id, "AuthenticationEnabled"));
        return page("Wireless Security",
                sessionKeyVar(r)
                + "  var mode = '" + (psk ? "psk2" : "open") + "';\n"
                + "  var wep = 'disabled';\n"
                + "  var wpa = 'aes';\n"
                + "  var wpaGtkRekey = '0';\n"
                + "  var wpaPskRefresh = '0';\n"
                + "  var wpaPskKey = '" + (psk ? Http.js(r.wlan(id, "Key")) : "") + "';\n");
    }

    /**
     * GET /wlcfg.wl?wlEnbl=1|0&wlSsid=..&wlEnbl_G=1|0&wlSsid_G=..&sessionKey=K (G is wl0v1 on
     * 2.4 GHz, wl1v5 on 5 GHz; WiFiSSIDSetter_m7600): a band's main and guest status and SSID.
     */
    static void wlanConfig(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (!sessionOk(ex, r, q)) return;
        int main = q.containsKey("wlEnbl_wl1v5") && r.hasNetwork(3) ? 3 : 1;
        String guestIf = main == 1 ? "wl0v1" : "wl1v5";
        setNetwork(r, main, q.get("wlEnbl"), q.get("wlSsid"));
        setNetwork(r, main + 1, q.get("wlEnbl_" + guestIf), q.get("wlSsid_" + guestIf));
        Http.html(ex, wlanSwitch(r, main));
    }

    private static void setNetwork(Router r, int id, String enabled, String ssid) {
        if (enabled != null) r.setWlan(id, "Enabled", String.valueOf("1".equals(enabled)));
        if (ssid != null) r.setWlan(id, "SSID", ssid);
    }

    /**
     * GET /wlsecurity.wl?wlSsidIdx=N&mode=psk2&wpaPskKey=..&sessionKey=K (mode=open without a key;
     * WiFiPwSetter_m7600): one network's security.
     */
    static void wlanSecurityAction(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (!sessionOk(ex, r, q)) return;
        int id = network(r, q.get("wlSsidIdx"));
        if (id == 0) {
            Http.notFound(ex);
            return;
        }
        boolean psk = "psk2".equals(q.get("mode"));
        r.setWlan(id, "AuthenticationEnabled", String.valueOf(psk));
        if (psk) r.setWlan(id, "Key", q.getOrDefault("wpaPskKey", ""));
        Http.html(ex, wlanSecurity(r, id));
    }

    /** GET /autoupgrade.cgi?enblAutoUpgrade=0|1&sessionKey=K: stores the flag, answers the firmware page. */
    static void autoUpgrade(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        if (!sessionOk(ex, r, q)) return;
        r.autoUpgrade = "1".equals(q.get("enblAutoUpgrade"));
        Http.html(ex, firmware(r));
    }

    /** POST /upload.cgi, a multipart upload (part upfilename) of a firmware image; no session key. */
    static void upload(HttpExchange ex, Router r, Map<String, String> q) throws IOException {
        Http.html(ex, WebprocPages.upgradeAnswer(r.install(ex.getRequestBody().readAllBytes())));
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
