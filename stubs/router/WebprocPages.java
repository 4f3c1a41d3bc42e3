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
    }

    private WebprocPages() {}

    static void handle(HttpExchange ex, Router router) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!PATH.equals(path) && !UPLOAD_PATH.equals(path)) {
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
        Map<String, String> params = Http.query(ex);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            Map<String, String> form = Http.parseForm(Http.readBody(ex, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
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

    // ---- pages ----

    /**
     * Model facts for ConnectThread (script index 5, or 7 for a WLR-3100, plus the title) and for
     * AutoFWupgradeGetter, which scans lines: the G_ModelName line must come before the firmware
     * line; its value is "BASE\/REVISION" ("WLR-3100/REVISION" on a WLR-3100).
     */
    static String homStatus(Router r) {
        String[] model = r.modelBaseAndRevision();
        List<String> scripts = frameScripts("home", "Hom_status");
        switch (r.layout) {
            case M4700:
                scripts.add(var("G_ModelName", Http.js(model[0]) + "\\/" + Http.js(model[1]))
                        + var("G_ModelDescription", Http.js(r.description))
                        + var("G_SoftwareVersion", Http.js(r.firmware)));
                return page(null, scripts);
            case WLR3100:
                scripts.add(var("G_SysStatus", "1"));
                scripts.add(var("G_WanStatus", "1"));
                scripts.add(var("G_ModelName", Http.js(model[0]) + "/" + Http.js(model[1]))
                        + var("G_ModemFirmwareVersion", Http.js(r.firmware)));
                return page(r.description, scripts);
            default:
                scripts.add(var("G_ModelName", Http.js(model[0]) + "\\/" + Http.js(model[1]))
                        + var("G_SoftwareVersion", Http.js(r.firmware)));
                return page(r.description, scripts);
        }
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
