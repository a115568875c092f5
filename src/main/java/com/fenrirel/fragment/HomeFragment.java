/*
 * Shows a news feed fetched from the server in a vertical RecyclerView and lets the user post a
 * short item to it. Each fetch sends starId, schoolName and an offset read from the "starUser"
 * preferences. populateNewsFeed appends the returned items to the shared list, then either builds
 * a fresh adapter (first load, pull-to-refresh, after a post) or notifies the existing one of the
 * inserted range (further pages while scrolling). Posting checks the text length and the chosen
 * radio button, sends the item, then rebuilds the feed from the post response. onViewCreated must
 * run before any request, since the callbacks use view1, list and the widgets it sets up.
 */
package com.fenrirel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.fenrirel.cardadapter.CardAdapterHome;
import com.fenrirel.dto.SampleDto;
import com.fenrirel.fenrirel.R;
import com.fenrirel.util.Constants;
import com.fenrirel.util.JsonResponseHandler;
import com.fenrirel.util.EndlessRecyclerViewScrollListener;
import com.fenrirel.util.Utility;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    SwipeRefreshLayout mSwipeRefreshLayout;
    EditText textNews;
    ImageButton btnNews;
    TextView textNewsCount;

    RecyclerView recyclerView;
    RadioGroup rdGroup;
    RadioButton rdBtn;
    /**
     * Built over list on every full load. The scroll path only notifies it, so it must already
     * exist and hold the current list before more pages arrive.
     */
    CardAdapterHome  adapter;
    /**
     * Items shown in the feed, shared by every request. Full loads replace it with a new list
     * before fetching, while scroll loads append to it in place.
     */
    List<SampleDto> list;
    /**
     * Set from getActivity() in onCreateView, which runs before onViewCreated, so the layout
     * manager and adapter built later get this context.
     */
    Context context;

    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * The root view passed to onViewCreated, kept so the network callbacks and postNewNews can
     * look up the loading panel and the checked radio button later.
     */
    View view1;
    ProgressDialog prgDialog;
    private SharedPreferences mPreferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(0, Color.WHITE);
        context = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        view1 =view;
        textNews = (EditText) view.findViewById(R.id.editTextNews);
        btnNews = (ImageButton) view.findViewById(R.id.imageButtonNews);
        rdGroup = (RadioGroup) view.findViewById(R.id.rdGroupUser);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        textNewsCount = (TextView) view.findViewById(R.id.textNewsCount);
        // Starts empty, so the first populateNewsFeed call records start 0 and the first adapter
        // holds only the first page.
        list = new ArrayList<SampleDto>();
        recyclerView = (RecyclerView) view.findViewById(R.id.cardList);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // Declares that the RecyclerView's size does not depend on adapter contents, so item
        // inserts need not trigger a full relayout of its parent.
        recyclerView.setHasFixedSize(true);
        // First page: offset 0 and a null RecyclerView select the path in populateNewsFeed that
        // creates the adapter.
        populateCardView(0,null);

        scrollListener = new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                System.out.println("Inside onLoadMore");
                // The page number the listener hands over goes out as the request offset. Passing
                // the RecyclerView selects the append-and-notify path instead of rebuilding the
                // adapter.
                populateCardView(page,view);
            }
        };

        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        // Non-cancelable, so only the post request's callbacks can close it.
        prgDialog = new ProgressDialog(getContext());
        // Set Progress Dialog text
        prgDialog.setMessage("Please wait...");
        // Set Cancelable as False
        prgDialog.setCancelable(false);


        final TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Shows how many of 200 characters remain. With 205 characters typed it shows -5 in
            // red; at 200 or fewer it uses the actionBar color. The counter stays hidden until the
            // first edit.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(textNewsCount.getVisibility() != View.VISIBLE)
                    textNewsCount.setVisibility(View.VISIBLE);
                int lengthCount = 200 - s.length();
                textNewsCount.setText(String.valueOf(lengthCount));
                if (lengthCount < 0)
                    textNewsCount.setTextColor(getResources().getColor(R.color.red, null));
                else
                    textNewsCount.setTextColor(getResources().getColor(R.color.actionBar, null));
            }

            public void afterTextChanged(Editable s) {
            }
        };
        textNews.addTextChangedListener(mTextEditorWatcher);
        btnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 200-character limit as the counter, so a red counter always means the
                // button refuses to post.
                if (textNews.getText().length() > 200 ){
                    Toast.makeText(getContext(), "News length exceeds 200", Toast.LENGTH_LONG).show();
                } else {
                    // Hide the keyboard before posting
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textNews.getWindowToken(), 0);
                    postNewNews();
                }
            }
        });

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new list rather than a cleared one. The old adapter keeps its own data until
                // the null RecyclerView below forces populateNewsFeed to build a new adapter, and
                // that path also stops the refresh spinner.
                list = new ArrayList<SampleDto>();
                populateCardView(0,null);
            }
        });
    }

    /**
     * Builds the feed request from the stored starId and schoolName (empty strings when absent)
     * plus the given offset, and starts it. viewRecycler is only passed through, to choose how the
     * result is applied. Errors while building or starting the request are printed and dropped,
     * with no message to the user.
     */
    public void populateCardView(int offset,RecyclerView viewRecycler){
        JSONObject newsJsonObject = new JSONObject();
        mPreferences                    =   getActivity().getSharedPreferences("starUser", Context.MODE_PRIVATE);
        try {
            System.out.println("Out StarId : "+mPreferences.getString("starId","") + " | SName : "+mPreferences.getString("schoolName","") );
            newsJsonObject.put("starId", mPreferences.getString("starId",""));
            newsJsonObject.put("schoolName", mPreferences.getString("schoolName",""));
            newsJsonObject.put("offset", offset);
            invokeWSToPopulateNewsFeed(newsJsonObject,viewRecycler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the typed text, picks which stored id to post under from the selected radio button,
     * and hands the JSON to invokeWSToPostNews. Empty text, or text equal to the placeholder
     * ignoring case, gets a prompt toast instead. Text over 250 characters gets its own toast.
     */
    public void postNewNews() {

        String news = textNews.getText().toString();

        // Only post text that is neither empty nor the placeholder
        if(news!=null && !"".equalsIgnoreCase(news)  && !"Put your mind Here...".equalsIgnoreCase(news)){
            if (news.length() > 250){
                Toast.makeText(getActivity().getApplicationContext(), "Post exceeds 250 character", Toast.LENGTH_LONG).show();
            } else {
                JSONObject newsJsonObject = new JSONObject();
                mPreferences                    =   getActivity().getSharedPreferences("starUser", Context.MODE_PRIVATE);
                try {
                    int radioId = rdGroup.getCheckedRadioButtonId();
                    rdBtn = (RadioButton) view1.findViewById(radioId);
                    // A checked button whose label is "MR.X", ignoring case, posts under the
                    // stored xId. Any other label posts under starId.
                    if ("MR.X".equalsIgnoreCase(rdBtn.getText().toString())) {
                        newsJsonObject.put("starId", mPreferences.getString("xId",""));
                    } else {
                        newsJsonObject.put("starId", mPreferences.getString("starId",""));
                    }
                    newsJsonObject.put("news", news);
                    newsJsonObject.put("schoolName", mPreferences.getString("schoolName",""));
                    invokeWSToPostNews(newsJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            Toast.makeText(getContext(), "Please enter your story to post.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For posting the news on server
     */
    public void invokeWSToPostNews(JSONObject jsonRequest) throws Exception {
        // Shown before the request and dismissed in both callbacks. Because it is non-cancelable,
        // it blocks input until the server answers.
        prgDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWS for Enter me in the race");
        // The body is the JSON text encoded as UTF-8, sent below with content type
        // application/json.
        StringEntity entity = new StringEntity(jsonRequest.toString(), "UTF-8");
        client.post(getActivity().getApplicationContext(), Constants.URL + Constants.postNewsSuffix, entity, "application/json", new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                prgDialog.dismiss();
                System.out.println("Inside response : ");

                // The input is cleared only on success, so after a failure the text stays for
                // another try.
                textNews.setText("");
                System.out.println("statusCode : " + statusCode + " headers : " + headers + " responseBody : " + response);

                // The post response array is treated as the whole feed. A fresh list plus a null
                // RecyclerView rebuild the adapter from it.
                list = new ArrayList<SampleDto>();
                populateNewsFeed(response,null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                System.out.println("statusCode : " + statusCode + " headers : " + headers + " responseBody : " + res + " error : " + error);
                prgDialog.dismiss();
                // No toast when the fragment is no longer attached
                if (getActivity() == null) {
                    return;
                }
                // Maps 404, 500 and 405 to specific toasts. Any other code gets the generic
                // connectivity message.
                if (statusCode == 404) {
                    Toast.makeText(getActivity().getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getActivity().getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else if (statusCode == 405) {
                    Toast.makeText(getActivity().getApplicationContext(), "Error 405 found", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Unexpected Error occurred! [Most common Error: Device might not be connected to Internet or remote server is not up and running]", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * For populating the existing news from server to client app
     */
    public void invokeWSToPopulateNewsFeed(JSONObject jsonRequest,RecyclerView viewRecycler) throws Exception {

        // A new client is made per call. The handler captures viewRecycler, so the reply is
        // applied the same way the request was started.
        AsyncHttpClient client = new AsyncHttpClient();
        System.out.println("Inside invokeWS for populate News Feed");
        StringEntity entity = new StringEntity(jsonRequest.toString(), "UTF-8");
        client.post(getActivity().getApplicationContext(), Constants.URL + Constants.getNewsFeedSuffix, entity, "application/json", new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                // The loading panel is hidden on both outcomes, before the attach check.
                view1.findViewById(R.id.loadingPanelRecyclerView).setVisibility(View.GONE);
                System.out.println("Inside response : ");
                System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+response);
                // Skips rendering when the fragment was detached while the request was in flight,
                // so no adapter is bound for a fragment that is gone.
                if (getActivity() != null && isAdded()) {
                    populateNewsFeed(response,viewRecycler);
                } else {
                    System.out.println("Inside else Fragment not added ");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                System.out.println("statusCode : "+statusCode+" headers : "+headers+" responseBody : "+res+" error : "+error);
                view1.findViewById(R.id.loadingPanelRecyclerView).setVisibility(View.GONE);
                // Stops the pull-to-refresh spinner here, because populateNewsFeed, which stops it
                // on success, is never reached.
                mSwipeRefreshLayout.setRefreshing(false);
                // No toast when the fragment is no longer attached
                if (getActivity() == null) {
                    return;
                }
                if (statusCode == 404) {
                    Toast.makeText(getActivity().getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getActivity().getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else if (statusCode == 405) {
                    Toast.makeText(getActivity().getApplicationContext(), "Error 405 found", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Unexpected Error occurred! [Most common Error: Device might not be connected to Internet or remote server is not up and running]", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Appends one SampleDto per array element, built from tblUserImage.tblUserDtl.name, news, the
     * decoded tblUserImage.image and the fixed label "Report issue". An element missing any of
     * these keys is printed and skipped, and the rest are still added. With a null viewRecycler a
     * new adapter is set over the whole list and any refresh spinner is stopped; otherwise only
     * the new range is reported to the existing adapter.
     */
    public void populateNewsFeed(JSONArray jsonArray,RecyclerView viewRecycler){
        // The size before appending marks the first new position. For example, 10 existing items
        // and 5 parsed ones give start 10 and a notified range of 5 items at positions 10 to 14.
        final int start = list.size();
        for(int i = 0; i< jsonArray.length(); i++){
            JSONObject subJson = null;
            try {
                subJson = jsonArray.getJSONObject(i);
                JSONObject tblUserImageJson = subJson.getJSONObject("tblUserImage");
                list.add(new SampleDto(tblUserImageJson.getJSONObject("tblUserDtl").getString("name"),subJson.getString("news"),Utility.StringToBitMap(tblUserImageJson.getString("image")),"Report issue"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (viewRecycler == null) {
            adapter = new CardAdapterHome(list, context);
            recyclerView.setAdapter(adapter);
            if(mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // The notification is deferred to the view's message queue. start is captured now, but
            // list.size() is read only when the runnable runs.
            viewRecycler.post(new Runnable() {
                public void run() {
                    adapter.notifyItemRangeInserted(start, list.size() - start);
                }
            });
        }
    }

    
}
