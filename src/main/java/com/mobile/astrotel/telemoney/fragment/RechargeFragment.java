/*
 * Lists a family's recharges fetched from the server and opens a payment web view from a confirm
 * button. onCreateView reads "familyID", shows a blocking progress dialog, and queues a GET tagged
 * with this fragment. Each object in the JSON reply becomes a RechargeItem through Gson and is
 * kept in rechargeList; setupRechargeList turns each into a display row for RechargeListAdapter.
 * Tapping a row passes the matching RechargeItem to the host activity, which onAttach requires to
 * implement the listener. onDestroyView dismisses the dialog and cancels this fragment's tagged
 * requests, so no reply reaches a discarded view.
 */
package com.mobile.astrotel.telemoney.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.activity.MainActivity;
import com.mobile.astrotel.telemoney.adapter.RechargeListAdapter;
import com.mobile.astrotel.telemoney.listener.RecyclerTouchListener;
import com.mobile.astrotel.telemoney.model.RechargeItem;
import com.mobile.astrotel.telemoney.model.RechargeListItem;
import com.mobile.astrotel.telemoney.utils.AppController;
import com.mobile.astrotel.telemoney.utils.DateConverter;
import com.mobile.astrotel.telemoney.utils.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeFragment extends Fragment {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * The family id is appended directly after the trailing "=" to form the query.
     */
    private final String url = "https://admin.mealpay.example/School/rest/famiglia/findAllRicariche?famigliaId=";
    /**
     * Display rows shown by the adapter, in the same order as rechargeList.
     */
    private List<RechargeListItem> data;
    private RecyclerView recyclerView;
    /**
     * The raw items from the last reply, index-aligned with the rows, so a touched position
     * selects the matching item.
     */
    private ArrayList<RechargeItem> rechargeList;
    private RechargeListAdapter adapter;
    private TextView tvAccountHolder, tvTaxedAmount;
    private EditText etAmount;
    private Spinner spPaymentType;
    private Button bttnConfirm;
    private ProgressDialog pDialog;
    private long familyId;

    OnRechargeItemSelectedListener mCallback;

    public interface OnRechargeItemSelectedListener {
        void onRechargeItemSelected(RechargeItem item);
    }

    public RechargeFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fv = inflater.inflate(R.layout.fragment_recharge, container, false);

        pDialog = new ProgressDialog(this.getActivity());
        pDialog.setMessage(getResources().getString(R.string.pDialog_loading));
        pDialog.setCancelable(false);

        // getLong returns 0 when the key is absent, and that 0 would then go into the request.
        familyId = getArguments().getLong("familyID");
        data = new ArrayList<>();

        // Request recharges
        requestJSONrechargeList();

        bttnConfirm = (Button) fv.findViewById(R.id.fr_bttn_confirm);

        // The request above is already queued, but Volley delivers its reply on the main thread,
        // which is busy until this method returns. So recyclerView is set before setupRecyclerView
        // can use it.
        recyclerView = (RecyclerView) fv.findViewById(R.id.rv_recharge_list);

        // Set the layout manager based on device orientation
        Configuration config = getActivity().getResources().getConfiguration();
        // Portrait uses a plain LinearLayoutManager; landscape uses MyLinearLayoutManager,
        // vertical and not reversed.
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        }

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position indexes rechargeList; this relies on rows having been built in the
                // same order as the items.
                RechargeItem item = rechargeList.get(position);
                mCallback.onRechargeItemSelected(item);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        bttnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the payment webview
                Fragment frag = new WebViewFragment();
                // Handles fragments
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Replaces whatever is in the container with the web view and records the step on
                // the back stack, so Back returns to this list.
                fragmentManager.beginTransaction().replace(R.id.fragment_container, frag).addToBackStack(null)
                        .commit();
            }
        });

        return fv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Updates custom bar's title and icon resource
        ((MainActivity)getActivity()).setCustomBarTitle(getString(R.string.title_fragment_recharge));
        ((MainActivity)getActivity()).setCustomBarIcon(R.drawable.ic_recharge);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the activity lacks the listener, rather than at the
            // first row tap.
            mCallback = (OnRechargeItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnRechargeItemSelectedListener interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's dialog and its pending replies go with it; a new view asks again.
        hidepDialog();
        // Cancels only requests added with this fragment as tag, matching the tag used when the
        // request is queued.
        AppController.getInstance().cancelPendingRequests(this);
    }

    /**
     * This method makes a JSON array request to JSON URL endpoint
     * */
    public void requestJSONrechargeList() {
        // Showing progress dialog before making http request
        showpDialog();

        // For example, familyId 42 yields the base address ending in "famigliaId=42".
        String urlJson = url + familyId;

        // Creating volley request obj
        JsonArrayRequest jsonHeaderReq = new JsonArrayRequest(Request.Method.GET,
                urlJson, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {
                            // Parsing json using GSON
                            Gson gson = new Gson();
                            // A new list per reply, so items from an earlier reply are not mixed
                            // in.
                            rechargeList = new ArrayList<>();
                            for(int i = 0; i < response.length(); i++) {
                                JSONObject jObj = response.getJSONObject(i);
                                // Each object is turned back into JSON text and mapped by Gson
                                // onto RechargeItem's fields.
                                RechargeItem recharge = gson.fromJson(jObj.toString(), RechargeItem.class);
                                // Adding received data into an ArrayList
                                rechargeList.add(recharge);
                            }

                            // Setup the RecyclerView with Recharge object List
                            setupRechargeList(rechargeList);

                            // Hide progress dialog
                            hidepDialog();
                        } catch (Exception e) {
                            // Any failure, from JSON access or from mapping a row, is only logged;
                            // the dialog is still hidden so the screen does not stay blocked.
                            e.printStackTrace();
                            Log.d(null, "Error: " + e.getMessage());
                            // Hide progress dialog
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors are logged and the dialog closed; the list is left
                // without an adapter.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
                // hide the progress dialog
                hidepDialog();
            }
        });
        // Setting timeout and retry policies (no retries)
        int socketTimeout = 60000;
        // Waits up to 60000 ms with zero retries, so the backoff multiplier never comes into play.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);
    }

    // RecyclerView data setup method
    public void setupRecyclerView(List<RechargeListItem> dataList) {
        // A new adapter is built on every call instead of refreshing the old one.
        adapter = new RechargeListAdapter(getActivity(), dataList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stores the items, appends one row per item to data, then attaches the rows. The amount's
     * text form gets a euro sign, so a value printing as 20.0 becomes "20.0€". The date in
     * milliseconds goes through DateConverter, and the result is the item's confirmed flag.
     */
    public void setupRechargeList(ArrayList<RechargeItem> recharge) {
        rechargeList = recharge;
        // Convert the received recharges into list items
        for(int i = 0; i < recharge.size(); i++) {
            RechargeListItem rechargeItem = new RechargeListItem();
            rechargeItem.setAmount(recharge.get(i).getAmount() + "€");
            rechargeItem.setDate(DateConverter.dateFromMillis(recharge.get(i).getDate()));
            rechargeItem.setPaymentType(recharge.get(i).getRechargeType().getDescription());
            rechargeItem.setResult(recharge.get(i).isConfirmed());

            data.add(rechargeItem);
        }
        setupRecyclerView(data);
    }

    // Progress dialog show method
    private void showpDialog() {
        // The check avoids calling show on a dialog that is already up.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // Progress dialog hide method
    private void hidepDialog() {
        // The check makes hiding harmless when the dialog is already closed, which can happen on
        // both the error and teardown paths.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
