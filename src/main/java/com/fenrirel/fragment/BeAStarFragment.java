/*
 * Lets a user enter a race by choosing a sport and two skills from dropdown spinners. Once the
 * view exists, it posts an empty JSON object to the populate endpoint. It then fills both skill
 * spinners from the response's "skillSet" array and the sport spinner from its "sport" array.
 * Clicking the button reads the spinners' text and the stored starId and posts them to the
 * enter-in-race endpoint, and the reply's "msg" is shown as a toast. Both requests share one
 * progress dialog, shown before each post and dismissed in each callback, so the dialog must exist
 * before either request is made.
 */
package com.fenrirel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.fenrirel.fenrirel.R;
import com.fenrirel.util.Constants;
import com.fenrirel.util.JsonResponseHandler;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeAStarFragment extends Fragment {

    /**
     * Created in onViewCreated and shared by both requests; each response handler dismisses it
     * before any other work.
     */
    ProgressDialog prgDialog;
    /**
     * All three spinners are filled from the populate response, and their current text is what
     * sendResponseToEnterInRace sends.
     */
    MaterialBetterSpinner spinnerSkill_2, spinnerSkill_1, dropDownSpinnerSports;
    private Button btnEnterInRace;
    /**
     * Opened on the "starUser" file in onViewCreated; only the "starId" key is read.
     */
    private SharedPreferences mPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_be_a_star, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dropDownSpinnerSports = (MaterialBetterSpinner) view.findViewById(R.id.materialspinnerSport);
        spinnerSkill_1 = (MaterialBetterSpinner) view.findViewById(R.id.materialspinnerSkill1);
        spinnerSkill_2 = (MaterialBetterSpinner) view.findViewById(R.id.materialspinnerSkill2);
        btnEnterInRace = (Button) view.findViewById(R.id.btnEnterInRace);

        // Built before the load request below, which shows it at once. It cannot be cancelled, so
        // it stays until one of the response handlers dismisses it.
        prgDialog = new ProgressDialog(getContext());
        prgDialog.setMessage("Please wait...");
        prgDialog.setCancelable(false);

        // Assigned before the button listener is set, since each click reads starId from it.
        mPreferences = getActivity().getSharedPreferences("starUser",
                Context.MODE_PRIVATE);


        // The populate request sends this empty object, so its body is "{}".
        JSONObject jsonParams = new JSONObject();
        try {
            // Only exceptions raised while building and posting the request land here; server and
            // network errors come back through the handler's onFailure instead.
            invokeWSToPopulateFields(jsonParams);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Each click starts a new enter-in-race request with whatever the spinners show at that
        // moment.
        btnEnterInRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("Inside Onclick");
                sendResponseToEnterInRace();
            }
        });
    }


    //WS to populate the fields of this fragment i.e. sports and skill names
    public void invokeWSToPopulateFields(JSONObject jsonRequest) throws Exception {
        // Dismissed again in both onSuccess and onFailure.
        prgDialog.show();
        // A new client is made per call. The post runs asynchronously, and the handler below runs
        // when the response arrives, after this method has returned.
        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWS");
        StringEntity entity = new StringEntity(jsonRequest.toString(), "UTF-8");
        // The address is Constants.URL joined with the populate suffix, and the body is the JSON
        // text encoded as UTF-8.
        client.post(getActivity().getApplicationContext(), Constants.URL + Constants.enterInRacePopulateUrlSuffix, entity, "application/json",
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Dismissed first, so the dialog goes away even when parsing below throws.
                        prgDialog.dismiss();
                        try {
                            System.out.println("Inside response : " + response.toString());
                            System.out.println("statusCode : " + statusCode + " headers : " + headers + " responseBody : " + response);
                            // The response may arrive after the fragment has left its activity, so
                            // the spinners and getActivity are used only while it is still
                            // attached.
                            if (getActivity() != null && isAdded()) {
                                JSONArray skillJsonArray = response.getJSONArray("skillSet");
                                // The array is sized to the server's list: a skillSet of
                                // [{"skillName":"A"},{"skillName":"B"}] gives skills ["A","B"]. An
                                // element without "skillName" makes getString throw, which ends
                                // parsing in the catch below.
                                String[] skills = new String[skillJsonArray.length()];
                                for (int i = 0; i < skillJsonArray.length(); i++) {
                                    JSONObject skillJson = skillJsonArray.getJSONObject(i);
                                    System.out.println("skillJson " + i + " : " + skillJson.toString());
                                    skills[i] = skillJson.getString("skillName");
                                }
                                ArrayAdapter<String> adapterSkill = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.drpo_down_xml, skills);
                                // Both skill spinners share one adapter, so they offer the same
                                // choices.
                                spinnerSkill_1.setAdapter(adapterSkill);
                                spinnerSkill_2.setAdapter(adapterSkill);



                                // Read only after the skill spinners are set, so a missing "sport"
                                // key still leaves the skills filled.
                                JSONArray sportJsonArray = response.getJSONArray("sport");
                                String[] sports = new String[sportJsonArray.length()];
                                for (int i = 0; i < sportJsonArray.length(); i++) {
                                    JSONObject sportJson = sportJsonArray.getJSONObject(i);
                                    System.out.println("sportJson " + i + " : " + sportJson.toString());
                                    sports[i] = sportJson.getString("sportName");
                                }
                                ArrayAdapter<String> adapterSports = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.drpo_down_xml, sports);
                                dropDownSpinnerSports.setAdapter(adapterSports);
                            }
                            else {
                                System.out.println("Inside else Fragment not added ");
                            }
                        } catch (JSONException e) {
                            // The JSON reads happen only inside the attached branch, so
                            // getActivity is non-null when this catch runs.
                            Toast.makeText(getActivity().getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        System.out.println("statusCode : " + statusCode + " headers : " + headers + " responseBody : " + res + " error : " + error);

                        prgDialog.dismiss();
                        // No toast when the fragment is no longer attached
                        if (getActivity() == null) {
                            return;
                        }

                        // Only 404, 500 and 405 get their own messages; every other status code
                        // falls through to the generic connection message.
                        if (statusCode == 404) {
                            Toast.makeText(getActivity().getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                        }
                        // When Http response code is '500'
                        else if (statusCode == 500) {
                            Toast.makeText(getActivity().getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                        }
                        else if (statusCode == 405) {
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    "Error 405 found", Toast.LENGTH_LONG).show();

                        }
                        else {
                            Toast.makeText(getActivity().getApplicationContext(), "Unexpected Error occurred! [Most common Error: Device might not be connected to Internet or remote server is not up and running]", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    //Sending response after participation into race
    public void sendResponseToEnterInRace() {

        System.out.println("Inside " + "public void sendResponseToEnterInRace()");

        // A spinner with nothing chosen yields an empty string, which is sent as is.
        String sport = dropDownSpinnerSports.getText().toString();
        String skill_1 = spinnerSkill_1.getText().toString();
        String skill_2 = spinnerSkill_2.getText().toString();
        System.out.println("sport = " + sport + " | " + "skill_1 = " + skill_1 + " | " + "skill_2 = " + skill_2);

        JSONObject jsonParams = new JSONObject();
        try {

            // Falls back to an empty starId when none is stored in "starUser".
            jsonParams.put("starId", mPreferences.getString("starId", ""));
            jsonParams.put("skill_1", skill_1);
            jsonParams.put("skill_2", skill_2);
            jsonParams.put("sport", sport);
            System.out.println("jsonParams =" + jsonParams.toString());

            // Both catch branches below only print the trace, so a failure to build or post the
            // request shows nothing to the user.
            invokeWSToSendResponse(jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void invokeWSToSendResponse(JSONObject jsonRequest) throws Exception {
        // Reuses the dialog built in onViewCreated, the same one the populate request uses.
        prgDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWS for Enter me in the race");
        StringEntity entity = new StringEntity(jsonRequest.toString(), "UTF-8");
        // Posts asynchronously to Constants.URL plus the enter-in-race suffix; the handler runs
        // after this method returns.
        client.post(getActivity().getApplicationContext(), Constants.URL + Constants.enterInRaceUrlSuffix, entity, "application/json",
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        prgDialog.dismiss();
                        // No toast when the fragment is no longer attached
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            System.out.println("Inside response : " + response.toString());

                            System.out.println("statusCode : " + statusCode + " headers : " + headers + " responseBody : " + response);

                            // A response without "status" or "msg" throws JSONException and gets
                            // the invalid-response toast instead.
                            String successStatus = response.getString("status");

                            // Both branches show the server's "msg", so success and failure differ
                            // only in the text the server sends.
                            if (successStatus.equalsIgnoreCase("success")) {
                                Toast.makeText(getActivity().getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(getActivity().getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getActivity().getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        System.out.println("statusCode : " + statusCode + " headers : " + headers + " responseBody : " + res + " error : " + error);
                        prgDialog.dismiss();
                        // No toast when the fragment is no longer attached
                        if (getActivity() == null) {
                            return;
                        }
                        // Same status-code mapping as the populate request: 404, 500 and 405 get
                        // their own text, and any other code gets the generic message.
                        if (statusCode == 404) {
                            Toast.makeText(getActivity().getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                        }
                        // When Http response code is '500'
                        else if (statusCode == 500) {
                            Toast.makeText(getActivity().getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                        }
                        else if (statusCode == 405) {
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    "Error 405 found", Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Unexpected Error occurred! [Most common Error: Device might not be connected to Internet or remote server is not up and running]", Toast.LENGTH_LONG).show();
                        }
                    }
                });


    }
}
