// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.configuration.file;

/** How a YamlConfiguration is saved: its header, and whether defaults are written with the values. */
public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    public String header() { return header; }
    public boolean copyDefaults() { return copyDefaults; }

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
