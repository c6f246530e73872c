/*
 * Stand-in for the app's servers and for the translation page, which can't be had here. It answers
 * every address the app calls, computed from recipes.txt and from what the app sends: favourites
 * are kept per device, registrations and usage entries are recorded, translation returns the text
 * it was sent. Plain HTTP on port 80 for the app's hosts, HTTPS on 443 for translate.google.com.
 *
 * Alone: java stubs/server/CookbookServer.java [keystore.p12]   (the keystore is made by the build
 * as target/stub-tls.p12; without one, HTTPS is not served). The hosts file beside this one maps
 * the host names to this machine.
 */
package cookbook.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CookbookServer implements HttpHandler {

    static final String IMAGES = "http://backend.example/img/";

    static final class Recipe {
        String code, name, duration, serves, calorie, tags, category;
        final List<String[]> ingredients = new ArrayList<>();
        final List<String> directions = new ArrayList<>();
        final List<String[]> nutrition = new ArrayList<>();
    }

    final Map<String, String> categories = new LinkedHashMap<>();
    final Map<String, Recipe> recipes = new LinkedHashMap<>();
    String[] flash;
    /** Favourite recipe codes per device id. */
    public final Map<String, Set<String>> favourites = new HashMap<>();
    /** Every request, as path plus query or body, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<HttpServer> servers = new ArrayList<>();

    CookbookServer(Path data) throws IOException {
        Recipe recipe = null;
        String category = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String kind = line.substring(0, line.indexOf(' '));
            String[] f = line.substring(kind.length() + 1).split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            switch (kind) {
                case "flash" -> flash = f;
                case "category" -> {
                    category = f[0];
                    categories.put(f[0], f[1]);
                }
                case "recipe" -> {
                    recipe = new Recipe();
                    recipe.code = f[0];
                    recipe.name = f[1];
                    recipe.duration = f[2];
                    recipe.serves = f[3];
                    recipe.calorie = f[4];
                    recipe.tags = f[5];
                    recipe.category = category;
                    recipes.put(recipe.code, recipe);
                }
                case "ingredient" -> recipe.ingredients.add(f);
                case "direction" -> recipe.directions.add(f[0]);
                case "nutrition" -> recipe.nutrition.add(f);
                default -> throw new IOException("Unknown line in " + data + ": " + line);
            }
        }
    }

    /** Serves on port 80, and on 443 with the given keystore (password changeit) when there is one. */
    public static CookbookServer start(Path data, String keystore) throws Exception {
        CookbookServer stub = new CookbookServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        stub.serve(http);
        if (keystore != null && Files.exists(Paths.get(keystore))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            stub.serve(https);
        }
        return stub;
    }

    private void serve(HttpServer server) {
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(System.getProperty("cookbook.stub.data", "stubs/server/recipes.txt")), args.length > 0 ? args[0] : null);
        System.out.println("Serving the app's addresses on port 80" + (args.length > 0 ? " and 443" : ""));
    }

    public void setFlash(boolean on) {
        flash[1] = on ? "on" : "off";
    }

    /** The requests made to a path, in order. */
    public List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(path + "?") || request.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            requests.add(query == null ? path : path + "?" + query);
            Map<String, String> q = parse(query);
            if (path.startsWith("/img/")) {
                reply(exchange, "image/png", image(path.substring(5)));
            } else if (path.equals("/m")) {
                // Only q is read; the public page also takes source and target languages (sl, tl),
                // which are ignored here.
                reply(exchange, "text/html; charset=UTF-8", ("<html><body><div class=\"t0\">"
                        + html(q.getOrDefault("q", "")) + "</div></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".php")) {
                String answer = answer(path.substring(path.lastIndexOf('/') + 1), q);
                reply(exchange, answer.startsWith("<") ? "text/html; charset=UTF-8" : "application/json",
                        answer.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String answer(String page, Map<String, String> q) {
        switch (page) {
            case "adnet_cookbook.php": {
                // with the flash entry off there are no pictures to point to
                boolean on = flash[1].equals("on");
                return "{\"list\":[{\"flag\":" + s(on ? "1" : "0") + ",\"button\":" + s(on ? IMAGES + "flash-button.png" : "")
                        + ",\"thumb\":" + s(on ? IMAGES + "flash.png" : "") + ",\"fragment\":" + s(flash[4]) + ",\"attribute\":" + s(flash[5])
                        + ",\"Message\":" + s(flash[2]) + ",\"url\":" + s(flash[3]) + ",\"id\":" + s(flash[0]) + "}]}";
            }
            case "main.php":
                if (q.containsKey("rurl")) {
                    return recipePage(recipes.get(q.get("rurl")), q.get("devid"));
                } else if (q.containsKey("lurl")) {
                    return list(inCategory(q.get("lurl")));
                } else if ("tvDir".equals(q.get("type"))) {
                    return "{\"directions\":" + array(recipes.get(q.get("page")).directions) + "}";
                } else if ("favourite".equals(q.get("type"))) {
                    return toggleFavourite(q.get("devid"), q.get("page"));
                }
                return home();
            case "fav.php": {
                // url is the recipe page's own address, with the recipe as its rurl
                String url = q.getOrDefault("url", "");
                return toggleFavourite(q.get("devid"), parse(url.substring(url.indexOf('?') + 1)).get("rurl"));
            }
            case "fav_receive.php":
                return list(favouritesOf(q.get("devid")));
            case "recipe_suggestion.php": {
                List<Recipe> suggestions = new ArrayList<>(recipes.values());
                suggestions.removeAll(favouritesOf(q.get("devid")));
                return list(suggestions);
            }
            case "related_lang.php": {
                Recipe recipe = recipes.get(q.get("url"));
                List<Recipe> related = new ArrayList<>();
                for (Recipe other : recipes.values()) {
                    if (other != recipe && (recipe == null || other.category.equals(recipe.category))) {
                        related.add(other);
                    }
                }
                return "{\"list\":[" + join(related, r -> "{\"name\":" + s(r.name) + ",\"img\":" + s(img(r)) + ",\"url\":" + s(r.code) + "}") + "]}";
            }
            case "nutrition.php": {
                Recipe recipe = recipes.get(q.get("url"));
                return recipe == null ? "{\"list\":[]}"
                        : "{\"list\":[{\"calorie\":" + s(recipe.calorie) + ",\"serving\":" + s(recipe.serves) + "}]}";
            }
            case "full_nutrition.php":
                return "{\"tiles\":[" + join(recipes.containsKey(q.get("url")) ? recipes.get(q.get("url")).nutrition : List.of(),
                        n -> "{\"nutrition\":" + s(n[0]) + ",\"value\":" + s(n[1]) + "}") + "]}";
            case "explore.php":
                return "{\"tiles\":[" + join(new ArrayList<>(categories.keySet()), c -> tile(c, categories.get(c))) + "]}";
            case "ingredient_suggestion_all.php": {
                Set<String> names = new LinkedHashSet<>();
                for (Recipe recipe : recipes.values()) {
                    for (String[] ingredient : recipe.ingredients) {
                        names.add(ingredient[1]);
                    }
                }
                return "{\"list\":[" + join(new ArrayList<>(names), n -> "{\"ingredient\":" + s(n) + "}") + "]}";
            }
            case "reverserecipe.php":
                return list(using(List.of(q.getOrDefault("ingredients", "").split(","))));
            case "voice_reverserecipe.php": {
                String said = " " + q.getOrDefault("input", "").toLowerCase(Locale.ROOT) + " ";
                List<String> named = new ArrayList<>();
                for (Recipe recipe : recipes.values()) {
                    for (String[] ingredient : recipe.ingredients) {
                        if (said.contains(" " + ingredient[1].toLowerCase(Locale.ROOT) + " ")) {
                            named.add(ingredient[1]);
                        }
                    }
                }
                return list(named.isEmpty() ? List.of() : using(named));
            }
            case "grid.php":
                return "{\"recipes\":[" + join(search(q.getOrDefault("page", "")), r -> "{\"img\":" + s(img(r)) + ",\"code\":" + s(r.code)
                        + ",\"name\":" + s(r.name) + ",\"tags\":" + s(r.tags) + ",\"directions\":" + array(r.directions)
                        + ",\"ingredients\":" + array(clearNames(r)) + ",\"duration\":" + s(r.duration) + ",\"serves\":" + s(r.serves)
                        + ",\"calorie\":" + s(r.calorie) + ",\"favcount\":" + s(String.valueOf(favouriteCount(r))) + "}") + "]}";
            case "chat.php":
                return "<html><body><h1>CookBook feedback</h1><p>Chat with " + html(q.getOrDefault("sender", "")) + "</p></body></html>";
            case "web.php":
                return "<html><body><h1>Import</h1><p>Recipe from " + html(q.getOrDefault("u", "")) + "</p></body></html>";
            default:
                // username.php, credentials.php, usage_data.php, register.php: recorded only
                return "{\"success\":1}";
        }
    }

    private String home() {
        List<String> tiles = new ArrayList<>();
        tiles.add(tile("cookbook-pro", "CookBook Pro"));
        tiles.add(tile("favourites", "My Favourites"));
        for (Map.Entry<String, String> category : categories.entrySet()) {
            tiles.add(tile(category.getKey(), category.getValue()));
        }
        return "{\"tiles\":[" + String.join(",", tiles) + "]}";
    }

    private String tile(String code, String name) {
        return "{\"thumb\":" + s(IMAGES + code + ".png") + ",\"url\":" + s(code) + ",\"name\":" + s(name) + "}";
    }

    private String recipePage(Recipe recipe, String devid) {
        List<String> entries = new ArrayList<>();
        for (String[] ingredient : recipe.ingredients) {
            entries.add("{\"ingredient\":" + s(ingredient[0]) + ",\"ing_clear\":" + s(ingredient[1]) + "}");
        }
        entries.add("{\"direction\":" + s(String.join(" ", recipe.directions)) + "}");
        entries.add("{\"duration\":" + s(recipe.duration) + "}");
        entries.add("{\"favourite\":" + s(favouritesOf(devid).contains(recipe) ? "1" : "0") + "}");
        entries.add("{\"short\":" + s(recipe.code) + "}");
        return "[" + String.join(",", entries) + "]";
    }

    private synchronized String toggleFavourite(String devid, String code) {
        Set<String> codes = favourites.computeIfAbsent(String.valueOf(devid), d -> new LinkedHashSet<>());
        if (!codes.remove(code) && recipes.containsKey(code)) {
            codes.add(code);
        }
        return "{\"success\":1}";
    }

    private synchronized List<Recipe> favouritesOf(String devid) {
        List<Recipe> found = new ArrayList<>();
        for (String code : favourites.getOrDefault(String.valueOf(devid), Set.of())) {
            found.add(recipes.get(code));
        }
        return found;
    }

    private synchronized int favouriteCount(Recipe recipe) {
        int count = 0;
        for (Set<String> codes : favourites.values()) {
            count += codes.contains(recipe.code) ? 1 : 0;
        }
        return count;
    }

    private List<Recipe> inCategory(String category) {
        List<Recipe> found = new ArrayList<>();
        for (Recipe recipe : recipes.values()) {
            if (recipe.category.equals(category)) {
                found.add(recipe);
            }
        }
        return found;
    }

    /** Recipes that use every one of the ingredients. */
    private List<Recipe> using(List<String> ingredients) {
        List<Recipe> found = new ArrayList<>();
        for (Recipe recipe : recipes.values()) {
            boolean all = true;
            for (String ingredient : ingredients) {
                all &= clearNames(recipe).contains(ingredient.trim().toLowerCase(Locale.ROOT));
            }
            if (all) {
                found.add(recipe);
            }
        }
        return found;
    }

    /** Recipes whose name, tags or ingredients hold every word of the query. */
    private List<Recipe> search(String query) {
        List<Recipe> found = new ArrayList<>();
        for (Recipe recipe : recipes.values()) {
            String text = (recipe.name + " " + recipe.tags + " " + String.join(" ", clearNames(recipe))).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(recipe);
            }
        }
        return found;
    }

    private static List<String> clearNames(Recipe recipe) {
        List<String> names = new ArrayList<>();
        for (String[] ingredient : recipe.ingredients) {
            names.add(ingredient[1].toLowerCase(Locale.ROOT));
        }
        return names;
    }

    private String list(List<Recipe> found) {
        return "{\"list\":[" + join(found, r -> "{\"img\":" + s(img(r)) + ",\"url\":" + s(r.code) + ",\"name\":" + s(r.name) + "}") + "]}";
    }

    private static String img(Recipe recipe) {
        return IMAGES + "thumbs/" + recipe.code + ".png";
    }

    /** A small PNG of one colour, taken from the name, so each picture differs. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static <T> String join(List<T> items, java.util.function.Function<T, String> json) {
        List<String> parts = new ArrayList<>();
        for (T item : items) {
            parts.add(json.apply(item));
        }
        return String.join(",", parts);
    }

    private static String array(List<String> items) {
        return "[" + join(items, CookbookServer::s) + "]";
    }

    /** A JSON string. */
    static String s(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
