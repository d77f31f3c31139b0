/*
 * School-meal portal stand-in. It is NOT the portal: the parents' app (com.mobile.astrotel.telemoney)
 * calls the portal's REST endpoints written in its fragments, and the portal can't be had, so this small
 * server answers those endpoints with the JSON keys of the app's models (model/), over an in-memory store
 * seeded from portal-data.json beside this file. It does the work the app relies on: the credit is the
 * confirmed recharges less the meals not deleted, booking and deleting change today's meal and the credit,
 * the report counts the family's meals per month, reading a notification marks it read.
 *
 * It listens on 127.0.0.1:443 (https, with the certificate of a PKCS12 keystore) for every host name of
 * the app's URLs; the JVM that runs the app points those names here (-Djdk.net.hosts.file)
 * and trusts the certificate (-Djavax.net.ssl.trustStore): see pom.xml. The tests start one per test
 * (start / stop); by hand: mvn -q test-compile exec:java (README).
 *
 * Seed dates are relative to the day it starts: "giorniDaOggi" counts days from today; "anno" is an academic
 * year's offset (0 the running one, -1 the one before; a year runs from 1 September to 30 June) with "mese"
 * (0-11) and "giorno" (day of the month). Ids in the seed ("scuola": 1, "iscrizione": 201, ...) name other
 * seed objects, which the answers carry whole. Meals are booked on school days, Monday to Friday.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalStandIn {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String[] MONTHS = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio",
            "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** A booked meal: today's is the one whose day is today and that is not deleted. */
    private static final class Meal {
        long id, registration, mealType, purchased, deletedAt;
        LocalDate day;
        double price;
        boolean deleted;
    }

    private final LocalDate today = LocalDate.now();
    private final ZoneId zone = ZoneId.systemDefault();
    /** The running academic year starts on 1 September of this year. */
    private final int startYear = today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1;
    private final JsonObject seed, family, institution;
    private final Map<String, Map<Long, JsonObject>> tables = new HashMap<>();
    private final List<Meal> meals = new ArrayList<>();
    private final List<JsonObject> recharges = new ArrayList<>();
    private final Map<Long, JsonObject> notifications = new LinkedHashMap<>();
    private HttpsServer server;

    private PortalStandIn(JsonObject seed) {
        this.seed = seed;
        family = seed.getAsJsonObject("famiglia");
        institution = seed.getAsJsonObject("ente");
        for (String name : new String[] {"anniScolastici", "scuole", "classi", "tipiPasto", "fascePasto",
                "tipiRicarica", "figli", "iscrizioni"}) {
            Map<Long, JsonObject> table = new LinkedHashMap<>();
            for (JsonElement e : seed.getAsJsonArray(name)) table.put(id(e.getAsJsonObject()), e.getAsJsonObject());
            tables.put(name, table);
        }
        for (JsonElement e : seed.getAsJsonArray("pasti")) {
            JsonObject m = e.getAsJsonObject();
            for (LocalDate day : days(m)) {
                book(m.get("iscrizione").getAsLong(), m.get("tipoPasto").getAsLong(), day, millis(day.minusDays(1)));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("ricariche")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("data", millis(days(r).get(0)));
            r.add("tipoRicarica", row("tipiRicarica", r.get("tipoRicarica").getAsLong()));
            strip(r, "anno", "mese", "giorno", "giorniDaOggi");
            recharges.add(r);
        }
        recharges.sort(Comparator.comparingLong((JsonObject r) -> r.get("data").getAsLong()).reversed());
        for (JsonElement e : seed.getAsJsonArray("notifiche")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("dataCreazione", millis(days(n).get(0)));
            strip(n, "giorniDaOggi");
            notifications.put(id(n), n);
        }
    }

    /** Starts a stand-in with a fresh store on port 443; the https certificate is keystore's. */
    public static PortalStandIn start(String keystore, String password) throws Exception {
        return start(keystore, password, seed -> { });
    }

    /** The same, with the seed changed first: a family unlike the seed's. */
    public static PortalStandIn start(String keystore, String password, Consumer<JsonObject> change) throws Exception {
        JsonObject seed;
        try (InputStream in = PortalStandIn.class.getResourceAsStream("portal-data.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        change.accept(seed);
        PortalStandIn portal = new PortalStandIn(seed);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        // made now, so that it comes from the security provider in force in the caller (see NOTES: Conscrypt)
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        portal.server = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        portal.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        portal.server.createContext("/", portal::handle);
        portal.server.start();
        return portal;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        String keystore = System.getProperty("portal.tls.keystore", "target/test-tls/server.p12");
        start(keystore, System.getProperty("portal.tls.password", "changeit"));
        System.out.println("School-meal portal stand-in on https://127.0.0.1:443"
                + " (certificate " + keystore + "); the family's registryID is 7001. Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    // ---- requests

    /** One request at a time; AppTestBase.rotateWhileLoading holds this lock to keep a reply back. */
    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        boolean post = "POST".equals(ex.getRequestMethod());
        String endpoint = path.length > 4 && path[2].equals("rest") ? path[1] + "/" + path[3] + "/" + path[4] : "";
        Object answer;
        try {
            switch (post + " " + endpoint) {
                case "false School/userService/userInfo": answer = userInfo(Long.parseLong(path[5])); break;
                case "false School/pastiService/pastoPrenotato": answer = todaysMeal(Long.parseLong(path[5])); break;
                case "false School/pastiService/acquistaPastoGet":
                    answer = bookToday(Long.parseLong(path[5]), Long.parseLong(path[6]));
                    break;
                case "false School/pastiService/eliminaPastoGet": answer = deleteToday(Long.parseLong(path[5])); break;
                case "true School/pastiService/acquistaPastiPerData": {
                    Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
                    LocalDate last = LocalDate.parse(f.get("strDataFine"), DateTimeFormatter.BASIC_ISO_DATE);
                    answer = bookDays(Long.parseLong(f.get("figlioId")), Long.parseLong(f.get("tipoPastoId")),
                            Integer.MAX_VALUE, last);
                    break;
                }
                case "true School/pastiService/acquistaPastoMultipli": {
                    Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
                    answer = bookDays(Long.parseLong(f.get("figlioId")), Long.parseLong(f.get("tipoPastoId")),
                            Integer.parseInt(f.get("numeroGiorni")), LocalDate.MAX);
                    break;
                }
                case "false School/famiglia/findAllRicariche":
                    answer = ours(query, "famigliaId") ? array(recharges) : new JsonArray();
                    break;
                case "false School/famiglia/findPasti": answer = familyMeals(query); break;
                case "false School/famiglia/findReportPasti": answer = report(query); break;
                case "false School/info/getInfoEnte":
                    answer = Long.parseLong(query.get("enteId")) == id(institution) ? seed.get("infoEnte") : new JsonArray();
                    break;
                case "false MAT/notifiche/findByStato": answer = notificationsByState(query); break;
                case "true MAT/notifiche/modifica": answer = markNotification(new String(body, StandardCharsets.UTF_8)); break;
                default: answer = null;
            }
        } catch (RuntimeException e) {
            answer = null;
        }
        String text = answer instanceof JsonElement ? GSON.toJson((JsonElement) answer) : answer == null ? "{}" : (String) answer;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (answer instanceof String ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The parent (ParentDataItem's keys) with the institution, the credit and the children. */
    private JsonObject userInfo(long registryID) {
        if (family.get("anagrafica").getAsLong() != registryID) return null;
        JsonObject parent = family.deepCopy();
        parent.addProperty("credito", credit());
        parent.add("ente", institution);
        JsonArray children = new JsonArray();
        for (JsonObject child : tables.get("figli").values()) {
            JsonObject c = child.deepCopy();
            c.add("iscrizioneAttuale", registration(currentRegistration(id(child))));
            children.add(c);
        }
        parent.add("figli", children);
        return parent;
    }

    private JsonObject todaysMeal(long childID) {
        Meal meal = todaysMealOf(childID);
        return meal == null ? new JsonObject() : json(meal);
    }

    private JsonObject bookToday(long childID, long mealTypeID) {
        if (!tables.get("tipiPasto").containsKey(mealTypeID)) return result("Tipo di pasto sconosciuto");
        if (todaysMealOf(childID) != null) return result("Il pasto di oggi è già prenotato");
        long registration = currentRegistration(childID);
        if (credit() < price(registration)) return result("Credito insufficiente");
        book(registration, mealTypeID, today, System.currentTimeMillis());
        return result(null);
    }

    private JsonObject deleteToday(long childID) {
        Meal meal = todaysMealOf(childID);
        if (meal == null) return result("Nessun pasto prenotato per oggi");
        meal.deleted = true;
        meal.deletedAt = System.currentTimeMillis();
        return result(null);
    }

    /** Books up to count school days from tomorrow to last, skipping the days already booked. */
    private String bookDays(long childID, long mealTypeID, int count, LocalDate last) {
        JsonObject mealType = row("tipiPasto", mealTypeID);
        long registration = currentRegistration(childID);
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = today.plusDays(1); days.size() < count && !d.isAfter(last); d = d.plusDays(1)) {
            if (d.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) <= 0 && !booked(childID, d)) days.add(d);
        }
        String child = row("figli", childID).get("nominativo").getAsString();
        if (days.isEmpty()) return "Nessun giorno da prenotare per " + child;
        double cost = days.size() * price(registration);
        if (cost > credit()) {
            return String.format(Locale.ITALY, "Credito insufficiente: %d pasti costano %.2f €, il credito è %.2f €",
                    days.size(), cost, credit());
        }
        for (LocalDate d : days) book(registration, mealTypeID, d, System.currentTimeMillis());
        return String.format("Prenotati %d pasti (%s) per %s dal %s al %s", days.size(),
                mealType.get("descrizione").getAsString(), child, days.get(0).format(DAY),
                days.get(days.size() - 1).format(DAY));
    }

    /** The family's meals (not deleted) of one month (mese 0-11), by day. */
    private JsonArray familyMeals(Map<String, String> query) {
        int year = Integer.parseInt(query.get("anno"));
        int month = Integer.parseInt(query.get("mese")) + 1;
        JsonArray list = new JsonArray();
        if (!ours(query, "famigliaId")) return list;
        for (Meal m : mealsWhere(m -> m.day.getYear() == year && m.day.getMonthValue() == month)) list.add(json(m));
        return list;
    }

    /** For each month of the academic year annoId: {anno, mese (its name), meseId (0-11), totale}. */
    private JsonArray report(Map<String, String> query) {
        JsonArray months = new JsonArray();
        JsonObject year = ours(query, "famigliaId") ? academicYear(Long.parseLong(query.get("annoId"))) : null;
        if (year == null) return months;
        LocalDate end = day(year.get("dataFine").getAsLong());
        for (LocalDate first = day(year.get("dataInizio").getAsLong()).withDayOfMonth(1); !first.isAfter(end);
                first = first.plusMonths(1)) {
            LocalDate month = first;
            JsonObject row = new JsonObject();
            row.addProperty("anno", month.getYear());
            row.addProperty("mese", MONTHS[month.getMonthValue() - 1]);
            row.addProperty("meseId", month.getMonthValue() - 1);
            row.addProperty("totale", mealsWhere(m -> m.day.withDayOfMonth(1).equals(month)).size());
            months.add(row);
        }
        return months;
    }

    /** {"byteData": Base64 of the JSON array of the registry's unread (stato=true) or read notifications}. */
    private JsonObject notificationsByState(Map<String, String> query) {
        long registry = Long.parseLong(query.get("idAnagrafica"));
        boolean unread = Boolean.parseBoolean(query.get("stato"));
        JsonArray list = new JsonArray();
        for (JsonObject n : notifications.values()) {
            if (n.get("anagrafica").getAsLong() == registry && (n.get("daLeggere").getAsInt() != 0) == unread) list.add(n);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("byteData", Base64.getEncoder().encodeToString(GSON.toJson(list).getBytes(StandardCharsets.UTF_8)));
        return answer;
    }

    /** Stores the notification the app sends back (read: daLeggere 0) in place of the one with its id. */
    private JsonObject markNotification(String body) {
        JsonObject n = JsonParser.parseString(body).getAsJsonObject();
        if (!notifications.containsKey(id(n))) return null;
        notifications.put(id(n), n);
        return n;
    }

    // ---- the store

    private double credit() {
        double credit = 0;
        for (JsonObject r : recharges) {
            if (r.get("confermata").getAsBoolean()) credit += r.get("importo").getAsDouble();
        }
        for (Meal m : mealsWhere(m -> true)) credit -= m.price;
        return Math.round(credit * 100) / 100.0;
    }

    private void book(long registration, long mealType, LocalDate day, long purchased) {
        Meal m = new Meal();
        m.id = 5000 + meals.size();
        m.registration = registration;
        m.mealType = mealType;
        m.day = day;
        m.purchased = purchased;
        m.price = price(registration);
        meals.add(m);
    }

    private List<Meal> mealsWhere(Predicate<Meal> which) {
        List<Meal> list = new ArrayList<>();
        for (Meal m : meals) if (!m.deleted && which.test(m)) list.add(m);
        list.sort(Comparator.comparing((Meal m) -> m.day));
        return list;
    }

    private boolean booked(long childID, LocalDate day) {
        return !mealsWhere(m -> m.day.equals(day) && childOf(m.registration) == childID).isEmpty();
    }

    private Meal todaysMealOf(long childID) {
        List<Meal> list = mealsWhere(m -> m.day.equals(today) && childOf(m.registration) == childID);
        return list.isEmpty() ? null : list.get(0);
    }

    private long childOf(long registration) {
        return row("iscrizioni", registration).get("figlio").getAsLong();
    }

    /** The child's registration of the latest academic year. */
    private long currentRegistration(long childID) {
        JsonObject current = null;
        for (JsonObject r : tables.get("iscrizioni").values()) {
            if (r.get("figlio").getAsLong() == childID && (current == null
                    || yearOffset(r) > yearOffset(current))) current = r;
        }
        return id(current);
    }

    private int yearOffset(JsonObject registration) {
        return row("anniScolastici", registration.get("annoScolastico").getAsLong()).get("anno").getAsInt();
    }

    private double price(long registration) {
        return Double.parseDouble(row("fascePasto", row("iscrizioni", registration).get("fasciaPasto").getAsLong())
                .get("tariffe").getAsString());
    }

    // ---- answers with the app's keys

    private JsonObject json(Meal m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.add("iscritto", registration(m.registration));
        o.add("tipoPasto", row("tipiPasto", m.mealType));
        o.addProperty("dataAcquisto", m.purchased);
        o.addProperty("giornoPasto", millis(m.day));
        o.addProperty("prezzo", m.price);
        o.addProperty("cancellato", m.deleted);
        o.addProperty("dataCancellazione", m.deletedAt);
        return o;
    }

    private JsonObject registration(long id) {
        JsonObject r = row("iscrizioni", id);
        r.add("figlio", row("figli", r.get("figlio").getAsLong()));
        r.add("annoScolastico", academicYear(r.get("annoScolastico").getAsLong()));
        JsonObject classroom = row("classi", r.get("classe").getAsLong());
        classroom.add("scuola", row("scuole", classroom.get("scuola").getAsLong()));
        r.add("classe", classroom);
        JsonObject category = row("fascePasto", r.get("fasciaPasto").getAsLong());
        category.add("categoriaPasto", row("tipiPasto", category.get("categoriaPasto").getAsLong()));
        category.add("ente", institution);
        r.add("fasciaPasto", category);
        return r;
    }

    /** 1 September to 30 June of the year "anno" years from the running one, with the years before it. */
    private JsonObject academicYear(long id) {
        JsonObject seedYear = tables.get("anniScolastici").get(id);
        if (seedYear == null) return null;
        int start = startYear + seedYear.get("anno").getAsInt();
        JsonObject y = new JsonObject();
        y.addProperty("id", id);
        y.addProperty("descrizione", start + "/" + (start + 1));
        y.addProperty("dataInizio", millis(LocalDate.of(start, 9, 1)));
        y.addProperty("dataFine", millis(LocalDate.of(start + 1, 6, 30)));
        y.add("ente", institution);
        y.addProperty("cancellato", false);
        y.addProperty("incorso", start == startYear);
        if (seedYear.has("precedente")) {
            y.add("annoScolasticoPrecedente", academicYear(seedYear.get("precedente").getAsLong()));
        }
        return y;
    }

    private static JsonObject result(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("result", error == null);
        if (error != null) o.addProperty("msgErrore", error);
        return o;
    }

    // ---- helpers

    private JsonObject row(String table, long id) {
        return tables.get(table).get(id).deepCopy();
    }

    private boolean ours(Map<String, String> query, String familyKey) {
        return Long.parseLong(query.get(familyKey)) == id(family);
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /** The seed's days of an entry: today plus each "giorniDaOggi", or "giorno"(s) of "mese" of year "anno". */
    private List<LocalDate> days(JsonObject o) {
        List<LocalDate> days = new ArrayList<>();
        if (o.has("giorniDaOggi")) {
            for (JsonElement n : list(o.get("giorniDaOggi"))) days.add(today.plusDays(n.getAsInt()));
        } else {
            int month = o.get("mese").getAsInt();
            int year = startYear + o.get("anno").getAsInt() + (month >= 8 ? 0 : 1);
            for (JsonElement d : list(o.get("giorno"))) days.add(LocalDate.of(year, month + 1, d.getAsInt()));
        }
        return days;
    }

    private static JsonArray list(JsonElement e) {
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private long millis(LocalDate day) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private LocalDate day(long millis) {
        return java.time.Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
    }

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static void strip(JsonObject o, String... keys) {
        for (String k : keys) o.remove(k);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
