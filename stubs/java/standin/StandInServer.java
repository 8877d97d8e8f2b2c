package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers, which cannot be had here: one small HTTP server on 127.0.0.1
 * for the translation service (answers from the word list stubs/dict.tsv) and speech (a short
 * generated WAV). start() points the app's "api.server" setting at it.
 */
public final class StandInServer {
    private static StandInServer running;
    private final HttpServer server;
    private final Map<String, String[]> dict = new LinkedHashMap<>();

    private StandInServer() throws IOException {
        for (String line : Files.readAllLines(new File("stubs/dict.tsv").toPath())) {
            String[] cols = line.split("\t");
            if (!line.startsWith("#") && cols.length >= 7) {
                dict.put(cols[0], cols);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        handle("/translate", ex -> reply(ex, translate(query(ex))));
        handle("/extend", ex -> reply(ex, extend(query(ex))));
        handle("/tts", ex -> reply(ex, "audio/wav", wav(query(ex).get("text"))));
        server.start();
    }

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    /** Serves a path; a request that fails gets status 500. */
    void handle(String path, Handler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
    }

    /** Starts the server once per process and sets the "api.server" setting to its address. */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        String address = "http://127.0.0.1:" + running.server.getAddress().getPort();
        System.setProperty("api.server", address);
        return address;
    }

    private String translate(Map<String, String> q) throws Exception {
        String text = q.get("q").trim().toLowerCase();
        JSONObject json = new JSONObject();
        String[] entry = dict.get(text);
        if (entry == null) {
            StringBuilder fanyi = new StringBuilder();
            for (String word : text.split("[^a-z']+")) {
                if (dict.containsKey(word)) {
                    fanyi.append(dict.get(word)[2].split(":")[1].split(",")[0]);
                }
            }
            json.put("status", fanyi.length() == 0 ? 1 : 0);
            json.put("fanyi", fanyi.toString());
            return json.toString();
        }
        JSONArray means = new JSONArray(), parts = new JSONArray();
        for (String part : entry[2].split("\\|")) {
            String[] p = part.split(":");
            JSONArray partMeans = new JSONArray();
            for (String m : p[1].split(",")) {
                partMeans.put(m);
            }
            means.put(p[0] + " " + p[1]);
            parts.put(new JSONObject().put("part", p[0]).put("means", partMeans));
        }
        JSONObject symbol = new JSONObject().put("ph_am", entry[1]).put("ph_en", entry[1]).put("parts", parts);
        json.put("status", 0);
        json.put("dict_simple", new JSONObject().put("word_means", means).put("symbols", new JSONArray().put(symbol)));
        json.put("liju_result", new JSONObject().put("st_tag", new JSONArray().put(entry[5])).put("st", examples(text, null)));
        String[] edict = entry[6].split(":");
        JSONObject group = new JSONObject().put("tr", new JSONArray().put(edict[1]));
        JSONObject item = new JSONObject().put("pos", edict[0]).put("tr_group", new JSONArray().put(group));
        json.put("edict", new JSONObject().put("item", new JSONArray().put(item)));
        return json.toString();
    }

    private String extend(Map<String, String> q) throws Exception {
        return new JSONObject().put("data", new JSONObject().put("st", examples(q.get("q").trim().toLowerCase(), q.get("tag")))).toString();
    }

    /** Example sentences holding the word, of one tag or all: [[[token, i]…], [[translation, 0]]]. */
    private JSONArray examples(String word, String tag) throws Exception {
        JSONArray st = new JSONArray();
        for (String[] e : dict.values()) {
            if ((tag == null || tag.equals(e[5])) && e[3].toLowerCase().matches(".*\\b" + word + "\\b.*")) {
                JSONArray tokens = new JSONArray();
                int i = 0;
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("[A-Za-z']+|\\S").matcher(e[3]);
                while (m.find()) {
                    tokens.put(new JSONArray().put(m.group()).put(i++));
                }
                st.put(new JSONArray().put(tokens).put(new JSONArray().put(new JSONArray().put(e[4]).put(0))));
            }
        }
        return st;
    }

    /** A 16-bit mono 8 kHz tone, 60 ms per letter of the text. */
    static byte[] wav(String text) {
        int samples = 8000 * 60 * Math.max(1, text == null ? 1 : text.length()) / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples * 2, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, 8000, 4);
        writeInt(out, 16000, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        writeAscii(out, "data");
        writeInt(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char c : s.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        reply(ex, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }

    static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
