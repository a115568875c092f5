/*
 * Shows one star's name, skills, sport and picture with four rating bars, and posts the user's
 * ratings back to the backend. On view creation it posts the starId stored in the "starUser"
 * preferences to the getratestar endpoint, and a successful reply goes to populateRateStar, which
 * fills the views or shows a no-star message. Pressing the rate button builds a request from the
 * four bars and currentStarID and posts it to nextratestar. That reply also passes through
 * populateRateStar, so the screen moves on to the next star. Both requests show the same
 * status-code toasts on failure.
 */
package com.fenrirel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.fenrirel.fenrirel.R;
import com.fenrirel.util.Constants;
import com.fenrirel.util.JsonResponseHandler;
import com.fenrirel.util.Utility;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RateStarFragment extends Fragment {

	private ImageView imageViewStarPic;
	private TextView textStarName,textStarSkill,textStarGame;
	private RatingBar ratingStarFire, ratingStarSpeed, ratingStarPower, ratingStarStrength;
	private Button rateStarBtn;
	private ProgressBar progressBar;
	private RelativeLayout progressBarLayout;
	private TextView progressText;
	/**
	 * Set by populateRateStar from each reply and read by sendResponseToRateStar as the star being
	 * rated. Being static, it is shared by every instance of this fragment and survives view
	 * recreation.
	 */
	public static String currentStarID;
	/**
	 * Opened in onViewCreated before the click listener is set, so sendResponseToRateStar can
	 * always read it.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Non-cancelable dialog shown only while the rating request runs; both of that request's
	 * callbacks dismiss it.
	 */
	ProgressDialog prgDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rate_star, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imageViewStarPic = (ImageView) view.findViewById(R.id.imageViewStarPic);
		textStarName = (TextView) view.findViewById(R.id.textStarName);
		textStarSkill = (TextView) view.findViewById(R.id.textStarSkill);
		textStarGame = (TextView) view.findViewById(R.id.textStarGame);
		ratingStarFire = (RatingBar) view.findViewById(R.id.rateStarFire);
		ratingStarSpeed = (RatingBar) view.findViewById(R.id.rateStarSpeed);
		ratingStarPower = (RatingBar) view.findViewById(R.id.rateStarPower);
		ratingStarStrength = (RatingBar) view.findViewById(R.id.rateStarStrength);
		rateStarBtn = (Button) view.findViewById(R.id.rateStarBtn);
		// The loading panel holds progressBar and progressText. populateRateStar hides the whole
		// panel when a star arrives, or keeps it visible and swaps the spinner for a message.
		progressBarLayout = (RelativeLayout) view.findViewById(R.id.loadingPanel);
		progressText = (TextView) view.findViewById(R.id.textProgressBar);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		prgDialog = new ProgressDialog(getContext());
		// Set Progress Dialog Text
		prgDialog.setMessage("Please wait...");
		// Set Cancelable as False
		prgDialog.setCancelable(false);
		// The same "starId" key supplies both the star requested here and the raterId sent with
		// each rating.
		mPreferences = getActivity().getSharedPreferences("starUser", Context.MODE_PRIVATE);
		JSONObject jsonParamsToPopulateStarField = new JSONObject();
		// A missing key sends an empty starId. Any exception while building or sending the request
		// is only printed, and the layout's loading panel stays as inflated.
		try {
			jsonParamsToPopulateStarField.put("starId", mPreferences.getString("starId", ""));
			invokeWSToPopulateStarFields(jsonParamsToPopulateStarField);
		}catch(Exception e){
			e.printStackTrace();
		}
		rateStarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Inside Onclick");
				sendResponseToRateStar();
			}
		});
	}

	/**
	 * Posts the body as UTF-8 JSON to Constants.URL plus getratestar and returns at once. The
	 * handler runs later, so it must check that the fragment is still attached before touching
	 * views.
	 */
	public void invokeWSToPopulateStarFields(JSONObject jsonRequest) throws Exception{
		// Make RESTful webservice call using AsyncHttpClient object
		AsyncHttpClient client = new AsyncHttpClient();
		System.out.println("Inside invokeWS");
		StringEntity entity = new StringEntity(jsonRequest.toString(), "UTF-8");
		client.post(getActivity().getApplicationContext(),Constants.URL + Constants.getRateStarSuffix,entity,"application/json",new JsonResponseHandler(){

			// When the response returned by REST has Http response code '200'
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("Inside response : " + response.toString());
				System.out.println("statusCode : " + statusCode
						+ " headers : " + headers + " responseBody : "
						+ response);
				// The reply may arrive after the fragment has left its activity. Then it is only
				// logged, and the views are not filled.
				if (getActivity() != null && isAdded()) {
					// fragment is attached to its activity
					populateRateStar(response);
				} else {
					System.out.println("Inside else Fragment not added ");
					// fragment is NOT attached to an activity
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
				// No toast when the fragment is no longer attached
				if (getActivity() == null) {
					return;
				}
				// When Http response code is '404'
				if (statusCode == 404) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Requested resource not found",
							Toast.LENGTH_LONG).show();
				}
				// When Http response code is '500'
				else if (statusCode == 500) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Something went wrong at server end",
							Toast.LENGTH_LONG).show();
				}
				// When Http response code is '405'
				else if (statusCode == 405) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Error 405 found",
							Toast.LENGTH_LONG).show();
				} else {
					// Any status other than 404, 500 and 405 ends here with the generic message.
					Toast.makeText(
							getActivity().getApplicationContext(),
							"Unexpected Error occurred! [Most common Error: Device might not "
									+ "be connected to Internet or remote server is not up and running]",
							Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * getString throws JSONException for any missing key, and the exception is caught and printed.
	 * The keys are read in order, so currentStarID is already updated when a reply lacks name or
	 * image.
	 */
	public void populateRateStar(JSONObject jsonObject){

		String skills = null;
		try {
			skills = jsonObject.getString("skills");
			String sport = jsonObject.getString("sport");
			currentStarID = jsonObject.getString("starId");
			String starName = jsonObject.getString("name");
			String starImage = jsonObject.getString("image");
			// The image is decoded before the name check, whichever branch is taken.
			final Bitmap starImageBitmap = Utility.StringToBitMap(starImage);
			// A name that is empty or the text "null" in any case counts as no star. A JSON null
			// also reaches here as "null" from getString, so {"name":null} takes the else branch.
			if (starName != null && !"".equalsIgnoreCase(starName) && !"null".equalsIgnoreCase(starName)) {
				progressBarLayout.setVisibility(View.GONE);
				textStarName.setText(starName);
				textStarSkill.setText(skills);
				textStarGame.setText(sport);

				imageViewStarPic.setImageBitmap(starImageBitmap);
				// Each bar is reset to 0.5 for the new star, so a bar the user leaves alone is
				// sent as "0.5".
				ratingStarFire.setRating(0.5f);
				ratingStarSpeed.setRating(0.5f);
				ratingStarPower.setRating(0.5f);
				ratingStarStrength.setRating(0.5f);
			} else{
				// An earlier star may have hidden the panel. It is shown again, with the spinner
				// replaced by the message.
				if (View.GONE == progressBarLayout.getVisibility()) {
					progressBarLayout.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.VISIBLE);
				progressText.setText("No star available , Please come later");
				System.out.println("responseBody " + "No star available , Please come later");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }

	/**
	 * Reads the four bars and the rater's id and posts them with currentStarID. Exceptions from
	 * building or sending are printed, not thrown.
	 */
	public void sendResponseToRateStar(){
		// Float concatenation gives the text form. For example, 3.5f becomes "3.5" and a full
		// 4-star rating becomes "4.0".
		String power = ratingStarPower.getRating()+"";
		String speed = ratingStarSpeed.getRating()+"";
		String fire = ratingStarFire.getRating()+"";
		// The strength bar's value is sent under the key "cool".
		String cool = ratingStarStrength.getRating()+"";
		String raterID = mPreferences.getString("starId", "");

		JSONObject jsonObject = new JSONObject();
		try {
			// currentStarID stays null until a reply has set it. JSONObject.put with a null value
			// removes the key instead of storing it, so such a request has no starId.
			jsonObject.put("starId", currentStarID);
			jsonObject.put("raterId", raterID);
			jsonObject.put("power", power);
			jsonObject.put("speed", speed);
			jsonObject.put("fire", fire);
			jsonObject.put("cool", cool);
			invokeWSToRateStar(jsonObject);
		}catch (JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Shows the dialog, then posts to nextratestar. A successful reply is treated as the next star
	 * and goes to populateRateStar, which also resets the bars to 0.5.
	 */
	public void invokeWSToRateStar(JSONObject jsonRequest) throws Exception{
		// The dialog is shown before the post, so the user cannot press again while the request is
		// pending.
		prgDialog.show();

		// Make RESTful webservice call using AsyncHttpClient object
		AsyncHttpClient client = new AsyncHttpClient();
		System.out.println("Inside invokeWS for Enter me in the race");
		StringEntity entity = new StringEntity(jsonRequest.toString(), "UTF-8");
		client.post(getActivity().getApplicationContext(),Constants.URL + Constants.nextRateStarSuffix,entity,"application/json",new JsonResponseHandler(){

			// When the response returned by REST has Http response code '200'
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The dialog is dismissed before the attachment check, so it is cleared even when the
				// reply is dropped.
				prgDialog.dismiss();
				System.out.println("Inside response : " + response.toString());
				System.out.println("statusCode : " + statusCode
						+ " headers : " + headers + " responseBody : "
						+ response);
				if (getActivity() != null && isAdded()) {
					// fragment is attached to its activity
					populateRateStar(response);
				} else {
					System.out.println("Inside else Fragment not added ");
					// fragment is NOT attached to an activity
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
				// The dialog is dismissed before the detached check, so it is cleared even when no
				// toast is shown.
				prgDialog.dismiss();
				// No toast when the fragment is no longer attached
				if (getActivity() == null) {
					return;
				}
				// When Http response code is '404'
				if (statusCode == 404) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Requested resource not found",
							Toast.LENGTH_LONG).show();
				}
				// When Http response code is '500'
				else if (statusCode == 500) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Something went wrong at server end",
							Toast.LENGTH_LONG).show();
				}
				// When Http response code is '405'
				else if (statusCode == 405) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Error 405 found",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							getActivity().getApplicationContext(),
							"Unexpected Error occurred! [Most common Error: Device might not "
									+ "be connected to Internet or remote server is not up and running]",
							Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}
}
