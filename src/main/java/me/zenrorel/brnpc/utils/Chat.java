package me.zenrorel.brnpc.utils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Class: Just an easy method to translate & colour codes
 * Class: Also separates text with a divider line and an empty line
 */

public class Chat
{
    public static String code(String str)
    {
        return ChatColor.translateAlternateColorCodes('&', str);
    }

    public static void lineln(Player p)
    {
        // &8 comes before &m because a colour code clears formatting; strikethrough then turns the
        // dashes into a solid rule.
        p.sendMessage(Chat.code("&8&m-----------------------------------------------"));
        p.sendMessage("");
    }

    public static void lnline(Player p)
    {
        p.sendMessage("");

        p.sendMessage(Chat.code("&8&m-----------------------------------------------"));
    }
}
