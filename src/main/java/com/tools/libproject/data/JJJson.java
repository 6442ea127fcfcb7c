/*
 * Written for this project: reads the string values of one JSON object, which is how SXService
 * reads its schedule from the "info" extra.
 */
package com.tools.libproject.data;

import org.json.JSONException;
import org.json.JSONObject;

public class JJJson
{
	private JSONObject json;

	public JJJson(String json)
	{
		try {
			this.json = new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The value under key as a string, or "" when the key is missing. */
	public String JsonString(String key)
	{
		return json.optString(key);
	}
}
