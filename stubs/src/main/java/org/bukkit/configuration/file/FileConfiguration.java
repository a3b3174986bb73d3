// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Settings as nested sections (ordered maps) addressed by dotted paths, with defaults beside them. */
public abstract class FileConfiguration {
    protected final Map<String, Object> root = new LinkedHashMap<>();
    protected final Map<String, Object> defaults = new LinkedHashMap<>();

    /** The value at path, a section as a map, else the default, else null. */
    public Object get(String path) {
        Object value = find(path);
        // Defaults are kept flat and looked up by the exact path only, so addDefault("a.b", 1)
        // still leaves get("a") null, where Bukkit returns the defaults' section.
        return value != null ? value : defaults.get(path);
    }

    private Object find(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) {
                return null;
            }
            node = section.get(part);
        }
        return node;
    }

    /** Sets or, with null, removes the value at path; a section is copied whole. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            section = (Map<String, Object>) section.compute(parts[i], (key, old) -> old instanceof Map ? old : new LinkedHashMap<>());
        }
        if (value == null) {
            section.remove(parts[parts.length - 1]);
        } else {
            section.put(parts[parts.length - 1], copy(value));
        }
    }

    private static Object copy(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((key, child) -> copy.put(String.valueOf(key), copy(child)));
            return copy;
        }
        return value;
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isSet(String path) { return find(path) != null; }
    public void addDefault(String path, Object value) { defaults.put(path, value); }

    /** Top-level keys, or with deep every section path and leaf, in file order. */
    public Set<String> getKeys(boolean deep) {
        // Only stored values are walked, whereas Bukkit also adds the default keys when
        // copyDefaults is on.
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(root, "", deep, keys);
        return keys;
    }

    private static void collectKeys(Map<?, ?> section, String prefix, boolean deep, Set<String> keys) {
        section.forEach((key, value) -> {
            keys.add(prefix + key);
            if (deep && value instanceof Map<?, ?> child) {
                collectKeys(child, prefix + key + ".", true, keys);
            }
        });
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof Map ? null : value.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).collect(Collectors.toList()) : new ArrayList<>();
    }

    public void load(Reader reader) throws IOException {
        try (BufferedReader lines = new BufferedReader(reader)) {
            loadFromString(lines.lines().collect(Collectors.joining("\n")));
        }
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents);
}
