package com.dalvenor.app.data;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Objects kept as JSON files in the app's cache folder, one file a key, for offline reading. */
public class DataCache {
    private final File folder;
    private final Gson gson = new Gson();

    public DataCache(Context context) {
        folder = new File(context.getCacheDir(), "data");
        folder.mkdirs();
    }

    public void put(String key, Object value) {
        try (FileOutputStream out = new FileOutputStream(new File(folder, key))) {
            out.write(gson.toJson(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The object kept under the key, read as the given type, or null when there is none. */
    public <T> T get(String key, Class<T> kind, Type type) {
        File file = new File(folder, key);
        if (!file.exists())
            return null;
        try {
            return kind.cast(gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type));
        } catch (IOException e) {
            return null;
        }
    }
}
