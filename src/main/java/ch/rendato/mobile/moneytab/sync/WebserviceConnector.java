package ch.rendato.mobile.moneytab.sync;

import ch.rendato.mobile.moneytab.database.ws_dto.WSDao;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call init before any request. The requests reuse the HttpClient it creates, which keeps the
 * login cookie in its cookie store. close ends that client.
 */
public class WebserviceConnector {

	private String authToken;
	private String webserviceBaseUrl;
	private HttpClient httpClient;
	private String userAgent;
	
	public WebserviceConnector(String userAgent, String authToken, String webserviceBaseUrl) {
		this.authToken = authToken;
		this.webserviceBaseUrl = webserviceBaseUrl;
		this.userAgent = userAgent;
	}
	
	/**
	 * Initialize the HTTP connection.
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	public void init() throws ClientProtocolException, IOException {
		// These checks run only when assertions are enabled.
		assert this.authToken != null;
		assert this.webserviceBaseUrl != null;
		
		httpClient = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);	

		// log into app
	    String requestUrl = 
	    	webserviceBaseUrl + "/_ah/login" +
	    	"?continue=" + URLEncoder.encode(webserviceBaseUrl, "UTF-8") +
	    	"&auth=" + authToken;	    
		// The continue target is URL-encoded because it is a full URL inside the query. The token
		// is appended unchanged.
		HttpGet req = new HttpGet(requestUrl);
		HttpResponse resp = httpClient.execute(req);
		// Draining the body releases the connection so the client can use it for the next request.
		resp.getEntity().consumeContent();
	}
	
	/**
	 * After shutdown the client can no longer run requests, and init must run again to create a
	 * new one.
	 */
	public void close() {
		httpClient.getConnectionManager().shutdown();
	}	
		
	/**
	 * Post a new entry to the server (in any format)
	 * @throws ParseException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws JSONException 
	 */
	public <T extends WSDao> T create(Class<T> type, T entry) 
			throws JSONException, ClientProtocolException, IOException, InstantiationException, 
			IllegalAccessException, ParseException {
		// The result is a new instance parsed from the server's reply, not the passed entry. type
		// needs a public no-argument constructor for newInstance.
		HttpPost httpPost = new HttpPost(webserviceBaseUrl + entry.relativeUri());
		JSONObject entryJson = entry.toJSON();
		StringEntity stringEntity = new StringEntity(entryJson.toString(), "UTF-8");
		stringEntity.setContentType("application/json");
		httpPost.setEntity(stringEntity);

		// BasicResponseHandler throws HttpResponseException for any status of 300 or above, so an
		// error reply never reaches the JSON parsing. The same holds for every request below.
		String response = httpClient.execute(httpPost, new BasicResponseHandler());
		T result = type.newInstance();
		result.fromJson(new JSONObject(response));
		return result;
	}
	
	/**
	 * Get all entries from the server (in any format)
	 * @throws ParseException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws JSONException 
	 */
	public <T extends WSDao> ArrayList<T> list(Class<T> type) 
			throws JSONException, ClientProtocolException, IOException, InstantiationException, 
			IllegalAccessException, ParseException {
		// This instance only supplies relativeUri for the collection path.
		T inst = type.newInstance();
		HttpGet httpGet = new HttpGet(webserviceBaseUrl + inst.relativeUri());

		String response = httpClient.execute(httpGet, new BasicResponseHandler());
		// The body must be a JSON array. An empty array gives an empty list.
		JSONArray jsonarray = new JSONArray(response); 
		ArrayList<T> results = new ArrayList<T>();
		for (int i = 0; i < jsonarray.length(); i++) {
			T obj = type.newInstance();
			obj.fromJson(jsonarray.getJSONObject(i));
			results.add(obj);
		}		
		return results;
	}	
	
	/**
	 * Get new entries from the server (in any format)
	 * @throws ParseException 
	 * @throws InstantiationException 
	 * @throws IllegalAccessException 
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws JSONException 
	 */
	public <T extends WSDao> ArrayList<T> listNewerEquals(
			Class<T> type, Date timestamp, int maxResultNum) throws JSONException, ClientProtocolException, 
			IOException, InstantiationException, IllegalAccessException, ParseException {
		T inst = type.newInstance();
		// The timestamp is sent as milliseconds since the epoch. A Date 1000 ms after the epoch
		// with maxResultNum 50 gives ?timestamp=1000&num=50. A null timestamp throws
		// NullPointerException.
		HttpGet httpGet = new HttpGet(webserviceBaseUrl + inst.relativeUri() +
			"?timestamp=" + timestamp.getTime() + "&num=" + maxResultNum); // handle >= or > on server!

		String response = httpClient.execute(httpGet, new BasicResponseHandler());
		JSONArray jsonarray = new JSONArray(response); 
		ArrayList<T> results = new ArrayList<T>();
		for (int i = 0; i < jsonarray.length(); i++) {
			T obj = type.newInstance();
			obj.fromJson(jsonarray.getJSONObject(i));
			results.add(obj);
		}		
		return results;
	}	
	
