/*
 * Holds one transaction as exchanged with the web service and converts it to and from JSON, one
 * key per field. Category links are stored as server ids, the amount and extras as strings, and
 * the three dates (modified, deleted and date) as epoch milliseconds. fromJson overwrites every
 * field and turns missing or JSON null keys into null. toJSON leaves null fields out because
 * org.json removes a key put with null, so reading the output back restores the same nulls. equals
 * and hashCode depend only on serverId.
 */
package ch.rendato.mobile.moneytab.database.ws_dto;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WSTransaction implements WSDao
{
	private String id;
	private Long serverId;
	private String owner;
	private java.util.Date modified;
	private java.util.Date deleted;
	private Long incomeCategoryServerId;
	private Long expenseCategoryServerId;
	private String comment;
	private java.util.Date date;
	/**
	 * Amount stays as the text received; no numeric conversion is done here.
	 */
	private String amount;
	private String extra1;
	private String extra2;

	/**
	 * Sets only serverId, which is all that equals and hashCode look at.
	 */
	public WSTransaction(Long serverId)
	{
		this.serverId = serverId;
	}

	public WSTransaction()
	{
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException, ParseException
	{
		// Fields are reassigned in order; if a later getLong or getString throws JSONException,
		// the fields read before it already hold the new values.
		this.id = (json.isNull("id") ? null : json.getString("id"));
		this.serverId = (json.isNull("serverId") ? null : json.getLong("serverId"));
		this.owner = (json.isNull("owner") ? null : json.getString("owner"));
		this.modified = (json.isNull("modified") ? null : new java.util.Date(json.getLong("modified")));
		this.deleted = (json.isNull("deleted") ? null : new java.util.Date(json.getLong("deleted")));
		this.incomeCategoryServerId = (json.isNull("incomeCategoryServerId") ? null : json
				.getLong("incomeCategoryServerId"));
		this.expenseCategoryServerId = (json.isNull("expenseCategoryServerId") ? null : json
				.getLong("expenseCategoryServerId"));
		this.comment = (json.isNull("comment") ? null : json.getString("comment"));
		// The transaction date is read like modified and deleted: 1500 yields a Date 1500 ms after
		// the epoch.
		this.date = (json.isNull("date") ? null : new java.util.Date(json.getLong("date")));
		this.amount = (json.isNull("amount") ? null : json.getString("amount"));
		this.extra1 = (json.isNull("extra1") ? null : json.getString("extra1"));
		this.extra2 = (json.isNull("extra2") ? null : json.getString("extra2"));
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject result = new JSONObject();
		result.put("id", this.id);
		result.put("serverId", this.serverId);
		result.put("owner", this.owner);
		result.put("modified", (this.modified == null ? null : this.modified.getTime()));
		result.put("deleted", (this.deleted == null ? null : this.deleted.getTime()));
		// A null category id is put as null, which removes the key from the output.
		result.put("incomeCategoryServerId", (this.incomeCategoryServerId == null ? null : this.incomeCategoryServerId));
		result.put("expenseCategoryServerId", (this.expenseCategoryServerId == null ? null
				: this.expenseCategoryServerId));
		result.put("comment", this.comment);
		// getTime gives back the epoch milliseconds that fromJson read, so 1500 is written as
		// 1500.
		result.put("date", (this.date == null ? null : this.date.getTime()));
		result.put("amount", this.amount);
		result.put("extra1", this.extra1);
		result.put("extra2", this.extra2);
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

	public Long getIncomeCategoryServerId()
	{
		return incomeCategoryServerId;
	}

	public void setIncomeCategoryServerId(Long incomeCategoryServerId)
	{
		this.incomeCategoryServerId = incomeCategoryServerId;
	}

	public Long getExpenseCategoryServerId()
	{
		return expenseCategoryServerId;
	}

	public void setExpenseCategoryServerId(Long expenseCategoryServerId)
	{
		this.expenseCategoryServerId = expenseCategoryServerId;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public java.util.Date getDate()
	{
		return date;
	}

	public void setDate(java.util.Date date)
	{
		this.date = date;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public String getExtra1()
	{
		return extra1;
	}

	public void setExtra1(String extra1)
	{
		this.extra1 = extra1;
	}

	public String getExtra2()
	{
		return extra2;
	}

	public void setExtra2(String extra2)
	{
		this.extra2 = extra2;
	}

	@Override
	public String relativeUri()
	{
		return "/transactions";
	}

	@Override
	public int hashCode()
	{
		// Hashes serverId alone, in line with equals. A null serverId throws NullPointerException
		// here, so set it before putting an instance in a hash set or map.
		return this.serverId.hashCode();
	}

	/**
	 * Two instances are equal when their serverIds match, regardless of amount, date or other
	 * fields; an unset serverId matches nothing. Other types fall back to identity.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals;
		// instanceof is false for null, so equals(null) takes the identity branch and returns
		// false.
		if (obj instanceof WSTransaction)
		{
			WSTransaction other = (WSTransaction) obj;
			equals = (other.serverId != null && other.serverId.equals(this.serverId));
		}
		else
		{
			equals = super.equals(obj);
		}
		return equals;
	}

}
