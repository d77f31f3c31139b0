/*
 * Shows a family's monthly ticket totals for one child and one school year, and passes a tapped
 * month to the host activity. onCreateView reads the parent data from the arguments, orders the
 * children for the child spinner and wires up the list. Choosing a child rebuilds the year spinner
 * from that child's chain of earlier years, and choosing a year fetches the report over Volley.
 * The reply is filtered to months up to the current one, converted into rows in the shared data
 * list and shown through a new adapter. Tapping a row that has tickets calls the activity, which
 * onAttach requires to implement the listener interface.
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
import android.widget.AdapterView;
import android.widget.Spinner;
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
import com.mobile.astrotel.telemoney.adapter.TicketInMonthListAdapter;
import com.mobile.astrotel.telemoney.listener.RecyclerTouchListener;
import com.mobile.astrotel.telemoney.model.AcademicYearItem;
import com.mobile.astrotel.telemoney.model.ChildItem;
import com.mobile.astrotel.telemoney.model.ParentDataItem;
import com.mobile.astrotel.telemoney.model.TicketInMonthListItem;
import com.mobile.astrotel.telemoney.model.TicketPerMonthItem;
import com.mobile.astrotel.telemoney.utils.AppController;
import com.mobile.astrotel.telemoney.utils.MyAdapterSpinnerAcademicYears;
import com.mobile.astrotel.telemoney.utils.MyAdapterSpinnerChildren;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class TicketFragment extends Fragment {

    private static String TAG = TicketFragment.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Rows shown in the list. The field is replaced with an empty list on each year selection and
     * then filled by setupListAdapter. The tap handler reads it by position, so it must match what
     * the adapter shows.
     */
    private List<TicketInMonthListItem> data;
    private RecyclerView recyclerView;
    private TicketInMonthListAdapter adapter;
    /**
     * Fixed 20-slot scratch array used while walking the year chain; academicYears is the trimmed
     * copy handed to the year spinner.
     */
    private AcademicYearItem[] tmpAcademicYears;
    private AcademicYearItem[] academicYears;
    private ChildItem[] children;
    /**
     * Read from the parent data in onCreateView, then sent both in the request URL and to the row
     * callback.
     */
    private long familyID;
    /**
     * Static, so every instance of this fragment shares one value. -1 means no child has been
     * chosen yet, and it blocks row taps. It is reset to -1 on every onCreateView and set when the
     * child spinner reports a selection.
     */
    private static long selectedChildID;
    private Spinner spChild;
    private Spinner spYear;

    /**
     * The request URL is this prefix, then the family id, then urlYearID, then the year id.
     */
    private static final String urlFamilyID = "https://admin.school-portal.example/School/rest/famiglia/findReportPasti?famigliaId=";
    private static final String urlYearID = "&annoId=";

    /**
     * Set in onAttach and used when a row is tapped.
     */
    OnTicketInMonthItemSelectedListener mCallback;

    public interface OnTicketInMonthItemSelectedListener {
        /**
         * Receives the tapped month's year, month id and display text, plus the family and the
         * child chosen in the spinner.
         */
        void onTicketInMonthItemSelected(long year, long monthID, String date, long familyID, long childID);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pDialog_loading));
        // Not cancelable, so it stays up until a reply, an error or onDestroyView hides it.
        pDialog.setCancelable(false);

        // Expects the arguments bundle to carry the logged-in parent's data under this key.
        ParentDataItem parentDataItem = (ParentDataItem) getArguments().getSerializable("parentDataItemLogin");
        familyID = parentDataItem.getId();
        int childCount = parentDataItem.getChildren().size();
        // h is the next free slot from the front and t the next free slot from the back.
        int h = 0;
        int t = childCount - 1;

        // Active children are placed at the front, the others at the back
        children = new ChildItem[childCount];
        for(int i = 0; i < childCount; i++) {
            ChildItem item = parentDataItem.getChildren().get(i);
            // A single child goes to slot 0 whether it is active or not.
            if(childCount == 1) {
                children[i] = item;
            } else {
                // Active children fill the front in input order. Inactive ones fill from the end
                // backwards, so they end up in reverse input order. Example with A active, B
                // inactive, C active and D inactive: A goes to 0, B to 3, C to 1 and D to 2,
                // giving A, C, D, B.
                if(item.isActive() && children[h]==null) {
                    children[h] = item;
                    h++;
                } else {
                    if(children[t]==null) {
                        children[t] = item;
                        t--;
                    }
                }
            }
        }

        View fv = inflater.inflate(R.layout.fragment_ticket, container, false);
        data = new ArrayList<>();

        spYear = (Spinner)fv.findViewById(R.id.tf_sp_year);
        spChild = (Spinner)fv.findViewById(R.id.tf_sp_child);
        // Cleared here so a recreated view starts with no child chosen until the spinner reports
        // one.
        selectedChildID = -1;

        // Spinner entries follow the order of the children array built above.
        MyAdapterSpinnerChildren childAdapter = new MyAdapterSpinnerChildren(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, children);
        spChild.setAdapter(childAdapter);
        spChild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selected position indexes the same children array that was given to the
                // adapter.
                selectedChildID = children[position].getId();
                // Start of the year chain: the year of the child's current registration, followed
                // back through each earlier year.
                AcademicYearItem item = children[position].getCurrentRegistration().getAcademicYear();
                // Holds at most 20 years, the current one and up to 19 earlier ones; k counts the
                // filled slots.
                tmpAcademicYears= new AcademicYearItem[20];
                int k = 1;
                // With no current year, the year spinner and the list are left as they were.
                if(item != null) {
                    tmpAcademicYears[0]=item;
                    // Follows the earlier-year links until one is null. Example: a current year
                    // with two earlier years ends with k = 3, newest first.
                    while((item=item.getLastAcademicYear()) != null) {
                        tmpAcademicYears[k]=item;
                        k++;
                    }
                    // Trimmed copy, so the spinner gets no empty slots.
                    academicYears = new AcademicYearItem[k];
                    for(int i=0; i<k; i++) {
                        academicYears[i] = tmpAcademicYears[i];
                    }
                    // Installing the year adapter leads to a year selection, which fetches that
                    // year's report.
                    setupYearsSpinner(academicYears);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        recyclerView = (RecyclerView) fv.findViewById(R.id.tf_rv_ticket_per_month_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row taps are delivered through a touch listener on the RecyclerView, not by the adapter.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, int position) {
                // Months with no tickets ignore taps.
                if(data.get(position).getTicketAmount()>0) {
                    // With no child chosen, a toast asks for one instead of calling back.
                    if(selectedChildID != -1) {
                        TicketInMonthListItem ticketInMonthListItem = data.get(position);
                        long year = ticketInMonthListItem.getYear();
                        long monthID = ticketInMonthListItem.getMonthID();
                        String date = ticketInMonthListItem.getDate();
                        mCallback.onTicketInMonthItemSelected(year, monthID, date, familyID, selectedChildID);
                    } else {
                        Toast t = Toast.makeText(getActivity().getBaseContext(), "Selezionare un figlio di cui mostrare i ticket acquistati", Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return fv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // The title and icon are set on the host, which must be a MainActivity for these casts to
        // succeed.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setCustomBarTitle(getString(R.string.title_fragment_ticket));
        ((MainActivity)getActivity()).setCustomBarIcon(R.drawable.ic_ticket);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails as soon as the fragment attaches if the host does not implement the listener,
            // since row taps depend on it.
            mCallback = (OnTicketInMonthItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnTicketInMonthItemSelectedListener interface");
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
        // requestJSONData adds its requests with this fragment as their tag; the same tag is
        // passed here.
        AppController.getInstance().cancelPendingRequests(this);
    }

    /**
     * Fetches the ticket report for the current family and the given year id, and shows the dialog
     * until the reply or an error arrives. The caller must have cleared data first, because
     * setupListAdapter appends to it.
     */
    public void requestJSONData(long yearID) {

        showpDialog();
        // Example: family 7 and year 3 give the prefix, then 7, then the year parameter, then 3.
        String urlJson = urlFamilyID + familyID + urlYearID + yearID;
        Log.d("URL Ticket", urlJson);

        JsonArrayRequest jsonReq = new JsonArrayRequest(Request.Method.GET, urlJson, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("RESPONSE Ticket", response.toString());
                        try {
                            Gson gson = new Gson();
                            List<TicketPerMonthItem> ticketsPerMonth = new ArrayList<TicketPerMonthItem>();
                            // Current calendar year and zero-based month (January is 0), used to
                            // drop future months.
                            int year  = Calendar.getInstance().get(Calendar.YEAR);
                            int month = Calendar.getInstance().get(Calendar.MONTH);

                            for(int i = 0; i < response.length(); i++){
                                TicketPerMonthItem item = gson.fromJson(response.getJSONObject(i).toString(), TicketPerMonthItem.class);
                                // Earlier years are kept whole, the current year only up to the
                                // current month, and later years are dropped. Example: if
                                // Calendar.MONTH is 4, current-year entries with monthID 0 to 4
                                // stay and those with 5 or above are removed.
                                if(item.getYear() < year){
                                    ticketsPerMonth.add(item);
                                } else {
                                    if(item.getYear() == year) {
                                        if(item.getMonthID() <= month) {
                                            ticketsPerMonth.add(item);
                                        }
                                    }
                                }
                            }

                            // setupListAdapter appends to data and returns that same list, so the
                            // field keeps pointing at it.
                            data = setupListAdapter(ticketsPerMonth);
                            setupRecyclerview(data);

                            hidepDialog();
                        } catch (Exception e) {
                            // A failure while parsing or building rows is logged and the dialog is
                            // closed, so the screen is not left blocked.
                            e.printStackTrace();
                            Log.d(null, "Error: " + e.getMessage());
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are logged and the dialog is closed; the list is left
                // as it was.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
                hidepDialog();
            }
        });

        // One attempt with a 60-second timeout. With a retry count of 0, Volley does not resend a
        // request that times out.
        int socketTimeout = 60000;// 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq, this);
    }

    /**
     * Converts each monthly total into a row and appends it to the field data, not to a new list,
     * then returns that same list. Example: a total whose getMonth() is "March", year 2023 and 12
     * tickets gives the text "March 2023" and amount 12.
     */
    public List<TicketInMonthListItem> setupListAdapter(List<TicketPerMonthItem> ticketsPerMonth) {

        for(int i=0; i<ticketsPerMonth.size(); i++) {
            TicketInMonthListItem item = new TicketInMonthListItem();
            item.setMonthID(ticketsPerMonth.get(i).getMonthID());
            item.setYear(ticketsPerMonth.get(i).getYear());
            // Uses the year already copied into the row, so setYear must run before this line.
            item.setDate(ticketsPerMonth.get(i).getMonth() + " " + item.getYear());
            item.setTicketAmount(ticketsPerMonth.get(i).getTotalTicketInMonth());

            data.add(item);
        }
        return data;
    }

    /**
     * Builds a new adapter on every call, bound to the given list.
     */
    public void setupRecyclerview(List<TicketInMonthListItem> data) {

        adapter = new TicketInMonthListAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);
    }

    /**
     * spAcYears is final so the listener can index it by the selected position.
     */
    private void setupYearsSpinner(final AcademicYearItem[] spAcYears) {
        MyAdapterSpinnerAcademicYears yearsAdapter = new MyAdapterSpinnerAcademicYears(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, spAcYears);
        spYear.setAdapter(yearsAdapter);

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A fresh list before each request, since setupListAdapter appends to data;
                // without it the previous year's months would remain.
                data = new ArrayList<TicketInMonthListItem>();
                requestJSONData(spAcYears[position].getId());
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The isShowing checks keep show and dismiss from acting twice when several paths call them.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
