/*
 * Stand-in for the wallpaper app's own server, which can't be had here: a small working replacement
 * on this machine's loopback address and a free port. It is seeded from stubs/server/data.json and
 * serves the pictures beside it; everything else it keeps in memory, and each answer is computed
 * from the request. Tests and the README's start run it in-process and point Constants.BASE_URL at
 * baseUrl().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WallpaperServer implements HttpHandler {

    static class User { int id; String name, email, password, token; }
    static class Category { int id; String name; boolean isCategoryGroup; }
    static class Wall {
        int id, userId, categoryId, color, width, height, views, saves, shares, uses;
        long size;
        String title, description, type, picture;
        boolean featured, premium;
    }
    /** A review; seeded ones by visitors have no user, only an author name and their stars. */
    static class Review { int wallpaperId, userId, rating; String author, text, date; }
    static class Rating { int wallpaperId, userId, rating; }
    static class Report { int wallpaperId, userId; String text; }
    static class Article { int id, commentsAllowed; String title, content, author, date; String[] photos; List<String[]> comments; }
    static class Data {
        List<User> users;
        List<Category> categories;
        List<Wall> wallpapers;
        List<Review> reviews = new ArrayList<>();
        List<Rating> ratings = new ArrayList<>();
        List<Report> reports = new ArrayList<>();
        List<Article> news;
        Map<String, String> content;
    }

    /** A refused request: the HTTP status and the message sent back as {"error": ...}. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final HttpServer http;

    private WallpaperServer(File dir) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), UTF_8), Data.class);
        for (File file : dir.listFiles())
            if (file.getName().endsWith(".png")) pictures.put(file.getName(), Files.readAllBytes(file.toPath()));
        for (User user : data.users) user.token = UUID.randomUUID().toString();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server with the data of dir (data.json and the pictures). */
    public static WallpaperServer start(File dir) {
        try {
            return new WallpaperServer(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = Collections.singletonMap("error", refusal.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = Collections.singletonMap("error", "Bad request: " + e);
        }
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = exchange.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            body = gson.toJson(answer).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] image = null;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            image = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), q);
        } else {
            q.putAll(form(new String(body, UTF_8)));
        }

        if (path[0].equals("pictures") && path.length == 2 && pictures.containsKey(path[1])) return pictures.get(path[1]);
        if (path[0].equals("news") && path.length == 2) return commentsPage(article(path[1]));
        if (!path[0].equals("api") || path.length < 2) throw new Refusal(404, "Not found");
        String arg = path.length > 2 ? path[2] : null;
        int wallpaperId = number(q.get("wallpaper"), 0);
        switch (exchange.getRequestMethod() + " " + path[1]) {
            case "GET wallpapers":
                return page(q);
            case "GET wallpaper":
                Wall shown = wallpaper(arg);
                shown.views++;
                return json(shown);
            case "POST wallpaper":
                return json(arg == null ? upload(user(q), q, image) : count(wallpaper(arg), path.length > 3 ? path[3] : ""));
            case "GET categories":
                List<Category> categories = new ArrayList<>();
                for (Category category : data.categories)
                    if (category.name.toLowerCase(Locale.ROOT).contains(q.getOrDefault("search", "").toLowerCase(Locale.ROOT)))
                        categories.add(category);
                return categories;
            case "GET category":
                for (Category category : data.categories)
                    if (category.id == number(arg, -1)) return category;
                throw new Refusal(404, "No such category");
            case "GET user":
                User author = userById(number(arg, -1));
                if (author == null) throw new Refusal(404, "No such user");
                JsonObject profile = new JsonObject();
                profile.addProperty("id", author.id);
                profile.addProperty("name", author.name);
                return profile;
            case "POST login":
                q.remove("usertoken");
                User user = user(q);
                JsonObject signedIn = new JsonObject();
                signedIn.addProperty("id", user.id);
                signedIn.addProperty("name", user.name);
                signedIn.addProperty("usertoken", user.token);
                return signedIn;
            case "GET reviews":
                List<JsonObject> reviews = new ArrayList<>();
                for (int i = data.reviews.size() - 1; i >= 0; i--)
                    if (data.reviews.get(i).wallpaperId == wallpaperId) reviews.add(json(data.reviews.get(i)));
                int offset = Math.min(number(q.get("offset"), 0), reviews.size());
                return reviews.subList(offset, Math.min(offset + number(q.get("count"), 5), reviews.size()));
            case "GET review":
                Review own = ownReview(wallpaperId, user(q).id);
                if (own != null) return json(own);
                return Collections.singletonMap("hasReview", false);
            case "POST review":
                User reviewer = user(q);
                if (q.getOrDefault("text", "").trim().isEmpty()) throw new Refusal(400, "Empty review");
                data.reviews.remove(ownReview(wallpaperId, reviewer.id));
                Review review = new Review();
                review.wallpaperId = wallpaperId;
                review.userId = reviewer.id;
                review.text = q.get("text");
                review.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                data.reviews.add(review);
                return json(review);
            case "POST rating":
                User rater = user(q);
                int stars = number(q.get("rating"), 0);
                if (stars < 1 || stars > 5) throw new Refusal(400, "A rating is 1 to 5 stars");
                data.ratings.remove(ownRating(wallpaperId, rater.id));
                Rating rating = new Rating();
                rating.wallpaperId = wallpaperId;
                rating.userId = rater.id;
                rating.rating = stars;
                data.ratings.add(rating);
                // fall through: answers what GET rating answers
            case "GET rating":
                Rating mine = ownRating(wallpaperId, user(q).id);
                JsonObject ratingAnswer = new JsonObject();
                ratingAnswer.addProperty("success", mine != null);
                ratingAnswer.addProperty("rating", mine != null ? mine.rating : 0);
                ratingAnswer.addProperty("average", average(wallpaperId));
                return ratingAnswer;
            case "POST report":
                Report report = new Report();
                report.wallpaperId = wallpaperId;
                report.text = q.getOrDefault("text", "");
                try {
                    report.userId = user(q).id;
                } catch (Refusal guest) {
                    report.userId = 0;
                }
                data.reports.add(report);
                return Collections.singletonMap("success", true);
            case "GET reports":
                List<Report> reports = new ArrayList<>();
                for (Report each : data.reports)
                    if (each.wallpaperId == wallpaperId) reports.add(each);
                return reports;
            case "GET news":
                if (arg != null) return json(article(arg));
                List<JsonObject> articles = new ArrayList<>();
                for (Article article : data.news) articles.add(json(article));
                return articles;
            case "GET content":
                if (arg == null || !data.content.containsKey(arg)) throw new Refusal(404, "No such page");
                return data.content.get(arg);
            default:
                throw new Refusal(404, "Not found");
        }
    }

    /** One page of the wallpapers that pass the filters, in the asked order, and whether more follow. */
    private JsonObject page(Map<String, String> q) {
        String search = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        List<Wall> found = new ArrayList<>();
        for (Wall w : data.wallpapers) {
            String text = (w.title + " " + w.description.replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
            if (passes(q.get("category"), w.categoryId) && passes(q.get("color"), w.color)
                    && passes(q.get("author_id"), w.userId) && (!"1".equals(q.get("featured")) || w.featured)
                    && text.contains(search))
                found.add(w);
        }
        final String sort = q.getOrDefault("sort", "recent");
        Collections.sort(found, new Comparator<Wall>() {
            @Override
            public int compare(Wall a, Wall b) {
                int order = Double.compare(sortKey(b, sort), sortKey(a, sort));
                return order != 0 ? order : Integer.compare(b.id, a.id);
            }
        });
        int offset = Math.min(number(q.get("offset"), 0), found.size());
        int end = Math.min(offset + number(q.get("count"), 15), found.size());
        JsonArray wallpapers = new JsonArray();
        for (Wall w : found.subList(offset, end)) wallpapers.add(json(w));
        JsonObject page = new JsonObject();
        page.add("wallpapers", wallpapers);
        page.addProperty("hasMore", end < found.size());
        return page;
    }

    private double sortKey(Wall w, String sort) {
        switch (sort) {
            case "best_rated": return average(w.id);
            case "most_viewed": return w.views;
            case "most_used": return w.uses;
            default: return w.id; // recent: the newest (highest id) first
        }
    }

    private static boolean passes(String filter, int value) {
        return filter == null || filter.isEmpty() || Integer.parseInt(filter) == value;
    }

    private Wall wallpaper(String id) {
        for (Wall w : data.wallpapers)
            if (w.id == number(id, -1)) return w;
        throw new Refusal(404, "No such wallpaper");
    }

    private Wall count(Wall w, String what) {
        switch (what) {
            case "save": w.saves++; break;
            case "share": w.shares++; break;
            case "use": w.uses++; break;
            default: throw new Refusal(404, "Not found");
        }
        return w;
    }

    /** Adds the uploaded picture as a new wallpaper of the signed-in user. */
    private Wall upload(User user, Map<String, String> q, byte[] image) {
        if (image == null) throw new Refusal(400, "No image");
        Wall w = new Wall();
        for (Wall other : data.wallpapers) w.id = Math.max(w.id, other.id);
        w.id++;
        w.userId = user.id;
        w.title = q.getOrDefault("name", "");
        w.description = q.getOrDefault("text", "");
        w.categoryId = number(q.get("category[]"), 0);
        String fileName = q.getOrDefault("image", "image.jpg");
        w.type = fileName.substring(fileName.lastIndexOf('.') + 1);
        w.size = image.length;
        w.picture = "upload" + w.id + "." + w.type;
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
            if (picture != null) {
                w.width = picture.getWidth();
                w.height = picture.getHeight();
            }
        } catch (IOException e) {
            // not a picture ImageIO reads: its size stays unknown (0 x 0)
        }
        pictures.put(w.picture, image);
        data.wallpapers.add(w);
        return w;
    }

    /** The user whose email and password (and user token, when one is sent) match. */
    private User user(Map<String, String> q) {
        String token = q.getOrDefault("usertoken", "");
        for (User user : data.users)
            if (user.email.equalsIgnoreCase(q.getOrDefault("email", "")) && user.password.equals(q.get("password"))
                    && (token.isEmpty() || token.equals(user.token)))
                return user;
        throw new Refusal(403, "Wrong email or password");
    }

    private User userById(int id) {
        for (User user : data.users)
            if (user.id == id) return user;
        return null;
    }

    private Review ownReview(int wallpaperId, int userId) {
        for (Review review : data.reviews)
            if (review.wallpaperId == wallpaperId && review.userId == userId) return review;
        return null;
    }

    private Rating ownRating(int wallpaperId, int userId) {
        for (Rating rating : data.ratings)
            if (rating.wallpaperId == wallpaperId && rating.userId == userId) return rating;
        return null;
    }

    private double average(int wallpaperId) {
        double sum = 0;
        int votes = 0;
        for (Rating rating : data.ratings) {
            if (rating.wallpaperId != wallpaperId) continue;
            sum += rating.rating;
            votes++;
        }
        return votes == 0 ? 0 : sum / votes;
    }

    private Article article(String id) {
        for (Article article : data.news)
            if (article.id == number(id, -1)) return article;
        throw new Refusal(404, "No such article");
    }

    private JsonObject json(Wall w) {
        JsonObject o = gson.toJsonTree(w).getAsJsonObject();
        User author = userById(w.userId);
        int reviews = 0;
        for (Review review : data.reviews)
            if (review.wallpaperId == w.id) reviews++;
        o.addProperty("authorName", author == null ? "" : author.name);
        o.addProperty("rating", average(w.id));
        o.addProperty("reviews", reviews);
        o.addProperty("imageUrl", baseUrl() + "pictures/" + w.picture);
        o.addProperty("thumbnailUrl", baseUrl() + "pictures/" + w.picture);
        o.addProperty("downloadUrl", baseUrl() + "pictures/" + w.picture);
        return o;
    }

    /** A review as the app shows it: its author's name and stars (a user's own rating of that wallpaper). */
    private JsonObject json(Review review) {
        User user = userById(review.userId);
        Rating rating = ownRating(review.wallpaperId, review.userId);
        JsonObject o = new JsonObject();
        o.addProperty("author", user == null ? review.author : user.name);
        o.addProperty("rating", user == null ? review.rating : rating == null ? 0 : rating.rating);
        o.addProperty("text", review.text);
        o.addProperty("date", review.date);
        o.addProperty("hasReview", true);
        return o;
    }

    private JsonObject json(Article article) {
        JsonObject o = gson.toJsonTree(article).getAsJsonObject();
        o.remove("comments");
        if (article.photos == null) return o;
        JsonArray photos = new JsonArray();
        for (String photo : article.photos) photos.add(baseUrl() + "pictures/" + photo);
        o.add("photos", photos);
        return o;
    }

    /** The page the app opens for an article's comments. */
    private static String commentsPage(Article article) {
        StringBuilder html = new StringBuilder("<html><body><h2>" + article.title + "</h2>");
        if (article.comments == null || article.comments.isEmpty()) html.append("<p>No comments yet.</p>");
        else for (String[] comment : article.comments)
            html.append("<p><b>").append(comment[0]).append("</b>: ").append(comment[1]).append("</p>");
        return html.append("</body></html>").toString();
    }

    private static int number(String text, int otherwise) {
        return text == null || text.isEmpty() ? otherwise : Integer.parseInt(text.trim());
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    /**
     * Puts the text fields of a multipart/form-data body into q, and a file field's file name under
     * its field name; answers the bytes of the file (null without one).
     */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> q) {
        byte[] file = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (fileName.find()) {
                q.put(name.group(1), fileName.group(1));
                file = value.getBytes(ISO_8859_1);
            } else {
                q.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return file;
    }
}
