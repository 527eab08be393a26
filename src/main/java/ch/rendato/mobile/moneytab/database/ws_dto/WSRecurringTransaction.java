/*
 * Holds one recurring transaction as exchanged with the web service and converts it to and from
 * JSON, one key per field. The two category links are stored as server ids, the amount and extras
 * as strings, and the schedule as whole numbers; the two dates travel as epoch milliseconds.
 * fromJson overwrites every field and maps missing or JSON null keys to null. toJSON omits null
 * fields because org.json removes a key put with null, so a round trip keeps nulls. equals and
 * hashCode depend on serverId alone.
 */
package ch.rendato.mobile.moneytab.database.ws_dto;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRecurringTransaction implements WSDao
{
	private String id;
	private Long serverId;
	private String owner;
	private Date modified;
	private Date deleted;
	/**
	 * Category references are held as server ids; either may be null.
	 */
	private Long incomeCategoryServerId;
	private Long expenseCategoryServerId;
	private String comment;
	/**
	 * Amount is kept as the text received, so this class does no numeric conversion or rounding.
	 */
	private String amount;
	private String extra1;
	private String extra2;
	private String base;
	/**
	 * Schedule values are Integers, so an absent key stays null rather than becoming 0.
	 */
	private Integer factor;
	private Integer initYear;
	private Integer initDay;
	private Integer executionWallYear;
	private Integer executionWallDay;

	/**
	 * Sets only serverId, which is enough for equals and hashCode; all other fields stay null.
	 */
	public WSRecurringTransaction(Long serverId)
	{
		this.serverId = serverId;
	}

	public WSRecurringTransaction()
	{
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException, ParseException
	{
		// Every field is reassigned, so a key missing from json clears a value set earlier on this
		// instance.
		this.id = (json.isNull("id") ? null : json.getString("id"));
		this.serverId = (json.isNull("serverId") ? null : json.getLong("serverId"));
		this.owner = (json.isNull("owner") ? null : json.getString("owner"));
		// A stored number such as 1500 becomes a Date 1500 ms after the epoch; toJSON turns it
		// back into 1500.
		this.modified = (json.isNull("modified") ? null : new Date(json.getLong("modified")));
		this.deleted = (json.isNull("deleted") ? null : new Date(json.getLong("deleted")));
		this.incomeCategoryServerId = (json.isNull("incomeCategoryServerId") ? null : json
				.getLong("incomeCategoryServerId"));
		this.expenseCategoryServerId = (json.isNull("expenseCategoryServerId") ? null : json
				.getLong("expenseCategoryServerId"));
		this.comment = (json.isNull("comment") ? null : json.getString("comment"));
		this.amount = (json.isNull("amount") ? null : json.getString("amount"));
		this.extra1 = (json.isNull("extra1") ? null : json.getString("extra1"));
		this.extra2 = (json.isNull("extra2") ? null : json.getString("extra2"));
		this.base = (json.isNull("base") ? null : json.getString("base"));
		// getInt reads the number as an int. A key that is present but not numeric throws
		// JSONException, and the fields after it keep their old values.
		this.factor = (json.isNull("factor") ? null : json.getInt("factor"));
		this.initYear = (json.isNull("initYear") ? null : json.getInt("initYear"));
		this.initDay = (json.isNull("initDay") ? null : json.getInt("initDay"));
		this.executionWallYear = (json.isNull("executionWallYear") ? null : json.getInt("executionWallYear"));
		this.executionWallDay = (json.isNull("executionWallDay") ? null : json.getInt("executionWallDay"));
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject result = new JSONObject();
		result.put("id", this.id);
		result.put("serverId", this.serverId);
		result.put("owner", this.owner);
		// Null dates are put as null, which drops the key, matching how fromJson reads an absent
		// key.
		result.put("modified", (this.modified == null ? null : this.modified.getTime()));
		result.put("deleted", (this.deleted == null ? null : this.deleted.getTime()));
		result.put("incomeCategoryServerId", (this.incomeCategoryServerId == null ? null : this.incomeCategoryServerId));
		result.put("expenseCategoryServerId", (this.expenseCategoryServerId == null ? null
				: this.expenseCategoryServerId));
		result.put("comment", this.comment);
		result.put("amount", this.amount);
		result.put("extra1", this.extra1);
		result.put("extra2", this.extra2);
		result.put("base", this.base);
		result.put("factor", this.factor);
		result.put("initYear", this.initYear);
		result.put("initDay", this.initDay);
		result.put("executionWallYear", this.executionWallYear);
		result.put("executionWallDay", this.executionWallDay);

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

	public Date getModified()
	{
		return modified;
	}

	public void setModified(Date modified)
	{
		this.modified = modified;
	}

	public Date getDeleted()
	{
		return deleted;
	}

	public void setDeleted(Date deleted)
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

	public String getBase()
	{
		return base;
	}

	public void setBase(String base)
	{
		this.base = base;
	}

	public Integer getFactor()
	{
		return factor;
	}

	public void setFactor(Integer factor)
	{
		this.factor = factor;
	}

	public Integer getInitYear()
	{
		return initYear;
	}

	public void setInitYear(Integer initYear)
	{
		this.initYear = initYear;
	}

	public Integer getInitDay()
	{
		return initDay;
	}

	public void setInitDay(Integer initDay)
	{
		this.initDay = initDay;
	}

	public Integer getExecutionWallYear()
	{
		return executionWallYear;
	}

	public void setExecutionWallYear(Integer executionWallYear)
	{
		this.executionWallYear = executionWallYear;
	}

	public Integer getExecutionWallDay()
	{
		return executionWallDay;
	}

	public void setExecutionWallDay(Integer executionWallDay)
	{
		this.executionWallDay = executionWallDay;
	}

	@Override
	public String relativeUri()
	{
		// Fixed resource path shared by every instance of this type.
		return "/recurringtransactions";
	}

	@Override
	public int hashCode()
	{
		// Hashes serverId alone, consistent with equals; serverId must be set first, because a
		// null one throws NullPointerException here.
		return this.serverId.hashCode();
	}

	/**
	 * Two instances are equal when their serverIds match, whatever the other fields hold. Two
	 * differently edited copies of one record therefore compare equal; an unset serverId matches
	 * nothing. Other types fall back to identity.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals;
		// instanceof is false for null, so equals(null) takes the identity branch and returns
		// false.
		if (obj instanceof WSRecurringTransaction)
		{
			WSRecurringTransaction other = (WSRecurringTransaction) obj;
			equals = (other.serverId != null && other.serverId.equals(this.serverId));
		}
		else
		{
			equals = super.equals(obj);
		}
		return equals;
	}

}
