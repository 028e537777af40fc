// Stand-in for the app's panel server, which can't be had: a small working replacement written from
// what the app sends (RequestInterface.kt). It keeps its members, answers and withdrawals in memory,
// starting from seed.json and questions.json beside it, listens on 127.0.0.1 only, and "sends" OTPs
// and forgotten passwords by printing them on its console (the SMS stand-in).
// Run alone: PanelServer PORT. Status "0" is success; any other status comes with a message.
package com.dravilio.panel;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves form-encoded POSTs to Api.php or getquestion.php through one synchronized handler, so
 * requests change the shared in-memory state one at a time; the "method" field picks the action,
 * and every action except signup, login, forgetPassword, links and support first needs a known
 * member_id. Members sit in an insertion-ordered map keyed by ids counted up from 1, and each
 * answered question becomes an Answer stamped with its day and its level's bonus. Wallet figures
 * are recomputed from those answers on every call: bonuses from days before today are confirmed,
 * today's are unconfirmed, and each verified member whose referredBy equals the caller's referral
 * code adds the fixed referral bonus. A withdrawal reads the confirmed figure through wallet and
 * only raises the member's withdrawn total, which wallet then subtracts. A picture is served only
 * when some member's picture field holds its name, and any other path, or any request to the API
 * that is not a POST, gets 404.
 */
public final class PanelServer {

    private static final String[] LEVELS = {"level1", "level2", "level3"};

    private static final class Member {
        String id, username, email, mobile, password, txnPassword, referralCode, referredBy, otp;
        String picture = "user.png";
        boolean verified;
        int withdrawn;
    }

    private static final class Answer {
        String memberId, level, questionId;
        LocalDate day;
        int bonus;
    }

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<Answer> answers = new ArrayList<>();
    private final JsonObject questions;
    private final JsonObject seed;
    private final int referralBonus;
    private final SecureRandom random = new SecureRandom();
    private int lastId;

    public PanelServer() {
        questions = read("questions.json");
        seed = read("seed.json");
        referralBonus = seed.get("referralBonus").getAsInt();
        LocalDate today = LocalDate.now();
        for (JsonElement element : seed.getAsJsonArray("members")) {
            JsonObject m = element.getAsJsonObject();
            Member member = addMember(text(m, "username"), text(m, "email"), text(m, "mobile"), text(m, "password"),
                    text(m, "Transactionpassword"), text(m, "referralby"));
            member.referralCode = text(m, "referralcode");
            member.verified = m.get("verified").getAsBoolean();
            member.withdrawn = m.get("withdrawn").getAsInt();
            for (JsonElement a : m.getAsJsonArray("answers")) {
                JsonObject answer = a.getAsJsonObject();
                record(member, text(answer, "level"), text(answer, "id"), today.minusDays(answer.get("daysAgo").getAsInt()));
            }
        }
    }

    /** Starts a panel on 127.0.0.1:port; its API is under /panels/api/, its pictures under /panels/images/. */
    public static HttpServer start(int port) throws IOException {
        PanelServer panel = new PanelServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/panels/", panel::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("[panel] listening on http://127.0.0.1:" + port + "/panels/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        if (path.startsWith("/panels/images/")) {
            body = picture(path.substring("/panels/images/".length()));
            type = "image/png";
        } else if (path.matches("/panels/api/(Api|getquestion)\\.php/?") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = new Gson().toJson(answer(form)).getBytes(StandardCharsets.UTF_8);
        } else {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The answer to one form POST; its "method" field picks the action. */
    JsonObject answer(Map<String, String> form) {
        String method = form.getOrDefault("method", "");
        switch (method) {
            case "signup":
                return signup(form);
            case "login":
                return login(form.get("username"), form.get("password"));
            case "forgetPassword":
                return forgetPassword(form.get("mobile"));
            case "links":
                JsonObject links = status("0", "Links");
                links.add("data", seed.get("links"));
                return links;
            case "support":
                JsonObject support = status("0", "Support");
                for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("support").entrySet()) {
                    support.add(entry.getKey(), entry.getValue());
                }
                return support;
            default:
                break;
        }
        Member member = members.get(form.get("member_id"));
        if (member == null) {
            return status("1", "Unknown member");
        }
        switch (method) {
            case "getotp":
                sendOtp(member);
                return status("0", "OTP sent to " + member.mobile);
            case "matchotp":
                return matchOtp(member, form.get("otp"));
            case "changePassword":
                if (!member.password.equals(form.get("oldpass"))) {
                    return status("1", "Old password is wrong");
                }
                member.password = form.get("newpass");
                return status("0", "Password has been changed");
            case "changeTransactionpassword":
                if (!member.txnPassword.equals(form.get("oldpass"))) {
                    return status("1", "Old transaction password is wrong");
                }
                member.txnPassword = form.get("newpass");
                return status("0", "Transaction password has been changed");
            case "matchTransactionpassword":
                return member.txnPassword.equals(form.get("Transactionpassword"))
                        ? status("0", "Transaction password matched") : status("1", "Wrong transaction password");
            case "wallet":
                return wallet(member, form.get("password"));
            case "profile":
                return status("0", member.picture);
            case "getquestion":
                return question(member, form.get("level"));
            case "responsetoquestion":
                return response(member, form.get("level"), form.get("id"));
            case "getdailytask":
                return dailyTasks(member);
            case "withdrawal":
                return withdrawal(member, form.get("PaymentMethod"), form.get("Amount"), form.get("Transactionpassword"));
            default:
                return status("1", "Unknown method " + method);
        }
    }

