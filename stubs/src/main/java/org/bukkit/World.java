package org.bukkit;

/** Stand-in for Bukkit's World. */
public interface World {
    String getName();
}
