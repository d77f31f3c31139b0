package com.mobile.astrotel.telemoney.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.activity.MainActivity;
import com.mobile.astrotel.telemoney.adapter.HomeChildListAdapter;
import com.mobile.astrotel.telemoney.listener.RecyclerTouchListener;
import com.mobile.astrotel.telemoney.model.BookingMealItem;
import com.mobile.astrotel.telemoney.model.ChildItem;
import com.mobile.astrotel.telemoney.model.HomeChildListItem;
import com.mobile.astrotel.telemoney.model.ParentDataItem;
import com.mobile.astrotel.telemoney.utils.AppController;
import com.mobile.astrotel.telemoney.utils.DateConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HomeFragment works as main container for the app
 * this fragment is used as home page for the app
 * from this fragment we produce json requests to gather information from the server
 * we store the json responses and order them in child related lists
 * we use the adapter class to pass the data to the view component
 */
public class HomeFragment extends Fragment {

    /**
     * Each request appends an id to these bases: the registry id for user info and the child id
     * for the booked meal.
     */
    public HomeFragment() {
        urlUserInfo = "https://portal.example/School/rest/userService/userInfo/";
        urlMeal = "https://portal.example/School/rest/pastiService/pastoPrenotato/";
    }


    /**
     * static registryID variable
     */
    private static long registryID;

    /**
     * TAG variable that wors as a storage to the "HomeFragment.class.getSimpleName()" result value
     * it returns the TAG value to be used in any place this variable is used
     * it's use is limited to the logs
     */
    private static String TAG = HomeFragment.class.getSimpleName();

    /**
     * fv is the variable that works as a View object for this fragment
     * it stores the layout inflating and binds the listeners and buttons to the fragment itself
     */
    private View fv;

    /**
     * tvHeader is a view component which is necessary to set the credit value to show to the user
     * in this current activity
     */
    private TextView tvHeader;

    /**
     * urlUserInfo is the variable that stores the urlString value needed to produce the request for the header
     * view component
     */
    private final String urlUserInfo;

    /**
     * urlNotif is the variable that stores the base urlString value needed to produce the request for the
     * notifications count
     */
    private static final String urlNotif = "https://portal.example/MAT/rest/notifiche/findByStato?idAnagrafica=";

    /**
     * urlNotifStatus is the status parameter appended to the notifications count request
     */
    private static final String urlNotifStatus = "&stato=true";
    /**
     * urlMeal is the variable that stores the urlString value needed to produce the request for the ChildList
     * view components
     */
    private final String urlMeal;

    private ProgressDialog pDialog;

    private Gson gson;

    private RecyclerView recyclerView;
    private HomeChildListAdapter adapter;
    private List<HomeChildListItem> homeChildrenList;
    private ArrayList<BookingMealItem> bookingMealItemsList;
    private ArrayList<ChildItem> childrenList;
    /**
     * Key is the child id as a decimal string (42 becomes "42"). An item without a registration is
     * keyed "nil" plus its list index.
     */
    private HashMap<String, BookingMealItem> orderedBookingMeals;

    private String remainingCredit;

    /**
     * Creation time in milliseconds, as text. onSaveInstanceState keeps it, so a recreated
     * fragment reports the original time.
     */
    public String mTime;

    // Activity Communicator
    OnChildItemSelectedListener mCallback;

    // Fragment lifecycle overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pDialog_loading));
        pDialog.setCancelable(false);

        // registryID is passed either as "registryID" or, after a registry switch, as "switchRegistryID"
        Bundle arguments = getArguments();
        // registryID is static. If no arguments arrive, the value set by an earlier instance is
        // reused. If arguments lack both keys, getLong gives 0.
        if (arguments != null) {
            if (arguments.containsKey("registryID")){
                registryID = arguments.getLong("registryID");
            } else {
                registryID = arguments.getLong("switchRegistryID");
            }
        }


        if (savedInstanceState != null){
            mTime = savedInstanceState.getString("home_frag_time_key");
        } else {
            mTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
        }

        fv = inflater.inflate(R.layout.fragment_home, container, false);



        tvHeader = (TextView) fv.findViewById(R.id.header_title);

