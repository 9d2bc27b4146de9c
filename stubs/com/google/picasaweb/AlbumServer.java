// Stand-in for the Picasa Web Albums server that PicasaScanner calls (gone, and out of reach):
// an HTTP server on loopback that serves the folder root, each subfolder an album of JPEGs: to
// requests that carry a Bearer token, the album list and each album's feed in pages of 1000 from
// start-index; to anyone, as the service's photo addresses were, each photo's bytes (Picasso and
// the receiver fetch them without a token). Every value is read from the files.
package com.google.picasaweb;

import android.media.ExifInterface;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import fi.iki.elonen.NanoHTTPD;

public class AlbumServer extends NanoHTTPD {
    public static final String ALBUMS_PATH = "/data/feed/api/user/default";
    /**
     * The page size is fixed, and any max-results parameter is ignored, unlike the Picasa Web
     * Albums API, which let the client choose the page length.
     */
    private static final int PAGE_SIZE = 1000;

    private final File mRoot;

    public AlbumServer(File root) {
        super("127.0.0.1", 0);
        mRoot = root;
    }

    /** The address of the album list, for the app's album-list setting. */
    public String getAlbumsUrl() {
        return getBaseUrl() + ALBUMS_PATH + "?alt=json";
    }

    private String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    private static List<File> photos(File album) {
        File[] files = album.listFiles();
        List<File> photos = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase(Locale.US).matches(".*\\.jpe?g")) {
                    photos.add(file);
                }
            }
        }
        return photos;
    }

    private static JSONObject text(Object value) throws JSONException {
        return new JSONObject().put("$t", value);
    }

    @Override
    public Response serve(IHTTPSession session) {
        List<String> path = Uri.parse(session.getUri()).getPathSegments();
        String authorization = session.getHeaders().get("authorization");
        // Any non-empty Bearer token is accepted as it stands, whereas the real service checked
        // the OAuth token and refused invalid ones.
        if (!path.get(0).equals("photos") && (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7)) {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "Token required");
        }
        try {
            if (session.getUri().equals(ALBUMS_PATH)) {
                return json(albums());
            }
            if (path.size() == 7 && session.getUri().startsWith(ALBUMS_PATH + "/albumid/")) {
                Map<String, String> parameters = session.getParms();
                int startIndex = parameters.containsKey("start-index") ? Integer.parseInt(parameters.get("start-index")) : 1;
                return json(album(new File(mRoot, path.get(6)), startIndex));
            }
            // Only the sizes s1280 and s320-c are served, whereas the service's image addresses
            // took other size codes as well.
            if (path.size() == 4 && path.get(0).equals("photos")
                    && (path.get(2).equals("s1280") || path.get(2).equals("s320-c"))) {
                File photo = new File(new File(mRoot, path.get(1)), path.get(3));
                if (photo.isFile()) {
                    return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new FileInputStream(photo), photo.length());
                }
            }
        } catch (IOException | JSONException | ParseException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
    }

    private Response json(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toString());
    }

    private String photoUrl(File album, String size, File photo) {
        return getBaseUrl() + "/photos/" + Uri.encode(album.getName()) + size + "/" + Uri.encode(photo.getName());
    }

    private JSONObject albums() throws JSONException {
        JSONArray entries = new JSONArray();
        File[] albums = mRoot.listFiles();
        Arrays.sort(albums);
        for (File album : albums) {
            List<File> photos = photos(album);
            if (!album.isDirectory() || photos.isEmpty()) {
                continue;
            }
            entries.put(new JSONObject()
                    .put("title", text(album.getName()))
                    .put("gphoto$numphotos", text(photos.size()))
                    .put("media$group", new JSONObject().put("media$thumbnail",
                            new JSONArray().put(new JSONObject().put("url", photoUrl(album, "/s320-c", photos.get(0))))))
                    .put("link", new JSONArray().put(new JSONObject().put("href",
                            getBaseUrl() + ALBUMS_PATH + "/albumid/" + Uri.encode(album.getName()) + "?alt=json"))));
        }
        return new JSONObject().put("feed", new JSONObject().put("entry", entries));
    }

    private JSONObject album(File album, int startIndex) throws IOException, JSONException, ParseException {
        List<File> photos = photos(album);
        JSONArray entries = new JSONArray();
        SimpleDateFormat published = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        published.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = startIndex - 1; i < Math.min(photos.size(), startIndex - 1 + PAGE_SIZE); i++) {
            File photo = photos.get(i);
            ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
            String original = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            SimpleDateFormat exifDate = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            exifDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            long date = original != null ? exifDate.parse(original).getTime() : photo.lastModified();
            JSONObject entry = new JSONObject()
                    .put("content", new JSONObject().put("src", photoUrl(album, "", photo)))
                    .put("published", text(published.format(date)))
                    .put("title", text(photo.getName()))
                    .put("gphoto$width", text(exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)))
                    .put("gphoto$height", text(exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)));
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                entry.put("georss$where", new JSONObject().put("gml$Point",
                        new JSONObject().put("gml$pos", text(latLong[0] + " " + latLong[1]))));
            }
            entries.put(entry);
        }
        return new JSONObject().put("feed", new JSONObject()
                .put("title", text(album.getName()))
                .put("entry", entries));
    }
}
