/*
 * Runs the EndersGame plugin end to end through the console stub Server, with no real Minecraft
 * server. Each test first calls start, which writes a config.yml built from the plugin's default
 * resource plus extra YAML and boots a Server over a temporary folder. It then feeds that server
 * console lines through run and checks the captured output, player state, scoreboard teams or the
 * config read back from disk with saved. run, saved and game all depend on the server and file
 * that start sets up, so start must come first. The shared out buffer is reset before each batch,
 * so every assertion sees only that batch's output.
 */
package EvnoNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EndersGameTest {
	/**
	 * Four named locations: red and blue at x = 10 and -10, lobby at (0, 64, 20) and hub at (0,
	 * 64, -20). Teleport lines such as "alice -> world 0.0 64.0 20.0" are checked against these
	 * coordinates.
	 */
	private static final String SPAWNS = "red: {x: 10, y: 64, z: 0, world: world}\nblue: {x: -10, y: 64, z: 0, world: world}\n"
			+ "lobby: {x: 0, y: 64, z: 20, world: world}\nhub: {x: 0, y: 64, z: -20, world: world}\n";
	/**
	 * One stored sign at (0, 64, 5). A test must still place a sign block there, because the stub
	 * world is AIR wherever nothing was set.
	 */
	private static final String SIGN = "sign1: {x: 0.0, y: 64.0, z: 5.0, world: world, value: hi}\n";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Collects everything the server prints, including the "> line" echo of each console line; the
	 * PrintStream is created with autoflush on.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/**
	 * The Server hands the plugin folder/plugins/<name from plugin.yml> as its data folder, so
	 * this is the file the plugin reads at enable and writes on save.
	 */
	private Path config() { return folder.getRoot().toPath().resolve("plugins/EndersGame/config.yml"); }
	/**
	 * The defaults are read from a path relative to the working directory, so the tests must run
	 * from the project root. replaceAll points update_feed at the given feed, and the extra
	 * settings are appended after the defaults. The returned text is the startup log, which holds
	 * any update notice.
	 */
	private String start(String feed, String settings) throws Exception {
		Files.createDirectories(config().getParent());
		String defaults = new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), StandardCharsets.UTF_8);
		Files.write(config(), (defaults.replaceAll("update_feed: .*", "update_feed: " + feed) + settings).getBytes(StandardCharsets.UTF_8));
		out.reset();
		server = new Server(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
		return out.toString("UTF-8");
	}
	/**
	 * The default feed is a file: URL to stubs/files.rss, which advertises version 1.1 (see
	 * updateNoticeOnlyForANewerVersion).
	 */
	private String start(String settings) throws Exception { return start("file:stubs/files.rss", settings); }
	/**
	 * Output is reset first, so the result holds only these lines' echoes and effects; endsWith
	 * checks therefore depend on the exact order of printing.
	 */
	private String run(String... lines) throws IOException {
		out.reset();
		for (String line : lines) server.line(line);
		return out.toString("UTF-8");
	}
	/**
	 * The file is reread on every call, so it shows whatever the plugin last saved, for example
	 * after a stop line triggers onDisable.
	 */
	private Configuration saved() throws IOException {
		try (InputStream in = new FileInputStream(config().toFile())) {
			return new Configuration(in);
		}
	}
	// alice (red) and bob (blue), both ops, in a game that started by itself
	private void game() throws Exception { game(""); }
	/**
	 * wait 20 moves the stub clock 20 ticks, so tasks scheduled within that time run; without it
	 * the game would never start.
	 */
	private void game(String settings) throws Exception {
		start(SPAWNS + settings);
		run("login alice op", "login bob op", "alice /eg", "bob /eg", "wait 20");
	}

	@Test
	public void enableMakesTeamsSavesLaunchSpeedAndLoadsSigns() throws Exception {
		start(SPAWNS + SIGN);
		// Both teams exist right after enable, and their sizes summing to 0 shows that both are
		// empty.
		assertEquals(0, server.getMainScoreboard().getTeam("Red").getSize() + server.getMainScoreboard().getTeam("Blue").getSize());
		// Read from disk rather than from the plugin. The value 4 is not in the extra settings, so
		// it comes from the copied default config.
		assertEquals(4, saved().getInt("launch_speed"));
		// Clicking the sign position at (0, 64, 5) sends alice to the lobby coordinates.
		assertTrue(run("login alice op", "block 0 64 5 SIGN_POST", "alice click 0 64 5").contains("alice -> world 0.0 64.0 20.0"));
	}

	@Test
	public void updateNoticeOnlyForANewerVersion() throws Exception {
		String log = start("");
		assertTrue(log.contains("[EndersGame] A new version of Enders Game is available!"));
		assertTrue(log.contains("download it from: http://localhost/enders-game/files/EndersGame-1.1.jar"));
		// Copies the feed with 1.1 replaced by 1.0, so the advertised version is no longer newer.
		// toUri gives the file: URI that start writes into update_feed.
		Path feed = folder.newFile("files.rss").toPath();
		Files.write(feed, new String(Files.readAllBytes(Paths.get("stubs/files.rss")), StandardCharsets.UTF_8)
				.replace("Enders Game 1.1", "Enders Game 1.0").getBytes(StandardCharsets.UTF_8));
		assertFalse(start(feed.toUri().toString(), "").contains("new version"));
	}

	@Test
	public void signNeedsSetupPermission() throws Exception {
		start(SPAWNS);
		// alice is an op and carol is not. On a sign that is not cancelled, the stub prints its
		// first line, which is why "[Enders Game]" follows alice's message.
		String placed = run("login alice op", "login carol", "alice sign 0 64 5 [Enders Game]", "carol sign 1 64 5 [Enders Game]");
		assertTrue(placed.contains("[alice] You have succesfully created  an Enders Game sign!\n[Enders Game]\n"));
		// carol gets no message at all; the only output is the stub's cancelled line after her
		// echo.
		assertTrue(placed.endsWith("> carol sign 1 64 5 [Enders Game]\ncancelled\n"));
	}

	@Test
	public void onlyOpsRemoveSigns() throws Exception {
		start(SPAWNS + SIGN);
		// carol is not an op, so her break is refused and the block stays.
		String refused = run("login carol", "block 0 64 5 SIGN_POST", "carol break 0 64 5");
		assertTrue(refused.contains("Only Ops can remove join signs!\ncancelled"));
		assertTrue(run("login alice op", "alice break 0 64 5").contains("You have succesfully removed an Enders Game sign!"));
		// stop runs onDisable, which writes the remaining signs back to config.yml.
		run("stop");
		assertFalse(saved().contains("sign1"));
	}

	@Test
	public void clickingASignJoinsTheLobby() throws Exception {
		start(SPAWNS);
		// The block is changed to WALL_SIGN before bob clicks it. alice then joins by command, and
		// wait 20 lets the two-player game start.
		String joined = run("login alice op", "login bob op", "alice sign 0 64 5 [Enders Game]", "block 0 64 5 WALL_SIGN", "bob click 0 64 5", "alice /eg", "wait 20");
		assertTrue(joined.contains("bob -> world 0.0 64.0 20.0"));
		assertTrue(joined.contains("[bob] You have succesfully joined Enders Game"));
	}

	@Test
	public void commandJoinsTheLobbyOnce() throws Exception {
		start(SPAWNS);
		// /endersgame and /eg reach the same join logic, so the second call finds alice already in
		// the lobby.
		String joined = run("login alice op", "alice /endersgame", "alice /eg");
		assertTrue(joined.contains("alice -> world 0.0 64.0 20.0\n[alice] You have succesfully joined the waiting lobby!"));
		assertTrue(joined.endsWith("[alice] You are already in the waiting lobby!\n"));
	}

	@Test
	public void setspawnAndSetgateAreSaved() throws Exception {
		start("");
		// alice stands at y 65, yet the gate is saved at y 64, one block lower. setspawn keeps her
		// z of -7.
		run("login alice op", "alice move 3.5 65 -7", "alice /eg setspawn red", "alice /eg setgate bluegate");
		assertEquals(-7, saved().getInt("red.z"));
		assertEquals(64, saved().getInt("bluegate.y"));
		assertEquals("world", saved().getString("bluegate.world"));
	}

	@Test
	public void gameStartsWithOnePlayerATeamInTheKit() throws Exception {
		game();
		String kit = run("alice status", "bob status");
		// Each player starts at their team's spawn from SPAWNS: alice at red (10, 64, 0), bob at
		// blue (-10, 64, 0).
		assertTrue(kit.contains("alice at world 10.0 64.0 0.0, SURVIVAL, health 20.0, flight allowed"));
		assertTrue(kit.contains("armour: LEATHER_BOOTS, LEATHER_LEGGINGS, LEATHER_CHESTPLATE Red Team, GLASS\nitems: BLAZE_ROD Flash Gun"));
		assertTrue(kit.contains("bob at world -10.0 64.0 0.0"));
		assertTrue(kit.contains("LEATHER_CHESTPLATE Blue Team"));
		// A second start is refused while a game is running.
		assertTrue(run("alice /eg forcestart").contains("A game is already in progress!"));
	}

	@Test
	public void forcestartStartsALobbyOfOne() throws Exception {
		start(SPAWNS);
		// fs works like forcestart. A lone player is sent to the blue spawn at (-10, 64, 0).
		assertTrue(run("login alice op", "alice /eg", "alice /eg fs").contains("alice -> world -10.0 64.0 0.0\n[alice] You have succesfully joined Enders Game"));
	}

	@Test
	public void doubleJumpOffAWallLaunches() throws Exception {
		// A launch_speed of 10 is appended to the settings.
		game("launch_speed: 10\n");
		// A stone block at x = -12 is right beside bob at x = -11. Yaw 90 makes his look direction
		// (-1, 0, about 0), so he faces the wall. The stub prints cancelled because the flight
		// toggle is cancelled.
		assertTrue(run("block -12 64 0 STONE", "bob move -11 64 0 90 0", "bob fly").endsWith("cancelled\n"));
		// The x part of the launch velocity starts with -0.7071, about -1/sqrt(2).
		assertTrue(server.getPlayer("bob").getVelocity().toString().startsWith("-0.7071"));
	}

	@Test
	public void reachingTheGoalWinsAndSendsEveryoneBack() throws Exception {
		start(SPAWNS + SIGN);
		run("login alice op", "login bob op", "block 0 64 5 WALL_SIGN");
		// Items given before joining must come back after the game. Bob's boots also check that
		// armour is restored.
		server.getPlayer("alice").getInventory().addItem(new ItemStack(Material.STONE));
		server.getPlayer("bob").getInventory().addItem(new ItemStack(Material.ICE));
		server.getPlayer("bob").getInventory().setBoots(new ItemStack(Material.LEATHER_BOOTS));
		// bob joins through the sign and the game starts after 20 ticks. Stepping next to the
		// NETHERRACK block at x = -12 ends the game with a blue win.
		String won = run("alice /eg", "bob click 0 64 5", "wait 20", "block -12 64 0 NETHERRACK", "bob move -11 64 0");
		assertTrue(won.contains("[alice] The blue team has won the game!\n[bob] The blue team has won the game!"));
		// Within 60 more ticks both players are sent to the hub at (0, 64, -20) and get their own
		// items back.
		String back = run("wait 60", "alice status", "bob status");
		assertTrue(back.contains("alice -> world 0.0 64.0 -20.0\nbob -> world 0.0 64.0 -20.0"));
		assertTrue(back.contains("armour: \nitems: STONE\n"));
		assertTrue(back.endsWith("armour: LEATHER_BOOTS\nitems: ICE\n"));
		Player alice = server.getPlayer("alice");
		// After the inventory is emptied, a new join and quit must give back nothing, not the
		// items saved for the earlier game.
		alice.getInventory().clear();
		run("alice /eg", "alice quit");
		assertNull(alice.getInventory().getContents()[0]);
	}

	@Test
	public void flashGunKillIsCountedAndTeamMatesDoNoHarm() throws Exception {
		game();
		// Shooting yourself does no damage: health stays at 20.
		run("alice shoot alice");
		assertEquals(20, server.getPlayer("alice").getHealth(), 0);
		out.reset();
		// An arrow with no shooter must get through without a message or a cancel, so the output
		// stays empty.
		server.callEvent(new EntityDamageByEntityEvent(server.getPlayer("alice"), new Arrow(null), DamageCause.PROJECTILE, 6));
		assertEquals("", out.toString("UTF-8"));
		// At the stub's 6 damage per arrow, bob's health goes 20, 14, 8, 2 and then -4 on the
		// fourth shot, which prints the kill message and "bob died".
		assertTrue(run("alice shoot bob", "alice shoot bob", "alice shoot bob", "alice shoot bob").contains("[alice] You just killed bob!\nbob died"));
		// The kill is counted for alice under alice.kills in the saved config.
		assertEquals(1, saved().getInt("alice.kills"));
	}

	@Test
	public void deadPlayerCountsDownAndRespawnsAtTheTeamSpawn() throws Exception {
		game();
		// After four hits bob respawns in the stub; his move lets the plugin react to his death.
		run("alice shoot bob", "alice shoot bob", "alice shoot bob", "alice shoot bob", "bob move -3 64 0");
		assertTrue(run("bob status").contains("SPECTATOR"));
		assertEquals(1, saved().getInt("bob.deaths"));
		// 600 ticks are 30 seconds at 20 ticks per second, which covers the whole countdown from
		// 20 seconds down to 1.
		String respawn = run("wait 600", "bob status");
		assertTrue(respawn.contains("[bob] You will respawn in 20 seconds!\n[bob] You will respawn in 15 seconds!\n[bob] You will respawn in 10 seconds!"));
		assertTrue(respawn.contains("[bob] You will respawn in 1 seconds!\nbob -> world -10.0 64.0 0.0\n> bob status\nbob at world -10.0 64.0 0.0, SURVIVAL"));
		// Status prints the sidebar scores, which now count bob as a Blue player again.
		assertTrue(run("bob move -10 64 0", "bob status").contains("Blue Players:=1"));
	}

	@Test
	public void inventoryIsLockedInAGameOnly() throws Exception {
		game();
		// Inside a game, opening the inventory is cancelled, and so is breaking a block in the
		// next line.
		assertTrue(run("alice open").endsWith("cancelled\n"));
		assertTrue(run("block 0 64 9 STONE", "alice break 0 64 9").endsWith("cancelled\n"));
		// carol is not in a game, so her inventory opens without a cancel.
		assertFalse(run("login carol", "carol open").contains("cancelled"));
	}

	@Test
	public void permGivesAndTakesWhereAllowed() throws Exception {
		start(SPAWNS);
		run("login alice op", "login carol");
		// Granting * gives carol the setup rights a sign needs.
		assertTrue(run("alice /eg perm carol * give", "carol sign 0 64 5 [Enders Game]").contains("[carol] You have succesfully created"));
		// An exact permission entry is checked before any wildcard, so taking setup blocks carol
		// even though she still holds *.
		assertTrue(run("alice /eg perm carol setup take", "carol sign 1 64 5 [Enders Game]").contains("permission endersgame.setup taken away!\n> carol sign 1 64 5 [Enders Game]\ncancelled"));
		run("alice /eg perm carol admin take");
		// Once admin is taken, carol cannot run perm herself.
		assertTrue(run("carol /eg perm alice setup take").contains("You are not an admin!"));
		// dave never logged in, so the target is not online.
		assertTrue(run("alice /eg perm dave setup true").contains("The player you specified is not online!"));
		assertTrue(run("alice /eg perm carol").contains("Not enough arguments!"));
		assertTrue(run("alice /eg perm carol setup").contains("Invalid arguments!"));
	}

	@Test
	public void spectateTogglesBetweenArenaAndHub() throws Exception {
		start(SPAWNS);
		run("login alice");
		// A player who is not in a game is sent to the red spawn as a spectator. The second call
		// brings them back to the hub in SURVIVAL.
		assertTrue(run("alice /eg spectate", "alice status").contains("alice -> world 10.0 64.0 0.0\n> alice status\nalice at world 10.0 64.0 0.0, SPECTATOR"));
		assertTrue(run("alice /eg spectate", "alice status").contains("alice -> world 0.0 64.0 -20.0\n> alice status\nalice at world 0.0 64.0 -20.0, SURVIVAL"));
	}

	@Test
	public void quittingLeavesTheGame() throws Exception {
		start(SPAWNS);
		run("login alice op", "login bob op", "login carol");
		// carol never joined, so her quit prints only its own echo.
		assertEquals("> carol quit\n", run("carol quit"));
		assertTrue(run("alice /eg", "alice quit").endsWith("alice -> world 0.0 64.0 -20.0\n[alice] You have been removed from Enders Game!\n"));
		// alice's quit left bob alone, so 20 ticks pass and no game starts.
		assertFalse(run("bob /eg", "wait 20").contains("joined Enders Game"));
		// A new login creates a new Player object, so alice is fetched again from the server.
		run("login alice op");
		Player alice = server.getPlayer("alice");
		alice.getInventory().addItem(new ItemStack(Material.STONE));
		alice.getInventory().setBoots(new ItemStack(Material.LEATHER_BOOTS));
		run("alice /eg", "wait 20");
		assertTrue(run("alice quit").contains("alice -> world 0.0 64.0 -20.0\n[alice] You have been removed from Enders Game!"));
		assertFalse(server.getMainScoreboard().getTeam("Red").hasPlayer(alice));
		// Quitting mid-game restores the stone and the boots. The empty armour slots show as null.
		assertEquals("STONE [LEATHER_BOOTS, null, null, null]", alice.getInventory().getContents()[0] + " " + Arrays.toString(alice.getInventory().getArmorContents()));
		run("login alice op");
		alice = server.getPlayer("alice");
		// Joining and quitting with an empty inventory gives back an empty one, with no items left
		// over from before.
		run("alice /eg", "alice quit");
		assertNull(alice.getInventory().getContents()[0]);
	}

	@Test
	public void disableSavesSignsAndEmptiesTeams() throws Exception {
		game();
		// stop runs onDisable, which saves the signs and empties the teams.
		run("alice sign 2 65 -4 [Enders Game]", "stop");
		assertEquals(-4.0, saved().getDouble("sign1.z"), 0);
		// Only the position is taken from the new sign; the stored value is still "hi".
		assertEquals("hi", saved().getString("sign1.value"));
		assertEquals(0, server.getMainScoreboard().getTeam("Red").getSize() + server.getMainScoreboard().getTeam("Blue").getSize());
	}
}
