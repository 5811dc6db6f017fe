// Stand-in for the app's web service, which can't be reached from here. It answers the requests
// that the app's code sends ("api/" + path, JSON replies with "status" 0 or an error code and
// "message") from its own data file, stubserver/data.json, and keeps state while it runs:
// accounts, tokens, wishlists, profiling and first_login. It also serves the images that the
// deals and avatars name. Run alone: java -cp <classes and org.json> stubserver.DealServer [port].
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealServer {

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();

    public DealServer(int port) throws IOException, JSONException {
        try (InputStream in = DealServer.class.getResourceAsStream("/stubserver/data.json")) {
            data = new JSONObject(read(in));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException, JSONException {
        DealServer server = new DealServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Serving " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app as its host, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (path.startsWith("images/")) {
            InputStream image = DealServer.class.getResourceAsStream("/stubserver/" + path);
            if (image == null) {
                code = 404;
                body = new byte[0];
            } else {
                try (InputStream in = image) {
                    body = in.readAllBytes();
                }
                type = "image/png";
            }
        } else {
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            JSONObject reply;
            try {
                JSONObject request = new JSONObject(form.containsKey("data") ? form.get("data") : "{}");
                reply = answer(path.replaceFirst("^api/", ""), form, request, base);
            } catch (JSONException e) {
                reply = error(900, "requête invalide");
            }
            if (reply == null) {
                code = 404;
                reply = error(404, "introuvable");
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0).put("message", "ok");
    }

    private static JSONObject error(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject expired() {
        return error(10, "session expirée, veuillez vous reconnecter");
    }

    private JSONObject answer(String path, Map<String, String> form, JSONObject request, String base)
            throws JSONException {
        switch (path) {
            case "categories/all":
                return ok().put("categories", data.getJSONArray("categories"));
            case "ideals":
                return ok().put("ideals", data.getJSONObject("ideals"));
            case "tags":
                return ok().put("tags", data.getJSONArray("tags"));
            case "user/login":
                return login(form.get("_username"), form.get("_password"));
            case "user/create":
                return create(request);
            case "user/password":
                return find("email", request.optString("email")) != null
                        ? ok() : error(6, "adresse email inconnue");
            case "bonplan/list":
                return deals(request, base, null, 0);
            case "bonplan/contributor":
                if (byId("contributors", request.optInt("id")) == null) {
                    return error(8, "contributeur inconnu");
                }
                return deals(request, base, null, request.optInt("id"));
            default:
                break;
        }

        JSONObject user = tokens.get(request.optString("token"));
        if (user == null) {
            return path.matches("user/edit|user/profile|bonplan/whishlist/.*|contributor/whishlist/list")
                    ? expired() : null;
        }
        switch (path) {
            case "user/edit":
                user.put("profiling", request.getJSONArray("profiling"));
                user.put("first_login", false);
                return ok().put("token", newToken(user));
            case "user/profile":
                return ok().put("profile", profile(user));
            case "bonplan/whishlist/create":
            case "bonplan/whishlist/delete":
                return wish(user, request.optInt("id"), path.endsWith("create"));
            case "bonplan/whishlist/list":
                return deals(request, base, user.getJSONArray("wishlist"), 0);
            case "contributor/whishlist/list":
                return favoriteContributors(user, base);
            default:
                return null;
        }
    }

    private String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private JSONObject find(String key, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject login(String username, String password) throws JSONException {
        JSONObject user = username == null ? null : find("username", username);
        if (user == null || !user.getString("password").equals(password)) {
            return error(1, "IDENTIFIANTS INCORRECTS");
        }
        return ok().put("token", newToken(user)).put("first_login", user.getBoolean("first_login"));
    }

    private JSONObject create(JSONObject request) throws JSONException {
        for (String key : new String[]{"username", "email", "password", "city"}) {
            if (request.optString(key).isEmpty()) {
                return error(5, "le champ " + key + " est obligatoire");
            }
        }
        if (!request.getString("password").equals(request.optString("passwordVerify"))) {
            return error(4, "les mots de passe ne correspondent pas");
        }
        if (find("username", request.getString("username")) != null) {
            return error(2, "CE NOM D'UTILISATEUR EST DÉJÀ PRIS");
        }
        if (find("email", request.getString("email")) != null) {
            return error(3, "CETTE ADRESSE EMAIL EST DÉJÀ UTILISÉE");
        }
        JSONObject user = new JSONObject();
        for (String key : new String[]{"username", "email", "password", "city", "facebook"}) {
            user.put(key, request.optString(key));
        }
        user.put("profiling", new JSONArray()).put("wishlist", new JSONArray())
                .put("votes", new JSONObject()).put("first_login", true);
        data.getJSONArray("users").put(user);
        return ok().put("token", newToken(user));
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profiling = new JSONObject();
        JSONArray ids = user.getJSONArray("profiling");
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray subs = categories.getJSONObject(i).getJSONArray("subcategories");
            for (int s = 0; s < subs.length(); s++) {
                if (indexOf(ids, subs.getJSONObject(s).getInt("id")) >= 0) {
                    profiling.put(String.valueOf(subs.getJSONObject(s).getInt("id")), subs.getJSONObject(s).getString("name"));
                }
            }
        }
        return new JSONObject().put("email", user.getString("email")).put("username", user.getString("username"))
                .put("city", user.getString("city")).put("profiling", profiling);
    }

    private static int indexOf(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getInt(i) == value) {
                return i;
            }
        }
        return -1;
    }

    /** The deal or contributor ("deals" or "contributors") of that id, or null. */
    private JSONObject byId(String collection, int id) throws JSONException {
        JSONArray items = data.getJSONArray(collection);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject wish(JSONObject user, int id, boolean add) throws JSONException {
        if (byId("deals", id) == null) {
            return error(7, "bon plan inconnu");
        }
        JSONArray wishlist = user.getJSONArray("wishlist");
        int index = indexOf(wishlist, id);
        if (add && index < 0) {
            wishlist.put(id);
        } else if (!add && index >= 0) {
            wishlist.remove(index);
        }
        return ok();
    }

    /**
     * The deals as the app reads them: all of them, or those of a wishlist, or of one contributor.
     * "favorite" and "has_voted" are those of the user whose token came, if any.
     */
    private JSONObject deals(JSONObject request, String base, JSONArray only, int contributorId) throws JSONException {
        JSONObject user = tokens.get(request.optString("token"));
        if (request.has("token") && user == null) {
            return expired();
        }
        JSONArray result = new JSONArray();
        JSONArray deals = data.getJSONArray("deals");
        for (int i = 0; i < deals.length(); i++) {
            JSONObject source = deals.getJSONObject(i);
            int id = source.getInt("id");
            if ((only != null && indexOf(only, id) < 0)
                    || (contributorId != 0 && source.getInt("contributor") != contributorId)) {
                continue;
            }
            JSONObject deal = new JSONObject();
            for (String key : new String[]{"id", "name", "description", "notation", "ponderation", "location", "ideals"}) {
                deal.put(key, source.get(key));
            }
            JSONArray media = new JSONArray();
            for (int m = 0; m < source.getJSONArray("media").length(); m++) {
                media.put(base + source.getJSONArray("media").getString(m));
            }
            deal.put("media", media);
            JSONArray categories = new JSONArray();
            for (int c = 0; c < source.getJSONArray("categories").length(); c++) {
                categories.put(new JSONObject().put("id", source.getJSONArray("categories").getInt(c)));
            }
            deal.put("categories", categories);
            JSONObject contributor = byId("contributors", source.getInt("contributor"));
            JSONObject author = new JSONObject();
            for (String key : new String[]{"id", "name", "username", "city"}) {
                author.put(key, contributor.get(key));
            }
            deal.put("contributor", author.put("avatar", base + contributor.getString("avatar")));
            deal.put("favorite", user != null && indexOf(user.getJSONArray("wishlist"), id) >= 0);
            JSONObject votes = user == null ? new JSONObject() : user.getJSONObject("votes");
            deal.put("has_voted", votes.has(String.valueOf(id)) ? String.valueOf(votes.getInt(String.valueOf(id))) : "false");
            result.put(deal);
        }
        return ok().put("bonsplans", result);
    }

    /** The contributors of the user's favourite deals, each with its number of deals. */
    private JSONObject favoriteContributors(JSONObject user, String base) throws JSONException {
        Map<Integer, JSONObject> found = new LinkedHashMap<Integer, JSONObject>();
        JSONArray wishlist = user.getJSONArray("wishlist");
        for (int i = 0; i < wishlist.length(); i++) {
            int id = byId("deals", wishlist.getInt(i)).getInt("contributor");
            if (!found.containsKey(id)) {
                JSONObject contributor = byId("contributors", id);
                int count = 0;
                JSONArray deals = data.getJSONArray("deals");
                for (int d = 0; d < deals.length(); d++) {
                    count += deals.getJSONObject(d).getInt("contributor") == id ? 1 : 0;
                }
                found.put(id, new JSONObject().put("id", id).put("contributor", contributor.getString("name"))
                        .put("username", contributor.getString("username"))
                        .put("avatar", base + contributor.getString("avatar"))
                        .put("nbbonsplans", count).put("levelcolor", contributor.getString("levelcolor")));
            }
        }
        JSONArray users = new JSONArray();
        for (JSONObject contributor : found.values()) {
            users.put(contributor);
        }
        return ok().put("users", users);
    }
}
