/*
 * Runs one plugin against console-driven players and handles its events, commands and tasks
 * itself.
 */
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.AbstractMap.SimpleEntry;

import com.mojang.authlib.GameProfile;
import io.netty.channel.ChannelPipeline;
import net.minecraft.server.v1_8_R3.*;
import net.minecraft.server.v1_8_R3.PacketPlayInUseEntity.EnumEntityUseAction;
import org.bukkit.*;
import org.bukkit.World;
import org.bukkit.command.*;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.*;
import standin.ProfileService;

/**
 * Stand-in for the Spigot 1.8.8 server: one world, one plugin loaded from its jar or classes
 * folder, players driven by console lines, and the Bukkit services that the plugin calls: events
 * passed by reflection, plugin channels, and a main-thread task queue run after each line.
 */
public class CraftServer implements Server, PluginManager, Messenger, BukkitScheduler {
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Set<String> channels = new HashSet<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final CraftWorld world = new CraftWorld("world");
    private final File folder;
    private final PrintStream out;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            say("console", message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "console";
        }
    };
    private ProfileService profiles;
    private PluginClassLoader loader;

    public CraftServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    /** The console: the plugin's jar or classes folder as argument, then lines on standard input. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        CraftServer server = new CraftServer(new File("."), out);
        server.start(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        server.stop();
    }

    /** Loads and enables the plugin; its folder is plugins/<name> under the server's folder. */
    @SuppressWarnings("unchecked")
    public void start(File plugin) throws Exception {
        Bukkit.setServer(this);
        profiles = new ProfileService();
        loader = new PluginClassLoader(plugin, new File(folder, "plugins"));
        for (String name : ((Map<String, Object>) loader.description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand());
        }
        loader.plugin.onEnable();
        say("server", loader.description.get("name") + " enabled");
    }

    /** Disables the plugin while its players are still online, then shuts down. */
    public void stop() throws IOException {
        loader.plugin.onDisable();
        handlers.clear();
        profiles.stop();
        loader.close();
        say("server", "stopped");
    }

    /** Runs one console line, then the tasks scheduled for the main thread. */
    public void line(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("join")) {
            EntityPlayer entity = new EntityPlayer(MinecraftServer.getServer(), world.getHandle(), new GameProfile(UUID.randomUUID(), words[1]),
                    new PlayerInteractManager(world.getHandle()));
            entity.playerConnection = new PlayerConnection(MinecraftServer.getServer(), new NetworkManager(), entity);
            CraftPlayer player = new CraftPlayer(this, entity);
            player.op = words.length > 2 && words[2].equals("op");
            player.location = new Location(world, 0, 64, 0, 0, 0);
            players.put(words[1], player);
            callEvent(new PlayerJoinEvent(player, words[1] + " joined the game"));
        }else if (words[0].equals("hold")) {
            getPlayer(words[1]).item = new ItemStack(Material.valueOf(words[2]));
        }else if (words[0].equals("move")) {
            getPlayer(words[1]).location = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                    words.length > 6 ? Float.parseFloat(words[5]) : 0, words.length > 6 ? Float.parseFloat(words[6]) : 0);
        }else if (words[0].equals("click")) {
            // What a 1.8 client sends for one right-click.
            ChannelPipeline pipeline = getPlayer(words[1]).getHandle().playerConnection.networkManager.channel.pipeline();
            int id = Integer.parseInt(words[2]);
            pipeline.fireChannelRead(new PacketPlayInUseEntity(id, EnumEntityUseAction.INTERACT_AT));
            pipeline.fireChannelRead(new PacketPlayInUseEntity(id, EnumEntityUseAction.INTERACT));
        }else if (words[0].equals("quit")) {
            callEvent(new PlayerQuitEvent(getPlayer(words[1]), words[1] + " left the game"));
            players.remove(words[1]);
        }else if (words.length > 1 && words[1].startsWith("/")) {
            dispatchCommand(words[0].equals("console") ? console : getPlayer(words[0]), line.substring(line.indexOf('/') + 1));
        }else{
            say("server", "unknown line: " + line);
        }
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public void say(String who, String text) {
        out.println("[" + who + "] " + text);
    }

    public CraftPlayer getPlayer(String name) {
        return players.get(name);
    }

    /** A command that no plugin owns is only printed. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            // Bukkit replies with its unknown-command message instead.
            say(sender.getName(), "ran /" + commandLine);
            return false;
        }
        // The executor's return value is ignored and no usage message is sent, and an unset
        // executor does not fall back to the owning plugin as in Bukkit.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A copy, where Bukkit returns an unmodifiable view.
        return new ArrayList<>(players.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Messenger getMessenger() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, while Bukkit also registers declared non-public
        // handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new SimpleEntry<>(listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order, without the priorities or ignoreCancelled that
        // Bukkit applies.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    // Bukkit logs a failing handler and carries on, but here the failure reaches
                    // the console loop.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        channels.add(channel);
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return channels.contains(channel);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The task runs after the current console line, not on the next tick as in Bukkit.
        tasks.add(task);
        return () -> tasks.remove(task);
    }
}
