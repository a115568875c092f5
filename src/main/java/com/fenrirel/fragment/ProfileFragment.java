/*
 * Loads the profile for the starId stored in the "starUser" preferences and fills the profile
 * screen with it. onViewCreated binds every widget, then sends that id to the profile endpoint.
 * The success callback hides the loading panel, fills the views through populateProfileLayout if
 * the fragment is still attached, and shows the server's msg when status is not "success". The
 * widget fields are written only in onViewCreated and read by populateProfileLayout, so binding
 * must finish before the request starts. Two helpers convert between Bitmaps and encoded strings.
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
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.fenrirel.fenrirel.R;
import com.fenrirel.util.Base64;
import com.fenrirel.util.Constants;
import com.fenrirel.util.JsonResponseHandler;
import com.fenrirel.util.Utility;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private SharedPreferences mPreferences;
    ProgressDialog prgDialog;

    private ImageView imageViewProfilePic;
    private ImageView imageViewSchoolLogo;
    private TextView profileName;
    private TextView textStrengthPower;
    private TextView textStrengthFire;
    private TextView textStrengthCool;
    private TextView textStrengthSpeed;
    private TextView textDetailMedals;
    private TextView textDetailBadges;
    private TextView textDetailHonor;
    private TextView textDetailCivilian;
    private TextView textGameType;
    private RatingBar ratingBarProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState){

        super.onViewCreated(view,savedInstanceState);
        // All lookups run before the request below, because its success callback writes to these
        // fields.
        imageViewProfilePic = (ImageView) view.findViewById(R.id.imageViewProfilePic);
        imageViewSchoolLogo = (ImageView) view.findViewById(R.id.imageViewSchoolLogo);
        profileName = (TextView) view.findViewById(R.id.textProfileName);
        textStrengthPower = (TextView) view.findViewById(R.id.textStrengthPower);
        textStrengthFire = (TextView) view.findViewById(R.id.textStrengthFire);
        textStrengthCool = (TextView) view.findViewById(R.id.textStrengthCool);
        textStrengthSpeed = (TextView) view.findViewById(R.id.textStrengthSpeed);
        textDetailMedals = (TextView) view.findViewById(R.id.textDetailMedals);
        textDetailBadges = (TextView) view.findViewById(R.id.textDetailBadges);
        textDetailHonor = (TextView) view.findViewById(R.id.textDetailHonor);
        textDetailCivilian = (TextView) view.findViewById(R.id.textDetailCivilian);
        textGameType = (TextView) view.findViewById(R.id.textGameType);
        ratingBarProfile = (RatingBar) view.findViewById(R.id.ratingBarProfile);
        prgDialog = new ProgressDialog(getContext());
        // Set Progress Dialog text
        prgDialog.setMessage("Please wait...");
        // Set Cancelable as False
        prgDialog.setCancelable(false);

        // A missing starId is sent as an empty string. Errors while building or starting the
        // request are printed, and no request goes out.
        mPreferences                    =   getActivity().getSharedPreferences("starUser", Context.MODE_PRIVATE);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("starId", mPreferences.getString("starId",""));
            System.out.println("jsonParams ="+jsonParams.toString());
            invokeWS(jsonParams,view);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the request as UTF-8 JSON with a fresh client. The view argument is the fragment's
     * root view, which both callbacks use to hide loadingPanel whatever the outcome.
     */
    public void invokeWS(JSONObject jsonRequest,View view) throws Exception {

        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWS");
        StringEntity entity = new StringEntity(jsonRequest.toString(), "UTF-8");


        client.post(getContext(), Constants.URL + Constants.profileUrlSuffix, entity, "application/json", new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Hidden before the attach check, so the loading panel goes away even when nothing
                // is rendered.
                view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                try {
                    System.out.println("Inside response : "+response.toString());
                    System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+response);
                    // Rendering is skipped once the fragment is detached, but the status check
                    // below still runs. Both are inside one try, so a response without a status
                    // key prints the exception after the views are filled.
                    if (getActivity() != null && isAdded()) {
                        populateProfileLayout(response);
                    } else {
                        System.out.println("Inside else Fragment not added ");
                    }

                    // Any status other than "success", compared ignoring case, shows the server's
                    // msg as a toast. The getContext() check keeps a detached fragment from
                    // showing it.
                    if(getContext() != null && !response.getString("status").equalsIgnoreCase("success")){
                        Toast.makeText(getContext(),response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+res+" error : "+error);
                view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // No toast when the fragment is no longer attached
                if (getContext() == null) {
                    return;
                }
                // Maps 404, 500 and 405 to specific toasts and anything else to the generic
                // connectivity message. Every call uses getContext(), which the check above has
                // shown is non-null.
                if (statusCode == 404) {
                    Toast.makeText(getContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else if (statusCode == 405) {
                    Toast.makeText(getContext(), "Error 405 found", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Unexpected Error occurred! [Most common Error: Device might not be connected to Internet or remote server is not up and running]", Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    /**
     * Reads three nested objects (luSchool, tblUserImage, tblStarDtl) plus the top-level name. It
     * touches the views only after every lookup succeeds, so a missing key or wrong type leaves
     * the screen unchanged rather than half filled.
     */
    public void populateProfileLayout(JSONObject object){

        try {
            JSONObject subJsonSchool = object.getJSONObject("luSchool");
            System.out.println ("subJsonSchool : " +subJsonSchool.toString());
            JSONObject subJsonUser = object.getJSONObject("tblUserImage");
            System.out.println ("subJsonUser : " +subJsonUser.toString());
            JSONObject subJsonStarDetail = object.getJSONObject("tblStarDtl");
            System.out.println ("subJsonStarDetail : " +subJsonStarDetail.toString());

            String userImage = subJsonUser.getString("image");
            String schoolImage = subJsonSchool.getString("schoolImage");

            // Both images arrive as encoded strings and are decoded before any view is updated.
            Bitmap userImageBitmap = StringToBitMap(userImage);
            Bitmap schoolImageBitmap = StringToBitMap(schoolImage);

            int power = subJsonStarDetail.getInt("power");
            int fire = subJsonStarDetail.getInt("fire");
            int cool = subJsonStarDetail.getInt("cool");
            int speed = subJsonStarDetail.getInt("speed");
            int medals = subJsonStarDetail.getInt("medals");
            int badges = subJsonStarDetail.getInt("badges");
            int honor = subJsonStarDetail.getInt("honor");
            int civilian = subJsonStarDetail.getInt("civilian");
            int rating = subJsonStarDetail.getInt("stars");
            String name = object.getString("name");

            imageViewProfilePic.setImageBitmap(userImageBitmap);
            imageViewSchoolLogo.setImageBitmap(schoolImageBitmap);

            // Each count is shown as a fraction of 5, without clamping. Power 3 gives "Power 3/5",
            // and a server value of 7 would give "Power 7/5".
            textStrengthPower.setText("Power "+String.valueOf(power) + "/5");
            textStrengthFire.setText("Fire "+String.valueOf(fire) + "/5");
            textStrengthCool.setText("Cool "+String.valueOf(cool) + "/5");
            textStrengthSpeed.setText("Speed "+String.valueOf(speed) + "/5");
            textDetailMedals.setText("Medals "+String.valueOf(medals) + "/5");
            textDetailBadges.setText("Badges "+String.valueOf(badges) + "/5");
            textDetailHonor.setText("Honor "+String.valueOf(honor) + "/5");
            textDetailCivilian.setText("Civilian "+String.valueOf(civilian) + "/5");

            // The stars value goes straight to the RatingBar as an int.
            ratingBarProfile.setRating(rating);

            profileName.setText(name);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Delegates to Utility.StringToBitMap, the same decoder the news feed uses for its card
     * images.
     */
    public Bitmap StringToBitMap(String encodedString) {
        return Utility.StringToBitMap(encodedString);
    }

    /**
     * Compresses to PNG, a lossless format that ignores the quality argument, and returns the
     * bytes encoded by the util Base64 class's encodeBytes.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeBytes(b);
    }


}
