// Stand-in for the university's web API, which can't be had here. It serves POST .../commonapi.php
// and .../commonapifornews.php ({"Action": ..., ...} in, {"result": [...]} out) and the photos
// that PhotoPath names (GET /photos/<name>.png, a plain square), over HTTPS on 127.0.0.1:443.
// Every reply is computed from the data file it loads (stubs/data.json) and the request; changes
// stay in memory. resetpassword sets a student's password to the student's enrollment number.
// Results: a subject passes at 40% of its MDMS (maximum) marks; one or two failed subjects give
// "ATKT", more give "Fail"; an absent seat is "Absent" and a seat without marks "Pending".
// Run alone: ApiServer <data.json> <keystore.p12> <password>
package university;

import com.sun.net.httpserver.HttpExchange;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private final String dataFile;
    private final HttpsServer server;
    /** The whole in-memory data set: the data file as loaded, with the changes since. */
    public JSONObject data;

    public ApiServer(String dataFile, String keyStore, String password) throws Exception {
        this.dataFile = dataFile;
        load();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new ApiServer(args[0], args[1], args[2]);
        System.out.println("University API stand-in on https://127.0.0.1:443");
    }

    /** (Re)loads the data file, dropping the changes made in memory. */
    public synchronized void load() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            if (path.startsWith("/photos/") && path.endsWith(".png")) {
                body = photo(path);
                type = "image/png";
            } else if ("POST".equals(ex.getRequestMethod())
                    && (path.endsWith("/commonapi.php") || path.endsWith("/commonapifornews.php"))) {
                JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject reply = new JSONObject();
                synchronized (this) {
                    reply.put("result", answer(req, "https://" + ex.getRequestHeaders().getFirst("Host"), reply));
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = "{\"result\":[]}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            body = ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain square in a colour taken from the name, so that photos tell apart. */
    private static byte[] photo(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JSONArray answer(JSONObject req, String host, JSONObject reply) throws JSONException {
        String action = req.optString("Action");
        String enrollmentNo = req.optString("enrollmentno");
        JSONArray out = new JSONArray();
        JSONObject student = find("students", "EnrollmentNo", enrollmentNo);
        JSONObject admin = find("admins", "EnrollmentNo", enrollmentNo);
        switch (action) {
            case "login": {
                JSONObject user = student != null ? student : admin;
                if (user == null || !user.getString("Password").equals(req.optString("password"))) {
                    return out.put(status(false));
                }
                JSONObject year = student == null ? null
                        : find("courseyears", "CourseYearID", student.getString("CourseYearID"));
                return out.put(new JSONObject()
                        .put("PhotoPath", host + "/photos/" + enrollmentNo + ".png")
                        .put("FullName", user.getString("FullName"))
                        .put("CurrentYear", year == null ? "" : year.getString("CourseYear"))
                        .put("EnrollmentID", user.getString("EnrollmentID")));
            }
            case "forgotpassword":
                return out.put(status(student != null || admin != null));
            case "addappuser": {
                JSONArray users = data.getJSONArray("appusers");
                for (int i = 0; i < users.length(); i++) {
                    if (users.getJSONObject(i).getString("firebaseid").equals(req.optString("firebaseid"))) {
                        users.remove(i);
                        break;
                    }
                }
                users.put(new JSONObject().put("firebaseid", req.optString("firebaseid"))
                        .put("registrationdate", req.optString("registrationdate"))
                        .put("enrollmentno", enrollmentNo));
                return out.put(status(true));
            }
            case "allnotifications":
                return data.getJSONArray("notifications");
            case "pendingnotifications": {
                JSONArray cleared = data.getJSONObject("cleared").optJSONArray(req.optString("firebaseid"));
                JSONArray all = data.getJSONArray("notifications");
                for (int i = 0; i < all.length(); i++) {
                    String id = all.getJSONObject(i).getString("NotificationID");
                    if (cleared == null || !cleared.toString().contains("\"" + id + "\"")) {
                        out.put(all.getJSONObject(i));
                    }
                }
                return out;
            }
            case "clearpending": {
                JSONArray ids = new JSONArray();
                JSONArray all = data.getJSONArray("notifications");
                for (int i = 0; i < all.length(); i++) {
                    ids.put(all.getJSONObject(i).getString("NotificationID"));
                }
                data.getJSONObject("cleared").put(req.optString("firebaseid"), ids);
                return out.put(new JSONObject().put("cleared", ids.length()));
            }
            case "shownews":
                return data.getJSONArray("news");
            case "showexams":
                return exams(student, admin);
            case "result":
                return result(req.optString("examid"), req.optString("seatno"), reply);
            case "overallresult": {
                JSONObject exam = find("exams", "ExamID", req.optString("examid"));
                JSONObject college = find("colleges", "CollegeID", req.optString("collegeid"));
                if (exam == null || college == null) {
                    return out;
                }
                int[] sum = summary(exam.getString("ExamID"), college.getString("CollegeID"));
                return out.put(new JSONObject().put("ExamName", exam.getString("ExamName"))
                        .put("College", college.getString("College")).put("Appeared", sum[0])
                        .put("Passed", sum[1]).put("Per", percent(sum[1], sum[0])));
            }
            case "collegestudents": {
                JSONArray courses = data.getJSONArray("courses");
                for (int i = 0; i < courses.length(); i++) {
                    JSONObject course = courses.getJSONObject(i);
                    out.put(new JSONObject().put("Course", course.getString("Course"))
                            .put("Total", countStudents(req.optString("collegeid"), course.getString("CourseID"), null))
                            .put("CourseID", course.getString("CourseID")));
                }
                return out;
            }
            case "collegestudentsyear": {
                JSONArray years = data.getJSONArray("courseyears");
                for (int i = 0; i < years.length(); i++) {
                    JSONObject year = years.getJSONObject(i);
                    if (year.getString("CourseID").equals(req.optString("courseid"))) {
                        out.put(new JSONObject().put("CourseYear", year.getString("CourseYear"))
                                .put("Total", countStudents(req.optString("collegeid"), null, year.getString("CourseYearID")))
                                .put("CourseYearID", year.getString("CourseYearID")));
                    }
                }
                return out;
            }
            case "collegestudentsyeardetail": {
                JSONArray students = data.getJSONArray("students");
                for (int i = 0; i < students.length(); i++) {
                    JSONObject s = students.getJSONObject(i);
                    if (s.getString("CollegeID").equals(req.optString("collegeid"))
                            && s.getString("CourseYearID").equals(req.optString("courseyearid"))) {
                        out.put(new JSONObject().put("EnrollmentNo", s.getString("EnrollmentNo"))
                                .put("Name", s.getString("FullName")).put("Mobile", s.getString("Mobile"))
                                .put("email", s.getString("email")));
                    }
                }
                return out;
            }
            case "resetpassword":
                if (student != null) {
                    student.put("Password", enrollmentNo);
                }
                return out.put(status(student != null));
            case "resetmailmobile":
                if (student != null) {
                    student.put("email", req.optString("email")).put("Mobile", req.optString("mobile"));
                }
                return out.put(status(student != null));
            case "profiledata":
                if (student != null && student.getString("Password").equals(req.optString("password"))) {
                    out.put(new JSONObject().put("PAddress", student.getString("PAddress"))
                            .put("CAddress", student.getString("CAddress"))
                            .put("Mobile", student.getString("Mobile")).put("email", student.getString("email")));
                }
                return out;
            case "updateprofile": {
                boolean ok = student != null && student.getString("Password").equals(req.optString("password"));
                if (ok) {
                    student.put("PAddress", req.optString("paddress")).put("CAddress", req.optString("caddress"))
                            .put("Mobile", req.optString("mobile")).put("email", req.optString("email"));
                }
                return out.put(status(ok));
            }
            default:
                return out.put(status(false));
        }
    }

    /** A student's seats, or for an admin every exam with a seat of its college (its own number as seat). */
    private JSONArray exams(JSONObject student, JSONObject admin) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray seats = data.getJSONArray("seats");
        String done = "";
        for (int i = 0; i < seats.length(); i++) {
            JSONObject seat = seats.getJSONObject(i);
            JSONObject owner = find("students", "EnrollmentNo", seat.getString("EnrollmentNo"));
            JSONObject exam = find("exams", "ExamID", seat.getString("ExamID"));
            if (student != null && owner == student) {
                out.put(new JSONObject().put("ExamID", exam.getString("ExamID"))
                        .put("ExamSeatNoID", seat.getString("ExamSeatNoID")).put("SeatNO", seat.getString("SeatNO"))
                        .put("ExamName", exam.getString("ExamName")));
            } else if (admin != null && owner.getString("CollegeID").equals(admin.getString("EnrollmentID"))
                    && !done.contains("," + exam.getString("ExamID") + ",")) {
                done += "," + exam.getString("ExamID") + ",";
                out.put(new JSONObject().put("ExamID", exam.getString("ExamID")).put("ExamSeatNoID", "")
                        .put("SeatNO", admin.getString("EnrollmentNo")).put("ExamName", exam.getString("ExamName")));
            }
        }
        return out;
    }

    /**
     * A student's subject rows for one seat; for an admin's number, one row per seat of its college
     * with its total, and the college's counts as the reply's "resultsum".
     */
    private JSONArray result(String examId, String seatNo, JSONObject reply) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject exam = find("exams", "ExamID", examId);
        if (exam == null) {
            return out;
        }
        JSONObject admin = find("admins", "EnrollmentNo", seatNo);
        JSONArray seats = data.getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) {
            JSONObject seat = seats.getJSONObject(i);
            JSONObject owner = find("students", "EnrollmentNo", seat.getString("EnrollmentNo"));
            if (!seat.getString("ExamID").equals(examId)) {
                continue;
            }
            JSONArray marks = seat.getJSONArray("Marks");
            int total = 0;
            int max = 0;
            for (int m = 0; m < marks.length(); m++) {
                total += marks.getJSONObject(m).getInt("Marks");
                max += marks.getJSONObject(m).getInt("MDMS");
            }
            JSONObject row = new JSONObject().put("Name", owner.getString("FullName"))
                    .put("SeatNo", seat.getString("SeatNO")).put("ExamName", exam.getString("ExamName"))
                    .put("Total", total + "/" + max).put("Result", grade(seat));
            if (admin != null && owner.getString("CollegeID").equals(admin.getString("EnrollmentID"))) {
                out.put(new JSONObject(row.toString()).put("Subject", "Total").put("Marks", String.valueOf(total))
                        .put("MDMS", String.valueOf(max)));
            } else if (admin == null && seat.getString("SeatNO").equals(seatNo)) {
                for (int m = 0; m < marks.length(); m++) {
                    JSONObject mark = marks.getJSONObject(m);
                    out.put(new JSONObject(row.toString()).put("Subject", mark.getString("Subject"))
                            .put("Marks", mark.getString("Marks")).put("MDMS", mark.getString("MDMS")));
                }
            }
        }
        if (admin != null) {
            int[] sum = summary(examId, admin.getString("EnrollmentID"));
            reply.put("resultsum", new JSONArray().put(new JSONObject().put("appeared", sum[0]).put("passed", sum[1])
                    .put("failed", sum[2]).put("atkt", sum[3]).put("absent", sum[4]).put("pending", sum[5])
                    .put("per", percent(sum[1], sum[0]))));
        }
        return out;
    }

    /** appeared, passed, failed, atkt, absent, pending for one exam and college. */
    private int[] summary(String examId, String collegeId) throws JSONException {
        int[] sum = new int[6];
        JSONArray seats = data.getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) {
            JSONObject seat = seats.getJSONObject(i);
            JSONObject owner = find("students", "EnrollmentNo", seat.getString("EnrollmentNo"));
            if (!seat.getString("ExamID").equals(examId) || !owner.getString("CollegeID").equals(collegeId)) {
                continue;
            }
            String grade = grade(seat);
            if (!grade.equals("Absent")) {
                sum[0]++;
            }
            sum[1 + Arrays.asList("Pass", "Fail", "ATKT", "Absent", "Pending").indexOf(grade)]++;
        }
        return sum;
    }

    private static String grade(JSONObject seat) throws JSONException {
        if (seat.optBoolean("Absent")) {
            return "Absent";
        }
        JSONArray marks = seat.getJSONArray("Marks");
        if (marks.length() == 0) {
            return "Pending";
        }
        int failed = 0;
        for (int m = 0; m < marks.length(); m++) {
            if (marks.getJSONObject(m).getInt("Marks") * 100 < marks.getJSONObject(m).getInt("MDMS") * 40) {
                failed++;
            }
        }
        return failed == 0 ? "Pass" : failed <= 2 ? "ATKT" : "Fail";
    }

    private static String percent(int part, int whole) {
        return String.format(Locale.ROOT, "%.2f", whole == 0 ? 0.0 : part * 100.0 / whole);
    }

    private int countStudents(String collegeId, String courseId, String courseYearId) throws JSONException {
        int n = 0;
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject s = students.getJSONObject(i);
            String yearId = s.getString("CourseYearID");
            if (s.getString("CollegeID").equals(collegeId) && (courseYearId == null || courseYearId.equals(yearId))
                    && (courseId == null || courseId.equals(find("courseyears", "CourseYearID", yearId).getString("CourseID")))) {
                n++;
            }
        }
        return n;
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject status(boolean ok) throws JSONException {
        return new JSONObject().put("status", String.valueOf(ok));
    }
}
