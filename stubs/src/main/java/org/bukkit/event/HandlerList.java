package org.bukkit.event;

/** Stand-in for Bukkit's HandlerList; the stand-in's PluginManager finds handlers by reflection instead. */
public class HandlerList {
}
