// Stand-in for Bukkit's YAML configuration: nested maps on dotted paths, read and written with SnakeYAML.
package org.bukkit.configuration;

import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * There are no default values: a missing path gives 0, false or null. A Bukkit configuration would
 * first fall back on its defaults.
 */
public class Configuration {
	private final Map<String, Object> root;
	public Configuration(InputStream in) {
		Map<String, Object> loaded = new Yaml().load(in);
		root = loaded == null ? new LinkedHashMap<String, Object>() : loaded;
	}
	public Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map)) return null;
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}
	public boolean contains(String path) { return get(path) != null; }
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(map.get(keys[i]) instanceof Map)) {
				if (value == null) return;
				map.put(keys[i], new LinkedHashMap<String, Object>());
			}
			map = (Map<String, Object>) map.get(keys[i]);
		}
		if (value == null) map.remove(keys[keys.length - 1]); else map.put(keys[keys.length - 1], value);
	}
	public int getInt(String path) { return get(path) instanceof Number ? ((Number) get(path)).intValue() : 0; }
	public double getDouble(String path) { return get(path) instanceof Number ? ((Number) get(path)).doubleValue() : 0; }
	public String getString(String path) { return get(path) == null || get(path) instanceof Map ? null : String.valueOf(get(path)); }
	public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }
	public void save(Writer writer) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		new Yaml(options).dump(root, writer);
	}
}
