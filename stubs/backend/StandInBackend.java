/*
 * Stand-in backend: a small working replacement for the app's backend, which cannot be had here.
 * It serves POST with a JSON body at the URL suffixes that the app uses, on the address that the
 * system property backend.url gives, and answers from the seed data in stubs/ (seed.json and its
 * PNG pictures) and from what earlier requests stored. "starlogin" is a plain sign-in stand-in.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInBackend {

    private static final int PAGE_SIZE = 10;
    private static final String[] RATED = {"power", "fire", "cool", "speed"};
    private static HttpServer server;

    private final Path dir;
    private final JSONObject seed;
    private final Map<String, JSONObject> stars = new LinkedHashMap<>();
    private final Map<String, JSONObject> schools = new HashMap<>();
    /** Who may post news: each star and each school's MR.X account, by id. */
    private final Map<String, JSONObject> posters = new HashMap<>();
    /** Each school's news, oldest first. */
    private final Map<String, List<JSONObject>> news = new HashMap<>();
    /** Rated star id, then rater id, then the four values in the order of RATED. */
    private final Map<String, Map<String, double[]>> ratings = new HashMap<>();
    private final Set<String> entries = new HashSet<>();
    private final List<String> feedback = new ArrayList<>();

    StandInBackend(Path dir) throws IOException, JSONException {
        this.dir = dir;
        seed = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
        JSONArray schoolArray = seed.getJSONArray("schools");
        for (int i = 0; i < schoolArray.length(); i++) {
            JSONObject school = schoolArray.getJSONObject(i);
            schools.put(school.getString("name"), school);
            news.put(school.getString("name"), new ArrayList<>());
            posters.put(school.getString("xId"), new JSONObject().put("name", "MR.X").put("image", school.getString("xImage")));
        }
        JSONArray starArray = seed.getJSONArray("stars");
        for (int i = 0; i < starArray.length(); i++) {
            JSONObject star = starArray.getJSONObject(i);
            stars.put(star.getString("id"), star);
            posters.put(star.getString("id"), star);
            ratings.put(star.getString("id"), new LinkedHashMap<>());
        }
        JSONArray newsArray = seed.getJSONArray("news");
        for (int i = 0; i < newsArray.length(); i++) {
            JSONObject item = newsArray.getJSONObject(i);
            news.get(item.getString("school")).add(newsItem(posters.get(item.getString("poster")), item.getString("news")));
        }
    }

    /** Starts the stand-in, if it is not running, on the address that backend.url gives. */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(System.getProperty("backend.url", "http://127.0.0.1:8765/"));
        StandInBackend backend = new StandInBackend(Paths.get("stubs"));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> backend.handle(exchange, uri.getPath()));
        server.start();
    }

    /** Takes the stand-in off the network, as when the backend is down; start brings a fresh one. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in backend at " + System.getProperty("backend.url", "http://127.0.0.1:8765/"));
    }

    private synchronized void handle(HttpExchange exchange, String base) throws IOException {
        int status = 200;
        String reply = "";
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object answer = answer(exchange.getRequestURI().getPath().substring(base.length()),
                        new JSONObject(body.isEmpty() ? "{}" : body));
                if (answer == null) {
                    status = 404;
                } else {
                    reply = answer.toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply to one request, or null for a resource that is not found. */
    Object answer(String suffix, JSONObject request) throws IOException, JSONException {
        String starId = request.optString("starId");
        JSONObject star = stars.get(starId);
        switch (suffix) {
            case "getnews":
                return newsPage(request.optString("schoolName"), request.optInt("offset"));
            case "postnews": {
                List<JSONObject> schoolNews = news.get(request.optString("schoolName"));
                if (!posters.containsKey(starId) || schoolNews == null) {
                    return null;
                }
                schoolNews.add(newsItem(posters.get(starId), request.optString("news")));
                return newsPage(request.optString("schoolName"), 0);
            }
            case "starprofile":
                return star == null ? status("failure", "No star found for id " + starId) : profile(star);
            case "enterRacePage":
                return new JSONObject().put("skillSet", named(seed.getJSONArray("skills"), "skillName"))
                        .put("sport", named(seed.getJSONArray("sports"), "sportName"));
            case "authorizeParticipation":
                return participation(star, request.optString("sport"), request.optString("skill_1"), request.optString("skill_2"));
            case "getfeedback":
                if (request.optString("feedback").trim().isEmpty()) {
                    return status("failure", "Please write your feedback before sending it.");
                }
                feedback.add(starId + ": " + request.optString("feedback"));
                return status("success", "Thank you for your feedback!");
            case "nextratestar":
                if (star != null) {
                    double[] values = new double[RATED.length];
                    for (int i = 0; i < RATED.length; i++) {
                        values[i] = Double.parseDouble(request.optString(RATED[i], "0"));
                    }
                    ratings.get(starId).put(request.optString("raterId"), values);
                }
                return nextStarToRate(request.optString("raterId"));
            case "getratestar":
                return nextStarToRate(starId);
            case "starlogin":
                for (JSONObject each : stars.values()) {
                    if (each.getString("email").equals(request.optString("email"))
                            && each.getString("password").equals(request.optString("password"))) {
                        return status("success", "Welcome " + each.getString("name")).put("starId", each.getString("id"))
                                .put("schoolName", each.getString("school"))
                                .put("xId", schools.get(each.getString("school")).getString("xId"));
                    }
                }
                return status("failure", "Wrong email or password");
            default:
                return null;
        }
    }

    private JSONArray newsPage(String school, int page) {
        List<JSONObject> schoolNews = news.getOrDefault(school, new ArrayList<>());
        JSONArray array = new JSONArray();
        for (int i = schoolNews.size() - 1 - page * PAGE_SIZE; i >= 0 && array.length() < PAGE_SIZE; i--) {
            array.put(schoolNews.get(i));
        }
        return array;
    }

    private JSONObject newsItem(JSONObject poster, String text) throws IOException, JSONException {
        JSONObject user = new JSONObject().put("image", image(poster.getString("image")))
                .put("tblUserDtl", new JSONObject().put("name", poster.getString("name")));
        return new JSONObject().put("news", text).put("tblUserImage", user);
    }

    private JSONObject profile(JSONObject star) throws IOException, JSONException {
        JSONObject detail = new JSONObject();
        for (String key : new String[]{"medals", "badges", "honor", "civilian", "stars"}) {
            detail.put(key, star.getInt(key));
        }
        Map<String, double[]> received = ratings.get(star.getString("id"));
        for (int i = 0; i < RATED.length; i++) {
            double sum = 0;
            for (double[] values : received.values()) {
                sum += values[i];
            }
            detail.put(RATED[i], received.isEmpty() ? star.getInt(RATED[i]) : (int) Math.round(sum / received.size()));
        }
        return status("success", "").put("name", star.getString("name")).put("tblStarDtl", detail)
                .put("tblUserImage", new JSONObject().put("image", image(star.getString("image"))))
                .put("luSchool", new JSONObject().put("schoolImage", image(schools.get(star.getString("school")).getString("logo"))));
    }

    private JSONObject participation(JSONObject star, String sport, String skill1, String skill2) throws JSONException {
        List<String> sports = strings(seed.getJSONArray("sports"));
        List<String> skills = strings(seed.getJSONArray("skills"));
        if (star == null) {
            return status("failure", "Please sign in before entering a race.");
        } else if (!sports.contains(sport)) {
            return status("failure", "Please choose a sport.");
        } else if (!skills.contains(skill1) || !skills.contains(skill2)) {
            return status("failure", "Please choose two skills.");
        } else if (skill1.equals(skill2)) {
            return status("failure", "Please choose two different skills.");
        } else if (!entries.add(star.getString("id") + "/" + sport)) {
            return status("failure", "You have already entered the " + sport + " race.");
        }
        return status("success", "You are in the " + sport + " race!");
    }

    private JSONObject nextStarToRate(String raterId) throws IOException, JSONException {
        for (JSONObject star : stars.values()) {
            String id = star.getString("id");
            if (!id.equals(raterId) && !ratings.get(id).containsKey(raterId)) {
                return new JSONObject().put("starId", id).put("name", star.getString("name"))
                        .put("image", image(star.getString("image"))).put("sport", star.getString("sport"))
                        .put("skills", star.getString("skills"));
            }
        }
        return new JSONObject().put("starId", "").put("name", "").put("image", "").put("sport", "").put("skills", "");
    }

    private String image(String file) throws IOException {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(dir.resolve(file)));
    }

    private static JSONObject status(String status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static JSONArray named(JSONArray names, String key) throws JSONException {
        JSONArray array = new JSONArray();
        for (String name : strings(names)) {
            array.put(new JSONObject().put(key, name));
        }
        return array;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
