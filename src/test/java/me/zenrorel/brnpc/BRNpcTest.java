/*
 * Drives the plugin end to end through a CraftServer. Each test starts that server in a fresh temp
 * folder and feeds it console lines that join, move and quit players, run their commands, set what
 * they hold and click entities. Each test then checks the printed output and the saved config.yml.
 * Packets a player receives print as "[name] <- ...", which is how tests see spawns, equipment and
 * destroys, and id() reads entity ids back from spawn lines. Restart tests call stop() and then
 * start() in the same folder, so what the plugin saved must load again.
 */
package me.zenrorel.brnpc;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.channel.ChannelPipeline;

import java.io.*;
import java.nio.file.Files;
import java.util.regex.*;

import net.minecraft.server.v1_8_R3.PacketPlayInUseEntity;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin on the stand-in server, which loads target/classes as a server loads the jar. */
class BRNpcTest {
    @TempDir
    File folder;
    /**
     * Kept across restarts within a test and cleared by each run() call.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private CraftServer server;

    @BeforeEach
    void start() throws Exception {
        server = new CraftServer(folder, new PrintStream(output, true, "UTF-8"));
        server.start(new File("target/classes"));
    }

    @AfterEach
    void stop() throws IOException {
        // Null when a test has already stopped the server itself, as the injection test does.
        if (server != null) {
            server.stop();
        }
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) throws IOException {
        // Clears earlier output so the result holds only what these lines printed.
        output.reset();
        for (String line : lines) {
            server.line(line);
        }
        return output.toString("UTF-8");
    }

    private String config() throws IOException {
        return new String(Files.readAllBytes(new File(folder, "plugins/BRNpc/config.yml").toPath()), "UTF-8");
    }

    /** The entity id that the NPC of that name first spawned with. */
    private static String id(String output, String name) {
        // The trailing space keeps Bob from matching Bobby; find() takes the first spawn, and
        // group() throws IllegalStateException if the name never spawned.
        Matcher spawn = Pattern.compile("Spawn id=(\\d+) name=" + name + " ").matcher(output);
        spawn.find();
        return spawn.group(1);
    }

    private ChannelPipeline pipeline(String player) {
        return server.getPlayer(player).getHandle().playerConnection.networkManager.channel.pipeline();
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the very end counts: "a,b," split on
        // "," gives 3 pieces, 2 matches.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void startWritesDefaultConfigAndNpcAloneOrUnknownGivesHelp() throws IOException {
        // A fresh start writes a config holding only a total of 0.
        assertEquals("total: 0\n", config());
        // Bare /npc and an unknown subcommand each print the whole help, so this help line appears
        // twice.
        assertEquals(2, count(run("join Steve op", "Steve /npc", "Steve /npc what"), "[Steve]  §f- §b/npc equipclear [<name>]"));
    }

    @Test
    void npcIsBackAfterRestartAtItsPlaceWithSkinAndHelmet() throws Exception {
        // equip arms Steve's next click on an NPC to hand over what he holds; the click below puts
        // the helmet on Bob.
        String out = run("join Steve op", "move Steve 5 70 -3 90 0", "Steve /npc create Bob", "Steve /npc equip Bob", "hold Steve DIAMOND_HELMET");
        run("click Steve " + id(out, "Bob"));
        server.stop();
        start();
        out = run("join Alex");
        assertTrue(out.contains("[Alex] <- PlayerInfo ADD_PLAYER name=Bob textures={\"profileName\":\"Bob\""));
        assertTrue(out.contains("name=Bob x=5.0 y=70.0 z=-3.0 yaw=90.0"));
        assertTrue(out.contains("slot=4 item=DIAMOND_HELMET"));
    }

    @Test
    void createShowsNpcToEveryoneAndSavesItEvenWithAnUnknownSkin() throws IOException {
        String out = run("join Steve op", "join Alex", "Steve /npc create Bob Notch", "Steve /npc create &aAmy");
        assertTrue(out.contains("[Alex] <- PlayerInfo ADD_PLAYER name=Bob textures={\"profileName\":\"Notch\""));
        // Amy was given no skin, so her own raw name is looked up, finds nothing, and her info
        // line ends right after the name.
        assertTrue(out.contains("[Alex] <- PlayerInfo ADD_PLAYER name=§aAmy\n"));
        assertTrue(config().startsWith("total: 2"));
        // The display name is colour-translated, but the skin is saved as typed.
        assertTrue(config().contains("'2':\n    name: §aAmy\n    skin: '&aAmy'"));
    }

