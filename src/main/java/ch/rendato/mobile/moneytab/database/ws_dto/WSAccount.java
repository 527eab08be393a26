/*
 * Holds one account as the web service sends and receives it, and converts it to and from JSON.
 * fromJson reads every key, turning JSON null or a missing key into a Java null and the two dates
 * from epoch milliseconds into Date. toJSON writes them back the same way. relativeUri gives the
 * service path for this record type.
 */
package ch.rendato.mobile.moneytab.database.ws_dto;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account record as exchanged with the web service. Each field maps onto the JSON key of the same
 * name.
 */
public class WSAccount implements WSDao
{
	private String id;
	private Long serverId;
	private String owner;
	private java.util.Date modified;
	private java.util.Date deleted;
	private String name;
	private String comment;
	private String icon;

	public WSAccount()
	{
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException, ParseException
	{
		// isNull is true both for a missing key and for JSON null, so absent fields leave the
		// member null instead of throwing.
		this.id = (json.isNull("id") ? null : json.getString("id"));
		this.serverId = (json.isNull("serverId") ? null : json.getLong("serverId"));
		this.owner = (json.isNull("owner") ? null : json.getString("owner"));
		// Dates travel as milliseconds since the epoch, e.g. a value of 1500 gives a Date 1.5
		// seconds after it.
		this.modified = (json.isNull("modified") ? null : new java.util.Date(json.getLong("modified")));
		this.deleted = (json.isNull("deleted") ? null : new java.util.Date(json.getLong("deleted")));
		this.name = (json.isNull("name") ? null : json.getString("name"));
		this.comment = (json.isNull("comment") ? null : json.getString("comment"));
		this.icon = (json.isNull("icon") ? null : json.getString("icon"));
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject result = new JSONObject();
		result.put("id", this.id);
		result.put("serverId", this.serverId);
		result.put("owner", this.owner);
		// The ternary yields a boxed Long, so a missing date becomes null. Putting null removes
		// the key from the object, and fromJson then reads it back as null, which keeps the round
		// trip consistent.
		result.put("modified", (this.modified == null ? null : this.modified.getTime()));
		result.put("deleted", (this.deleted == null ? null : this.deleted.getTime()));
		result.put("name", this.name);
		result.put("comment", this.comment);
		result.put("icon", this.icon);
		return result;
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

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	/**
	 * Path of this resource relative to the service root.
	 */
	@Override
	public String relativeUri()
	{
		return "/accounts";
	}

}