	/**
	 * Retrieve one entry from the server. 
	 * Server ID must not be changed!
	 * @deprecated Not required until now - use retrieve(Class, T) instead.
	 * @throws ParseException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws JSONException 
	 */
	@Deprecated
	public <T extends WSDao> T retrieve(Class<T> type, Long serverId) 
			throws JSONException, ClientProtocolException, IOException, InstantiationException, 
			IllegalAccessException, ParseException {
		// Used only for relativeUri. The id becomes the last path segment, so id 42 gives
		// relativeUri + "/42".
		T inst = type.newInstance();
		HttpGet httpGet = new HttpGet(
				webserviceBaseUrl + inst.relativeUri() + "/" + serverId);

		String response = httpClient.execute(httpGet, new BasicResponseHandler());
		JSONObject resultJson = new JSONObject(response);
		T result = type.newInstance();
		result.fromJson(resultJson);
		return result;
	}	
	
	/**
	 * Retrieve one entry from the server. 
	 * Server ID must not be changed!
	 * 
	 * @throws ParseException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws JSONException 
	 */
	public <T extends WSDao> T retrieve(Class<T> type, T entry) 
			throws JSONException, ClientProtocolException, IOException, InstantiationException, 
			IllegalAccessException, ParseException {
		// entry supplies both the path and the server id.
		HttpGet httpGet = new HttpGet(
				webserviceBaseUrl + entry.relativeUri() + "/" + entry.getServerId());

		String response = httpClient.execute(httpGet, new BasicResponseHandler());
		JSONObject resultJson = new JSONObject(response);
		T result = type.newInstance();
		result.fromJson(resultJson);
		return result;
	}	
			
	/**
	 * Update an entry at the server.
	 * @throws ParseException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws JSONException 
	 */
	public <T extends WSDao> T update(Class<T> type, T entry) throws JSONException, 
			ClientProtocolException, IOException, InstantiationException, IllegalAccessException, 
			ParseException {
		// The path comes from a fresh instance of type, not from entry. Only the server id is
		// taken from entry.
		T inst = type.newInstance();
		HttpPut httpPut = new HttpPut(webserviceBaseUrl + inst.relativeUri() + "/" + 
				entry.getServerId());
		JSONObject entryJson = entry.toJSON();
		StringEntity stringEntity = new StringEntity(entryJson.toString(), "UTF-8");
		stringEntity.setContentType("application/json");
		httpPut.setEntity(stringEntity);
		
		String response = httpClient.execute(httpPut, new BasicResponseHandler());
		T result = type.newInstance();
		result.fromJson(new JSONObject(response));
		return result;
	}

	/**
	 * Delete an entry on the server. ServerId is still available on return object.
	 * @deprecated Not required until now - use remove(Class, T) instead.
	 * @throws ParseException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws JSONException 
	 */
	@Deprecated
	public <T extends WSDao> T remove(Class<T> type, Long serverId) throws JSONException, 
			ClientProtocolException, IOException, InstantiationException, IllegalAccessException, 
			ParseException{
		T inst = type.newInstance();
		HttpDelete httpDelete = new HttpDelete(
				webserviceBaseUrl + inst.relativeUri() + "/" + serverId);
		String response = httpClient.execute(httpDelete, new BasicResponseHandler());
		JSONObject resultJson = new JSONObject(response);
		T result = type.newInstance();
		result.fromJson(resultJson);
		return result;
	}	
	
	/**
	 * Delete an entry on the server. ServerId is still available on return object.
	 * 
	 * @throws ParseException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 * @throws JSONException 
	 */
	public <T extends WSDao> T remove(Class<T> type, T entry) throws JSONException, 
			ClientProtocolException, IOException, InstantiationException, IllegalAccessException, 
			ParseException{
		HttpDelete httpDelete = new HttpDelete(
				webserviceBaseUrl + entry.relativeUri() + "/" + entry.getServerId());
		// The reply must be a JSON object describing the removed entry. An empty body makes the
		// JSONObject constructor throw JSONException.
		String response = httpClient.execute(httpDelete, new BasicResponseHandler());
		JSONObject resultJson = new JSONObject(response);
		T result = type.newInstance();
		result.fromJson(resultJson);
		return result;
	}	
	

}
