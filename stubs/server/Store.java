// Stand-in for the app's backend: its storage. Each table is one JSON array file in the data folder
// (users.json, sms.json, babies.json ...), read and written whole on every call, so a restarted
// server over the same folder sees the same data. Ids come from seq.json and are never reused.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;

final class Store {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    final File dir;

    Store(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    synchronized JsonArray rows(String table) {
        JsonElement e = read(table);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    synchronized void save(String table, JsonArray rows) {
        write(table, rows);
    }

    synchronized JsonObject first(String table, Predicate<JsonObject> p) {
        return first(rows(table), p);
    }

    static JsonObject first(JsonArray rows, Predicate<JsonObject> p) {
        for (JsonElement e : rows) if (p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    /** Last row of the table that matches, i.e. the newest. */
    synchronized JsonObject last(String table, Predicate<JsonObject> p) {
        JsonObject found = null;
        for (JsonElement e : rows(table)) if (p.test(e.getAsJsonObject())) found = e.getAsJsonObject();
        return found;
    }

    synchronized void add(String table, JsonObject row) {
        JsonArray rows = rows(table);
        rows.add(row);
        write(table, rows);
    }

    synchronized int nextId(String table) {
        JsonElement e = read("seq");
        JsonObject seq = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        int id = (seq.has(table) ? seq.get(table).getAsInt() : 0) + 1;
        seq.addProperty(table, id);
        write("seq", seq);
        return id;
    }

    File file(String relative) {
        File f = new File(dir, relative);
        f.getParentFile().mkdirs();
        return f;
    }

    private JsonElement read(String table) {
        File f = new File(dir, table + ".json");
        if (!f.exists()) return null;
        try {
            return JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private void write(String table, JsonElement value) {
        try {
            File tmp = new File(dir, table + ".json.tmp");
            Files.writeString(tmp.toPath(), GSON.toJson(value), StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), new File(dir, table + ".json").toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
