/*
 * Holds one category as exchanged with the web service and converts it to and from a JSONObject
 * with one key per field. fromJson overwrites every field and sets null for keys that are missing
 * or JSON null. toJSON writes the same keys back, with the two dates as epoch milliseconds.
 * Because org.json drops a key whose value is put as null, unset fields are left out of the
 * output, and reading that output back yields null again, so a round trip keeps the values.
 */
package ch.rendato.mobile.moneytab.database.ws_dto;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WSCategory implements WSDao
{
	private String id;
	private Long serverId;
	private String owner;
	private java.util.Date modified;
	private java.util.Date deleted;
	private String type;
	private String icon;
	private String name;
	private String comment;
	private String favourite;
	private Long serverAccountId;

	/**
	 * Takes the account's server id first and the category's own server id second; all other
	 * fields stay null until they are set or filled by fromJson.
	 */
	public WSCategory(Long serverAccountId, Long serverId)
	{
		this.serverId = serverId;
		this.serverAccountId = serverAccountId;
	}

	public WSCategory()
	{
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException, ParseException
	{
		// Each field is replaced, not merged: a key absent from json clears a value set earlier on
		// this instance.
		this.id = (json.isNull("id") ? null : json.getString("id"));
		this.serverId = (json.isNull("serverId") ? null : json.getLong("serverId"));
		this.serverAccountId = (json.isNull("serverAccountId") ? null : json.getLong("serverAccountId"));
		this.owner = (json.isNull("owner") ? null : json.getString("owner"));
		// Dates travel as epoch milliseconds, so 1500 becomes a Date 1500 ms after the epoch, and
		// toJSON writes 1500 again.
		this.modified = (json.isNull("modified") ? null : new java.util.Date(json.getLong("modified")));
		this.deleted = (json.isNull("deleted") ? null : new java.util.Date(json.getLong("deleted")));
		this.type = (json.isNull("type") ? null : json.getString("type"));
		this.icon = (json.isNull("icon") ? null : json.getString("icon"));
		this.name = (json.isNull("name") ? null : json.getString("name"));
		this.comment = (json.isNull("comment") ? null : json.getString("comment"));
		this.favourite = (json.isNull("favourite") ? null : json.getString("favourite"));
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject result = new JSONObject();
		result.put("id", this.id);
		result.put("serverId", this.serverId);
		result.put("serverAccountId", this.serverAccountId);
		result.put("owner", this.owner);
		// A null date is put as null, which org.json treats as removing the key; fromJson reads
		// the absent key back as null.
		result.put("modified", (this.modified == null ? null : this.modified.getTime()));
		result.put("deleted", (this.deleted == null ? null : this.deleted.getTime()));
		result.put("type", this.type);
		result.put("icon", this.icon);
		result.put("name", this.name);
		result.put("comment", this.comment);
		result.put("favourite", this.favourite);
		return result;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@Override
	public Long getServerId()
	{
		return serverId;
	}

	public void setServerId(Long serverId)
	{
		this.serverId = serverId;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public java.util.Date getModified()
	{
		return modified;
	}

	public void setModified(java.util.Date modified)
	{
		this.modified = modified;
	}

	public java.util.Date getDeleted()
	{
		return deleted;
	}

	public void setDeleted(java.util.Date deleted)
	{
		this.deleted = deleted;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getFavourite()
	{
		return favourite;
	}

	public void setFavourite(String favourite)
	{
		this.favourite = favourite;
	}

	public Long getServerAccountId()
	{
		return serverAccountId;
	}

	public void setServerAccountId(Long serverAccountId)
	{
		this.serverAccountId = serverAccountId;
	}

	@Override
	public String relativeUri()
	{
		return "/categories";
	}

}
