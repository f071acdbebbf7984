// Stand-in for Bukkit's JavaPlugin: the plugin's base, with its server, logger, plugin.yml and plugins/<name>/config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File folder;
	private final Logger logger = Logger.getAnonymousLogger();
	private Configuration config;
	public void init(final Server server, final PluginDescriptionFile description, File folder) {
		this.server = server; this.description = description; this.folder = folder;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) { server.print("[" + description.getName() + "] " + record.getMessage()); }
			public void flush() {}
			public void close() {}
		});
	}
	public Server getServer() { return server; }
	public Logger getLogger() { return logger; }
	public PluginDescriptionFile getDescription() { return description; }
	public Configuration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}
	public void reloadConfig() {
		File file = new File(folder, "config.yml");
		// Reads the bundled config.yml only when the file is missing; Bukkit instead loads the
		// file and keeps the bundled one as defaults.
		try (InputStream in = file.exists() ? new FileInputStream(file) : getClass().getClassLoader().getResourceAsStream("config.yml")) {
			config = new Configuration(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	public void saveConfig() {
		folder.mkdirs();
		try (Writer writer = new FileWriter(new File(folder, "config.yml"))) {
			getConfig().save(writer);
		} catch (IOException e) {
			// Throws on a write failure, where Bukkit logs it.
			throw new UncheckedIOException(e);
		}
	}
	public void onEnable() {}
	public void onDisable() {}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