    private JsonObject signup(Map<String, String> form) {
        for (Member other : members.values()) {
            if (other.email.equalsIgnoreCase(form.get("email"))) {
                return status("1", "This email is already registered");
            }
            if (other.mobile.equals(form.get("mobile"))) {
                return status("1", "This mobile number is already registered");
            }
        }
        Member member = addMember(form.get("username"), form.get("email"), form.get("mobile"), form.get("password"),
                form.get("Transactionpassword"), form.get("referralby"));
        sendOtp(member);
        return withUser(status("0", "Registered. The OTP was sent to " + member.mobile), member);
    }

    private JsonObject login(String username, String password) {
        for (Member member : members.values()) {
            boolean named = member.email.equalsIgnoreCase(username) || member.mobile.equals(username);
            if (named && member.password.equals(password)) {
                return member.verified ? withUser(status("0", "Welcome " + member.username), member)
                        : withUser(status("2", "Please verify your mobile number"), member);
            }
        }
        return status("1", "Wrong email, mobile or password");
    }

    private JsonObject forgetPassword(String mobile) {
        for (Member member : members.values()) {
            if (member.mobile.equals(mobile)) {
                System.out.println("[panel] SMS to " + mobile + ": your password is " + member.password);
                return status("0", "Your password has been sent to " + mobile);
            }
        }
        return status("1", "This mobile number is not registered");
    }

    private JsonObject matchOtp(Member member, String otp) {
        if (member.otp == null || !member.otp.equals(otp)) {
            return status("1", "Wrong OTP");
        }
        member.otp = null;
        member.verified = true;
        return withUser(status("0", "Your mobile number is verified"), member);
    }

    private JsonObject wallet(Member member, String password) {
        if (!member.password.equals(password)) {
            return status("1", "Please log in again");
        }
        LocalDate today = LocalDate.now();
        int unconfirmed = 0, earlier = 0, referred = 0;
        for (Answer answer : answers) {
            if (answer.memberId.equals(member.id)) {
                if (answer.day.isBefore(today)) {
                    earlier += answer.bonus;
                } else {
                    unconfirmed += answer.bonus;
                }
            }
        }
        for (Member other : members.values()) {
            if (other.verified && member.referralCode.equals(other.referredBy)) {
                referred += referralBonus;
            }
        }
        JsonObject wallet = status("0", "Wallet");
        wallet.addProperty("uwallet", String.valueOf(unconfirmed));
        wallet.addProperty("cwallet", String.valueOf(earlier - member.withdrawn));
        wallet.addProperty("ewallet", String.valueOf(referred));
        wallet.addProperty("Totalearning", String.valueOf(earlier + unconfirmed + referred));
        wallet.addProperty("Withdrawal", String.valueOf(member.withdrawn));
        return wallet;
    }

