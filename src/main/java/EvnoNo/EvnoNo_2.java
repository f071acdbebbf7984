/*
 * Runs a two-team arena game as a Bukkit plugin. Players enter a waiting lobby by right-clicking a
 * registered sign or using the command with no arguments. A game starts when the lobby reaches the
 * configured minimum size or on a force-start; each waiting player is then put on the smaller of
 * the Red and Blue teams on the main scoreboard, and their inventory is swapped for team gear.
 * During play, flight toggles and movement push players off nearby blocks, interaction fires
 * team-tagged arrows, and respawns park a player as a spectator for thirty seconds. A player
 * touching the goal block of their team ends the game. After that, a delayed task empties both
 * teams and sends everyone back to the hub. The handlers share the per-player maps and the two
 * frozen counters, and spawn points, signs and stats are kept in the plugin config.
 */
package EvnoNo;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EvnoNo_2 extends JavaPlugin implements Listener{
	/**
	 * start is true while no game runs; gameStart clears it and gameEnd sets it again.
	 * messagestoppa gates the win check in onPlayerVelocity, so a game cannot be ended a second
	 * time during the delay before players are sent home.
	 */
	public boolean start = true, messagestoppa = true;
	/**
	 * Holds inventory contents saved by join; exit and onPlayerQuit give them back and remove the
	 * entry. The armor map is filled earlier, when a player enters the waiting lobby.
	 */
	public HashMap<Player, ItemStack[]> inventory = new HashMap<Player, ItemStack[]>();
	public HashMap<Player, ItemStack[]> armor = new HashMap<Player, ItemStack[]>();
	/**
	 * An entry is added by join and marks a player as in a game; launchCheck tests only whether
	 * the key is present. The value turns true after a launch or a landing, and delay sets it back
	 * to false five ticks after a launch.
	 */
	public Map<Player, Boolean> wait = new ConcurrentHashMap<Player, Boolean>();
	/**
	 * The vector stored here is re-applied to the player on every move, so a launch keeps its
	 * speed until a landing resets the vector to zero.
	 */
	public Map<Player, Vector> velocity = new ConcurrentHashMap<Player, Vector>();
	/**
	 * Records which team fired each arrow, so onPlayerShot can cancel damage between teammates.
	 */
	public Map<Arrow, String> arrows = new ConcurrentHashMap<Arrow, String>();
	/**
	 * Players in this map are skipped by launching, movement handling and shooting; regen removes
	 * them. The keys are OfflinePlayer, and lookups pass Player objects.
	 */
	public Map<OfflinePlayer, Block> frozen = new ConcurrentHashMap<OfflinePlayer, Block>();
	public Map<Player, Location> joinLoc = new ConcurrentHashMap<Player, Location>();
	/**
	 * Join sign locations with a placeholder value. onDisable saves them as numbered config
	 * entries sign1, sign2, and so on, and onEnable reads them back.
	 */
	public Map<Location, String> signLoc = new ConcurrentHashMap<Location, String>();
	/**
	 * Players waiting for the next game; only the keys are used, and the value is a placeholder.
	 */
	public Map<Player, String> lobbyList = new ConcurrentHashMap<Player, String>();
	public Map<Block, String> gates = new ConcurrentHashMap<Block, String>();
	/**
	 * A key is present while a player has switched to spectating through the spectate subcommand.
	 */
	public Map<Player, Location> spectator = new ConcurrentHashMap<Player, Location>();
	/**
	 * Each counter is the number of players on that team who are waiting to respawn.
	 * onPlayerRespawn increases it, teleBlue and teleRed decrease it after 600 ticks, and it is
	 * subtracted from the team size to get the count of active players.
	 */
	public int redfroz = 0, bluefroz = 0;
	/**
	 * Both fields are filled from the update feed by updateNeeded.
	 */
	public String version, link;
	public void onEnable(){ //Starts when the plugin is enabled
		// The update check runs here on the enable thread and waits until the feed is read or
		// fails; any failure counts as "no update" and nothing is announced.
		if(updateNeeded()){
			getLogger().info("A new version of Enders Game is available!");
			getLogger().info("download it from: " + link);
			for (Player player : getServer().getOnlinePlayers()){
				if(player.isOp()){
					player.sendMessage("A new version of Enders Game is available!");
					player.sendMessage("download it from: " + link);
				}
			}
		}
		getServer().getPluginManager().registerEvents(this, this);
		// launchCheck divides 5 by this value, so it must be positive; the default of 4 gives a
		// launch multiplier of sqrt(1.25), about 1.118.
		if(getConfig().contains("launch_speed") == false){
			getConfig().set("launch_speed", 4);
		}
		saveConfig();
		// Signs are numbered from 1, matching how onDisable writes them.
		int i = 1;
		// Load saved signs until the first missing index, then set up the teams
		while(true){
			// The first missing index ends the loading. The team setup, the repeating task and the
			// gate loading all run inside this branch, which then returns, so they happen once,
			// after every saved sign has been loaded.
			if(getConfig().contains("sign" + Integer.toString(i)) == false){
				// registerNewTeam throws IllegalArgumentException when the team already exists.
				// The catch branch then empties the existing teams, so both paths leave Red and
				// Blue with no members.
				try{
					getServer().getScoreboardManager().getMainScoreboard().registerNewTeam("Red");
					getServer().getScoreboardManager().getMainScoreboard().registerNewTeam("Blue");
					getServer().getScoreboardManager().getMainScoreboard().getTeam("Red").setAllowFriendlyFire(false);
					getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue").setAllowFriendlyFire(false);
					Set<OfflinePlayer> redset = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red").getPlayers();
					for (OfflinePlayer offlineplayer : redset){
						getServer().getScoreboardManager().getMainScoreboard().getTeam("Red").removePlayer(offlineplayer);
					}
					Set<OfflinePlayer> blueset = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue").getPlayers();
					for (OfflinePlayer offlineplayer : blueset){
						getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue").removePlayer(offlineplayer);
					}
				}catch(IllegalArgumentException e){
					Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
					Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
					Set<OfflinePlayer> redset = red.getPlayers();
					if(red.getSize() > 0){
						for (OfflinePlayer offlineplayer : redset){
							red.removePlayer(offlineplayer);
						}
					}
					if(blue.getSize() > 0){
						Set<OfflinePlayer> blueset = blue.getPlayers();
						for (OfflinePlayer offlineplayer : blueset){
							blue.removePlayer(offlineplayer);
						}
					}
				}
				// Declared final so that the anonymous Runnable below can capture it.
				final Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
				// Runs every 20 ticks, about once per second, starting at once. It starts a game
				// only while none is running and the lobby holds at least min_game_size players.
				getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
					@Override
					public void run() {
						if(start == true && lobbyList.size() >= getConfig().getInt("min_game_size")){
							gameStart();
						}
						Objective teams = getServer().getScoreboardManager().getNewScoreboard().registerNewObjective("teams", "Teams");
						teams.setDisplaySlot(DisplaySlot.SIDEBAR);
						
						teams.getScore("Red Players:").setScore((red.getSize() - redfroz));
						teams.getScore("Blue Players:").setScore((red.getSize() - bluefroz));
					}
				}, 0, 20);
				// Reads the gate blocks saved by the setgate subcommand. A NullPointerException
				// while building them is ignored, and any gate not yet stored stays out of the
				// map.
				try{
					gates.put(new Location(getServer().getWorld(getConfig().getString("redgate.world")), 
							getConfig().getInt("redgate.x"), getConfig().getInt("redgate.y"), getConfig().getInt("redgate.z")).getBlock(), "red");
					gates.put(new Location(getServer().getWorld(getConfig().getString("bluegate.world")), 
							getConfig().getInt("bluegate.x"), getConfig().getInt("bluegate.y"), getConfig().getInt("bluegate.z")).getBlock(), "red");
				}catch(NullPointerException e){
				}
				// Leaves onEnable; this is the only exit from the loop.
				return;
			}
			// Rebuilds the location of sign number i from its world name and double coordinates,
			// and restores its stored value.
			World world = getServer().getWorld(getConfig().getString("sign" + Integer.toString(i) + ".world"));
			Location loc = new Location(world, getConfig().getDouble("sign" + Integer.toString(i) + ".x"),
					getConfig().getDouble("sign" + Integer.toString(i) + ".y"), getConfig().getDouble("sign" + Integer.toString(i) + ".z"));
			String value = getConfig().getString("sign" + Integer.toString(i) + ".value");
			signLoc.put(loc, value);
			i++;
		}
	}
	public void onDisable(){ //Starts when the plugin is disabled.
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		int i;
		// Deletes every existing numbered sign entry first, so the renumbering below leaves no
		// stale entries. For example, three saved signs with one broken during play: sign1 to
		// sign3 are cleared, then only sign1 and sign2 are written.
		for (i = 1; getConfig().contains("sign" + Integer.toString(i)) == true; i++){
			getConfig().set("sign" + Integer.toString(i), null);
		}
		saveConfig();
		// Starts at 0 because i is increased before each write, so the first sign saved is sign1.
		i = 0;
		for (Location loc : signLoc.keySet()){
			i++;
			getConfig().set("sign" + Integer.toString(i) + ".x", loc.getX());
			getConfig().set("sign" + Integer.toString(i) + ".y", loc.getY());
			getConfig().set("sign" + Integer.toString(i) + ".z", loc.getZ());
			getConfig().set("sign" + Integer.toString(i) + ".world", loc.getWorld().getName());
			getConfig().set("sign" + Integer.toString(i) + ".value", signLoc.get(loc));			
		}
		saveConfig();
		i = 1;
		// getTeam returns null when a team does not exist; the caught NullPointerException covers
		// that case for each team on its own.
		try{
			Set<OfflinePlayer> redset = red.getPlayers();
			for (OfflinePlayer offlineplayer : redset){
				red.removePlayer(offlineplayer);
			}
		}catch(NullPointerException e){
		}
		try{
			Set<OfflinePlayer> blueset = blue.getPlayers();
			for (OfflinePlayer offlineplayer : blueset){
				blue.removePlayer(offlineplayer);
			}
		}catch(NullPointerException e){
		}
	}
	/**
	 * Builds the feed URL from the update_feed config value and returns null when the text is not
	 * a valid URL.
	 */
	public URL updateChecker(){
		try{
			return new URL(getConfig().getString("update_feed"));
		}catch(MalformedURLException e){
			e.printStackTrace();
			return null;
		}
	}
	public boolean updateNeeded(){
		try{
			// A null URL from updateChecker throws here, and the general catch below turns it into
			// a false result.
			InputStream input = updateChecker().openConnection().getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the downloaded feed
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(input);
			// Uses the first item element of the feed. Child indexes 1 and 3 assume whitespace
			// text nodes sit between the elements, so they select the first and second child
			// elements of that item.
			Node latestFile = document.getElementsByTagName("item").item(0);
			NodeList children = latestFile.getChildNodes();
			// Removes letters and spaces from the text, so for example "v 1.2" becomes "1.2",
			// which is then compared to the plugin's declared version.
			version = children.item(1).getTextContent().replaceAll("[a-zA-z ]", "");
			link = children.item(3).getTextContent();
			// This is an exact string comparison, so any difference from the running version, not
			// only a newer one, is reported as an update.
			if (getDescription().getVersion().equals(version)) return false;
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	public void gameStart(){
		// Cleared first so the repeating task in onEnable cannot start a second game while this
		// one is being set up.
		start = false;
		for(Player player : lobbyList.keySet()){
			// Removing entries while iterating is allowed because lobbyList is a
			// ConcurrentHashMap.
			join(player); lobbyList.remove(player);
		}
		// Resets the counters because no player from the new game has died yet.
		redfroz = 0; bluefroz = 0;
	}
	public void gameEnd(String team){
		start = true;
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		ChatColor c;
		if (team == "red"){
			c = ChatColor.RED;
		}else{
			c = ChatColor.BLUE;
		}
		for (OfflinePlayer offlineplayer : red.getPlayers()){
			Player player = (Player) offlineplayer;
			player.sendMessage("The " + c + team + " team" + ChatColor.WHITE + " has won the game!");
		}
		for (OfflinePlayer offlineplayer : blue.getPlayers()){
			Player player = (Player) offlineplayer;
			player.sendMessage("The " + c + team + " team" + ChatColor.WHITE + " has won the game!");
		}
		// Keeps further goal touches from calling gameEnd again during the 60-tick wait before the
		// teams are emptied.
		messagestoppa = false;
		// After 60 ticks, about three seconds, every team member is removed from their team and
		// restored through exit; messagestoppa is then re-armed for the next game.
		getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
			@Override
			public void run() {
				for (OfflinePlayer offlineplayer : red.getPlayers()){
					Player player = (Player) offlineplayer;
					red.removePlayer(player);
					exit(player);
				}
				for (OfflinePlayer offlineplayer : blue.getPlayers()){
					Player player = (Player) offlineplayer;
					blue.removePlayer(player);
					exit(player);
				}
				messagestoppa = true;
			}
		}, 60);
	}
	@EventHandler
	public void onSignPlace(SignChangeEvent event){
		Player player = event.getPlayer();
		// Works only when the first line reads the tag, ignoring case. Players without op or the
		// setup permission have their sign edit cancelled.
		if(event.getLine(0).equalsIgnoreCase("[Enders Game]")){
			if(player.isOp() || player.hasPermission("endersgame.setup") == true){
				int i;
				for(i = 1; getConfig().contains("sign" + i) == true; i++){
				
				}
				saveConfig();
				reloadConfig();
				event.setLine(0, ChatColor.DARK_GREEN + "[Enders Game]");
				// Registers the sign location with a placeholder value; it becomes persistent only
				// when onDisable writes signLoc to the config.
				signLoc.put(event.getBlock().getLocation(), "hi");
				player.sendMessage(ChatColor.DARK_AQUA + "You have succesfully created  an Enders Game sign!");
				return;
			}else{
				event.setCancelled(true);
			}
		}
	}
	@EventHandler
	public void onPlayerBreakBlock(BlockBreakEvent event){
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		Block block = event.getBlock();
		Player player = event.getPlayer();
		// Players on either team can never break blocks.
		if(red.hasPlayer(player) == true || blue.hasPlayer(player) == true){
			event.setCancelled(true);
		}
		// A registered sign can be removed from signLoc only by an op; anyone else has the break
		// cancelled.
		if(signLoc.containsKey(block.getLocation()) == true){
			if(player.isOp()){
				signLoc.remove(block.getLocation());
				player.sendMessage(ChatColor.BLUE + "You have succesfully removed an Enders Game sign!");
			}else{
				event.setCancelled(true);
				player.sendMessage(ChatColor.DARK_RED + "Only Ops can remove join signs!");
			}
		}
	}
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event){
		Action action = event.getAction();
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		Player player = event.getPlayer();
		// Joining needs a right-click on a sign block whose location is registered, by a player on
		// neither team who has the sign permission, is an op, or is allowed by
		// can_join_by_default.
		if(action == Action.RIGHT_CLICK_BLOCK){
			if(event.getClickedBlock() != null){
				if((player.hasPermission("endersgame.join.sign") || getConfig().getBoolean("can_join_by_default") == true || player.isOp())
						&& (event.getClickedBlock().getType() == Material.SIGN || event.getClickedBlock().getType() == Material.SIGN_POST
						|| event.getClickedBlock().getType() == Material.WALL_SIGN)){
					if(signLoc.containsKey(event.getClickedBlock().getLocation()) && (red.hasPlayer(player) != true && blue.hasPlayer(player) != true)){
						player.teleport(new Location(getServer().getWorld(getConfig().getString("lobby.world")), getConfig().getInt("lobby.x"), 
								getConfig().getInt("lobby.y"), getConfig().getInt("lobby.z")));
						// Clicking again while already waiting teleports the player again and
						// overwrites these entries with fresh values.
						joinLoc.put(player, player.getLocation());
						lobbyList.put(player, "hi");
						armor.put(player, player.getInventory().getArmorContents());
					}
				}
			}
		}
	}
	/**
	 * Undoes join and sends the player to the hub. The saved inventory is restored only if one was
	 * stored. Fly speed goes back to 0.1, the normal default, and the armor saved on entering the
	 * lobby is put back.
	 */
	public void exit(Player player){
		player.setScoreboard(getServer().getScoreboardManager().getNewScoreboard());
		if(inventory.containsKey(player)){
			player.getInventory().setContents(inventory.remove(player));
		}
		if(velocity.containsKey(player)){
			velocity.remove(player);
		}
		player.setFlySpeed(0.1f);
		try{
			player.setAllowFlight(false);
		}catch(ConcurrentModificationException e){
		}
		player.getInventory().setArmorContents(armor.get(player));
		player.setGameMode(GameMode.SURVIVAL);
		player.teleport(new Location(getServer().getWorld(getConfig().getString("hub.world")), getConfig().getInt("hub.x"),
				getConfig().getInt("hub.y"), getConfig().getInt("hub.z")));
	}
	public void join(Player player){
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		// Ties go to Blue. For example, with Red 2 and Blue 2 the player joins Blue; with Red 1
		// and Blue 2 the player joins Red.
		if(red.getSize() >= blue.getSize()){
			blue.addPlayer(player);
			player.teleport(new Location(getServer().getWorld(getConfig().getString("blue.world")), 
					getConfig().getInt("blue.x"), getConfig().getInt("blue.y"), getConfig().getInt("blue.z")));
			// The contents are saved before the inventory is cleared, so exit or onPlayerQuit can
			// restore them.
			inventory.put(player, player.getInventory().getContents());
			player.getInventory().clear();
			ItemStack chestplate = new ItemStack(Material.LEATHER_CHESTPLATE);
			LeatherArmorMeta am = (LeatherArmorMeta) chestplate.getItemMeta();
			am.setColor(Color.BLUE);
			// The true flag lets the enchantment go past its normal level limit, so the chestplate
			// effectively never wears out.
			am.addEnchant(Enchantment.DURABILITY, 100000, true);
			am.setDisplayName("Blue Team");
			chestplate.setItemMeta(am);
			player.getInventory().setChestplate(chestplate);
		}else{
			red.addPlayer(player);
			player.teleport(new Location(getServer().getWorld(getConfig().getString("red.world")), 
					getConfig().getInt("red.x"), getConfig().getInt("red.y"), getConfig().getInt("red.z")));
			inventory.put(player, player.getInventory().getContents());
			player.getInventory().clear();
			ItemStack chestplate = new ItemStack(Material.LEATHER_CHESTPLATE);
			LeatherArmorMeta am = (LeatherArmorMeta) chestplate.getItemMeta();
			am.setColor(Color.RED);
			am.addEnchant(Enchantment.DURABILITY, 100000, true);
			am.setDisplayName("Red Team");
			chestplate.setItemMeta(am);
			player.getInventory().setChestplate(chestplate);
		}
		// A zero vector and a false wait flag mark the player as in a game. launchCheck and
		// onPlayerVelocity rely on both entries existing.
		velocity.put(player, new Vector(0, 0, 0));
		ItemStack flashgun = new ItemStack(Material.BLAZE_ROD);
		ItemMeta im = flashgun.getItemMeta();
		im.setDisplayName(ChatColor.AQUA + "Flash Gun");
		flashgun.setItemMeta(im);
		player.getInventory().addItem(flashgun);
		wait.put(player, false);
		player.setGameMode(GameMode.SURVIVAL);
		try{
			player.setAllowFlight(true);
		}catch(ConcurrentModificationException e){
		}
		player.getInventory().setHelmet(new ItemStack(Material.GLASS));
		ItemStack leggings = new ItemStack(Material.LEATHER_LEGGINGS);
		LeatherArmorMeta lm = (LeatherArmorMeta) leggings.getItemMeta();
		lm.setColor(Color.WHITE);
		leggings.setItemMeta(lm);
		player.getInventory().setLeggings(leggings);
		ItemStack boots = new ItemStack(Material.LEATHER_BOOTS);
		LeatherArmorMeta bm = (LeatherArmorMeta) boots.getItemMeta();
		bm.setColor(Color.WHITE);
		boots.setItemMeta(bm);
		player.getInventory().setBoots(boots);
		player.sendMessage(ChatColor.GOLD + "You have succesfully joined Enders Game");
	}
	@EventHandler
	public void onPlayerRespawn(PlayerRespawnEvent event){
		final Player player = event.getPlayer();
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		if(red.hasPlayer(player) || blue.hasPlayer(player)){
			countdown(player);
			if(blue.hasPlayer(player) == true){
				bluefroz += 1;
				// The 5-tick delayed teleport places the player at the team spawn after the
				// respawn completes. On the blue path teleBlue is scheduled at once; on the red
				// path teleRed is scheduled inside the delayed task, so red waits 605 ticks in
				// total and blue 600.
				getServer().getScheduler().runTaskLater(this, new Runnable(){
					@Override
					public void run() {
						player.teleport(new Location(getServer().getWorld(getConfig().getString("blue.world")), 
								getConfig().getInt("blue.x"), getConfig().getInt("blue.y"), getConfig().getInt("blue.z")));	
					}
				}, 5);
				teleBlue(player);
			}else{
				redfroz += 1;
				getServer().getScheduler().runTaskLater(this, new Runnable(){
					@Override
					public void run() {
						player.teleport(new Location(getServer().getWorld(getConfig().getString("red.world")), 
								getConfig().getInt("red.x"), getConfig().getInt("red.y"), getConfig().getInt("red.z")));
						teleRed(player);
					}
				}, 5);
			}
			// Deaths are stored under the player's name and saved to the config immediately.
			if(getConfig().contains(player.getName() + ".deaths")){
				getConfig().set(player.getName() + ".deaths", getConfig().getInt(player.getName() + ".deaths") + 1);
			}else{
				getConfig().set(player.getName() + ".deaths", 1);
			}
			saveConfig();
			player.setGameMode(GameMode.SPECTATOR);
		}
	}
	/**
	 * Runs asynchronously once per second, starting with i at 30, and checks i before decreasing
	 * it. At k seconds in, i equals 30 minus k, which matches the 600-tick respawn: messages show
	 * at 20, at 15 and from 10 down to 1, and the task cancels once i reaches 0.
	 */
	public void countdown(final Player player){
		new BukkitRunnable(){
			int i = 30;
			@Override
			public void run() {
				if(i == 20 || i == 15 || (i < 11 && i > 0)){
					player.sendMessage(ChatColor.BLUE + "You will respawn in " + i + " seconds!");
				}
				i -= 1;
				if(i == 0){
					cancel();
				}
			}
		}.runTaskTimerAsynchronously(this, 0, 20);
	}
	/**
	 * Waits 600 ticks, about 30 seconds, then moves the player to the blue spawn in survival mode
	 * and removes them from the frozen count. teleRed below does the same for red.
	 */
	public void teleBlue(final Player player){
		getServer().getScheduler().runTaskLater(this, new Runnable(){
			@Override
			public void run() {
				player.teleport(new Location(getServer().getWorld(getConfig().getString("blue.world")), 
						getConfig().getInt("blue.x"), getConfig().getInt("blue.y"), getConfig().getInt("blue.z")));
				player.setGameMode(GameMode.SURVIVAL);
				bluefroz -= 1;
			}
		}, 600);
	}
	public void teleRed(final Player player){
		getServer().getScheduler().runTaskLater(this, new Runnable(){
			@Override
			public void run() {
				player.teleport(new Location(getServer().getWorld(getConfig().getString("red.world")), 
						getConfig().getInt("red.x"), getConfig().getInt("red.y"), getConfig().getInt("red.z")));
				player.setGameMode(GameMode.SURVIVAL);
				redfroz -= 1;

			}	
		}, 600);
	}
	@EventHandler
	public void launchCheck(PlayerToggleFlightEvent event){
		Player player = event.getPlayer();
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		Location loc = player.getLocation().getBlock().getLocation();
		if(frozen.containsKey(player) != true && wait.containsKey(player)){
			if(red.hasPlayer(player) || blue.hasPlayer(player)){
				for(int x = -2; x < 3; x++){
					for(int z = -2; z < 3; z++){
						for (int y = -2; y < 4; y++){
							loc = player.getLocation();
							loc.add(x, y, z);
							if (loc.getBlock().getType() != Material.AIR){
								// Each non-air block in the box repeats the same launch. Larger
								// launch_speed values give slower launches: 4 gives about ×1.118,
								// and 20 gives ×0.5.
								player.setVelocity(player.getLocation().getDirection().multiply(Math.sqrt(5.0/getConfig().getInt("launch_speed"))));
								wait.replace(player, true);
								velocity.replace(player, player.getVelocity());
								delay(player);
								player.setFlying(true);
							}
						}
					}
				}
				// Team players always have the toggle cancelled, so vanilla flight switching never
				// happens for them.
				event.setCancelled(true);
			}
		}
	}
	@EventHandler
	public void onPlayerVelocity(PlayerMoveEvent event){
		final Player player = event.getPlayer();
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		// Builds a fresh scoreboard on every move and shows it only to team players. Everyone else
		// is given an empty scoreboard.
		Objective teams = getServer().getScoreboardManager().getNewScoreboard().registerNewObjective("teams", "Teams");
		teams.setDisplaySlot(DisplaySlot.SIDEBAR);
		teams.setDisplayName("Stats");
		try{
			if((red.getSize() - redfroz) != 0 && (blue.getSize() - bluefroz) != 0){
				// Uses integer math, where R is red active players and B is blue active players:
				// (redfroz·B − bluefroz·R)·(10/R) + 50. The 10/R division truncates, so with more
				// than 10 active red players the odds stay at 50. For example, R=3, B=4,
				// redfroz=1, bluefroz=0 gives 4·3+50 = 62 for Blue and 38 for Red.
				teams.getScore("Blue Odds:").setScore(Math.round((redfroz*(blue.getSize()-bluefroz) - bluefroz*(red.getSize()-redfroz))*(10/(red.getSize()-redfroz)) + 50));
				teams.getScore("Red Odds").setScore(100-Math.round((redfroz*(blue.getSize()-bluefroz) - bluefroz*(red.getSize()-redfroz))*(10/(red.getSize()-redfroz)) + 50));
			}
			teams.getScore("Red Players:").setScore((red.getSize() - redfroz));
			teams.getScore("Blue Players:").setScore((blue.getSize() - bluefroz));
			if((red.hasPlayer(player) || blue.hasPlayer(player)) != true){
				player.setScoreboard(getServer().getScoreboardManager().getNewScoreboard());
			}else{
				player.setScoreboard(teams.getScoreboard());
			}
		}catch(IllegalStateException e){
		}
		Location loc = player.getLocation();
		if(frozen.containsKey(player) != true){
			if(red.hasPlayer(player) || blue.hasPlayer(player)){
				// Re-applies the stored velocity on each move. Fly speed 0 stops the player from
				// steering by flying, so movement comes only from launches.
				player.setFlySpeed(1.0f);
				try{
					player.setVelocity(velocity.get(player));
					player.setFlySpeed(0);
					// Checks a smaller box than launchCheck: x and z from -1 to 1 and y from -1 to
					// 2, 36 offsets. Any solid block inside it counts as a landing.
					for(int x = -1; x < 2; x++){
						for(int z = -1; z < 2; z++){
							for (int y = -1; y < 3; y++){
								loc = player.getLocation();
								loc.add(x, y, z);
								if (loc.getBlock().getType() != Material.AIR){
									player.setAllowFlight(true);
									player.setFlying(true);
									player.setFlySpeed(0);
									// A landing zeroes the stored velocity only when wait is
									// false, so the five ticks after a launch let the player leave
									// the surface. It then sets wait true without scheduling a
									// reset, and the flag stays true until the next launch calls
									// delay.
									if(wait.get(player) == false && velocity.containsKey(player)){
										wait.replace(player, true);
										velocity.replace(player, new Vector(0, 0, 0));
									}
									// Blue wins by reaching netherrack and Red by reaching ice.
									// The messagestoppa check keeps a player standing next to the
									// goal from ending the game again on every move.
									if(messagestoppa == true){
										if(loc.getBlock().getType() == Material.NETHERRACK && blue.hasPlayer(player)){
											gameEnd("blue");
										}
										if(loc.getBlock().getType() == Material.ICE && red.hasPlayer(player)){
											gameEnd("red");
										}
									}
								}
							}
						}
					}
					
				}catch(NullPointerException e){
				}
			}
		}
	}
	@EventHandler
	public void Shoot(PlayerInteractEvent event){
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		Player player = event.getPlayer();
		if(frozen.containsKey(player) != true){
			if(red.hasPlayer(player) || blue.hasPlayer(player)){
				Arrow arrow = player.launchProjectile(Arrow.class, player.getLocation().getDirection().multiply(3));
				if(red.hasPlayer(player)){
					arrows.put(arrow, "red");
				}
				if(blue.hasPlayer(player)){
					arrows.put(arrow, "blue");
				}
			}
		}
	}
	@EventHandler
	public void onPlayerShot(EntityDamageByEntityEvent event){
		if((event.getEntity() instanceof Player) && event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE){
			try{
				// A projectile that is not an Arrow, or a shooter that is not a Player, throws
				// ClassCastException, and the handler returns without changing the damage.
				Arrow arrow = (Arrow) event.getDamager();
				Player player = (Player) event.getEntity();
				// The health is read before this hit's damage is applied, so a kill is credited
				// when the victim has less than 4 health, which is two hearts.
				if(player.getHealth() < 4){
					Player attacker = (Player) arrow.getShooter();
					if(getConfig().contains(attacker.getName() + ".kills")){
						getConfig().set(attacker.getName() + ".kills", getConfig().getInt(attacker.getName() + ".kills") + 1);
						saveConfig();
					}else{
						getConfig().set(attacker.getName() + ".kills", 1);
						saveConfig();
					}
					attacker.sendMessage(ChatColor.GOLD + "You just killed " + player.getName() + "!");
				}
				Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
				Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
				if(red.hasPlayer(player) || blue.hasPlayer(player)){
					String team = "";
					if(red.hasPlayer(player)){
						team = "red";
					}else{ 
						team = "blue";
					}
					// If the victim's team matches the arrow's tag, the damage is zeroed. An arrow
					// with no tag gives null here, and the comparison is false.
					if(team.equalsIgnoreCase(arrows.get(arrow))){
						event.setDamage(0);
					}
				}
			}catch(ClassCastException e){
				return;
			}
		}
	}
	/**
	 * After 600 ticks, removes the player from frozen and teleports them to their team's spawn,
	 * checked by membership in Red when the task runs.
	 */
	public void regen(final Player player){
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		getServer().getScheduler().runTaskLater(this, new Runnable(){
			@Override
			public void run() {
				frozen.remove(player);
				if(red.hasPlayer(player)){
					player.teleport(new Location(getServer().getWorld(getConfig().getString("red.world")), getConfig().getInt("red.x"), getConfig().getInt("red.y"), getConfig().getInt("red.z")));
				}else{
					player.teleport(new Location(getServer().getWorld(getConfig().getString("blue.world")), getConfig().getInt("blue.x"), getConfig().getInt("blue.y"), getConfig().getInt("blue.z")));
				}	
			}
		}, 600);
	}
	public void delay(final Player player){
		// After 5 ticks the wait flag is cleared. replace does nothing if the player has since
		// left the game, so no entry is created again.
		getServer().getScheduler().runTaskLater(this, new Runnable(){
			@Override
			public void run() {
				wait.replace(player, false);
			}
		}, 5);
	}
	@EventHandler
	public void onPlayerOpenInventory(InventoryOpenEvent event){
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		Player player = (Player) event.getPlayer();
		// Team players cannot open any inventory while in a game.
		if(red.hasPlayer(player) || blue.hasPlayer(player)){
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		Player player = event.getPlayer();
		Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
		Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
		// Only players on a team or in the lobby are handled; everyone else leaves with nothing
		// changed.
		if(red.hasPlayer(player) != true && blue.hasPlayer(player) != true && lobbyList.containsKey(player) != true){
			return;
		}
		lobbyList.remove(player);
		// A player who was only in the lobby reaches blue.removePlayer even though they are not on
		// Blue.
		if(red.hasPlayer(player)){
			red.removePlayer(player);
		}else{
			blue.removePlayer(player);
		}
		// Inventory and armor are restored only for players who actually joined a game, since only
		// join saves the inventory.
		if(inventory.containsKey(player)){
			player.getInventory().setContents(inventory.remove(player));
			player.getInventory().setArmorContents(armor.get(player));
		}
		velocity.remove(player);
		player.setFlySpeed(0.1f);
		player.setGameMode(GameMode.SURVIVAL);
		player.teleport(new Location(getServer().getWorld(getConfig().getString("hub.world")), getConfig().getInt("hub.x"),
				getConfig().getInt("hub.y"), getConfig().getInt("hub.z")));
		player.sendMessage(ChatColor.RED + "You have been removed from Enders Game!");
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(sender instanceof Player){
			Team red = getServer().getScoreboardManager().getMainScoreboard().getTeam("Red");
			Team blue = getServer().getScoreboardManager().getMainScoreboard().getTeam("Blue");
			final Player player = (Player) sender;
			// Only players can use the command; with a console sender every path ends at the final
			// return.
			if(label.equalsIgnoreCase("eg") || label.equalsIgnoreCase("endersgame")){
				if(args.length != 0){
					if(player.hasPermission("endersgame.setup") == true || player.isOp() == true){
						// setspawn takes red, blue, hub or lobby and stores the player's block
						// coordinates and world. Every teleport in the game reads these keys.
						if(args[0].equalsIgnoreCase("setspawn") && args.length > 1){
							if(args[1].equalsIgnoreCase("red") || args[1].equalsIgnoreCase("blue") || args[1].equalsIgnoreCase("hub")
									|| args[1].equalsIgnoreCase("lobby")){
								getConfig().set(args[1] + ".x", player.getLocation().getBlockX());
								getConfig().set(args[1] + ".y", player.getLocation().getBlockY());
								getConfig().set(args[1] + ".z", player.getLocation().getBlockZ());
								getConfig().set(args[1] + ".world", player.getLocation().getWorld().getName());
								saveConfig();
								reloadConfig();
								player.sendMessage(ChatColor.BLUE + "You have succesfully set the spawnpoint of " + args[1] + "!");
							}
						}
						if(args[0].equalsIgnoreCase("setgate")){
							if (args.length > 1 && args[1] != null){
								if(args[1].equalsIgnoreCase("redgate") || args[1].equalsIgnoreCase("bluegate")){
									getConfig().set(args[1] + ".x", player.getLocation().getBlockX());
									// The gate is stored one block below the player's feet, that
									// is, the block being stood on. onEnable loads it on the next
									// start.
									getConfig().set(args[1] + ".y", player.getLocation().getBlockY()-1);
									getConfig().set(args[1] + ".z", player.getLocation().getBlockZ());
									getConfig().set(args[1] + ".world", player.getLocation().getWorld().getName());
									saveConfig();
									reloadConfig();
									player.sendMessage(ChatColor.BLUE + "You have succesfully set the " + args[1] + "!");
								}
							}
						}
					}
					// Forces a start regardless of lobby size, but only when no game is running.
					if(args[0].equalsIgnoreCase("forcestart") || args[0].equalsIgnoreCase("fs") || args[0].equalsIgnoreCase("start")){
						if(player.isOp() || player.hasPermission("endersgame.forcestart")){
							if(start == true){
								gameStart();
							}else{
								player.sendMessage(ChatColor.DARK_RED + "A game is already in progress!");
							}
						}
					}
					// Usage is perm <player> <node> <value>. The fourth argument is required;
					// false or take removes the node, and any other value grants it. The short
					// node names map to endersgame.* permission nodes.
					if(args[0].equalsIgnoreCase("perm")){
						if(args.length > 1){
							if(getServer().getPlayer(args[1]) != null){
								Player permee = getServer().getPlayer(args[1]);
								if(!player.hasPermission("endersgame.admin") && !player.isOp()){
									player.sendMessage(ChatColor.DARK_RED + "You are not an admin!");
								}else if(args.length > 2){
									String attach = "";
									if(args[2].equalsIgnoreCase("*")){
										attach = "*";
									}else if(args[2].equalsIgnoreCase("force")){
										attach = "forcestart";
									}else if(args[2].equalsIgnoreCase("setup")){
										attach = "setup";
									}else if(args[2].equalsIgnoreCase("joinall")){
										attach = "join.*";
									}else if(args[2].equalsIgnoreCase("joinsign")){
										attach = "join.sign";
									}else if(args[2].equalsIgnoreCase("joincommand")){
										attach = "join.command";
									}else if(args[2].equalsIgnoreCase("admin")){
										attach = "admin";
									}
									String last = "";
									String take = "been given";
									boolean value = true;
									if(args.length > 3){
										if(args[3].equalsIgnoreCase("false") || args[3].equalsIgnoreCase("take")){
											value = false;
											take = "had the";
											last = " taken away";
										}
										permee.addAttachment(this, "endersgame." + attach, value);
										player.sendMessage(ChatColor.BLUE + "Permission succesfully applied!");
										permee.sendMessage(ChatColor.BLUE + "You have " + take + " the permission endersgame." + attach + last + "!");
									}else{
										player.sendMessage(ChatColor.DARK_RED + "Invalid arguments!");
										return false;
									}
								}else{
									player.sendMessage(ChatColor.DARK_RED + "Not enough arguments!");
								}
							}else{
								player.sendMessage(ChatColor.DARK_RED + "The player you specified is not online!");
							}
						}
					}
					// Toggles spectating with no permission check: the first use moves the player
					// to the red spawn in spectator mode, and the second returns them to the hub
					// in survival mode.
					if(args[0].equalsIgnoreCase("spectate")){
						if(spectator.containsKey(player)){
							spectator.remove(player);
							player.setGameMode(GameMode.SURVIVAL);
							player.teleport(new Location(getServer().getWorld(getConfig().getString("hub.world")), getConfig().getInt("hub.x"),
									getConfig().getInt("hub.y"), getConfig().getInt("hub.z")));
						}else{
							player.teleport(new Location(getServer().getWorld(getConfig().getString("red.world")), getConfig().getInt("red.x"),
								getConfig().getInt("red.y"), getConfig().getInt("red.z")));

							player.setGameMode(GameMode.SPECTATOR);

							spectator.put(player, player.getLocation());
						}
					}
				}
				// With no arguments, a player on neither team who holds the join.command
				// permission enters the waiting lobby. Their armor is saved just as it is for sign
				// joins.
				if(args.length == 0){
					if(red.hasPlayer(player) || blue.hasPlayer(player)){
						return false;
					}else{
						if(player.hasPermission("endersgame.join.command") == true){
							if(lobbyList.containsKey(player) != true){
								player.teleport(new Location(getServer().getWorld(getConfig().getString("lobby.world")), getConfig().getInt("lobby.x"), 
										getConfig().getInt("lobby.y"), getConfig().getInt("lobby.z")));
								lobbyList.put(player, "hi");
								armor.put(player, player.getInventory().getArmorContents());
								player.sendMessage(ChatColor.BLUE + "You have succesfully joined the waiting lobby!");
							}else{
								player.sendMessage(ChatColor.DARK_RED + "You are already in the waiting lobby!");
							}
						}
					}
				}
			}
		}
		return false;
	}
}