    @Test
    void listShowsEveryNpcAfterRenameAndRemove() throws IOException {
        // Cid is made after the move, so its list line shows 1, 2, 3 while Ben keeps the spawn
        // point.
        run("join Steve op", "Steve /npc create Bob", "Steve /npc create Amy", "Steve /npc rename Bob Ben", "move Steve 1 2 3",
                "Steve /npc create Cid", "Steve /npc remove Amy");
        String out = run("Steve /npc list");
        assertTrue(out.contains("[Steve] Ben §bLocation: Location{world=world,x=0.0,y=64.0,z=0.0"));
        assertTrue(out.contains("[Steve] Cid §bLocation: Location{world=world,x=1.0,y=2.0,z=3.0"));
        assertFalse(out.contains("Amy"));
    }

    @Test
    void renameReplacesTheEntityAndForgetsTheOldName() throws IOException {
        String oldId = id(run("join Steve op", "Steve /npc create Bob"), "Bob");
        String out = run("Steve /npc rename Bob &bBen", "Steve /npc tp Bob");
        // The destroy list starts with the old id and goes on with the new one, since show()
        // destroys every id the NPC has had.
        assertTrue(out.contains("[Steve] <- EntityDestroy ids=[" + oldId + ", "));
        // The name changes, but the textures still come from the lookup of Bob.
        assertTrue(out.contains("PlayerInfo ADD_PLAYER name=§bBen textures={\"profileName\":\"Bob\""));
        // The old name no longer finds the NPC.
        assertTrue(out.endsWith("[Steve] §cNo npc with this name found\n"));
        assertTrue(config().contains("name: §bBen"));
    }

    @Test
    void skinLooksTheTexturesUpAgain() throws IOException {
        run("join Steve op", "Steve /npc create Bob");
        // The name stays Bob while the textures now come from the Notch lookup.
        assertTrue(run("Steve /npc skin Bob Notch").contains("name=Bob textures={\"profileName\":\"Notch\""));
        assertTrue(config().contains("skin: Notch"));
    }

    @Test
    void tpTakesThePlayerToTheNpc() throws IOException {
        run("join Steve op", "move Steve 1 2 3", "Steve /npc create Bob", "move Steve 9 9 9");
        assertTrue(run("Steve /npc tp Bob").contains("[Steve] teleported to Location{world=world,x=1.0,y=2.0,z=3.0"));
    }

    @Test
    void tphereMovesTheNpcForEveryone() throws IOException {
        run("join Steve op", "join Alex", "Steve /npc create Bob", "move Steve 4 5 6");
        // Alex did not run the command but still gets the spawn at the new place.
        assertTrue(run("Steve /npc tphere Bob").contains("[Alex] <- NamedEntitySpawn id="));
        assertTrue(config().contains("x: 4.0"));
    }

    @Test
    void removeDestroysForEveryoneAndLeavesAGapThatLoads() throws Exception {
        run("join Steve op", "join Alex", "Steve /npc create Amy", "Steve /npc create Bob", "Steve /npc create Cid");
        String out = run("Steve /npc remove Bob");
        // Everyone gets the destroy and nobody gets a spawn, because destroy() makes show() stop
        // after it.
        assertTrue(out.contains("[Alex] <- EntityDestroy") && !out.contains("Spawn"));
        assertFalse(run("join Eve").contains("name=Bob"));
        // The total drops to 2, while the keys keep a gap where Bob's '2' was.
        assertTrue(config().startsWith("total: 2") && !config().contains("'2'"));
        run("Steve /npc create Dan");
        // Dan gets 4, not total + 1 = 3, so the gap is not reused.
        assertTrue(config().contains("'4':\n    name: Dan"));
        server.stop();
        start();
        out = run("join Eve");
        // The gap in keys does not stop the NPCs after it from loading.
        assertTrue(out.contains("name=Amy ") && out.contains("name=Cid ") && out.contains("name=Dan "));
    }

