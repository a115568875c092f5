package com.fenrirel.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON body and keeps the reply in jsonResponse, tagged with a status key.
 */
public class WebserviceAPICall {
	
	ProgressDialog prgDialog;
	JSONObject jsonResponse;

	/**
	 * The request goes to Constants.URL + URLSuffix and returns once the reply is in hand. The
	 * context serves both the request and the toasts.
	 */
	public JSONObject invokeWS(JSONObject jsonObject, String URLSuffix, final Context context) throws Exception{
		// Make RESTful webservice call using SyncHttpClient object
		SyncHttpClient client = new SyncHttpClient();
		System.out.println("Inside invokeWS");
		StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
		client.post(context,Constants.URL + URLSuffix,entity,"application/json",new JsonResponseHandler(){
	 
			// When the response returned by REST has Http response code '200'
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The server's own object is stored and then tagged, so any holder of that reply
				// sees the added "WSResponseStatus" key.
				jsonResponse = response;
				System.out.println("Inside onSuccess response = " + response.toString() + "jsonResponse = " + jsonResponse);
				try {
					jsonResponse.put("WSResponseStatus", "success");
				} 
				catch (JSONException e) 
				{
					Toast.makeText(context, "Error Occurred while adding WS response status",Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 
		}
	 
			// When the response returned by REST has Http response code other than '200'
		@Override
		public void onFailure(int statusCode, Header[] headers, String res,
							  Throwable error) {
		 
				System.out.println("statusCode : " + statusCode
						+ " headers : " + headers + " responseBody : "
						+ res + " error : "
						+ error);
				// Failure uses a new object and a different key, "WSstatus", so callers must check
				// both keys to tell the outcomes apart.
				jsonResponse = new JSONObject();
				try {
					jsonResponse.put("WSstatus", "failure");
				}
				catch (JSONException e)
				{
					Toast.makeText(context, "Error Occurred while adding WS response status",Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				// When Http response code is '404'
				if (statusCode == 404) {
					Toast.makeText(context,
							"Requested resource not found",
							Toast.LENGTH_LONG).show();
				}
				// When Http response code is '500'
				else if (statusCode == 500) {
					Toast.makeText(context,
							"Something went wrong at server end",
							Toast.LENGTH_LONG).show();
				}
				// When Http response code is '405'
				else if (statusCode == 405) {
					Toast.makeText(context,
							"Error 405 found",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							context,
							"Unexpected Error occurred! [Most common Error: Device might not "
									+ "be connected to Internet or remote server is not up and running]",
							Toast.LENGTH_LONG)
							.show();
				}
		}
	});
	System.out.println("Inside onSuccess jsonResponse = " + jsonResponse);
	return jsonResponse;
	}
 
 
}
