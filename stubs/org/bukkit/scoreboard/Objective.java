// Stand-in for a Bukkit scoreboard objective: a display slot and scores by entry.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
	private final Scoreboard scoreboard;
	public DisplaySlot slot;
	public String displayName;
	public final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
	public Objective(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
	public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public Scoreboard getScoreboard() { return scoreboard; }
	public Score getScore(String entry) { return new Score(entry); }
	/**
	 * Only sets a value; Bukkit's Score can also read it back.
	 */
	public class Score {
		private final String entry;
		Score(String entry) { this.entry = entry; }
		public void setScore(int score) { scores.put(entry, score); }
	}
}
