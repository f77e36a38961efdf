// Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the class path and
// creates the entrypoints that they list. The game directory is the system property
// fabric.gameDir, by default the working directory.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL file : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        // This only builds the path; unlike Fabric Loader, which creates the config folder when it
        // is missing, the folder is not created here.
        return Path.of(System.getProperty("fabric.gameDir", ".")).resolve("config");
    }

    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (mod.has("mixins")) {
                mod.getAsJsonArray("mixins").forEach(config -> configs.add(config.getAsString()));
            }
        }
        return configs;
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return createEntrypoints(mods, key, type);
    }

    public <T> List<T> getEntrypoints(String modId, String key, Class<T> type) {
        return createEntrypoints(mods.stream().filter(mod -> mod.get("id").getAsString().equals(modId)).toList(), key, type);
    }

    /** Entrypoint classes load through the class loader of their type: the game's. */
    private static <T> List<T> createEntrypoints(List<JsonObject> fromMods, String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : fromMods) {
            JsonObject lists = mod.getAsJsonObject("entrypoints");
            if (lists == null || !lists.has(key)) {
                continue;
            }
            for (JsonElement name : lists.getAsJsonArray(key)) {
                try {
                    // Each entry is read as a class name and built with its no-argument
                    // constructor; unlike Fabric Loader, an entry written as an object with an
                    // adapter and value fails here.
                    Class<?> entrypoint = Class.forName(name.getAsString(), true, type.getClassLoader());
                    entrypoints.add(type.cast(entrypoint.getConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not create entrypoint " + name, exception);
                }
            }
        }
        return entrypoints;
    }
}
