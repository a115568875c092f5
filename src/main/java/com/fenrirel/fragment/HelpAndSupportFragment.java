/*
 * Sends free-text feedback from the help screen to the server. Each button click hides the
 * keyboard, builds a fresh progress dialog and reads the starId saved in the "starUser"
 * preferences. It then posts {starId, feedback} as JSON to the feedback endpoint. On a JSON
 * response the text box is cleared and the server's "msg" is toasted. On HTTP failures, 404, 500
 * and 405 get their own messages and anything else gets a generic one.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.fenrirel.fenrirel.R;
import com.fenrirel.util.Constants;
import com.fenrirel.util.JsonResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpAndSupportFragment extends Fragment {

    /**
     * Assigned only in the click handler, so invokeWSToSendFeedback relies on being called from
     * there after the dialog is built.
     */
    ProgressDialog prgDialog;
    Button btnFeedback;
    EditText editTextReview;
    /**
     * Looked up again on every click rather than once per view.
     */
    private SharedPreferences mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_help_and_support, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        editTextReview = (EditText) view.findViewById(R.id.editTextReview);
        btnFeedback = (Button) view.findViewById(R.id.btnFeedback);

        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read before the keyboard closes; an empty box is sent as an empty string.
                String feedback = editTextReview.getText().toString();

                JSONObject jsonObject = new JSONObject();

                //To hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the text box's window token, so the keyboard is dismissed from the window
                // holding that box.
                imm.hideSoftInputFromWindow(editTextReview.getWindowToken(), 0);

                // A new dialog replaces the field on each click, and the request below shows and
                // dismisses that one.
                prgDialog = new ProgressDialog(getContext());
                prgDialog.setMessage("Please wait...");
                prgDialog.setCancelable(false);
                mPreferences = getActivity().getSharedPreferences("starUser",
                        Context.MODE_PRIVATE);

                try {
                    // Falls back to an empty starId when none is stored, giving a body like
                    // {"starId":"","feedback":"text"}.
                    jsonObject.put("starId", mPreferences.getString("starId", ""));
                    jsonObject.put("feedback", feedback);
                    // Failures here only print a trace, so the user sees nothing if building or
                    // posting the request fails.
                    invokeWSToSendFeedback(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void invokeWSToSendFeedback(JSONObject jsonRequest) throws Exception {
        prgDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWS for Enter me in the race");
        StringEntity entity = new StringEntity(jsonRequest.toString(), "UTF-8");
        // Posts asynchronously to Constants.URL plus the feedback suffix; the handler below runs
        // after this method returns.
        client.post(getActivity().getApplicationContext(), Constants.URL + Constants.feedbackSuffix, entity, "application/json",
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Dismissed before the attached check, so the dialog closes even when the
                        // fragment has gone.
                        prgDialog.dismiss();
                        // No toast when the fragment is no longer attached
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            System.out.println("Inside response : " + response.toString());
                            // The box is cleared before "status" is read, so it empties even when
                            // the server reports failure or omits fields.
                            editTextReview.setText("");
                            System.out.println("statusCode : " + statusCode + " headers : " + headers + " responseBody : " + response);

                            String successStatus = response.getString("status");

                            // Both branches toast the server's "msg"; a missing "status" or "msg"
                            // lands in the catch instead.
                            if (successStatus.equalsIgnoreCase("success")) {
                                Toast.makeText(getActivity().getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                            else {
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
                        // Only 404, 500 and 405 get their own text; every other status code falls
                        // through to the generic connection message.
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
