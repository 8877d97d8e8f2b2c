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
 * for the translation service (answers from the word list stubs/dict.tsv), speech (a short
 * generated WAV) and the video service (the albums of stubs/videos.tsv, their HLS streams,
 * subtitles and covers). start() points the app's "api.server" setting at it.
 */
public final class StandInServer {
    private static StandInServer running;
    private final HttpServer server;
    private final Map<String, String[]> dict = new LinkedHashMap<>();
    private final Map<Integer, String[]> albums = new LinkedHashMap<>();
    /** Paths asked for, oldest first. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StandInServer() throws IOException {
        for (String line : Files.readAllLines(new File("stubs/dict.tsv").toPath())) {
            String[] cols = line.split("\t");
            if (!line.startsWith("#") && cols.length >= 7) {
                dict.put(cols[0], cols);
            }
        }
        for (String line : Files.readAllLines(new File("stubs/videos.tsv").toPath())) {
            String[] cols = line.split("\t");
            if (!line.startsWith("#") && cols.length == 3) {
                albums.put(Integer.parseInt(cols[0]), cols);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        handle("/translate", ex -> reply(ex, translate(query(ex))));
        handle("/extend", ex -> reply(ex, extend(query(ex))));
        handle("/tts", ex -> reply(ex, "audio/wav", wav(query(ex).get("text"))));
        handle("/albums", ex -> reply(ex, albums(query(ex)).toString()));
        handle("/album/videos", ex -> reply(ex, videos(Integer.parseInt(query(ex).get("id"))).toString()));
        handle("/hls/", ex -> reply(ex, "application/vnd.apple.mpegurl", hls(ex.getRequestURI().getPath())));
        handle("/sub/", ex -> reply(ex, "text/plain; charset=utf-8", ass(ex.getRequestURI().getPath()).getBytes("UTF-8")));
        handle("/cover/", ex -> reply(ex, "image/png", cover()));
        handle("/report/", ex -> reply(ex, "{}"));
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A page of 30 albums from the item offset. */
    private JSONArray albums(Map<String, String> q) throws Exception {
        JSONArray page = new JSONArray();
        int offset = Integer.parseInt(q.get("offset"));
        java.util.List<String[]> all = new java.util.ArrayList<>(albums.values());
        for (int i = offset; i < Math.min(all.size(), offset + 30); i++) {
            String[] a = all.get(i);
            page.put(new JSONObject().put("id", Integer.parseInt(a[0])).put("name", a[1]).put("cover", base() + "/cover/" + a[0] + ".png")
                    .put("desc", a[1]).put("videoCount", a[2].split("\\|").length).put("needFee", false));
        }
        return page;
    }

    /** Episodes with a normal and a high quality HLS stream and a bilingual ASS subtitle each. */
    private JSONArray videos(int albumId) throws Exception {
        JSONArray list = new JSONArray();
        String[] names = albums.get(albumId)[2].split("\\|");
        for (int i = 0; i < names.length; i++) {
            int vid = albumId * 100 + i + 1;
            list.put(new JSONObject().put("albumID", albumId).put("videoID", vid).put("name", names[i]).put("index", i + 1)
                    .put("duration", 600).put("subtitleChsEng", base() + "/sub/" + vid + ".ass")
                    .put("urlNorNSFianl", base() + "/hls/" + vid + "/nor.m3u8").put("urlHighNSFianl", base() + "/hls/" + vid + "/high.m3u8"));
        }
        return list;
    }

    /** A master playlist with English and Chinese audio, its ten-minute media playlist, and segments. */
    private static byte[] hls(String path) throws Exception {
        String text;
        if (path.endsWith("/media.m3u8")) {
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
            for (int i = 0; i < 60; i++) {
                b.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
            }
            text = b.append("#EXT-X-ENDLIST\n").toString();
        } else if (path.endsWith(".m3u8")) {
            String quality = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
            text = "#EXTM3U\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"eng\",DEFAULT=YES,URI=\"" + quality + "/media.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Chinese\",LANGUAGE=\"chi\",URI=\"" + quality + "/media.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"aud\"\n" + quality + "/media.m3u8\n";
        } else {
            return new byte[188 * 16];
        }
        return text.getBytes("UTF-8");
    }

    /** A bilingual ASS subtitle: a line every ten seconds for the first minute. */
    private static String ass(String path) {
        StringBuilder b = new StringBuilder("[Script Info]\nScriptType: v4.00+\n\n[V4+ Styles]\n"
                + "Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n"
                + "Style: Default,Arial,20,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100,100,0,0,1,2,2,2,10,10,10,1\n\n"
                + "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");
        String[] lines = {"How are you?", "I love this song.", "What time is it?", "Call me when you get home.", "Good night, everyone.", "See you in the morning."};
        for (int i = 0; i < lines.length; i++) {
            b.append(String.format("Dialogue: 0,0:00:%02d.00,0:00:%02d.00,Default,,0,0,0,,%s\n", i * 10 + 1, i * 10 + 8, lines[i]));
        }
        return b.toString();
    }

    /** A small solid picture. */
    private static byte[] cover() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(60, 90, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF5C6BC0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    /** Serves a path; a request that fails gets status 500. */
    void handle(String path, Handler handler) {
        server.createContext(path, ex -> {
            requests.add(ex.getRequestURI().getPath());
            try {
                handler.handle(ex);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
    }

    /** Starts the server once per process and sets the "api.server" setting to its address. */
    public static StandInServer get() {
        return running;
    }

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
