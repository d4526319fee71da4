package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's FileConfiguration, written from this project's callers: top-level keys only, read
 * and written as YAML by SnakeYAML; a key missing from the file falls back to the defaults.
 */
public class FileConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private boolean copyDefaults;

    public FileConfiguration(File file, InputStream defaults) throws IOException {
        try (InputStream in = defaults) {
            read(in, this.defaults);
        }
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                read(in, values);
            }
        }
    }

    private static void read(InputStream in, Map<String, Object> into) {
        Map<String, Object> read = new Yaml().load(in);
        if (read != null) {
            into.putAll(read);
        }
    }

    public Options options() {
        return new Options();
    }

    public String getString(String path) {
        Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
        return value == null ? null : value.toString();
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    /** Writes the values, and the defaults they lack when copyDefaults is on. */
    public void save(File file) throws IOException {
        if (copyDefaults) {
            defaults.forEach(values::putIfAbsent);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(values));
    }

    public class Options {

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}