    @Test
    void equipTakesTheHeldItemOnTheNextClickWithOne() throws IOException {
        // equip is armed with Zed's name, but the clicks below go to Bob.
        String id = id(run("join Steve op", "join Alex", "Steve /npc create Bob", "Steve /npc cmdset Bob say hi", "Steve /npc create Zed", "Steve /npc equip Zed"), "Bob");
        // With an empty hand the click neither runs Bob's command nor uses up the pending equip.
        assertEquals("", run("click Steve " + id));
        // The item goes to the NPC that was clicked, Bob, whatever name equip was given.
        assertTrue(run("hold Steve DIAMOND_HELMET", "click Steve " + id).contains("[Alex] <- EntityEquipment id=" + id + " slot=4 item=DIAMOND_HELMET"));
        // The helmet is saved under Bob's key '1', ahead of Zed's '2'.
        assertTrue(config().matches("(?s).*'1'.*DIAMOND_HELMET.*'2'.*"));
        // The equip is used up, so the next click runs the command again.
        assertEquals("[Steve] ran /say hi\n", run("click Steve " + id));
        // STONE is not armour, so it goes to slot 0.
        assertTrue(run("Steve /npc equip Bob", "hold Steve STONE", "click Steve " + id).contains("slot=0 item=STONE"));
    }

    @Test
    void equipclearEmptiesEverySlot() throws IOException {
        run("click Steve " + id(run("join Steve op", "Steve /npc create Bob", "Steve /npc equip Bob", "hold Steve IRON_BOOTS"), "Bob"));
        // Slots 0 to 4 are each sent as empty and saved as AIR.
        assertEquals(5, count(run("Steve /npc equipclear Bob"), "item=empty"));
        assertEquals(5, count(config(), "type: AIR"));
    }

    @Test
    void cmdsetRunsTheCommandOnClickUntilCmdreset() throws IOException {
        // The command takes the raw name &aShop, while spawn lines show the translated §aShop.
        String click = "click Steve " + id(run("join Steve op", "Steve /npc create &aShop", "Steve /npc cmdset &aShop say hi there"), "§aShop");
        assertEquals("[Steve] ran /say hi there\n", run(click));
        run("Steve /npc cmdreset &aShop");
        assertEquals("", run(click));
    }

    @Test
    void serversetConnectsOnClickBeforeTheCommandUntilServerreset() throws IOException {
        String click = "click Steve " + id(run("join Steve op", "Steve /npc create Bob", "Steve /npc cmdset Bob say hi", "Steve /npc serverset Bob lobby"), "Bob");
        // With a server set, the click only sends the BungeeCord Connect message and the command
        // does not run.
        assertEquals("[Steve] -> BungeeCord: Connect lobby\n", run(click));
        run("Steve /npc serverreset Bob");
        // After serverreset the stored command runs again.
        assertEquals("[Steve] ran /say hi\n", run(click));
    }

    @Test
    void readerIsInjectedOnJoinAndTakenOutOnQuitAndDisable() throws IOException {
        run("join Steve op", "join Alex");
        ChannelPipeline steve = pipeline("Steve");
        ChannelPipeline alex = pipeline("Alex");
        // Index 1 puts the handler right after the decoder, which is first in the pipeline.
        assertEquals("PacketInjector", steve.names().get(1));
        run("quit Steve");
        assertNull(steve.get("PacketInjector"));
        server.stop();
        // Set to null so the @AfterEach stop() does not stop the server a second time.
        server = null;
        // Stopping the server takes the handler out for players still online.
        assertNull(alex.get("PacketInjector"));
    }

    @Test
    void onlyARightClickOnAnNpcFiresClickNpc() throws IOException {
        String id = id(run("join Steve op", "Steve /npc create Bob", "Steve /npc cmdset Bob say hi"), "Bob");
        // An id that belongs to no NPC fires nothing.
        assertEquals("", run("click Steve 99999"));
        // An ATTACK packet on the NPC goes straight into Steve's pipeline, and only INTERACT
        // counts as a click.
        pipeline("Steve").fireChannelRead(new PacketPlayInUseEntity(Integer.parseInt(id), PacketPlayInUseEntity.EnumEntityUseAction.ATTACK));
        // The empty result shows that the ATTACK ran no command.
        assertEquals("", run("hold Steve AIR"));
        assertEquals("[Steve] ran /say hi\n", run("click Steve " + id));
    }

    @Test
    void refusals() throws IOException {
        // Alex joined without op and gets the unknown-command reply.
        String out = run("join Steve op", "join Alex", "Alex /npc create Bob", "console /npc list", "Steve /npc create", "Steve /npc tp Nobody");
        assertTrue(out.contains("[Alex] Unknown command. Type /help for help"));
        assertTrue(out.contains("[console] §cThis command is only for players"));
        assertTrue(out.contains("[Steve] §cPlease do /npc create"));
        assertTrue(out.contains("[Steve] §cNo npc with this name found"));
    }
}
