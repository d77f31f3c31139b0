/*
 * Shows one child's meal tickets for a given month. onCreateView reads the family, child, year,
 * month and a display date from the arguments, then queues a GET for all of the family's meals in
 * that year and month. The reply is mapped into BookingMealItems with Gson and filtered to the
 * selected child's id. setupTicketDetails then fills the header with the child's name, the date
 * and the ticket count, and builds one row per meal for the adapter; if nothing matched, it shows
 * a toast instead. onDestroyView dismisses the dialog and cancels this fragment's pending
 * requests.
 */
package com.mobile.astrotel.telemoney.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mobile.astrotel.telemoney.adapter.TicketDetailsListAdapter;
import com.mobile.astrotel.telemoney.model.BookingMealItem;
import com.mobile.astrotel.telemoney.model.TicketDetailsItem;
import com.mobile.astrotel.telemoney.utils.AppController;
import com.mobile.astrotel.telemoney.utils.DateConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TicketDetailsFragment extends Fragment {
    private static String TAG = TicketDetailsFragment.class.getSimpleName();
    /**
     * The base address plus the two query parts below are joined in requestJSONData.
     */
    private static final String urlFamilyID = "https://admin.mealpay.example/School/rest/famiglia/findPasti?famigliaId=";
    private static final String urlYear = "&anno=";
    private static final String urlMonth = "&mese=";
    private TextView tvChildName, tvDate, tvTicketNumber;
    private RecyclerView recyclerView;
    private TicketDetailsListAdapter adapter;
    private List<TicketDetailsItem> data;
    private ProgressDialog pDialog;
    private long familyID, year, month;
    /**
     * Static, so one value is shared by every instance; each onCreateView overwrites it from its
     * own arguments before its request goes out.
     */
    private static long selectedChildID;
    /**
     * Shown as-is in the header; it is not derived from year and month.
     */
    private String date;

    public TicketDetailsFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pDialog = new ProgressDialog(this.getActivity());
        pDialog.setMessage(getResources().getString(R.string.pDialog_loading));
        pDialog.setCancelable(false);

        familyID = getArguments().getLong("familyID");
        selectedChildID = getArguments().getLong("selectedChildID");
        year = getArguments().getLong("year");
        month = getArguments().getLong("month");
        date = getArguments().getString("date");

        View fv = inflater.inflate(R.layout.fragment_ticket_details, container, false);

        tvChildName = (TextView)fv.findViewById(R.id.tdf_tv_head_child_data);
        tvDate = (TextView)fv.findViewById(R.id.tdf_tv_head_date);
        tvTicketNumber = (TextView)fv.findViewById(R.id.tdf_tv_head_ticket_number);

        recyclerView = (RecyclerView)fv.findViewById(R.id.tdf_rv_ticket_details_list);
        // Only the layout manager is set now; the adapter is attached once the reply has been
        // filtered.
        recyclerView.setLayoutManager(new LinearLayoutManager(super.getActivity()));

        // Make a JSON request to setup the details
        requestJSONData();

        return fv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Updates custom bar's title and icon resource
        ((MainActivity)getActivity()).setCustomBarTitle(getString(R.string.title_fragment_ticket_details));
        ((MainActivity)getActivity()).setCustomBarIcon(R.drawable.ic_ticket);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        AppController.getInstance().cancelPendingRequests(this);
    }

    /**
     * This method makes a JSON array request to JSON URL endpoint
     * */
    public void requestJSONData() {
        // Showing progress dialog before making http request
        showpDialog();

        // For example, familyID 7 and month 3 produce "...famigliaId=7&anno=<year>&mese=3".
        String urlJson = urlFamilyID + familyID + urlYear + year + urlMonth + month;
        Log.d("URL JSON", urlJson);

        // Creating volley request obj
        JsonArrayRequest jsonHeaderReq = new JsonArrayRequest(Request.Method.GET,
                urlJson, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d("TICKET", response.toString());
                            Gson gson = new Gson();
                            List<BookingMealItem> mealsList = new ArrayList<>();

                            for (int i = 0; i < response.length(); i++) {
                                BookingMealItem item = gson.fromJson(response.getJSONObject(i).toString(), BookingMealItem.class);
                                // The server returns meals for the whole family, so only meals
                                // whose registration's child id matches selectedChildID are kept.
                                if (item.getRegistration().getChild().getId() == selectedChildID)
                                    mealsList.add(item);
                            }

                            setupTicketDetails(mealsList);

                            // Hide progress dialog
                            hidepDialog();
                        } catch (Exception e) {
                            // Any parse or missing-field failure is only logged; the dialog is
                            // hidden so the screen is not left blocked, and no list is shown.
                            Log.d("TickDetErr", "" + e.getMessage());
                            // Hide progress dialog
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network or HTTP failure the header and list stay empty.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
                // hide the progress dialog
                hidepDialog();
            }
        });
        // Setting timeout and retry policies (no retries)
        int socketTimeout = 60000;
        // Waits up to 60000 ms with zero retries, so the backoff multiplier is never used.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);
    }

    public void setupRecyclerView(List<TicketDetailsItem> data) {
        // A new adapter is created on each call rather than updating an existing one.
        adapter = new TicketDetailsListAdapter(super.getActivity(), data);
        recyclerView.setAdapter(adapter);
    }

    public void setupTicketDetails(List<BookingMealItem> mealsList) {
        data = new ArrayList<>();
        // With no matching meals, only a toast is shown; the header texts and the adapter are left
        // unset.
        if(mealsList.size() == 0)
            Toast.makeText(getActivity(), "Non ci sono elementi da visualizzare", Toast.LENGTH_SHORT).show();
        else {
            // After the filter, every meal belongs to the same child, so the first one supplies
            // the name.
            String childName = mealsList.get(0).getRegistration().getChild().getName();
            tvChildName.setText(childName);
            tvDate.setText(date);
            // The count is the number of filtered meals; for example, 4 meals show "4 ticket".
            long ticketAmount = mealsList.size();
            tvTicketNumber.setText(ticketAmount + " ticket");

            for (int i = 0; i < mealsList.size(); i++) {
                TicketDetailsItem ticketItem = new TicketDetailsItem();
                ticketItem.setMealType(mealsList.get(i).getMealTypeItem().getDescription());
                ticketItem.setMealDate(DateConverter.dateFromMillis(mealsList.get(i).getMealDate()));
                ticketItem.setPurchaseDate(DateConverter.dateFromMillis(mealsList.get(i).getPurchaseDate()));
                // The price's text form is followed by a euro sign.
                ticketItem.setTicketPrice(mealsList.get(i).getMealPrice() + "€");
                // The category is shown as "code - description", the same joining used for the
                // personal data rows.
                ticketItem.setTicketType(mealsList.get(i).getRegistration().getMealCategory().getCode()
                        + " - " + mealsList.get(i).getRegistration().getMealCategory().getDescription());

                data.add(ticketItem);
            }

            setupRecyclerView(data);
        }
    }

    // Progress dialog show method
    private void showpDialog() {
        // The check avoids showing an already visible dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // Progress dialog hide method
    private void hidepDialog() {
        // The check makes dismissal harmless when the dialog is already closed, for example after
        // the reply path has hidden it before onDestroyView.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
