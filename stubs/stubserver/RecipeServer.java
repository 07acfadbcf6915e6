/*
 * Stand-in for the app's remote web API (its recipe data, image, user, push-registration and
 * referral servers), which can't be had here: a small working HTTP server on the JDK's
 * com.sun.net.httpserver. It builds every answer from data.json beside it (recipes, categories,
 * home feed, languages, premium features, ads) and from what earlier requests stored (favourites,
 * feedback, registrations, sign-ups, likes, referral installs, uploaded photos, each device's
 * forks), and serves solid-colour PNGs as placeholder images, and the uploaded photos. The app
 * hides its URLs in encoded literals, so requests are told apart only by their plain parameters
 * and the last path segment, except the fork editor's pages under super/ that the app names.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

public final class RecipeServer {
    /** The port of the app's test-server address (string resource test_server_url). */
    public static final int DEFAULT_PORT = 8642;
    /** Recipes in one page of a category or search result (the app's pageno parameter, from 0). */
    public static final int PAGE_SIZE = 2;

    /** One request as received: method, path, raw query, the query and form parameters, and a multipart form's files. */
    public static final class Request {
        public final String method, path, query;
        public final Map<String, List<String>> params;
        public final Map<String, byte[]> files;

        Request(String method, String path, String query, Map<String, List<String>> params, Map<String, byte[]> files) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = params;
            this.files = files;
        }

        public String param(String name) {
            List<String> v = params.get(name);
            return v == null ? null : v.get(0);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + params;
        }
    }

    private final HttpServer http;
    private final Map<String, Object> data;
    private final List<Request> requests = new ArrayList<>();
    private final Set<String> favourites = new LinkedHashSet<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
    private final List<Map<String, String>> signups = new ArrayList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final List<String> deleted = new ArrayList<>();
    private final Map<String, Set<String>> installs = new LinkedHashMap<>();
    private final Map<String, Set<String>> likes = new LinkedHashMap<>();
    private final Map<String, byte[]> pngs = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> forks = new LinkedHashMap<>();
    private String push = "";

    @SuppressWarnings("unchecked")
    private RecipeServer(int port) throws IOException {
        try (InputStream in = RecipeServer.class.getResourceAsStream("data.json")) {
            data = (Map<String, Object>) Json.parse(new String(readAll(in), "UTF-8"));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at port (0 picks a free one). */
    public static RecipeServer start(int port) throws IOException {
        return new RecipeServer(port);
    }

    public static void main(String[] args) throws IOException {
        RecipeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Recipe API stand-in listening on " + server.url() + " (Ctrl-C stops it)");
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The live data read from data.json; a change shows in later answers (and home versions). */
    public Map<String, Object> data() {
        return data;
    }

    public synchronized List<Request> requests() { return new ArrayList<>(requests); }
    public synchronized Set<String> favourites() { return new LinkedHashSet<>(favourites); }
    public synchronized List<Map<String, String>> feedback() { return new ArrayList<>(feedback); }
    /** Push registrations by regId, each with the parameters it was posted with. */
    public synchronized Map<String, Map<String, String>> registrations() { return new LinkedHashMap<>(registrations); }
    public synchronized List<Map<String, String>> signups() { return new ArrayList<>(signups); }
    public synchronized List<Map<String, String>> events() { return new ArrayList<>(events); }
    /** Codes sent with type=delRebound. */
    public synchronized List<String> deleted() { return new ArrayList<>(deleted); }
    /** The last push switch sent ("on", "off", or "" before any). */
    public synchronized String pushSetting() { return push; }
    /** The number of distinct devices installed through the referral key. */
    public synchronized int referralInstalls(String key) { return installs.containsKey(key) ? installs.get(key).size() : 0; }
    /** The forks by code, each a recipe with its owner's devid as "owner", its original's code as "source" and link as "notes". */
    public synchronized Map<String, Map<String, Object>> forks() { return new LinkedHashMap<>(forks); }
    /** The users who like each image, by image file name. */
    public synchronized Map<String, Set<String>> likes() { return new LinkedHashMap<>(likes); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            Map<String, List<String>> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseForm(query, params);
            byte[] raw = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data"))
                parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), params, files);
            else
                parseForm(new String(raw, "UTF-8"), params);
            Request r = new Request(ex.getRequestMethod(), path, query, params, files);
            String last = path.substring(path.lastIndexOf('/') + 1);
            String stem = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
            String host = ex.getRequestHeaders().getFirst("Host");
            byte[] body;
            String type = "application/json; charset=utf-8", moved = null;
            synchronized (this) {
                requests.add(r);
                if (path.matches(".*/super/(import|success|unsupported)\\.php")) {
                    String page = forkPage(r, last);
                    type = "text/html; charset=utf-8";
                    if (page.startsWith("<")) body = page.getBytes("UTF-8");
                    else {
                        moved = page;
                        body = new byte[0];
                    }
                } else if (uploads.containsKey(stem)) {
                    body = uploads.get(stem);
                    type = (body[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
                } else if (last.endsWith(".png")) {
                    body = png(last.substring(0, last.length() - 4));
                    type = "image/png";
                } else {
                    body = Json.write(answer(r, last, ex.getRequestURI().toString(),
                            host == null ? url() : "http://" + host)).getBytes("UTF-8");
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            if (moved != null) ex.getResponseHeaders().set("Location", moved);
            ex.sendResponseHeaders(moved != null ? 302 : body == null ? 404 : 200, body == null || moved != null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Object answer(Request r, String last, String uri, String base) throws IOException {
        String type = r.param("type"), page = r.param("page"), lang = r.param("lang") == null ? "en" : r.param("lang");
        if (type != null) {
            switch (type) {
                case "home": return home(base, lang);
                case "recipes": {
                    List<Object> list = new ArrayList<>();
                    for (String code : page == null ? new String[0] : page.split("[,|; ]+")) {
                        Map<String, Object> rc = recipe(code);
                        if (rc != null) list.add(obj("id", code, "name", name(rc, lang), "ingredients", rc.get("ingredients"),
                                "directions", rc.get("directions"), "img", img(base, rc), "duration", rc.get("duration"),
                                "serves", rc.get("serves"), "calorie", rc.get("calories")));
                    }
                    return obj("recipes", list);
                }
                case "category": {
                    Map<String, Object> c = category(page);
                    return recipeList(c == null ? new ArrayList<String>() : strings(c.get("recipes")), c, r.param("pageno"), base, lang);
                }
                case "search": return recipeList(search(page == null ? "" : page), null, r.param("pageno"), base, lang);
                case "setFavourite":
                    if ("1".equals(r.param("favstatus"))) favourites.add(page); else favourites.remove(page);
                    return obj("favourites", new ArrayList<>(favourites));
                case "attr": {
                    Map<String, Object> rc = recipe(page);
                    if (rc == null) return obj("attr", obj());
                    List<String> cats = new ArrayList<>(), slugs = new ArrayList<>();
                    for (Map<String, Object> c : maps(data.get("categories")))
                        if (strings(c.get("recipes")).contains(page)) {
                            cats.add(String.valueOf(name(c, lang)));
                            slugs.add((String) c.get("category"));
                        }
                    return obj("attr", obj("title", name(rc, lang), "name", String.join(", ", cats), "desc", rc.get("notes"),
                            "deeplink", slugs.isEmpty() ? "" : "http://recipes-app.example/category/" + slugs.get(0)));
                }
                case "related": return related(page, base, lang);
                case "adcheck": return obj("ads", data.get("ads"), "popinAd", withImage(base, map(data.get("popinAd"))));
                case "isLang": return obj("languages", data.get("languages"));
                case "newApp": return map(data.get("newApp"));
                case "signup": {
                    // One id a user (by email), given at the first sign-up; photos and push registrations carry it.
                    Map<String, String> signup = single(r);
                    signup.put("_id", "u" + (signups.size() + 1));
                    for (Map<String, String> s : signups)
                        if (s.get("platform_email") != null && s.get("platform_email").equals(r.param("platform_email"))) signup.put("_id", s.get("_id"));
                    signups.add(signup);
                    return obj("username", r.param("username"), "users", signups.size(), "_id", signup.get("_id"));
                }
                case "forks": {
                    List<String> codes = new ArrayList<>();
                    for (Map<String, Object> f : forks.values()) if (f.get("owner").equals(r.param("devid"))) codes.add((String) f.get("code"));
                    // None: no list in the answer (the app keeps its empty My forks hint).
                    return codes.isEmpty() ? obj("forks", codes) : recipeList(codes, null, r.param("pageno"), base, lang);
                }
                case "delRebound":
                    deleted.add(page);
                    if (forks.containsKey(page) && forks.get(page).get("owner").equals(r.param("devid"))) forks.remove(page);
                    return obj("deleted", new ArrayList<>(deleted));
                case "gcm":
                    registrations.put(r.param("regId"), single(r));
                    return obj("registrations", registrations.size());
                case "json": return comments(r.param("code"));
                default: // another type: judged by the other parameters below
            }
        }
        String flag = r.param("flag"), user = r.param("userid");
        if (last.equals("unregister") || uri.endsWith("/unregister")) {
            registrations.remove(r.param("regId"));
            return obj("registrations", registrations.size());
        } else if ("getrecipeimages".equals(flag)) {
            List<Object> shown = photos(r.param("recipeid"), null, user, base);
            // No photos yet: a message, not a list, so the recipe page offers the upload card.
            return shown.isEmpty() ? obj("message", "no images") : shown;
        } else if ("getuserimages".equals(flag)) {
            List<Object> mine = photos(null, user, user, base);
            return mine.isEmpty() ? obj("message", "no uploads") : mine;
        } else if ("uploadimage".equals(flag)) {
            Map<String, Object> rc = recipe(r.param("recipeid"));
            byte[] image = r.files.get("image");
            if (rc == null || image == null || image.length == 0 || user == null)
                throw new IllegalArgumentException("an upload needs a known recipeid, a userid and an image");
            String name = "up" + (uploads.size() + 1);
            uploads.put(name, image);
            String shown = user;
            for (Map<String, String> s : signups) if (user.equals(s.get("_id"))) shown = s.get("username");
            Map<String, Object> photo = obj("image", name, "avatar", String.format("%06x", crc(user) & 0xffffff), "user", shown,
                    "userid", user, "status", "pending", "likes", 0);
            maps(rc.get("photos")).add(photo);
            return obj("img", img(base, photo), "status", "pending");
        } else if ("likeaction".equals(flag)) {
            // Like and unlike send the same request, every image viewed so far as img: as a form
            // that keeps one value a field, the last one (the image shown) turns the like on or off.
            String u = r.param("img") == null ? "" : r.params.get("img").get(r.params.get("img").size() - 1);
            String name = u.substring(u.lastIndexOf('/') + 1);
            if (!set(likes, name).remove(user)) set(likes, name).add(user);
            return Collections.singletonList(name);
        } else if (r.param("feedback") != null) {
            Map<String, String> f = single(r);
            f.put("message", URLDecoder.decode(f.get("message") == null ? "" : f.get("message"), "UTF-8"));
            feedback.add(f);
            return obj("feedback", feedback.size());
        } else if (r.param("switch") != null) {
            push = r.param("switch");
            return obj("switch", push);
        } else if (r.param("event") != null) {
            events.add(single(r));
            return obj("events", events.size());
        } else if (r.param("devid") != null && r.param("src") != null) {
            set(installs, r.param("src")).add(r.param("devid"));
            return obj("installs", String.valueOf(referralInstalls(r.param("src"))));
        } else if (r.param("regId") != null) {
            registrations.put(r.param("regId"), single(r));
            return obj("registrations", registrations.size());
        }
        String code = "";
        for (Map<String, Object> rc : allRecipes())
            if (uri.endsWith((String) rc.get("code")) && rc.get("code").toString().length() > code.length()) code = (String) rc.get("code");
        return code.isEmpty() ? info(r, base, lang) : nutrition(recipe(code));
    }

    /**
     * The fork editor: import.php shows a form to edit a copy of the recipe in u (a known recipe,
     * or with "edit" the caller's fork), and its post saves the fork and leads to success.php; an
     * unknown source leads to unsupported.php. Returns the page, or the address it leads to.
     */
    private String forkPage(Request r, String last) {
        if (last.equals("success.php")) return "<html><body><h3>Saved to your forks.</h3></body></html>";
        if (last.equals("unsupported.php")) return "<html><body><h3>This recipe can't be imported.</h3></body></html>";
        String u = String.valueOf(r.param("u")), owner = r.param("devid");
        boolean edit = r.params.containsKey("edit");
        Map<String, Object> source = edit ? forks.get(u) : recipe(u);
        if (source == null || edit && !source.get("owner").equals(owner)) return "unsupported.php?u=" + enc(u);
        if (r.method.equals("POST")) {
            Map<String, Object> fork = source;
            if (!edit) {
                fork = new LinkedHashMap<>(source);
                fork.keySet().removeIf(k -> k.startsWith("name_"));
                fork.putAll(obj("code", "fork" + (forks.size() + 1) + "-" + source.get("code"), "owner", owner, "email", r.param("email"),
                        "source", source.get("code"), "duration", source.get("duration") + "**" + source.get("name"),
                        "notes", "http://recipebox.example/recipe/" + source.get("code"),
                        "comments", new ArrayList<>(), "photos", new ArrayList<>()));
                while (forks.containsKey(fork.get("code"))) fork.put("code", fork.get("code") + "x");
                forks.put((String) fork.get("code"), fork);
            }
            String name = String.valueOf(r.param("name")).trim();
            fork.put("name", name.isEmpty() ? source.get("name") : name);
            fork.put("ingredients", lines(r.param("ingredients")));
            fork.put("directions", lines(r.param("directions")));
            return "success.php?code=" + enc((String) fork.get("code"));
        }
        return "<html><body><form method=\"post\" action=\"" + esc(r.path + "?" + r.query) + "\">"
                + "<p>Name<br><input name=\"name\" value=\"" + esc(String.valueOf(source.get("name"))) + "\"></p>"
                + "<p>Ingredients<br><textarea name=\"ingredients\" rows=\"8\">" + esc(String.join("\n", strings(source.get("ingredients")))) + "</textarea></p>"
                + "<p>Directions<br><textarea name=\"directions\" rows=\"8\">" + esc(String.join("\n", strings(source.get("directions")))) + "</textarea></p>"
                + "<p><button type=\"submit\">Save</button></p></form></body></html>";
    }

    private static List<String> lines(String text) {
        List<String> list = new ArrayList<>();
        for (String line : String.valueOf(text).split("\r?\n")) if (!line.trim().isEmpty()) list.add(line.trim());
        return list;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The home feed: heroes, top chips, category order, banners, each category's list. */
    private Map<String, Object> home(String base, String lang) {
        List<Object> cats = new ArrayList<>(), supers = new ArrayList<>(), slugs = new ArrayList<>(), superSlugs = new ArrayList<>();
        Set<String> codes = new LinkedHashSet<>();
        for (Map<String, Object> c : maps(data.get("categories"))) {
            boolean isSuper = Boolean.TRUE.equals(c.get("super"));
            (isSuper ? supers : cats).add(obj("category", c.get("category"), "name", name(c, lang),
                    "recipes", items(strings(c.get("recipes")), base, lang)));
            (isSuper ? superSlugs : slugs).add(c.get("category"));
            codes.addAll(strings(c.get("recipes")));
        }
        List<Object> heroes = new ArrayList<>();
        for (String slug : strings(data.get("heroes"))) {
            Map<String, Object> c = category(slug);
            heroes.add(obj("img", img(base, c), "category", slug, "name", name(c, lang), "displayflag", "true"));
        }
        Map<String, Object> doc = obj("home", obj("heroes", heroes, "topChips", chips(strings(data.get("topChips")), lang),
                "categories", slugs, "scategories", superSlugs, "startSuper", String.valueOf(data.get("startSuper")),
                "banners", banners("banners", base), "dockedbanners", banners("dockedbanners", base)),
                "category", cats, "scategory", supers, "recipelist", new ArrayList<>(codes));
        Map<String, Object> versioned = obj("version", Long.toString(crc(Json.write(doc)), 36));
        versioned.putAll(doc);
        return versioned;
    }

    private List<Object> banners(String key, String base) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : maps(data.get(key)))
            list.add(obj("category", b.get("category"), "img", img(base, b), "name", b.get("name"), "displayflag", "true",
                    "premiumflag", b.get("premiumflag")));
        return list;
    }

    /**
     * One page of a category or search result (all of it without pageno): its list items and
     * codes, empty past the end, and chips for the categories the whole result's recipes are in.
     */
    private Map<String, Object> recipeList(List<String> codes, Map<String, Object> current, String pageno, String base, String lang) {
        Set<String> chips = new LinkedHashSet<>();
        for (Map<String, Object> c : maps(data.get("categories")))
            if (c != current && !Collections.disjoint(strings(c.get("recipes")), codes)) chips.add((String) c.get("category"));
        int from = Math.min(codes.size(), PAGE_SIZE * (pageno == null ? 0 : Integer.parseInt(pageno)));
        codes = codes.subList(from, pageno == null ? codes.size() : Math.min(codes.size(), from + PAGE_SIZE));
        return obj("recipes", items(codes, base, lang), "recipeCodes", codes, "topChips", chips(new ArrayList<>(chips), lang));
    }

    /** Recipes whose name (in any language) or ingredients hold every word of the query. */
    private List<String> search(String query) {
        List<String> found = new ArrayList<>();
        for (Map<String, Object> rc : maps(data.get("recipes"))) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, Object> e : rc.entrySet())
                if (e.getKey().startsWith("name")) text.append(e.getValue()).append(' ');
            text.append(strings(rc.get("ingredients")));
            boolean all = !query.trim().isEmpty();
            for (String word : query.toLowerCase().trim().split("\\s+")) all &= text.toString().toLowerCase().contains(word);
            if (all) found.add((String) rc.get("code"));
        }
        return found;
    }

    /** Other recipes sharing a category with the recipe, most shared ingredients' words first. */
    private Map<String, Object> related(String code, String base, String lang) {
        final Map<String, Integer> score = new LinkedHashMap<>();
        Map<String, Object> rc = recipe(code);
        for (Map<String, Object> c : maps(data.get("categories"))) {
            if (rc == null || !strings(c.get("recipes")).contains(code)) continue;
            for (String other : strings(c.get("recipes"))) {
                if (other.equals(code) || score.containsKey(other)) continue;
                Set<String> words = new LinkedHashSet<>(Arrays.asList(String.valueOf(rc.get("ingredients")).toLowerCase().split("[^a-z]+")));
                words.retainAll(Arrays.asList(String.valueOf(recipe(other).get("ingredients")).toLowerCase().split("[^a-z]+")));
                score.put(other, words.size());
            }
        }
        List<String> codes = new ArrayList<>(score.keySet());
        codes.sort((a, b) -> score.get(b) - score.get(a));
        List<Object> rel = new ArrayList<>();
        for (String other : codes) rel.add(obj("code", other, "name", name(recipe(other), lang), "img", img(base, recipe(other))));
        return obj("recipeCodes", codes, "relatedRecipes", rel);
    }

    /** Both nutrition shapes: the tiles of the full table and the calorie list. */
    private Map<String, Object> nutrition(Map<String, Object> rc) {
        List<Object> tiles = new ArrayList<>();
        for (Map.Entry<String, Object> e : map(rc.get("nutrition")).entrySet())
            tiles.add(obj("nutrition", e.getKey(), "value", e.getValue()));
        return obj("tiles", tiles, "list", Collections.singletonList(obj("calorie", rc.get("calories"), "serving", rc.get("serves"))));
    }

    private Map<String, Object> comments(String code) {
        Map<String, Object> rc = recipe(code);
        List<Map<String, Object>> list = rc == null ? new ArrayList<Map<String, Object>>() : maps(rc.get("comments"));
        return obj("count", String.valueOf(list.size()), "comments", list);
    }

    /** User photos of a recipe or by a user, with like counts and whether viewer likes each. */
    private List<Object> photos(String code, String owner, String viewer, String base) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> rc : maps(data.get("recipes"))) {
            for (Map<String, Object> p : maps(rc.get("photos"))) {
                if (code != null ? !code.equals(rc.get("code")) : !String.valueOf(owner).equals(p.get("userid"))) continue;
                Set<String> users = set(likes, p.get("image") + ".png");
                list.add(obj("img", img(base, p), "userimage", base + "/img/" + p.get("avatar") + ".png", "username", p.get("user"),
                        "likes", String.valueOf(((Number) p.get("likes")).intValue() + users.size()),
                        "likeflag", users.contains(viewer) ? "1" : "0", "status", p.get("status"), "recipecode", rc.get("code")));
            }
        }
        return list;
    }

    /**
     * The answer to any other request: the in-app purchase info (ad banner, premium features and
     * product ids), with what the app's other info handlers read: the caller's referral key and its
     * install count, search keywords and the category list.
     */
    private Map<String, Object> info(Request r, String base, String lang) {
        Map<String, Object> premium = map(data.get("premium"));
        List<Object> features = new ArrayList<>();
        for (Map<String, Object> f : maps(premium.get("features")))
            features.add(obj("img", img(base, f), "text", f.get("text"), "sub", f.get("sub"), "deeplink", f.get("deeplink")));
        Map<String, Object> ad = map(data.get("adBanner"));
        String devid = r.param("devid");
        String key = r.param("refKey") != null ? r.param("refKey") : devid == null ? "" : "r" + Long.toString(crc(devid), 36);
        List<Object> keys = new ArrayList<>();
        for (String kind : new String[] {"recipes", "categories"})
            for (Map<String, Object> m : maps(data.get(kind))) keys.add(name(m, lang));
        List<String> slugs = new ArrayList<>();
        for (Map<String, Object> c : maps(data.get("categories"))) slugs.add((String) c.get("category"));
        return obj("adImages", obj("url", img(base, ad), "key", ad.get("key"), "deeplink", ad.get("deeplink")),
                "oneliner", premium.get("oneliner"), "features", features, "ids", premium.get("ids"),
                "refKey", key, "installs", String.valueOf(referralInstalls(key)), "installMax", map(data.get("referral")).get("installMax"),
                "hversion", (int) (crc(Json.write(keys)) & 0x7fffffff), "keys", keys, "categories", chips(slugs, lang));
    }

    private List<Object> items(List<String> codes, String base, String lang) {
        List<Object> list = new ArrayList<>();
        for (String code : codes) {
            Map<String, Object> rc = recipe(code);
            if (rc != null) list.add(obj("recipeCode", code, "recipeName", name(rc, lang), "recipeImg", img(base, rc)));
        }
        return list;
    }

    private List<Object> chips(List<String> slugs, String lang) {
        List<Object> list = new ArrayList<>();
        for (String slug : slugs) list.add(obj("name", name(category(slug), lang), "category", slug));
        return list;
    }

    private Map<String, Object> withImage(String base, Map<String, Object> m) {
        Map<String, Object> copy = new LinkedHashMap<>(m);
        copy.put("image", img(base, m));
        return copy;
    }

    private Map<String, Object> recipe(String code) {
        for (Map<String, Object> rc : allRecipes()) if (rc.get("code").equals(code)) return rc;
        return null;
    }

    /** The recipes of data.json, then the forks. */
    private List<Map<String, Object>> allRecipes() {
        List<Map<String, Object>> all = new ArrayList<>(maps(data.get("recipes")));
        all.addAll(forks.values());
        return all;
    }

    /** A category by its key or by its name in any language. */
    private Map<String, Object> category(String slug) {
        for (Map<String, Object> c : maps(data.get("categories")))
            for (Map.Entry<String, Object> e : c.entrySet())
                if ((e.getKey().equals("category") || e.getKey().startsWith("name")) && String.valueOf(e.getValue()).equalsIgnoreCase(slug)) return c;
        return null;
    }

    private static Object name(Map<String, Object> m, String lang) {
        return m.containsKey("name_" + lang) ? m.get("name_" + lang) : m.get("name");
    }

    private static String img(String base, Map<String, Object> m) {
        return base + "/img/" + m.get("image") + ".png";
    }

    /** A solid 64x64 PNG of the colour the name gives in hex (e.g. b5651d.png). */
    private byte[] png(String colour) throws IOException {
        if (!colour.matches("[0-9a-fA-F]{6}")) return null;
        if (!pngs.containsKey(colour)) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, Integer.parseInt(colour, 16));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            pngs.put(colour, out.toByteArray());
        }
        return pngs.get(colour);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Object o) {
        return o == null ? new ArrayList<String>() : (List<String>) o;
    }

    private static Set<String> set(Map<String, Set<String>> m, String key) {
        if (!m.containsKey(key)) m.put(key, new LinkedHashSet<String>());
        return m.get(key);
    }

    private static Map<String, String> single(Request r) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) m.put(e.getKey(), e.getValue().get(0));
        return m;
    }

    private static long crc(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes());
        return crc.getValue();
    }

    private static void parseForm(String text, Map<String, List<String>> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(k)) into.put(k, new ArrayList<String>());
            into.get(k).add(v);
        }
    }

    /** The parts of a multipart/form-data body: text fields into the parameters, files by field name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> into, Map<String, byte[]> files)
            throws IOException {
        String text = new String(body, "ISO-8859-1"), delimiter = "--" + boundary; // one char a byte: indexes are offsets
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int headersStart = start + delimiter.length() + 2, next = text.indexOf("\r\n" + delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            String headers = text.substring(headersStart, headersEnd);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next);
                if (headers.contains("filename=")) files.put(name.group(1), data);
                else {
                    if (!into.containsKey(name.group(1))) into.put(name.group(1), new ArrayList<String>());
                    into.get(name.group(1)).add(new String(data, "UTF-8"));
                }
            }
            start = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