    private JsonObject question(Member member, String level) {
        if (!questions.has(level)) {
            return status("1", "Unknown level " + level);
        }
        for (JsonElement element : questions.getAsJsonObject(level).getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            if (answered(member, level, text(question, "id")) == null) {
                JsonObject reply = status("0", "Question");
                reply.add("Question", question);
                return reply;
            }
        }
        return status("1", "You have answered every " + level + " question");
    }

    private JsonObject response(Member member, String level, String id) {
        if (!questions.has(level) || find(level, id) == null) {
            return status("1", "Unknown question");
        }
        if (answered(member, level, id) != null) {
            return status("1", "This question is already answered");
        }
        Answer answer = record(member, level, id, LocalDate.now());
        return status("0", "Bonus " + answer.bonus + " credited");
    }

    private JsonObject dailyTasks(Member member) {
        Map<LocalDate, int[]> days = new TreeMap<>((a, b) -> b.compareTo(a));
        for (Answer answer : answers) {
            if (answer.memberId.equals(member.id)) {
                days.computeIfAbsent(answer.day, day -> new int[LEVELS.length])[List.of(LEVELS).indexOf(answer.level)]++;
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<LocalDate, int[]> day : days.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("date", day.getKey().toString());
            for (int i = 0; i < LEVELS.length; i++) {
                row.addProperty(LEVELS[i], String.valueOf(day.getValue()[i]));
            }
            data.add(row);
        }
        JsonObject reply = status("0", "Daily tasks");
        reply.add("data", data);
        return reply;
    }

    private JsonObject withdrawal(Member member, String paymentMethod, String amountText, String txnPassword) {
        if (!member.txnPassword.equals(txnPassword)) {
            return status("1", "Wrong transaction password");
        }
        int amount;
        try {
            amount = Integer.parseInt(amountText);
        } catch (NumberFormatException e) {
            return status("1", "Amount must be a whole number");
        }
        int confirmed = wallet(member, member.password).get("cwallet").getAsInt();
        if (amount <= 0 || amount > confirmed) {
            return status("1", "You can withdraw from 1 to " + confirmed);
        }
        member.withdrawn += amount;
        return status("0", "Withdrawal of " + amount + " by " + paymentMethod + " requested");
    }

    private Member addMember(String username, String email, String mobile, String password, String txnPassword,
                             String referredBy) {
        Member member = new Member();
        member.id = String.valueOf(++lastId);
        member.username = username;
        member.email = email;
        member.mobile = mobile;
        member.password = password;
        member.txnPassword = txnPassword;
        member.referredBy = referredBy;
        member.referralCode = "DRV" + (1000 + lastId);
        members.put(member.id, member);
        return member;
    }

    private void sendOtp(Member member) {
        member.otp = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("[panel] SMS to " + member.mobile + ": your OTP is " + member.otp);
    }

    private Answer record(Member member, String level, String id, LocalDate day) {
        Answer answer = new Answer();
        answer.memberId = member.id;
        answer.level = level;
        answer.questionId = id;
        answer.day = day;
        answer.bonus = questions.getAsJsonObject(level).get("bonus").getAsInt();
        answers.add(answer);
        return answer;
    }

    private Answer answered(Member member, String level, String id) {
        for (Answer answer : answers) {
            if (answer.memberId.equals(member.id) && answer.level.equals(level) && answer.questionId.equals(id)) {
                return answer;
            }
        }
        return null;
    }

    private JsonObject find(String level, String id) {
        for (JsonElement element : questions.getAsJsonObject(level).getAsJsonArray("questions")) {
            if (text(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private byte[] picture(String name) throws IOException {
        for (Member member : members.values()) {
            if (member.picture.equals(name)) {
                try (InputStream in = PanelServer.class.getResourceAsStream("/" + name)) {
                    return in.readAllBytes();
                }
            }
        }
        return null;
    }

    private static JsonObject withUser(JsonObject reply, Member member) {
        JsonObject user = new JsonObject();
        user.addProperty("member_id", member.id);
        user.addProperty("username", member.username);
        user.addProperty("email", member.email);
        user.addProperty("mobile", member.mobile);
        user.addProperty("password", member.password);
        user.addProperty("Transactionpassword", member.txnPassword);
        user.addProperty("referralcode", member.referralCode);
        reply.add("user", user);
        return reply;
    }

    private static JsonObject status(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JsonObject read(String name) {
        try (InputStream in = PanelServer.class.getResourceAsStream("/" + name)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }
}