        // When homeChildrenList already exists, this instance has loaded before. Only the view is
        // rebuilt, from the stored credit text and list, and no request is sent.
        recyclerView = (RecyclerView) fv.findViewById(R.id.rv_children_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(super.getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Check to see if we already have the home list fully filled out
        if (homeChildrenList == null){
            // Instantiating the ArrayList that will receive menu items
            homeChildrenList = new ArrayList<>();

            // Arraylist to store the bookingMealItem
            bookingMealItemsList = new ArrayList<>();

            // To store the childrenData necessary to distinguish children before setting up the recyclerview
            childrenList = new ArrayList<>();

            // Hashmap storing in the key a string representing the int FigliID and in
            // the object itself a bookingMealItem
            orderedBookingMeals = new HashMap<>();

            // Entrance into the chain of requests from the server
            requestJSONHeaderData();
        } else {
            // If we already have the homeChildrenList, we just set up the header values and recyclerview
            setupCreditLbl(remainingCredit);
            setupRecyclerview();
        }

        // Setting an event listener for each recyclerview item
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(super.getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                HomeChildListItem child = homeChildrenList.get(position);

                if (child.isActive()) {

                    // Uses the same key format as setupHomeChildreList, so the child id is
                    // converted to a string here as well.
                    BookingMealItem meal = orderedBookingMeals.get("" + child.getChildID());

                    // HERE THE METHOD OF WHEN A CHILDITEM COMPONENT IS CLICKED

                    // If HomeChildListItem has a related BookingMealItem, it has been booked
                    if (meal != null){

                        // Notify the activity passing the booked meal
                        mCallback.onChildItemSelectedBookedMeal(meal);
                        

                    } else {

                        // If it hasn't been booked we fatch the related childItem and pass it to the activity
                        // in order to allow make the correct API call to the server using the correct child data
                        for (int i = 0; i < childrenList.size(); i++) {

                            // Adapter positions follow homeChildrenList, which holds only active
                            // children, so the matching ChildItem is found by id rather than by
                            // position. The loop does not stop at the first match, so every
                            // ChildItem with this id triggers the callback.
                            if (childrenList.get(i).getCurrentRegistration().getChild().getId() == homeChildrenList.get(position).getChildID()){
                                ChildItem childItem = childrenList.get(i);

                                // Notify the activity passing the related child data
                                mCallback.onChildItemSelectedNotBookedMeal(childItem);
                            }
                        }
                    }
                } else {
                    Toast.makeText(HomeFragment.this.getActivity(),
                            "Figlio non iscritto al servizio per l'anno scolastico in corso",
                            Toast.LENGTH_SHORT).show();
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
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setCustomBarTitle(getString(R.string.title_fragment_home));
        ((MainActivity) getActivity()).setCustomBarIcon(R.drawable.ic_home);

        //Custom Elevation for the header
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            RelativeLayout header = (RelativeLayout) getActivity().findViewById(R.id.home_header_container);
            LinearLayout menu = (LinearLayout) getActivity().findViewById(R.id.id_home_menu);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                header.setElevation(3.5f);
                menu.setElevation(3.5f);
            }
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Activity callback reference
        try {
            // The host activity must implement OnChildItemSelectedListener. Otherwise attaching
            // fails with a ClassCastException naming the activity.
            mCallback = (OnChildItemSelectedListener) activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + "must implement OnChildItemSelectedListener interface");
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hidepDialog();
    }

    /**
     * The replies still pending are dropped only now: a view made again from the kept lists needs
     * them all.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.getInstance().cancelPendingRequests(this);
    }

    /**
     * Saves the creation time of this fragment so it is kept when the fragment is recreated
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("home_frag_time_key", mTime);
    }

    /**
     * set of instructions to perform the header data request to the server produced using a jsonobjectrequest
     * it is possible to monitor the progress of the request using a pDialog
     * the request url is produced appending the registryID to the base url
     * we define a response methods based on a jsonObjectRequest and an onErrorResponse method in case it fails
     * the try block has the whole setupParentItem() and related methods
     */
    public void requestJSONHeaderData() {

        // Showing progress dialog before making http request
        showpDialog();

        String urlJsonHeader = urlUserInfo + registryID;

        JsonObjectRequest jsonHeaderReq = new JsonObjectRequest(Request.Method.GET,
                urlJsonHeader, null,

                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RESPONSE HEADER", response.toString());
                        try {
                            gson = new Gson();
                            ParentDataItem item = gson.fromJson(response.toString(), ParentDataItem.class);

                            // Send the parent data to the main activity to be used in any related opeartion of the app
                            mCallback.setParentItemData(item);

                            // Process of getting the single Children of the parent
                            String urlChildMeal;

                            // Setting up the view Header
                            String remainingCredit = String.format(getResources().getString(R.string.remaining_credit), Double.valueOf(item.getRemainingCredit()));
                            // Double.valueOf throws on a credit that is not numeric. The catch
                            // below then hides the dialog, and no child requests are sent.
                            setupCreditLbl(remainingCredit);
                            // childrenList must be set before any meal response arrives, because
                            // storeBMItems compares against its size. Responses are delivered on
                            // the main thread after this callback returns, so this order holds.
                            setupParentItem(item);

                            // Here we get the length of the children array and we use it through a for loop
                            // to create a unique call for meal data of any single children of the user
                            for (int i = 0; i < item.getChildren().size(); i++) {

                                // One meal request is sent per child. With no children, no request
                                // is sent and storeBMItems never runs, so the dialog is hidden here.
                                urlChildMeal = urlMeal + item.getChildren().get(i).getId();
                                requestJSONChildListData(urlChildMeal);
                            }
                            if (item.getChildren().isEmpty()) {
                                hidepDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(null, "Error: " + e.getMessage());
                            hidepDialog();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        Log.d(null, "Error2: " + error.toString());
                        hidepDialog();
                    }
                }

        );

        // Waits up to 45 seconds with no retries.
        int socketTimeout = 45000;//45 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);
    }

    /**
     * this method responses to the request for the JsonChildListData
     * its basically the same request handling of the others
     * we get a JsonObjectRequest and then storing the result in the single bookingMealItems
     * that will then be sorted by ChildrenID based on the contents of their ChildrenID
     * if we get a error from the server in this point return to hidepDialog()
     * @param urlChildMeal
     */
    public void requestJSONChildListData(String urlChildMeal){

        Log.d("URL CHILDREN LIST", urlChildMeal);

        JsonObjectRequest jsonBookingMealReq = new JsonObjectRequest(Request.Method.GET,
                urlChildMeal, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RESPONSE CHILDDATA", response.toString());
                        try {
                            gson = new Gson();
                            BookingMealItem bMitem = gson.fromJson(response.toString(), BookingMealItem.class);


                            // The notification count is requested again after every child
                            // response. Three children therefore give three count requests.
                            storeBMItems(bMitem);

                            // Call to the notification list to gather the badge data
                            notificationsCountRequest(registryID);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(null, "Error: " + e.getMessage());
                            hidepDialog();
                        }
                        // Runs after every child response, so the first one to arrive dismisses
                        // the dialog even while other requests are still pending.
                        hidepDialog();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        Log.d(null, "Error2: " + error.toString());
                        hidepDialog();
                    }
                }
        );

        int socketTimeout = 45000;//45 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonBookingMealReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonBookingMealReq, this);
    }

