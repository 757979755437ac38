/*
 * Wraps a server-side EntityPlayer that is not added to any world here, and tells players about it
 * only through packets sent one player at a time. The constructor and the three setters all go
 * through build(), which makes a new entity and appends its id to entityIds. setEquipment and
 * clearEquipment write the equipment map and push those slots to every online player at once. The
 * setters send nothing, so a caller must follow them with show() for each player before the change
 * is seen. destroy() sets a flag that show() checks after its destroy packet.
 */
package me.zenrorel.brnpc.NPC;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.common.primitives.Ints;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityHeadRotation;
import net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_8_R3.PlayerConnection;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A player-shaped NPC that exists only as packets sent to each player. A new name, skin or place
 * builds a new entity, so show() first takes away every entity this NPC has been.
 */
public class NPC {
    /**
     * Slot number to item, filled by getSlot's 0 to 4 or clearEquipment's loop; entries are
     * overwritten but never removed, so a cleared NPC holds five AIR entries.
     */
    private final Map<Integer, ItemStack> equipment = new HashMap<>();
    /**
     * Grows by one id for each build() and never shrinks, so the destroy packet in show() lists
     * more ids after each rename, move or skin change.
     */
    private final List<Integer> entityIds = new ArrayList<>();
    /**
     * Made once per NPC and reused by every rebuilt profile.
     */
    private final UUID uuid = UUID.randomUUID();
    private String name;
    private Location location;
    private Property textures;
    /**
     * Replaced by each build(); its id is always the last one in entityIds.
     */
    private EntityPlayer entity;
    /**
     * Nothing sets this back to false, so a destroyed NPC cannot be shown again.
     */
    private boolean destroyed;

