// Part of the stand-ins that runs and tests use (see Sites).
// The update portal that CheckUpdatesThread reads: GET /<base>/<revision>/upgrade/NAME for a model
// "<base><revision>" (e.g. /WLM-2600/v1001/upgrade/isThereUpgrade.txt). Which firmware it offers for
// which model is the option --offer MODEL=VERSION[,MODEL=VERSION...]; for each offer it serves
//   isThereUpgrade.txt  "<version> <file name>" (the first line is all the app reads),
//   fixlist.txt         a title line, a "Firmware <version>" heading and the fixes, up to a blank line,
//   <file name>         the firmware image, with a Content-Length, made from the offer (see image).
// A model without an offer gets 404.
package router;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UpdatePortal {

    private static final Pattern PATH = Pattern.compile("/([^/]+)/(v[^/]*)/upgrade/([^/]+)");
    private static final Pattern IMAGE_HEADER = Pattern.compile("BELRORIA-FW model=(\\S+) version=(\\S+)\n");

    private UpdatePortal() {}

    static void handle(HttpExchange ex, Router router, Map<String, String> args) throws IOException {
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        String model = m.matches() ? m.group(1) + m.group(2) : null;
        String version = model == null ? null : offers(args.get("--offer")).get(model);
        if (version == null) {
            Http.notFound(ex);
            return;
        }
        String name = m.group(3);
        if (name.equals("isThereUpgrade.txt")) {
            Http.send(ex, 200, "text/plain", version + " " + fileName(model, version) + "\n", StandardCharsets.ISO_8859_1);
        } else if (name.equals("fixlist.txt")) {
            Http.send(ex, 200, "text/plain", "Release notes for " + model + "\nFirmware " + version
                    + "\nImproved Wi-Fi stability\nSecurity fixes\n", StandardCharsets.ISO_8859_1);
        } else if (name.equals(fileName(model, version))) {
            byte[] image = image(model, version);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, image.length);
            System.err.println("[portal] GET " + ex.getRequestURI() + " -> 200 (" + image.length + " bytes)");
            try (OutputStream out = ex.getResponseBody()) {
                out.write(image);
            } catch (IOException e) {
                System.err.println("[portal] the app stopped the download: " + e.getMessage()); // e.g. too little space
            }
        } else {
            Http.notFound(ex);
        }
    }

    /** "A=1.10,B=2.01" as a map from model to version. */
    static Map<String, String> offers(String option) {
        Map<String, String> offers = new LinkedHashMap<>();
        if (option == null) return offers;
        for (String offer : option.split(",")) {
            int eq = offer.indexOf('=');
            if (eq > 0) offers.put(offer.substring(0, eq).trim(), offer.substring(eq + 1).trim());
        }
        return offers;
    }

    static String fileName(String model, String version) {
        return model + "_" + version + ".img";
    }

    /** A made-up image: a header line naming model and version, then 2 MiB of filler. */
    static byte[] image(String model, String version) {
        byte[] header = ("BELRORIA-FW model=" + model + " version=" + version + "\n").getBytes(StandardCharsets.ISO_8859_1);
        byte[] image = new byte[header.length + 2 * 1024 * 1024];
        System.arraycopy(header, 0, image, 0, header.length);
        for (int i = header.length; i < image.length; i++) image[i] = (byte) i;
        return image;
    }

    /**
     * The {model, version} of the image found in the given bytes (a whole image or an upload that
     * holds one), or null when there is none.
     */
    static String[] readImage(byte[] data) {
        Matcher m = IMAGE_HEADER.matcher(new String(data, StandardCharsets.ISO_8859_1));
        return m.find() ? new String[] {m.group(1), m.group(2)} : null;
    }
}