    /**
     * Call to the notification rest service to gather notification information for the badge on MainActivity
     */
    public void notificationsCountRequest(long registryID) {

        // Example: registry 7 gives "...findByStato?idAnagrafica=7&stato=true".
        String urlJson = urlNotif + registryID + urlNotifStatus;

        Log.d("URL NOTIF", urlJson);

        JsonObjectRequest jsonHeaderReq = new JsonObjectRequest(Request.Method.GET,
                urlJson, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RESPONSEMainActivNotif", response.toString());
                        // "byteData" holds Base64 text. Decoded as UTF-8, it must be a JSON array.
                        // Any other shape goes to the catch below, and the badge is not updated.
                        try {
                            // DECODE RESPONSE
                            byte[] base64bytes = Base64.decode(response.getString("byteData"), Base64.DEFAULT);
                            String jsonDecoded = new String(base64bytes, "UTF-8");

                            JSONArray jArray = new JSONArray(jsonDecoded);
                            Log.d("RESPONSE DECODIFICATA", jsonDecoded);

                            // The badge count is the number of array elements, so an empty array
                            // gives 0.
                            int notifNumb = jArray.length();

                            mCallback.notifCount(notifNumb);

                            hidepDialog();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(null, "Error on request: " + e.getMessage());
                            hidepDialog();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure notifCount is not called, so the badge keeps the value it had
                        // before.
                        VolleyLog.d("onErrorResponse", "Error: " + error.getMessage());
                        Log.d(null, "Error2: " + error.toString());
                    }
                }
        );

