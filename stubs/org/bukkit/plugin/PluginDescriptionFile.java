// Stand-in for Bukkit's PluginDescriptionFile: plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.Configuration;

public class PluginDescriptionFile extends Configuration {
	/**
	 * Does not check that name and version exist, unlike Bukkit.
	 */
	public PluginDescriptionFile(InputStream in) { super(in); }
	public String getName() { return getString("name"); }
	public String getVersion() { return getString("version"); }
}
