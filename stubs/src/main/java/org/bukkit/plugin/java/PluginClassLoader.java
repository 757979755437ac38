package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's plugin class loader: reads plugin.yml from a plugin jar or classes folder
 * and loads the plugin's own classes itself, so each start begins with fresh classes.
 */
public class PluginClassLoader extends URLClassLoader {
    public final Map<String, Object> description;
    final File dataFolder;
    public final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public PluginClassLoader(File file, File pluginsFolder) throws Exception {
        super(new URL[] {file.toURI().toURL()}, PluginClassLoader.class.getClassLoader());
        try (InputStream in = findResource("plugin.yml").openStream()) {
            description = (Map<String, Object>) new Yaml().load(in);
        }
        dataFolder = new File(pluginsFolder, (String) description.get("name"));
        plugin = (JavaPlugin) loadClass((String) description.get("main")).newInstance();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            try {
                return findClass(name);
            } catch (ClassNotFoundException e) {
                return super.loadClass(name, resolve);
            }
        }
    }
}
