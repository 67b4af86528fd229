/*
 * Stand-in for the driving-school API that the app posts to (its real host can't be had here).
 * A small JDK HTTP server that answers, from data.tsv beside it, the app's six calls:
 * GetUserOneTimeSecureToken, GetProfessionalManagerDetails, GetProfessionalManagerTeachers,
 * GetTeacherStudents, GetStudentPaidItems and AddNewExam.
 * It checks e-mail and password, issues one-time tokens that expire, refuses an unknown or expired
 * token with "secure token expired", filters teachers by manager, students by teacher and paid items
 * by student ID number, and keeps the exams that AddNewExam receives once their fields check out.
 * Standalone: java stubs/drivingapi/DrivingApiServer.java [port]   (run from the project's root)
 */
package drivingapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrivingApiServer {

    static final String TOKEN_PATH = "/API/ManagersApi/ApiScure/";
    static final String API_PATH = "/API/ManagersApi/professionalmanagers/";
    static final long TOKEN_LIFE_MS = 20 * 60 * 1000;

    private final List<String[]> records = new ArrayList<>();
    private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {e-mail, expiry}
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    /** The exams AddNewExam accepted, each as the form fields it received. */
    public final List<Map<String, String>> exams = Collections.synchronizedList(new ArrayList<>());

    public DrivingApiServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/drivingapi/data.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) records.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/API/ManagersApi/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DrivingApiServer api = new DrivingApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("driving-school API stand-in at " + api.baseUrl());
    }

    /** What the app's "api_base" setting takes to reach this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends the life of every token issued so far, as time would. */
    public synchronized void expireTokens() {
        for (Object[] t : tokens.values()) t[1] = 0L;
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = ex.getRequestURI().getPath();
        String answer;
        if (!"POST".equals(ex.getRequestMethod())) {
            answer = refuse("POST only");
        } else if (path.equals(TOKEN_PATH + "GetUserOneTimeSecureToken/")) {
            answer = token(form);
        } else if (path.startsWith(API_PATH)) {
            answer = call(path.substring(API_PATH.length()), form);
        } else {
            answer = refuse("no such call");
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String[] manager(String email, String password) {
        for (String[] r : records) {
            if (r[0].equals("manager") && r[1].equals(email) && (password == null || r[2].equals(password))) return r;
        }
        return null;
    }

    private synchronized String token(Map<String, String> form) {
        if (manager(form.get("userEmail"), String.valueOf(form.get("userPassword"))) == null) {
            return refuse("wrong user name or password");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), new Object[]{form.get("userEmail"), System.currentTimeMillis() + TOKEN_LIFE_MS});
        return "{\"OTApiSecureToken\":" + q(token.toString()) + ",\"Response\":{\"Success\":true}}";
    }

    private String call(String name, Map<String, String> form) {
        String email;
        synchronized (this) {
            Object[] t = tokens.get(String.valueOf(form.get("otApiSecureToken")));
            if (t == null || (Long) t[1] < System.currentTimeMillis()) return refuse("secure token expired");
            email = (String) t[0];
        }
        String[] mgr = manager(email, null);
        if (name.equals("GetProfessionalManagerDetails/")) {
            if (!email.equals(form.get("userEmail")) || manager(email, form.get("userPassword")) == null) {
                return refuse("wrong user name or password");
            }
            return "{\"ProfessionalMangerDetails\":{\"UserId\":" + q(mgr[3]) + ",\"IdNum\":" + q(mgr[4])
                    + ",\"FirstName\":" + q(mgr[5]) + ",\"LastName\":" + q(mgr[6]) + "},\"Response\":{\"Success\":true}}";
        }
        String mgrId = name.equals("AddNewExam/") ? form.get("profMngrUserId") : form.get("ProfessionalMangerId");
        if (!mgr[3].equals(mgrId)) return refuse("not this manager's data");
        StringBuilder list = new StringBuilder();
        switch (name) {
            case "GetProfessionalManagerTeachers/":
                for (String[] r : records) {
                    if (r[0].equals("teacher") && r[1].equals(mgrId)) {
                        list.append(list.length() > 0 ? "," : "").append("{\"UserId\":").append(q(r[2]))
                                .append(",\"FirstName\":").append(q(r[3])).append(",\"LastName\":").append(q(r[4])).append('}');
                    }
                }
                return "{\"Teachers\":[" + list + "],\"Response\":{\"Success\":true}}";
            case "GetTeacherStudents/":
                if (!isTeacherOf(form.get("TeacherUserId"), mgrId)) return refuse("not this manager's teacher");
                for (String[] r : records) {
                    if (r[0].equals("student") && r[1].equals(form.get("TeacherUserId"))) {
                        list.append(list.length() > 0 ? "," : "").append("{\"IdNum\":").append(q(r[2]))
                                .append(",\"FirstName\":").append(q(r[3])).append(",\"LastName\":").append(q(r[4]))
                                .append(",\"VehicleId\":").append(q(r[5])).append(",\"License\":").append(q(r[6]))
                                .append(",\"StudentId\":").append(q(r[7])).append('}');
                    }
                }
                return "{\"Students\":[" + list + "],\"Response\":{\"Success\":true}}";
            case "GetStudentPaidItems/":
                for (String[] r : records) {
                    if (r[0].equals("paid") && r[1].equals(form.get("studentIdNumber"))) {
                        list.append(list.length() > 0 ? "," : "").append(q(r[2]));
                    }
                }
                return "{\"Result\":[" + list + "],\"Response\":{\"Success\":true}}";
            case "AddNewExam/":
                return addExam(form, mgrId);
            default:
                return refuse("no such call");
        }
    }

    private boolean isTeacherOf(String teacher, String mgrId) {
        for (String[] r : records) {
            if (r[0].equals("teacher") && r[1].equals(mgrId) && r[2].equals(teacher)) return true;
        }
        return false;
    }

    private String addExam(Map<String, String> form, String mgrId) {
        for (String field : new String[]{"scheduleStartDate", "studentSignture", "teacherSignture", "profMngrSignture"}) {
            if (form.getOrDefault(field, "").isEmpty()) return refuse("missing " + field);
        }
        if (!isTeacherOf(form.get("teacherUserId"), mgrId)) return refuse("not this manager's teacher");
        if (!form.getOrDefault("isPassedInnerTest", "").matches("true|false")) return refuse("isPassedInnerTest is true or false");
        String student = form.getOrDefault("studentId", "");
        String idNumber = form.getOrDefault("studentIdNumber", "");
        // An inner test names the student by the system's StudentId, an outer one by ID number.
        boolean known = false;
        for (String[] r : records) {
            if (r[0].equals("student") && r[7].equals(student)) known = true;
        }
        if (student.isEmpty() == idNumber.isEmpty() || (!student.isEmpty() && !known) || (!idNumber.isEmpty() && !idNumber.matches("\\d{9}"))) {
            return refuse("studentId or a 9-digit studentIdNumber, not both");
        }
        exams.add(new HashMap<>(form));
        return "{\"Response\":{\"Success\":true}}";
    }

    private static String refuse(String why) {
        return "{\"Response\":{\"Success\":false,\"Exception\":" + q(why) + "}}";
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
