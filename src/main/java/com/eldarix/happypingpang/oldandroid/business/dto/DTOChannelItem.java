package com.eldarix.happypingpang.oldandroid.business.dto;

import java.io.Serializable;

/**
 * A forum channel: type is "liaoba", "city" or "author". Two items are equal when id and type
 * match, so a channel is found again in a freshly loaded list.
 */
public class DTOChannelItem implements Serializable {
	private String id;
	private String name;
	private String type;
	private String logo;
	private String description;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getLogo() {
		return logo;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DTOChannelItem)) {
			return false;
		}
		DTOChannelItem other = (DTOChannelItem) o;
		return id != null && id.equals(other.id) && (type == null ? other.type == null : type.equals(other.type));
	}

	@Override
	public int hashCode() {
		return (id == null ? 0 : id.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
	}
}
