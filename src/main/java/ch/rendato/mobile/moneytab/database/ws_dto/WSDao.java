/*
 * Contract shared by the web service records: conversion to and from JSON, the record's server id,
 * and its resource path.
 */
package ch.rendato.mobile.moneytab.database.ws_dto;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public interface WSDao
{
	void fromJson(JSONObject json) throws JSONException, ParseException;

	JSONObject toJSON() throws JSONException;

	Long getServerId();

	String relativeUri();
}