    /**
     * Looks up the skin before building, so the constructor waits on up to two HTTP requests, each
     * with 5 second connect and read timeouts.
     */
    public NPC(String name, Location location, String skin){
        this.name = name;
        this.location = location;
        this.textures = lookupTextures(skin);
        build();
    }
    /**
     * The new EntityPlayer takes a fresh entity id from the current name, textures and location;
     * the entity it replaces is only remembered in entityIds.
     */
    private void build(){
        GameProfile profile = new GameProfile(uuid, name);
        if (textures != null){
            profile.getProperties().put("textures", textures);
        }
        // The world must be a CraftWorld, or the cast throws ClassCastException.
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        entity = new EntityPlayer(MinecraftServer.getServer(), world, profile, new PlayerInteractManager(world));
        entity.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entityIds.add(entity.getId());
    }
    public String getName(){
        return name;
    }
    public Location getLocation(){
        return location;
    }
    /**
     * Only the current entity's id, which is what a click is matched against; a click on an entity
     * from before the last rebuild does not match.
     */
    public int getEntityId(){
        return entity.getId();
    }
    /**
     * Like the other two setters, this rebuilds but sends nothing; players keep seeing the old
     * entity until show() is called for them.
     */
    public void setLocation(Location location){
        this.location = location;
        build();
    }
    public void setCustomName(String name){
        this.name = name;
        build();
    }
    /**
     * A failed lookup sets textures to null, so the NPC loses any earlier skin.
     */
    public void setSkin(String skin){
        textures = lookupTextures(skin);
        build();
    }
    /**
     * The destroy packet always includes the current id too, so calling show() twice does not
     * leave a second copy on the client.
     */
    public void show(Player player){
        PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
        connection.sendPacket(new PacketPlayOutEntityDestroy(Ints.toArray(entityIds)));
        if (destroyed){
            return;
        }
        connection.sendPacket(new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, entity));
        connection.sendPacket(new PacketPlayOutNamedEntitySpawn(entity));
        // Yaw in degrees becomes 256 steps per turn: 90 gives 90*256/360 = 64, and 270 gives 192,
        // which the byte cast stores as -64.
        connection.sendPacket(new PacketPlayOutEntityHeadRotation(entity, (byte) (location.getYaw() * 256 / 360)));
        // Replays every stored slot to this one player, after the spawn packet.
        for (int slot : equipment.keySet()){
            sendEquipment(player, slot);
        }
    }
    /** Takes the NPC away from every online player; later show() calls keep it away. */
    public void destroy(){
        // Set before the loop, so each show() call below stops after sending the destroy packet.
        destroyed = true;
        for (Player p : Bukkit.getOnlinePlayers()){
            show(p);
        }
    }
    /**
     * Only stores the item; nothing is sent until sendEquipment or show() runs for that slot.
     */
    public void putEquipInMap(ItemStack item, int slot){
        equipment.put(slot, item);
    }
    /** Every online player sees the item; player is the one who gave it. */
    public void setEquipment(Player player, ItemStack item){
        // Any item that is not armour, including AIR, lands in slot 0 and replaces the held item.
        int slot = getSlot(item);
        putEquipInMap(item, slot);
        for (Player p : Bukkit.getOnlinePlayers()){
            sendEquipment(p, slot);
        }
    }
    /**
     * Each of the five slots gets AIR and is sent to every online player, so each player gets five
     * packets.
     */
    public void clearEquipment(Player player){
        for (int slot = 0; slot < 5; slot++){
            putEquipInMap(new ItemStack(Material.AIR), slot);
            for (Player p : Bukkit.getOnlinePlayers()){
                sendEquipment(p, slot);
            }
        }
    }
    /**
     * Sends one slot under the current entity id; a slot that was never stored sends whatever
     * asNMSCopy makes of null.
     */
    private void sendEquipment(Player player, int slot){
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(
                new PacketPlayOutEntityEquipment(entity.getId(), slot, CraftItemStack.asNMSCopy(equipment.get(slot))));
    }
    /** The 1.8 equipment slot: 4 helmet, 3 chestplate, 2 leggings, 1 boots, 0 held item. */
    public static int getSlot(ItemStack item){
        // Matches on the end of the Material name: DIAMOND_HELMET gives 4, IRON_BOOTS gives 1,
        // STONE gives 0.
        String type = item.getType().name();
        return type.endsWith("_HELMET") ? 4 : type.endsWith("_CHESTPLATE") ? 3 : type.endsWith("_LEGGINGS") ? 2
                : type.endsWith("_BOOTS") ? 1 : 0;
    }
    /**
     * Name to id at the profile API, then the id's textures at the session server. Null, the
     * default look, when either does not know the name or cannot be reached.
     */
    private static Property lookupTextures(String skin){
        try {
            // The name is URL-encoded, so &aAmy is sent as %26aAmy; the id field of this first
            // answer builds the second URL.
            JsonObject user = getJson(System.getProperty("brnpc.profileApi", "https://api.mojang.com/users/profiles/minecraft/")
                    + URLEncoder.encode(skin, "UTF-8"));
            // The unsigned=false query asks the session server to include the signature.
            JsonObject profile = getJson(System.getProperty("brnpc.sessionServer", "https://sessionserver.mojang.com/session/minecraft/profile/")
                    + user.get("id").getAsString() + "?unsigned=false");
            // Only the first property is read; an empty array throws IndexOutOfBoundsException,
            // which the catch turns into null.
            JsonObject property = profile.getAsJsonArray("properties").get(0).getAsJsonObject();
            return new Property("textures", property.get("value").getAsString(),
                    property.has("signature") ? property.get("signature").getAsString() : null);
        } catch (IOException | RuntimeException e){
            // The NPC keeps the default look.
        }
        // Reached only through the catch, whether from a non-200 answer, a timeout, a missing id
        // or value field (NullPointerException) or malformed JSON.
        return null;
    }
    /**
     * Any status but 200 becomes an IOException, so a name the profile API does not know ends in
     * lookupTextures' null.
     */
    private static JsonObject getJson(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (connection.getResponseCode() != 200){
            throw new IOException("No profile at " + url);
        }
        // The body must parse as a JSON object; otherwise getAsJsonObject throws
        // IllegalStateException, which lookupTextures also catches.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")){
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }
}