        // Waits up to 60 seconds with no retries.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);
    }

    /**
     * assign the children of jsonParentItem to the childrenList variable
     * @param jsonParentItem will contain all available data for the parent and all the referenced children
     */
    public void setupParentItem(ParentDataItem jsonParentItem) {

        // This replaces the list that the meal responses are counted against.
        childrenList = jsonParentItem.getChildren();

    }

    /**
     * set up the header with remaining credit
     * @param headerTvValue
     */
    public void setupCreditLbl(String headerTvValue) {

        // Kept so the header can be restored when the view is rebuilt without a new request.
        remainingCredit = headerTvValue;
        tvHeader.setText(headerTvValue);
    }

    /**
     * Responses arrive in any order. The list is built when the count of items equals the number
     * of children. Example: with 3 children, it is built on the third response, whichever child
     * that is. If any child's request fails, the count never matches and the list is not built.
     */
    public void storeBMItems(BookingMealItem bMItem) {

        bookingMealItemsList.add(bMItem);

        // The home list is built once a booking item has been received for every child
        if (bookingMealItemsList.size() == childrenList.size()) {
            setupHomeChildreList();
        }
    }

    /**
     * method to set up homeChildrenList
     * we check the bookingMealItems arrayList data if it correspond to the childrenList size
     * we instantiate the orderedBookingMeals hashmap
     * we create two for loops to check two arrays and order them into a one array
     * we check if each item in the bookingMealItems has a registration
     * if there is we store it in a hashmap using as a key the related child id
     * if there isn't we store in in the hashmap using a new key which is created in nil+int number
     * in the secondary for loop we check each childrenList
     * we create a HomeChildListItem which is passed later in the recyclerview data
     * we taking the correct bM item from the hashmap and assigning it's values in the HomeChildListItem parameters
     * in case there isn't the related bM item in the hashmap the dates are set to "N.D." and the item is not booked
     * only the children active in the current year are added to the arrayList shown in the homepage
     */
    public void setupHomeChildreList() {

        if (bookingMealItemsList.size() == childrenList.size()) {

            orderedBookingMeals = new HashMap<>();

            // Setup a Hashmap to avoid children to interfere with one another's props in case of errors caused by other children with SAME NAMES
            for (int i = 0; i < bookingMealItemsList.size(); i++) {

                // An item without a registration gets a "nil" key such as "nil2" for index 2. No
                // child id ever matches that key, so the item is never shown.
                if (bookingMealItemsList.get(i).getRegistration() != null){

                    // If two items belong to the same child, the later one replaces the earlier.
                    orderedBookingMeals.put("" + bookingMealItemsList.get(i).getRegistration().getChild().getId(), bookingMealItemsList.get(i));

                } else {

                    orderedBookingMeals.put("nil" + i, bookingMealItemsList.get(i));
                }
            }

            for (int i = 0; i < childrenList.size(); i++) {

                // Single instance of the HomeChildListItem
                HomeChildListItem item = new HomeChildListItem();

                // Every ChildItem needs a current registration and a child. A null here throws
                // inside the meal response's try block, and the list is not shown.
                item.setChildID(childrenList.get(i).getCurrentRegistration().getChild().getId());

                // Setup child name
                item.setName(childrenList.get(i).getCurrentRegistration().getChild().getName());

                // Setup child active state
                item.setActive(childrenList.get(i).getCurrentRegistration().getChild().isActive());

                // Here we setup the data coming from a bookingMealItem
                BookingMealItem bM = orderedBookingMeals.get("" + item.getChildID());

                // A child counts as booked only if a meal item with its id was received.
                if (bM != null) {

                    item.setMealDate(DateConverter.dateFromMillis(bM.getMealDate()));

                    item.setPurchaseDate(DateConverter.dateFromMillis(bM.getPurchaseDate()));

                    item.setBooking(true);

                } else {
                    // If there is no bookingMealItem associated to the child
                    // Then we assign it "N.D." dates and mark it as not booked
                    item.setMealDate("N.D.");

                    item.setPurchaseDate("N.D.");

                    item.setBooking(false);
                }

                // If the item is active we add it to the listItem that will be sent to the view components
                if (item.isActive()) {

                    // Only active children are added. The list is appended to, never cleared.
                    homeChildrenList.add(item);
                }
            }
            setupRecyclerview();
        }
    }

    /**
     * Method containing the necessery instruction for recyclerview object to display values
     * with the adapter to interact with the data in the list
     */
    public void setupRecyclerview() {

        // A new adapter is set every time, including when the view is rebuilt from stored data.
        adapter = new HomeChildListAdapter(super.getActivity(), homeChildrenList);
        recyclerView.setAdapter(adapter);
    }


    // Show Hide Dialog Methods
    private void showpDialog() {
        // Checking first lets this be called repeatedly without showing the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The activity hosting this fragment must implement these. The booked-meal and not-booked
     * callbacks fire on taps, setParentItemData fires when the user info arrives, and notifCount
     * fires after each successful count response.
     */
    public interface OnChildItemSelectedListener{
        void onChildItemSelectedBookedMeal(BookingMealItem bMItem);
        void onChildItemSelectedNotBookedMeal(ChildItem childItem);
        void setParentItemData(ParentDataItem parentItemData);
        void notifCount(int size);
    }

}
