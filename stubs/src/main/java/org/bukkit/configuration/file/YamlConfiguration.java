// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to YAML; parsing and writing hand on to SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    /** Reads file; a missing file gives an empty configuration and an unreadable one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(new FileReader(file, StandardCharsets.UTF_8));
            } catch (Exception e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    @Override
    public String saveToString() {
        if (options.copyDefaults()) {
            defaults.forEach((path, value) -> {
                if (!isSet(path)) {
                    set(path, value);
                }
            });
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header() == null ? "" : options.header().lines().map(line -> "# " + line + "\n").collect(Collectors.joining());
        return header + (root.isEmpty() ? "" : new Yaml(dumper).dump(root));
    }

    @Override
    public void loadFromString(String contents) {
        Object data = new Yaml().load(contents);
        if (data != null && !(data instanceof Map)) {
            // Bukkit throws InvalidConfigurationException here, which load passes on; this stub
            // throws IllegalArgumentException.
            throw new IllegalArgumentException("Top level is not a map.");
        }
        root.clear();
        if (data != null) {
            ((Map<?, ?>) data).forEach((key, value) -> set(String.valueOf(key), value));
        }
    }
}
