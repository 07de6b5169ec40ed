/*
 * Reads the seed JSON once at load and serves its cities, versions and suggestion slots as Gson
 * trees, giving empty values or null where a section is missing. Per-area files are read from the
 * seed folder beside it, and loadFiles copies the named images into the Store with their etag.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The catalogue data the server can't compute, read at start from the seed file (default
 * stubs/server/seed.json under the working directory, the project's base directory): the app
 * versions, cities, suggestion slots (startup images, ...) and the image files they name
 * ("files": key -> path relative to the seed file), which are put into the file store.
 */
public class Seed {

    public static final String DEFAULT_PATH = "stubs/server/seed.json";

    public final File file;

    public final JsonObject root;

    private Seed(File file, JsonObject root) {
        this.file = file;
        this.root = root;
    }

    /** Reads the seed file at the path (null: the default path, or system property ignite.server.seed). */
    public static Seed load(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            path = System.getProperty("ignite.server.seed", DEFAULT_PATH);
        }
        File f = new File(path).getAbsoluteFile();
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return new Seed(f, new JsonParser().parse(text).getAsJsonObject());
    }

    /**
     * One area's own seed data: seed/NAME.json beside the seed file (an empty object when there is
     * none), so that each area of endpoints keeps its catalogue in a file of its own.
     */
    public JsonObject part(String name) throws IOException {
        File f = new File(new File(file.getParentFile(), "seed"), name + ".json");
        if (!f.isFile()) {
            return new JsonObject();
        }
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** Puts the seed's files into the store, under their keys. */
    void loadFiles(Store store) throws IOException {
        JsonObject files = root.has("files") ? root.getAsJsonObject("files") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : files.entrySet()) {
            File f = new File(file.getParentFile(), e.getValue().getAsString());
            byte[] bytes = Files.readAllBytes(f.toPath());
            store.putFile(e.getKey(), bytes, Qiniu.etag(bytes), null);
        }
    }

    public JsonArray cities() {
        return root.has("cities") ? root.getAsJsonArray("cities") : new JsonArray();
    }

    public JsonObject city(int id) {
        for (JsonElement e : cities()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The city answered when the caller gives no coordinates. */
    public JsonObject defaultCity() {
        if (root.has("default_city")) {
            JsonObject c = city(root.get("default_city").getAsInt());
            if (c != null) {
                return c;
            }
        }
        return cities().size() > 0 ? cities().get(0).getAsJsonObject() : null;
    }

    /** The version entry for an os code ("2" = Android), or null. */
    public JsonObject version(String os) {
        JsonObject versions = root.has("versions") ? root.getAsJsonObject("versions") : new JsonObject();
        return os == null || !versions.has(os) ? null : versions.getAsJsonObject(os);
    }

    /** The entries of a suggestion slot (position_code), never null. */
    public JsonArray suggestions(String positionCode) {
        JsonObject s = root.has("suggestions") ? root.getAsJsonObject("suggestions") : new JsonObject();
        return positionCode != null && s.has(positionCode) ? s.getAsJsonArray(positionCode) : new JsonArray();
    }
}
