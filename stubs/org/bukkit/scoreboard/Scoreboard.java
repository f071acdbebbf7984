// Stand-in for a Bukkit scoreboard: teams by name and objectives.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {
	private final Map<String, Team> teams = new HashMap<String, Team>();
	public final List<Objective> objectives = new ArrayList<Objective>();
	public Team registerNewTeam(String name) {
		if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
		Team team = new Team();
		teams.put(name, team);
		return team;
	}
	public Team getTeam(String name) { return teams.get(name); }
	public Objective registerNewObjective(String name, String criteria) {
		// Ignores name and criteria; Bukkit rejects an objective name already in use.
		Objective objective = new Objective(this);
		objectives.add(objective);
		return objective;
	}
}
