package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The contest of a fast game; status as Game.getStatusInt reads it.
 */
public class ContestInfoBean implements Serializable {
	private String id;
	private String name;
	private String mode;
	private List<String> scheme;
	private String contest_scheme;
	private String status;
	private String arena;
	private String scheduledStartDate;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMode() {
		return mode;
	}

	public List<String> getScheme() {
		return scheme;
	}

	public String getContest_scheme() {
		return contest_scheme;
	}

	public String getStatus() {
		return status;
	}

	public String getArena() {
		return arena;
	}

	public String getScheduledStartDate() {
		return scheduledStartDate;
	}
}
