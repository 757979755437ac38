/*
 * Handles every /npc subcommand and the NPC click and join events, keeping live NPCs in a static
 * map keyed by colour-coded name and persisting them in the plugin config. Most commands look an
 * NPC up by name in the map, change it, show it again to online players, then find its numeric
 * config id with getId and save. getId, check and checkForNull walk the config ids through
 * checkedIds, which is cleared after each walk. An equip command parks an id in equiping until the
 * player's next NPC click, which onClick turns into saved equipment. Other clicks send the player
 * to a BungeeCord server or run a stored command.
 */
package me.zenrorel.brnpc.commands;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.zenrorel.brnpc.BRNpc;
import me.zenrorel.brnpc.NPC.NPC;
import me.zenrorel.brnpc.utils.Chat;
import me.zenrorel.brnpc.utils.events.ClickNPC;
import me.zenrorel.brnpc.utils.packet.PacketReader;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class NpcCommands implements CommandExecutor, Listener {
    /**
     * Maps a player to the config id of a pending equip request; 0 or absent means none. Static,
     * so the executor and the separately registered listener see the same entries.
     */
    private static Map<Player, Integer> equiping = new HashMap<>();
    /**
     * Ids already returned during the current walk by check or checkForNull. It belongs to each
     * instance, so the executor and the listener keep separate lists.
     */
    private List<Integer> checkedIds = new ArrayList<>();
    /**
     * Keys are names with & replaced by §. Renamed and removed NPCs leave their old key mapped to
     * null, so every reader must treat null as absent.
     */
    private static Map<String, NPC> npcs = new HashMap<>();
    /**
     * Taken once when the instance is built, so BRNpc.getInstance() must already be set by then.
     */
    FileConfiguration config = BRNpc.getInstance().getConfig();
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.hasPermission("npc.use")) {
                if (args.length == 0) {
                    sendHelpMessage(player);
                }else if (args[0].equals("create")) {
                    if (args.length >= 2) {
                        int id = 0;
                        int total = 1+config.getInt("total");
                        // The search starts at the stored total plus one and moves past ids whose
                        // name is set. With sections 1 and 3 and a stored total of 2,
                        // checkForNull(3) skips 3 and returns 4, so gaps left by removals are not
                        // refilled. Because the start is at least 1, the first call already
                        // returns a nonzero id.
                        for (int i = 0; i<total; i++){
                            id = checkForNull(total);
                            if (id != 0){
                                break;
                            }
                        }
                        // Drops the id just handed out, so the next walk starts with an empty
                        // list.
                        checkedIds.clear();
                        player.sendMessage(Chat.code("&aYou created a new npc"));
                        // total counts NPCs, not the highest id. npcSetup and getId use it to know
                        // how many sections to visit.
                        config.set("total", config.getInt("total")+1);
                        // A third argument is the skin. Without one, the skin falls back to the
                        // name as typed.
                        if (args.length>2){
                            NPC npc = new NPC(Chat.code(args[1]), player.getLocation(), args[2]);
                            for (Player p : Bukkit.getOnlinePlayers()){
                                npc.show(p);
                            }
                            npcs.put(args[1].replaceAll("&", "\u00a7"), npc);
                            config.set("npcs."+id+".name", Chat.code(args[1]));
                            config.set("npcs."+id+".skin", args[2]);
                            config.set("npcs."+id+".location", player.getLocation());
                            // Every slot is stored as air, so npcSetup finds an item under each
                            // equipment key.
                            config.set("npcs."+id+".helmet", new ItemStack(Material.AIR));
                            config.set("npcs."+id+".chestplate", new ItemStack(Material.AIR));
                            config.set("npcs."+id+".leggings", new ItemStack(Material.AIR));
                            config.set("npcs."+id+".boots", new ItemStack(Material.AIR));
                            config.set("npcs."+id+".helditem", new ItemStack(Material.AIR));
                            BRNpc.getInstance().saveConfig();
                            return false;
                        }
                        NPC npc = new NPC(Chat.code(args[1]), player.getLocation(), args[1]);
                        for (Player p : Bukkit.getOnlinePlayers()){
                            npc.show(p);
                        }
                        npcs.put(args[1].replaceAll("&", "\u00a7"), npc);
                        config.set("npcs."+id+".name", Chat.code(args[1]));
                        config.set("npcs."+id+".skin", args[1]);
                        config.set("npcs."+id+".location", player.getLocation());
                        config.set("npcs."+id+".helmet", new ItemStack(Material.AIR));
                        config.set("npcs."+id+".chestplate", new ItemStack(Material.AIR));
                        config.set("npcs."+id+".leggings", new ItemStack(Material.AIR));
                        config.set("npcs."+id+".boots", new ItemStack(Material.AIR));
                        config.set("npcs."+id+".helditem", new ItemStack(Material.AIR));
                        BRNpc.getInstance().saveConfig();
                        return false;
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc create [<name>] or /npc create [<name>] [<skin>]"));
                    }
                }else if (args[0].equals("rename")){
                    if (args.length >= 3) {
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        NPC npc = npcs.get(args[1].replaceAll("&", "\u00a7"));
                        player.sendMessage(Chat.code("&aYou changed the name of "+args[1]+" &anpc"));
                        // The old key stays in the map with a null value. Lookups treat null as
                        // not found, and showNPCS and list skip it.
                        npcs.put(args[1].replaceAll("&", "\u00a7"), null);
                        npc.setCustomName(Chat.code(args[2]));
                        npcs.put(args[2].replaceAll("&", "\u00a7"), npc);
                        // Must run before the config name is overwritten below, because getId
                        // matches against the stored old name.
                        int id = getId(args[1]);
                        checkedIds.clear();
                        config.set("npcs."+id+".name", Chat.code(args[2]));
                        BRNpc.getInstance().saveConfig();
                        for (Player p : Bukkit.getOnlinePlayers()){
                            npc.show(p);
                        }
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc name [<oldName>] [<newName>]"));
                    }
                }else if (args[0].equals("tphere")){
                    if (args.length == 2){
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        NPC npc = npcs.get(args[1].replaceAll("&", "\u00a7"));
                        player.sendMessage(Chat.code("&aYou teleported "+args[1]+" &anpc to you"));
                        npc.setLocation(player.getLocation());
                        for (Player p : Bukkit.getOnlinePlayers()){
                            npc.show(p);
                        }
                        npcs.put(args[1].replaceAll("&", "\u00a7"), npc);
                        int id = getId(args[1]);
                        checkedIds.clear();
                        config.set("npcs."+id+".location", player.getLocation());
                        BRNpc.getInstance().saveConfig();
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc tphere [<name>]"));
                    }
                }else if (args[0].equals("tp")){
                    if (args.length == 2){
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        NPC npc = npcs.get(args[1].replaceAll("&", "\u00a7"));
                        player.teleport(npc.getLocation());
                        player.sendMessage(Chat.code("&aYou teleported to "+args[1]+" &anpc"));
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc tp [<name>]"));
                    }
                }else if (args[0].equals("skin")) {
                    if (args.length >= 3) {
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        NPC npc = npcs.get(args[1].replaceAll("&", "\u00a7"));
                        npc.setSkin(args[2]);
                        npc.setCustomName(args[1].replaceAll("&", "\u00a7"));
                        player.sendMessage(Chat.code("&aYou changed the skin of " + args[1] + " &anpc"));
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            npc.show(p);
                        }
                        npcs.put(args[1].replaceAll("\\xa7", "\u00a7").replaceAll("&", "\u00a7"), npc);
                        int id = getId(args[1]);
                        checkedIds.clear();
                        config.set("npcs." + id + ".skin", args[2]);
                        BRNpc.getInstance().saveConfig();
                    } else {
                        player.sendMessage(Chat.code("&cPlease do /npc skin [<name>] [<skinName>]"));
                    }
                }else if (args[0].equals("equip")){
                    if (args.length >= 2){
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        // Only the id is stored here. The item is taken on the player's next NPC
                        // click in onClick. If getId finds no matching entry it stores 0, which
                        // onClick reads as no equip pending.
                        equiping.put(player, getId(args[1]));
                        player.sendMessage(Chat.code("&aRight click with an item on "+args[1]+" &anpc"));
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc equip [<name>]"));
                    }
                }else if (args[0].equals("equipclear")){
                    if (args.length >= 2){
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        player.sendMessage(Chat.code("&aYou cleared the equipment of "+args[1]+" &anpc"));
                        NPC npc = npcs.get(args[1].replaceAll("&", "\u00a7"));
                        npc.clearEquipment(player);
                        int id = getId(args[1]);
                        config.set("npcs."+id+".helmet", new ItemStack(Material.AIR));
                        config.set("npcs."+id+".chestplate", new ItemStack(Material.AIR));
                        config.set("npcs."+id+".leggings", new ItemStack(Material.AIR));
                        config.set("npcs."+id+".boots", new ItemStack(Material.AIR));
                        config.set("npcs."+id+".helditem", new ItemStack(Material.AIR));
                        BRNpc.getInstance().saveConfig();
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc equipclear [<name>]"));
                    }
                }else if (args[0].equals("cmdset")){
                    if (args.length >= 3){
                        String cmd = "";
                        int num = 0;
                        // Joins every argument from the third on with single spaces. For /npc
                        // cmdset Bob say hi there, args is [cmdset, Bob, say, hi, there] and cmd
                        // becomes say hi there.
                        for (String arg : args){
                            ++num;
                            if (num == 3){
                                cmd = arg;
                            }
                            if (num>3){
                                cmd = cmd+" "+arg;
                            }
                        }
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        player.sendMessage(Chat.code("&aYou added command to "+args[1]+" &anpc"));
                        int id = getId(args[1]);
                        checkedIds.clear();
                        // onClick runs it later through performCommand as the clicking player, but
                        // only when no server is set for the same NPC.
                        config.set("npcs."+id+".cmd", cmd);
                        BRNpc.getInstance().saveConfig();
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc cmdset [<name>] [<cmd>]"));
                    }
                }else if (args[0].equals("cmdreset")){
                    if (args.length == 2){
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        player.sendMessage(Chat.code("&aYou resetted the commands of "+args[1]+" &anpc"));
                        int id = getId(args[1]);
                        checkedIds.clear();
                        // Setting null deletes the key, so onClick's null check no longer finds a
                        // command.
                        config.set("npcs."+id+".cmd", null);
                        BRNpc.getInstance().saveConfig();
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc cmdreset [<name>]"));
                    }
                }else if (args[0].equals("serverset")) {
                    if (args.length == 3){
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        NPC npc = npcs.get(args[1].replaceAll("&", "\u00a7"));
                        player.sendMessage(Chat.code("&aYou changed the server of "+args[1]+" &anpc"));
                        for (Player p : Bukkit.getOnlinePlayers()){
                            npc.show(p);
                        }
                        int id = getId(args[1]);
                        checkedIds.clear();
                        // This name is later sent unchanged in a BungeeCord Connect message when
                        // the NPC is clicked.
                        config.set("npcs."+id+".server", args[2]);
                        BRNpc.getInstance().saveConfig();
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc serverset [<name>] [<serverName>]"));
                    }
                }else if (args[0].equals("list")) {
                        Chat.lineln(player);
                        if (!(npcs.values().isEmpty())) {
                            for (NPC npc : npcs.values()) {
                                if (npc != null) {
                                    player.sendMessage(npc.getName()+Chat.code(" &bLocation: "+npc.getLocation()));
                                }
                            }
                        }
                        Chat.lnline(player);
                }else if (args[0].equals("serverreset")){
                    if (args.length == 2){
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        NPC npc = npcs.get(args[1].replaceAll("&", "\u00a7"));
                        player.sendMessage(Chat.code("&aYou resetted the server of "+args[1]+" &anpc"));
                        for (Player p : Bukkit.getOnlinePlayers()){
                            npc.show(p);
                        }
                        int id = getId(args[1]);
                        config.set("npcs."+id+".server", null);
                        BRNpc.getInstance().saveConfig();
                    }else{
                        player.sendMessage(Chat.code("&cPlease do /npc serverreset [<name>]"));
                    }
                }else if (args[0].equals("remove")) {
                    if (args.length == 2) {
                        if (npcs.get(args[1].replaceAll("&", "\u00a7")) == null){
                            player.sendMessage(Chat.code("&cNo npc with this name found"));
                            return false;
                        }
                        NPC npc = npcs.get(args[1].replaceAll("&", "\u00a7"));
                        npc.destroy();
                        player.sendMessage(Chat.code("&aYou removed " + args[1] + " &anpc"));
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            npc.show(p);
                        }
                        npcs.put(args[1].replaceAll("&", "\u00a7"), null);
                        int id = getId(args[1]);
                        checkedIds.clear();
                        // Deletes the whole id section, leaving a gap that check skips on later
                        // walks. total drops by one so those walks still visit exactly the
                        // remaining sections.
                        config.set("npcs." + id, null);
                        config.set("total", config.getInt("total")-1);
                        BRNpc.getInstance().saveConfig();
                    } else {
                        player.sendMessage(Chat.code("&cPlease do /npc remove [<name>]"));
                    }
                }else{
                    sendHelpMessage(player);
                }
            } else {
                // Players without npc.use get a reply worded like an unknown-command message.
                sender.sendMessage("Unknown command. Type /help for help");
            }

        } else {
            sender.sendMessage(Chat.code("&cThis command is only for players"));
        }
        return false;
    }
    private void sendHelpMessage(Player player){
        Chat.lineln(player);
        player.sendMessage(Chat.code(" &f- &b/npc create [<name>] [<skin>] &7(Create new npc)"));
        player.sendMessage(Chat.code(" &f- &b/npc remove [<name>] &7(Remove npc)"));
        player.sendMessage(Chat.code(" &f- &b/npc rename [<oldName>] [<newName>] &7(Rename npc)"));
        player.sendMessage(Chat.code(" &f- &b/npc skin [<name>] [<skinName>] &7(Change npc skin)"));
        player.sendMessage(Chat.code(" &f- &b/npc tp [<name>] &7(Teleport to npc)"));
        player.sendMessage(Chat.code(" &f- &b/npc tphere [<name>] &7(Teleport npc to you)"));
        player.sendMessage(Chat.code(" &f- &b/npc cmdset [<name>] [<cmd>] &7(Set command of npc)"));
        player.sendMessage(Chat.code(" &f- &b/npc cmdreset [<name>] &7(Reset the command of npc (removing the command))"));
        player.sendMessage(Chat.code(" &f- &b/npc serverset [<name>] [<serverName>] &7(Will send players to server on click)"));
        player.sendMessage(Chat.code(" &f- &b/npc serverreset [<name>] &7(Reset the server of the npc (removing the server))"));
        player.sendMessage(Chat.code(" &f- &b/npc list &7(Will send to you the npc list)"));
        player.sendMessage(Chat.code(" &f- &b/npc equip [<name>] &7(Add items to the npc)"));
        player.sendMessage(Chat.code(" &f- &b/npc equipclear [<name>] &7(Clear the equipment of the npc)"));
        Chat.lnline(player);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        // Shows every live NPC to the joining player, then injects a PacketReader for them, as
        // onEnable does for players already online.
        showNPCS(e.getPlayer());
        PacketReader reader = new PacketReader();
        reader.inject(e.getPlayer());
    }
    public void showNPCS(Player player){
        for (NPC npc : npcs.values()){
            if (npc != null) {
                npc.show(player);
            }
        }
    }
    /**
     * Returns the live static map itself, so a caller's changes are seen by every command and
     * listener.
     */
    public static Map<String, NPC> getNpcs() {
        return npcs;
    }
    /**
     * Same walk as BRNpc.check. It climbs from num to the first id whose section exists and is not
     * yet in checkedIds, then records it. The empty-list branch behaves like the not-contained
     * branch. The climb only stops on such a section, so callers must not ask for more ids than
     * there are sections.
     */
    public int check(int num){
        if (config.get("npcs." + num) != null) {
            if (checkedIds != null && !checkedIds.isEmpty()) {
                if (checkedIds.contains(num)) {
                    num++;
                    return check(num);
                } else {
                    checkedIds.add(num);
                    return num;
                }
            } else {
                checkedIds.add(num);
                return num;
            }
        }else{
            num++;
            return check(num);
        }
    }
    /**
     * Climbs from num to the first id that has no stored name and that this walk has not already
     * returned, then records it. Unlike check, it tests the .name key, so a section without a name
     * also counts as free.
     */
    public int checkForNull(int num){
            if (config.get("npcs." + num + ".name") != null) {
                num++;
                return checkForNull(num);
            } else {
                if (checkedIds != null && !checkedIds.isEmpty()) {
                    if (checkedIds.contains(num)) {
                        num++;
                        return checkForNull(num);
                    } else {
                        checkedIds.add(num);
                        return num;
                    }
                } else {
                    checkedIds.add(num);
                    return num;
                }
            }
    }
    /**
     * Normalises the key the same way the commands do, so NPCs loaded from config are found by
     * names typed with &.
     */
    public static void putNPC(String name, NPC npc){
        npcs.put(name.replaceAll("&", "\u00a7"), npc);
        BRNpc.getInstance().saveConfig();
    }
    @EventHandler
    public void onClick(ClickNPC e){
        Player player = e.getPlayer();
        NPC npc = e.getNpc();
        // Only whether the stored id is positive is read. The item goes to the NPC actually
        // clicked, whose id is looked up from its name below.
        if (equiping.getOrDefault(player, 0)>0){
            ItemStack item = player.getItemInHand();
            // Clicking empty-handed leaves the request pending for the next click.
            if (item == null || item.getType().equals(Material.AIR)){
                return;
            }
            int slot = NPC.getSlot(item);
            npc.setEquipment(player, item);
            // NPC.getSlot picks the slot from the item. Slots 4 down to 0 map to helmet,
            // chestplate, leggings, boots and held item, the same keys npcSetup reads back.
            String inConfigSlot = slot == 4 ? ".helmet" : slot == 3 ?
                    ".chestplate" : slot == 2 ? ".leggings" : slot == 1 ?
                    ".boots" : slot == 0 ? ".helditem" : null;
            if (inConfigSlot != null){
                // Names are held with §, while getId compares in & form, so the name is converted
                // before the lookup.
                config.set("npcs."+getId(npc.getName().replaceAll("\\xa7", "&"))+inConfigSlot, item);
            }else{
                player.sendMessage(Chat.code("&cThere is an error, please report this"));
            }
            BRNpc.getInstance().saveConfig();
            // One item per /npc equip: the request ends after a successful click.
            equiping.put(player, 0);
        }else {
            // Without an equip request the click is routed, and a stored server takes precedence
            // over a stored command.
            int id = getId(e.getNpc().getName().replaceAll("\\xa7", "&"));
            checkedIds.clear();
            if (BRNpc.getInstance().getConfig().get("npcs." + id + ".server") != null) {
                // BungeeCord's Connect plugin message takes the target server name as its second
                // UTF field. It relies on the outgoing channel registered in onEnable.
                ByteArrayDataOutput out = ByteStreams.newDataOutput();
                out.writeUTF("Connect");
                out.writeUTF(BRNpc.getInstance().getConfig().getString("npcs." + id + ".server"));
                e.getPlayer().sendPluginMessage(BRNpc.getInstance(), "BungeeCord", out.toByteArray());
            } else if (BRNpc.getInstance().getConfig().get("npcs." + id + ".cmd") != null) {
                e.getPlayer().performCommand(config.getString("npcs." + id + ".cmd"));
            }
        }
    }
    /**
     * Returns the config id whose stored name, with § turned into &, equals name, or 0 if none
     * matches. It visits ids in the same order as npcSetup; for example, name &aBob matches a
     * stored §aBob. checkedIds is cleared on return so the next walk starts empty.
     */
    public int getId(String name){
        int id = 0;
        int number = 0;
        String sectionSign = "\\xa7";
        for (int i = 0; i < config.getInt("total"); i++) {
            number = i + 1;
            number = check(number);
            if (Objects.equals(config.getString("npcs." + number + ".name").replaceAll(sectionSign, "&"), name)) {
                id = number;
                break;
            }
        }
        checkedIds.clear();
        return id;
    }
}
