/*
 * Carries the service's version string and its current time, read from or written to JSON with the
 * time as epoch milliseconds and null values left out of the output. It has no record identity, so
 * getServerId always returns null, and relativeUri names a fixed path.
 */
package ch.rendato.mobile.moneytab.database.ws_dto;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WSServerInfo implements WSDao
{
	private String version;
	private Date currentTime;

	public Date getCurrentTime()
	{
		return currentTime;
	}

	public void setCurrentTime(Date currentTime)
	{
		this.currentTime = currentTime;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException, ParseException
	{
		this.version = (json.isNull("version") ? null : json.getString("version"));
		// A missing or JSON null currentTime gives null rather than a Date at the epoch.
		this.currentTime = (json.isNull("currentTime") ? null : new Date(json.getLong("currentTime")));
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject result = new JSONObject();
		result.put("version", this.version);
		result.put("currentTime", this.currentTime == null ? null : this.currentTime.getTime());
		return result;
	}

	@Override
	public String relativeUri()
	{
		return "/info";
	}

	@Override
	public Long getServerId()
	{
		return null;
	}

}
