/*
 * Config held as nested maps by dotted path, read and written with SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import org.bukkit.*;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML configuration: dotted paths over nested maps, written and read with
 * SnakeYAML. Locations and ItemStacks are written as maps whose "==" key names their class.
 */
public class FileConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();

    /** A section is returned as its map, so it is never null. */
    public Object get(String path) {
        // An empty path gives null here, unlike Bukkit, which returns the root section for it.
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public ItemStack getItemStack(String path) {
        Object value = get(path);
        return value instanceof ItemStack ? (ItemStack) value : null;
    }

    /** A null value removes the path, a whole section included. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        }else{
            section.put(keys[keys.length - 1], value);
        }
    }

    @SuppressWarnings("unchecked")
    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object data = read(new Yaml().load(reader));
            // A top level that is not a map gives an empty config here, where Bukkit throws
            // InvalidConfigurationException for anything but an empty file.
            root = data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<String, Object>();
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new Yaml(options).dump(write(root)).getBytes(StandardCharsets.UTF_8));
    }

    private static Object read(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put(String.valueOf(entry.getKey()), read(entry.getValue()));
        }
        Object type = map.get("==");
        if (Location.class.getName().equals(type)) {
            return new Location(Bukkit.getWorld((String) map.get("world")), number(map, "x"), number(map, "y"),
                    number(map, "z"), (float) number(map, "yaw"), (float) number(map, "pitch"));
        }
        if (ItemStack.class.getName().equals(type)) {
            // Only the material is read back, where Bukkit also restores amount, durability and
            // meta.
            return new ItemStack(Material.valueOf((String) map.get("type")));
        }
        return map;
    }

    private static double number(Map<String, Object> map, String key) {
        return ((Number) map.get(key)).doubleValue();
    }

    private static Object write(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Location) {
            Location location = (Location) value;
            map.put("==", Location.class.getName());
            map.put("world", location.getWorld().getName());
            map.put("x", location.getX());
            map.put("y", location.getY());
            map.put("z", location.getZ());
            map.put("yaw", (double) location.getYaw());
            map.put("pitch", (double) location.getPitch());
        }else if (value instanceof ItemStack) {
            map.put("==", ItemStack.class.getName());
            map.put("type", ((ItemStack) value).getType().name());
        }else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), write(entry.getValue()));
            }
        }else{
            return value;
        }
        return map;
    }
}
