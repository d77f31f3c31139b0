/*
 * Displays one child's meal ticket and lets the user book or cancel it through a remote JSON
 * service. onCreateView reads the fragment arguments. A mealID of -1 means no ticket exists: the
 * meal-type radio buttons are enabled, and picking one sets mealTypeID and enables booking. Any
 * other mealID shows the stored ticket and leaves only deletion available. Each button asks for
 * confirmation, then sends a GET request tagged with this fragment while a modal progress dialog
 * shows. A successful reply swaps in a new HomeFragment, and onDestroyView dismisses the dialog
 * and cancels requests queued under this fragment's tag.
 */
package com.mobile.astrotel.telemoney.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.activity.MainActivity;
import com.mobile.astrotel.telemoney.utils.AppController;

import org.json.JSONObject;

public class MealDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the tag for VolleyLog messages in both error listeners.
     */
    private static String TAG = MealDetailsFragment.class.getSimpleName();
    /**
     * Request URLs are built by appending ids to these bases: booking adds childID, "/" and
     * mealTypeID, while deletion adds only childID.
     */
    private final String urlBooking = "https://admin.mealservice.example/School/rest/pastiService/acquistaPastoGet/";
    private final String urlDeleting = "https://admin.mealservice.example/School/rest/pastiService/eliminaPastoGet/";
    /**
     * Placeholder written into all four ticket fields when the child has no ticket.
     */
    private final String nullValue = "N.D.";
    private String name, surname, mealDate, mealType, purchaseDate;
    private double mealPrice;
    /**
     * mealTypeID stays 0 until a radio button is checked; it is read only when booking, which the
     * radio listener enables only after a check.
     */
    private long childID, mealTypeID;
    private boolean isAllergic, isDeleted;
    /**
     * Created in onCreateView, so showpDialog and hidepDialog must not run before the view has
     * been created.
     */
    private ProgressDialog pDialog;
    private RadioGroup radioGroupTypeMeal;
    private RadioButton rBNormalMeal, rBAlternativeMeal;

    public MealDetailsFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String mealDateString, mealTypeString, purchaseDateString, mealPriceString;

        // Because setCancelable(false) stops Back from dismissing the dialog, only hidepDialog
        // closes it, and every response and error path calls it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pDialog_loading));
        pDialog.setCancelable(false);

        View v = inflater.inflate(R.layout.fragment_meal_details, container, false);
        TextView tvName = (TextView) v.findViewById(R.id.tv_md_child_name);
        TextView tvMealDate = (TextView) v.findViewById(R.id.tv_md_meal_date);
        TextView tvMealType = (TextView) v.findViewById(R.id.tv_md_meal_type);
        TextView tvPurchaseDate = (TextView) v.findViewById(R.id.tv_md_meal_purchase_date);
        TextView tvMealPrice = (TextView) v.findViewById(R.id.tv_md_meal_price);
        radioGroupTypeMeal = (RadioGroup) v.findViewById(R.id.mdf_radio_group_meal_type);
        rBNormalMeal = (RadioButton) v.findViewById(R.id.mdf_radio_bttn_normal);
        rBAlternativeMeal = (RadioButton) v.findViewById(R.id.mdf_radio_bttn_alergic);
        Button bttnBooking = (Button) v.findViewById(R.id.bttn_booking);
        Button bttnDelete = (Button) v.findViewById(R.id.bttn_delete);

        // Booking stays disabled in both branches below until a meal type is chosen through the
        // radio listener.
        bttnBooking.setEnabled(false);
        bttnBooking.setOnClickListener(this);
        bttnDelete.setOnClickListener(this);

        // Requires an arguments Bundle; getLong returns 0 for an absent key, so a missing childID
        // becomes 0 in the request URLs.
        name = getArguments().getString("name");
        childID = getArguments().getLong("childID");

        /***** MEAL DATE *****/
        if(getArguments().getLong("mealID") != -1) {
            // Reached whenever mealID is not -1; since getLong returns 0 for a missing key, an
            // absent mealID is also treated as an existing ticket.
            isDeleted = getArguments().getBoolean("isDeleted");
            isAllergic = getArguments().getBoolean("isAllergic");
            mealDate = getArguments().getString("mealDate");
            mealType = getArguments().getString("mealType");
            purchaseDate = getArguments().getString("purchaseDate");
            mealPrice = getArguments().getDouble("mealPrice");

            // For an allergic child the shown type is the localized allergy label, then " - ",
            // then mealType.
            if(isAllergic) {
                String allergic = getResources().getString(R.string.child_allergic);
                mealTypeString = allergic + " - " + mealType;
            } else {
                mealTypeString = mealType;
            }

            String ticketBooked = getResources().getString(R.string.ticket_is_booked);
            // An existing ticket can only be deleted, so booking and both meal-type choices stay
            // disabled and the radio listener can never fire to re-enable booking.
            bttnBooking.setEnabled(false);
            rBAlternativeMeal.setEnabled(false);
            rBNormalMeal.setEnabled(false);

            mealDateString = "Data pasto: " + mealDate;
            purchaseDateString = "Data acquisto: " + purchaseDate;
            // Concatenation uses the double's default text form, so a price of 4.5 shows as "4.5€"
            // and 4.0 as "4.0€".
            mealPriceString = mealPrice + "\u20ac";

        } else {
            // No ticket: every detail field shows nullValue, and deletion is disabled since there
            // is nothing to delete.
            mealDateString = nullValue;
            mealTypeString = nullValue;
            purchaseDateString = nullValue;
            mealPriceString = nullValue;

            String ticketNotBooked = getResources().getString(R.string.ticket_not_booked);
            bttnDelete.setEnabled(false);
            rBAlternativeMeal.setEnabled(true);
            rBNormalMeal.setEnabled(true);
        }

        tvName.setText(name);
        tvMealDate.setText(mealDateString);
        tvMealType.setText(mealTypeString);
        tvPurchaseDate.setText(purchaseDateString);
        tvMealPrice.setText(mealPriceString);

        // Maps the checked button to the id sent to the service; any other checkedId leaves
        // mealTypeID and the booking button unchanged.
        radioGroupTypeMeal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 0 = normal, 1 = allergic
                if (checkedId == R.id.mdf_radio_bttn_normal) {
                    mealTypeID = 0;
                    bttnBooking.setEnabled(true);

                } else if (checkedId == R.id.mdf_radio_bttn_alergic) {
                    mealTypeID = 1;
                    bttnBooking.setEnabled(true);
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must be MainActivity; the casts that follow throw ClassCastException for any
        // other activity.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setCustomBarTitle(getString(R.string.title_fragment_meal_details));
        ((MainActivity) getActivity()).setCustomBarIcon(R.drawable.ic_meal_details);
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
        // The view's dialog and the pending reply to a booking or deletion go with it
        hidepDialog();
        // Uses the same tag, this fragment, that both request methods pass to addToRequestQueue.
        AppController.getInstance().cancelPendingRequests(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bttn_booking:
                // show() returns at once, so the log line after the builder records mealTypeID
                // before the user answers; the request is sent only from the positive button.
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.aDialog_booking_meal)
                    .setMessage(getResources().getString(R.string.aDialog_confirm_booking))
                    .setIcon(R.drawable.ic_alert_dialog_booking)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            requestJSONBookingMeal(childID, mealTypeID);
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
                Log.d("ID TIPO PASTO", "" + mealTypeID);
                break;

            case R.id.bttn_delete:
                // Deletion sends only childID; no meal id is passed to the service.
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.aDialog_deleting_meal)
                    .setMessage(getResources().getString(R.string.aDialog_confirm_deleting))
                    .setIcon(R.drawable.ic_alert_dialog_warning)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            requestJSONDeleteBooking(childID);
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
                break;

            default:
        }
    }

    public void requestJSONBookingMeal(long childID, long mealTypeID) {
        showpDialog();
        // For childID 42 and mealTypeID 1 the URL ends in "42/1".
        String urlJson = urlBooking + childID + "/" + mealTypeID;
        Log.d("URLJson", urlJson);

        JsonObjectRequest jsonHeaderReq = new JsonObjectRequest(Request.Method.GET, urlJson, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("RespPastoPRENOTATO", response.toString());

                try {
                    // getBoolean throws JSONException if "result" is missing or not a boolean,
                    // which lands in the catch below and toasts the exception text.
                    boolean bookingResult = response.getBoolean("result");

                    if(bookingResult) {
                        Toast.makeText(getActivity(), R.string.toast_booking_confirmed, Toast.LENGTH_SHORT).show();
                        refreshHomeFragment();
                    }
                    else {
                        // A false result must come with "msgErrore"; without it getString throws
                        // and the catch handles it.
                        String errorMsg = response.getString("msgErrore");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    // Dismissed on every path (success, refusal, parse failure or network error)
                    // because the user cannot cancel the dialog.
                    hidepDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(null, "Error: " + e.getMessage());
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        });

        // A 60 s timeout with 0 retries means Volley makes a single attempt, so the backoff
        // multiplier has no effect and a slow server gives a timeout error after one minute.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);
        // Tagged with this fragment so onDestroyView can cancel it.
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);
    }

    /**
     * Mirrors requestJSONBookingMeal: a true "result" shows a confirmation and reloads the home
     * screen, false shows "msgErrore", and any exception is toasted.
     */
    public void requestJSONDeleteBooking(long childID) {
        showpDialog();
        // For childID 42 the URL ends in "42".
        String urlJson = urlDeleting + childID;
        Log.d("URLJson", urlJson);

        JsonObjectRequest jsonHeaderReq = new JsonObjectRequest(Request.Method.GET, urlJson, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("RespPastoCANCELLATO", response.toString());

                try {
                    // The same JSON contract as booking applies, so a missing or non-boolean
                    // "result" goes to the catch.
                    boolean bookingResult = response.getBoolean("result");

                    if(bookingResult) {
                        Toast.makeText(getActivity(), R.string.toast_deleting_confirmed, Toast.LENGTH_SHORT).show();
                        refreshHomeFragment();
                    }
                    else {
                        String errorMsg = response.getString("msgErrore");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    hidepDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(null, "Error: " + e.getMessage());
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        });

        // Same single-attempt, one-minute policy as booking.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);
    }

    /**
     * Replaces whatever fills fragment_container with a fresh HomeFragment tagged by its class
     * name, after passing that tag to MainActivity.setTagFrag. addToBackStack lets Back reverse
     * the swap and return to this screen.
     */
    private void refreshHomeFragment() {
        // Called from response listeners, so the fragment must still be attached when the reply
        // arrives for getActivity to return the host.
        FragmentManager fM = getActivity().getSupportFragmentManager();
        FragmentTransaction fT = fM.beginTransaction();
        MainActivity.setTagFrag(HomeFragment.class.getName());
        HomeFragment fragmentHome = new HomeFragment();
        fT.replace(R.id.fragment_container, fragmentHome, HomeFragment.class.getName());
        fT.addToBackStack(null);
        fT.commit();
    }

    /**
     * The isShowing checks make both helpers idempotent, so the hidepDialog call in onDestroyView
     * is harmless when no request is pending.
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
