/*
 * Builds a month-by-month account statement for one family, merging recharges and meal purchases
 * into one list sorted newest first. Choosing an academic year in the spinner resets the lists and
 * starts a chain: requestJSONRecharges loads all recharges once, requestJSONMeals then loads one
 * month of meals, and setupSortedBankingList merges that month's recharges and meals into
 * bankingList. setupRecyclerView shows the list, or, while it holds fewer than nine rows,
 * ifListEmptyLoadMore keeps stepping back one month until the academic year's first month. A pull
 * on the bottom refresh layout steps back one more month and appends its entries, with the static
 * month and year fields carrying the position between callbacks.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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
import com.mobile.astrotel.telemoney.adapter.AccountStatementListAdapter;
import com.mobile.astrotel.telemoney.model.AccountStatementListItem;
import com.mobile.astrotel.telemoney.model.BookingMealItem;
import com.mobile.astrotel.telemoney.model.RechargeItem;
import com.mobile.astrotel.telemoney.utils.AppController;
import com.mobile.astrotel.telemoney.utils.DateConverter;
import com.mobile.astrotel.telemoney.utils.SwipeRefreshLayoutBottom.SwipeRefreshLayoutBottom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountStatementFragment extends Fragment {

    /**
     * These four fields are static, so every instance of this fragment shares them; currMonth
     * holds a Calendar month, 0 for January up to 11 for December.
     */
    private static long familyID;
    private static long yearSelected;
    private static long currMonth;
    private static int recyclerViewCounter;
    private SwipeRefreshLayoutBottom mSwipeRefreshLayout;
    /**
     * On Calendar's 0-based scale 8 is September and 5 is June; walking backwards stops once
     * currMonth reaches 8.
     */
    private final static long ACADEMIC_YEAR_BEGINNING_MONTH = 8;
    private final static long ACADEMIC_YEAR_END_MONTH = 5;
    /**
     * An identity table of the twelve month indexes; its length, 12, drives the wrap from January
     * back to December.
     */
    private final static long[] MONTHS_ID = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    private List<BookingMealItem> mealsList;
    private List<RechargeItem> rechargesList;
    /**
     * Collects the entries of every month loaded since the year was chosen, and is the same list
     * object the adapter displays, so it shows new rows after notifyDataSetChanged.
     */
    private List<AccountStatementListItem> bankingList;
    private List<AccountStatementListItem> tempMealsList;
    /**
     * Holds every recharge of the family as statement items; setupSortedBankingList filters it by
     * month on each load.
     */
    private List<AccountStatementListItem> tempRechargeList;
    private Spinner spAcademicYears;
    private long[] years;
    private String[] yearsDescription;

    private static final String urlFamilyID = "https://admin.schoolmeals.example/School/rest/famiglia/findPasti?famigliaId=";
    private static final String urlMonth = "&mese=";
    private static final String urlYear = "&anno=";
    private static final String urlMeals = "https://admin.schoolmeals.example/School/rest/famiglia/allPastiAcquistati?idIscritto=";
    private static final String urlRecharges = "https://admin.schoolmeals.example/School/rest/famiglia/findAllRicariche?famigliaId=";


    private ProgressDialog pDialog;

    private RecyclerView recyclerView;
    private AccountStatementListAdapter adapter;
    public String mTime;

    private int tempBankingListSize;
    private LinearLayout alertLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not cancelable, so the user cannot dismiss it while the request chain runs; only
        // hidepDialog closes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pDialog_loading));
        pDialog.setCancelable(false);

        mealsList = new ArrayList<BookingMealItem>();
        rechargesList = new ArrayList<RechargeItem>();
        bankingList = new ArrayList<AccountStatementListItem>();
        tempMealsList = new ArrayList<AccountStatementListItem>();
        tempRechargeList = new ArrayList<AccountStatementListItem>();

        tempBankingListSize = 0;

        // The arguments carry the family id, a count, and keys academicYear0, yearDescription0 and
        // so on up to count-1; years and yearsDescription stay parallel, so one spinner position
        // indexes both.
        familyID = getArguments().getLong("familyID");
        int count = getArguments().getInt("yearsCount");
        years = new long[count];
        yearsDescription = new String[count];

        for(int i=0;i<count;i++){
            years[i] = getArguments().getLong("academicYear"+i);
            yearsDescription[i] = getArguments().getString("yearDescription"+i);
        }
        if (savedInstanceState != null) {
            // Restore the saved timestamp.
            mTime = savedInstanceState.getString("home_frag_time_key");
        } else {
            // First creation, initialize to "now".
            mTime = "" + Calendar.getInstance().getTimeInMillis();
        }

        View V = inflater.inflate(R.layout.fragment_account_statement, container, false);

        alertLayout = (LinearLayout)V.findViewById(R.id.asf_alert_layout);
        alertLayout.setVisibility(View.GONE);

        spAcademicYears = (Spinner) V.findViewById(R.id.id_asf_spinner_academic_years);
        // The spinner also reports its initial selection through onItemSelected, which is how the
        // first load starts.
        final ArrayAdapter<String> spYearsDescrAdapt = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, yearsDescription);
        spAcademicYears.setAdapter(spYearsDescrAdapt);
        spAcademicYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                alertLayout.setVisibility(View.GONE);
                // Position 0 is taken as the running year and starts from this month; any later
                // position starts from ACADEMIC_YEAR_END_MONTH.
                if(position>0)currMonth = ACADEMIC_YEAR_END_MONTH;
                else currMonth = Calendar.getInstance().get(Calendar.MONTH);

                Log.d("******MESE*******",""+currMonth);
                yearSelected = years[position];
                // Empties the rows on screen before the adapter is released; setupRecyclerView or
                // ifListEmptyLoadMore builds a new adapter for the fresh lists made below.
                if (adapter != null) {
                    tempMealsList.clear();
                    tempRechargeList.clear();
                    bankingList.clear();
                    adapter.notifyDataSetChanged();
                    adapter = null;
                }
                tempRechargeList = new ArrayList<AccountStatementListItem>();
                tempMealsList = new ArrayList<AccountStatementListItem>();
                bankingList = new ArrayList<AccountStatementListItem>();
                // replies still due for the year shown before are dropped
                AppController.getInstance().cancelPendingRequests(AccountStatementFragment.this);
                requestJSONRecharges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        recyclerView = (RecyclerView) V.findViewById(R.id.asf_rv_statement_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mSwipeRefreshLayout = (SwipeRefreshLayoutBottom)V.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // From September nothing earlier belongs to the academic year, so the refresh
                // indicator is stopped at once.
                if(currMonth == ACADEMIC_YEAR_BEGINNING_MONTH){
                    Toast t = Toast.makeText(getActivity().getBaseContext(),"Non ci sono altri dati per quest'anno scolastico",Toast.LENGTH_SHORT);
                    t.show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }else {
                    // Steps back one month with wrap: currMonth 3 requests month 2, while
                    // currMonth 0 sets showingMonth to 12 and requests MONTHS_ID[11], December,
                    // with yearSelected dropping by one because that December lies in the previous
                    // calendar year.
                    int showingMonth = (int) (currMonth);
                    if(showingMonth-1<0){showingMonth = MONTHS_ID.length;}
                    long requestMonth = MONTHS_ID[showingMonth-1];
                    currMonth = requestMonth;
                    if(currMonth == 11)yearSelected--;
                    requestJSONMeals(familyID, yearSelected, requestMonth);
                }
            }
        });
        return V;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // We specify the name of fragment and the icon
        ((MainActivity) getActivity()).setCustomBarTitle(getString(R.string.title_fragment_accstmnt));
        ((MainActivity) getActivity()).setCustomBarIcon(R.drawable.ic_account_statement);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads back on recreation.
        outState.putString("home_frag_time_key", mTime);
    }

    /**
     * First step of the chain: fetches every recharge of the family with no month or year filter,
     * shows the dialog that setupRecyclerView or ifListEmptyLoadMore later hides, and on success
     * moves on to the meals request.
     */
    public void requestJSONRecharges() {
        showpDialog();
        String urlJson = urlRecharges+ familyID;
        Log.d("URLrecharges",urlJson);

        JsonArrayRequest jsonHeaderReq = new JsonArrayRequest(Request.Method.GET,
                urlJson, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.d("RESPONSE RECHARGES", response.toString());
                try {
                    JSONObject jObj;
                    Gson gson = new Gson();
                    // Replaced on each response, so recharges from an earlier year choice do not
                    // pile up in the field.
                    rechargesList = new ArrayList<RechargeItem>();
                    RechargeItem recharge;

                    for (int i = 0; i < response.length(); i++) {
                        jObj = response.getJSONObject(i);
                        recharge = gson.fromJson(jObj.toString(), RechargeItem.class);
                        rechargesList.add(recharge);
                    }

                    setupRechargesList(rechargesList);
                    // the month the spinner chose: this month for the running year, June for an earlier one
                    requestJSONMeals(familyID,yearSelected,currMonth);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(null, "Error: " + e.getMessage());
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("OnErrorResponse", "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
                // A failed recharges request ends the chain here: no meals are requested and the
                // dialog is dismissed.
                hidepDialog();
            }
        }) {

            // Volley serves higher-priority queued requests first, so this one goes ahead of any
            // meals requests still waiting at LOW.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

        };
        // Adding request to request queue
        int socketTimeout = 60000;//60 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);
        // The fragment is the tag, the same object handed to cancelPendingRequests when the year
        // changes or the view is destroyed.
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);
    }

    /**
     * Fetches the meals of one month, sending month on Calendar's 0–11 scale as is; each success
     * goes to setupSortedBankingList, which may chain further requests for earlier months.
     */
    public void requestJSONMeals(long familyID,long year,long month) {
        String urlJson = urlFamilyID + familyID + urlYear + year + urlMonth + month;
        Log.d("URL JSON", urlJson);
        JsonArrayRequest jsonReq = new JsonArrayRequest(Request.Method.GET,
                urlJson, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {
                    Log.d("MEALS RESPONSE", response.toString());

                    Gson gson = new Gson();
                    // This local list shadows the mealsList field, which therefore stays
                    // unchanged.
                    List<BookingMealItem> mealsList = new ArrayList<BookingMealItem>();
                    BookingMealItem newMealBook;

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        newMealBook = gson.fromJson(obj.toString(), BookingMealItem.class);
                        mealsList.add(newMealBook);
                    }

                    setupSortedBankingList(mealsList);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(null, "Error: " + e.getMessage());
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("OnErrorResponse", "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
                hidepDialog();
                // Unlike the recharges error, this also stops the bottom refresh indicator, since
                // a pull can start this request.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }
        };
        // Adding request to request queue
        int socketTimeout = 60000;//60 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonReq, this);
    }

    /**
     * Turns each recharge into a statement item of type 1 with the recharge title, amount and
     * date, appending to tempRechargeList, which the spinner handler replaced with an empty list
     * beforehand.
     */
    public void setupRechargesList(List<RechargeItem> list) {
        for (int i = 0; i < rechargesList.size(); i++) {
            AccountStatementListItem itemRecharge = new AccountStatementListItem();
            RechargeItem recharge = list.get(i);

            itemRecharge.setOperation(getResources().getString(R.string.operation_title_recharge));
            itemRecharge.setAmount(recharge.getAmount());
            itemRecharge.setDate(recharge.getDate());
            itemRecharge.setType(1);
            tempRechargeList.add(itemRecharge);
        }
    }

    public void setupSortedBankingList(List<BookingMealItem> list) {
        // Only the current month's meals are kept here, but bankingList is not cleared, so each
        // call adds one more month to what is already shown.
        tempMealsList.clear();

        for (int i = 0; i < list.size(); i++) {
            AccountStatementListItem itemMeal = new AccountStatementListItem();
            itemMeal.setAmount(list.get(i).getMealPrice());
            itemMeal.setDate(list.get(i).getPurchaseDate());
            itemMeal.setOperation(getResources().getString(R.string.operation_title_meals));
            itemMeal.setType(2);
            tempMealsList.add(itemMeal);
        }
        for (int i = 0; i < tempRechargeList.size(); i++) {
            AccountStatementListItem item = tempRechargeList.get(i);
            long date = item.getDate();
            long month = Integer.parseInt(DateConverter.monthFromMillis(date));
            long year = Integer.parseInt(DateConverter.yearFromMillis(date));
            // The parsed month is compared after subtracting one, so a recharge whose month parses
            // to 3 matches currMonth 2; recharges of other months or years are skipped for this
            // load.
            if ((month - 1 == currMonth) && (year == yearSelected)) {//get correct month
                bankingList.add(item);
            }
        }
        for (int i = 0; i < tempMealsList.size(); i++) {
            AccountStatementListItem item = tempMealsList.get(i);
            bankingList.add(item);
        }
        // Sorts newest first: the comparator returns 1 when the first date is smaller, so an item
        // dated 200 comes before one dated 100; equal dates compare as 0 and keep their order,
        // since Collections.sort is stable.
        Collections.sort(bankingList, new Comparator<AccountStatementListItem>() {
            @Override
            public int compare(final AccountStatementListItem earlier, final AccountStatementListItem latter) {
                return earlier.getDate() < latter.getDate() ? 1 : earlier.getDate() == latter.getDate() ? 0 : -1;
            }
        });
        setupRecyclerView(bankingList);
    }

    /**
     * Called with bankingList itself, so banking and bankingList are the same list here.
     */
    public void setupRecyclerView(List<AccountStatementListItem> banking) {
        if (banking.size() > 0) {
            // While fewer than nine rows exist the dialog stays up and one more month is fetched,
            // so a quiet year may send several requests back to back before anything is shown.
            if (bankingList.size() < 9) {//if not enough to show scroll
                ifListEmptyLoadMore();
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // recyclerViewCounter holds the row count from before this month was added:
                    // with 10 rows and 4 new, the list scrolls to position 11 and the counter
                    // becomes 14.
                    recyclerView.smoothScrollToPosition(recyclerViewCounter + 1);
                    recyclerViewCounter = adapter.getItemCount();
                } else {
                    adapter = new AccountStatementListAdapter(getActivity(), banking);
                    recyclerView.setAdapter(adapter);
                    recyclerViewCounter = adapter.getItemCount();
                }
                hidepDialog();
            }
            // Ends the swipe indicator in both branches, including when another month is being
            // loaded.
            mSwipeRefreshLayout.setRefreshing(false);
        }else{
            ifListEmptyLoadMore();
        }
    }

    /**
     * Either ends the backward walk at the academic year's first month, showing the rows gathered
     * so far and the alert layout, or steps one month back and requests it.
     */
    private void ifListEmptyLoadMore(){
        if(currMonth == ACADEMIC_YEAR_BEGINNING_MONTH){
            if (adapter == null) {
                // The adapter may still be null when the year never reached nine rows; creating it
                // here shows whatever rows were gathered.
                adapter = new AccountStatementListAdapter(getActivity(), bankingList);
                recyclerView.setAdapter(adapter);
            }
            mSwipeRefreshLayout.setRefreshing(false);
            hidepDialog();
            Toast.makeText(getActivity(), "Non ci sono altri dati da mostrare per quest'anno scolastico", Toast.LENGTH_SHORT).show();
            alertLayout.setVisibility(View.VISIBLE);
        }else {
            currMonth--;
            // Wraps January to December, so currMonth 0 becomes 11 and yearSelected drops by one,
            // as in onRefresh.
            if (currMonth < 0) currMonth = MONTHS_ID.length - 1;
            if (currMonth == 11) yearSelected--;
            requestJSONMeals(familyID, yearSelected, currMonth);
        }
    }

    /**
     * Both helpers check isShowing first, so calling either one again while the dialog is already
     * in that state changes nothing.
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
