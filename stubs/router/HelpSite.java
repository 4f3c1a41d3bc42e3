// Part of the stand-ins that runs and tests use (see Sites).
// www.help.example: the help page that HelpFinderThread reads. One line a product, each naming its
// model and holding its product id as the only quoted text on the line (the app takes the text
// between the first and the last quote of the first line that names the model).
package router;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

final class HelpSite {

    static final String PAGE = "/en/help-with-your-product/95";

    /** Made-up product ids of the models the router stand-in plays, by model without revision. */
    static final Map<String, String> PRODUCT_IDS = new TreeMap<>(Map.of(
            "WLM-2600", "3101", "WLM-2601", "3102", "WLM-3600", "3103", "WLM-4601", "3104",
            "WLM-4700", "3105", "WLM-7600", "3106", "WLR-3100", "3201", "WLR-4100", "3202",
            "WLR-6100", "3203", "WLR-8100", "3204"));

    private HelpSite() {}

    static void handle(HttpExchange ex, Router router, Map<String, String> args) throws IOException {
        if (!PAGE.equals(ex.getRequestURI().getPath())) {
            Http.notFound(ex);
            return;
        }
        StringBuilder page = new StringBuilder("<html><head><title>Help with your product</title></head><body>\n"
                + "<h1>Help with your product</h1>\n<select name=product>\n");
        PRODUCT_IDS.forEach((model, id) -> page.append("<option value=\"").append(id).append("\">")
                .append(model).append(" ").append(Http.text(Router.defaultDescription(model))).append("</option>\n"));
        Http.html(ex, page.append("</select>\n</body></html>\n").toString());
    }
}
