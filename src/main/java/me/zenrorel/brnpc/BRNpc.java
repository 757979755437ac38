/*
 * Starts and stops the plugin. On enable it publishes the single instance through getInstance,
 * wires the npc command and two listeners, opens the BungeeCord outgoing channel, injects a
 * PacketReader into players already online and rebuilds every saved NPC from the config. On
 * disable it removes those readers again. npcSetup and check share checkedIds, which is cleared
 * once a rebuild ends.
 */
package me.zenrorel.brnpc;

import java.util.ArrayList;
import java.util.List;

import me.zenrorel.brnpc.NPC.NPC;
import me.zenrorel.brnpc.commands.NpcCommands;
import me.zenrorel.brnpc.listeners.QuitEvent;
import me.zenrorel.brnpc.utils.Chat;
import me.zenrorel.brnpc.utils.packet.PacketReader;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class BRNpc extends JavaPlugin {

    private List<Integer> checkedIds = new ArrayList<>();
    private static BRNpc instance;
    @Override
    public void onEnable() {
        // Set first because the NpcCommands field initializer calls getInstance().getConfig(),
        // which would fail on a null instance.
        instance = this;
        getCommand("npc").setExecutor(new NpcCommands());
        getServer().getPluginManager().registerEvents(new NpcCommands(), this);
        getServer().getPluginManager().registerEvents(new QuitEvent(), this);
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        if (!Bukkit.getOnlinePlayers().isEmpty()){
            for (Player player : Bukkit.getOnlinePlayers()){
                PacketReader reader = new PacketReader();
                reader.inject(player);
            }
        }
        saveDefaultConfig();
        npcSetup();
    }
    public void npcSetup(){
        // Ids have gaps after removals, so each pass asks check for the next existing section.
        // With sections 1, 3 and 4 and a total of 3, the passes yield 1, then 3 (2 is missing),
        // then 4 (3 is taken).
        for (int i = 0; i<getConfig().getInt("total"); i++){
            int num = i+1;
            num = check(num);
            NPC npc = new NPC(getConfig().getString("npcs."+num+".name"),(Location)getConfig().get("npcs."+num+".location"),
                    getConfig().getString("npcs."+num+".skin"));
            NpcCommands.putNPC(Chat.code(getConfig().getString("npcs." + num + ".name")), npc);
            npc.putEquipInMap(getConfig().getItemStack("npcs." + num + ".helmet"), 4);
            npc.putEquipInMap(getConfig().getItemStack("npcs." + num + ".chestplate"), 3);
            npc.putEquipInMap(getConfig().getItemStack("npcs." + num + ".leggings"), 2);
            npc.putEquipInMap(getConfig().getItemStack("npcs." + num + ".boots"), 1);
            npc.putEquipInMap(getConfig().getItemStack("npcs." + num + ".helditem"), 0);
        }
        checkedIds.clear();
    }
    /**
     * Recursively climbs from num to the first id whose section exists and that this pass has not
     * yet returned. The climb only ends on such a section, so total must not exceed the number of
     * sections.
     */
    private int check(int num){
        if (getConfig().get("npcs."+num) != null){
            if (checkedIds.contains(num)){
                num++;
                return check(num);
            }else{
                checkedIds.add(num);
                return num;
            }
        }else{
            num++;
            return check(num);
        }
    }
    @Override
    public void onDisable() {
        if (!Bukkit.getOnlinePlayers().isEmpty()){
            for (Player player : Bukkit.getOnlinePlayers()){
                PacketReader reader = new PacketReader();
                reader.uninject(player);
            }
        }
    }
    public static BRNpc getInstance(){
        return instance;
    }
}
