/*
 * Outgoing channels only.
 */
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's Messenger. */
public interface Messenger {
    void registerOutgoingPluginChannel(Plugin plugin, String channel);

    boolean isOutgoingChannelRegistered(Plugin plugin, String channel);
}
