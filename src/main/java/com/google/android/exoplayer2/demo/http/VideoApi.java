/*
 * Talks to the app's API server for video albums, album episodes and playback reports, each
 * request a GET on the server base from AppPreferences. Album pages and episode lists are decoded
 * from JSON arrays and return null on any failure, so callers can tell a failure from an empty
 * result. The address helpers let a caller fetch an album again and move new stream addresses onto
 * episodes it already holds. Reports are sent and forgotten: their replies and errors never reach
 * the caller.
 */
package com.google.android.exoplayer2.demo.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.bean.HttpVideo;
import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of its video service: albums page by page, an album's episodes with their
 * stream and subtitle addresses, and play reports.
 */
public final class VideoApi {
    private final Context context;

    public VideoApi(Context context) {
        // Only the application context is kept, read by reportPlayEvent for the sid, so holding
        // this object does not keep a screen alive.
        this.context = context.getApplicationContext();
    }

    /** One page (at most 30) of albums from offset; empty at the end, null on failure. */
    public List<HttpVideoAlbum> searchAlbums(int type, int offset) {
        try {
            JSONArray array = new JSONArray(get("/albums?type=" + type + "&offset=" + offset));
            List<HttpVideoAlbum> albums = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject a = array.getJSONObject(i);
                // opt reads fill missing keys with defaults: empty text, 0 and false.
                albums.add(new HttpVideoAlbum(a.optString("cover"), a.optString("desc"), a.optInt("id"), a.optString("name"),
                        a.optBoolean("needFee"), a.optInt("videoCount")));
            }
            return albums;
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
            return null;
        }
    }

    /** The episodes of an album, or null on failure. */
    public static ArrayList<HttpVideo> getAlbumVideos(int albumId) {
        try {
            JSONArray array = new JSONArray(get("/album/videos?id=" + albumId));
            ArrayList<HttpVideo> videos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                HttpVideo video = new HttpVideo();
                // Each public field of HttpVideo whose name is a key of the JSON object gets that
                // value when the field is a String or an int; other field types and absent keys
                // keep their defaults. A value getInt cannot turn into a number throws and makes
                // the whole call return null.
                for (Field field : HttpVideo.class.getFields()) {
                    if (json.has(field.getName()) && field.getType() == String.class) {
                        field.set(video, json.getString(field.getName()));
                    } else if (json.has(field.getName()) && field.getType() == int.class) {
                        field.setInt(video, json.getInt(field.getName()));
                    }
                }
                videos.add(video);
            }
            return videos;
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
            return null;
        }
    }

    public static boolean hasNsUrls(ArrayList<HttpVideo> videos) {
        if (videos != null) {
            for (HttpVideo v : videos) {
                // True as soon as one episode has any of the four addresses non-empty.
                if (!TextUtils.isEmpty(v.urlNorNSFianl) || !TextUtils.isEmpty(v.urlHighNSFianl)
                        || !TextUtils.isEmpty(v.urlSuperNSFianl) || !TextUtils.isEmpty(v.urlOrigNSFianl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Copies the fresh stream addresses of freshVideos onto the same episodes of videos. */
    public static void copyFreshUrls(ArrayList<HttpVideo> videos, ArrayList<HttpVideo> freshVideos) {
        for (HttpVideo video : videos) {
            for (HttpVideo fresh : freshVideos) {
                // Episodes pair by videoID; an episode with no match keeps its addresses, and when
                // several fresh entries share an id the last one wins, even if its addresses are
                // empty.
                if (fresh.videoID == video.videoID) {
                    video.urlNorNSFianl = fresh.urlNorNSFianl;
                    video.urlHighNSFianl = fresh.urlHighNSFianl;
                    video.urlSuperNSFianl = fresh.urlSuperNSFianl;
                    video.urlOrigNSFianl = fresh.urlOrigNSFianl;
                }
            }
        }
    }

    public void reportPlayEvent(long sessionStart, int positionSec, int categoryID, int categoryCode, int videoID, int playlistID,
                                int tvOttIsFee, int tvSetIsFee, int needFee, int duration, int type, String event) {
        // Numbers go into the query as they are; only event and the stored sid are escaped.
        report("/report/play?session=" + sessionStart + "&pos=" + positionSec + "&category=" + categoryID + "&code=" + categoryCode
                + "&vid=" + videoID + "&playlist=" + playlistID + "&ottFee=" + tvOttIsFee + "&setFee=" + tvSetIsFee + "&fee=" + needFee
                + "&duration=" + duration + "&type=" + type + "&event=" + Uri.encode(event) + "&sid=" + Uri.encode(new AppPreferences(context).getShSid()));
    }

    public void reportActionEvent(int videoID, int playlistID) {
        report("/report/action?vid=" + videoID + "&playlist=" + playlistID);
    }

    private static void report(String path) {
        try {
            get(path);
        } catch (Throwable e) {
            // Report failures are logged at debug level only.
            Logger.debug(e.getMessage(), e);
        }
    }

    static String get(String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AppUtils.httpGet(AppPreferences.getApiServer() + path, out);
        return out.toString("UTF-8");
    }
}
