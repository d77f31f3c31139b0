/*
 * Shows one district's payment and contact details. onCreateView reads the district ID from the
 * arguments and builds a progress dialog that the user cannot cancel. It then starts one GET
 * request for that ID, inflates the layout and binds twelve TextViews. The reply is a JSON array
 * of objects with "nome" and "valore" fields; onResponse folds them into a map, turning "null" and
 * boolean strings into display text. setUpTextView then puts each value into a string resource,
 * renders it as HTML and sets the matching view. The dialog is hidden on success, on a parse
 * failure and on a network error, and onDestroyView also cancels the request.
 */
package com.mobile.astrotel.telemoney.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.activity.MainActivity;
import com.mobile.astrotel.telemoney.utils.AppController;

import java.util.HashMap;

import org.json.JSONArray;

public class DistrictInfoFragment extends Fragment {

    public DistrictInfoFragment() {
        url = "https://portal.example/School/rest/info/getInfoEnte?enteId=";
    }

    /**
     * Bound in onCreateView and filled only by setUpTextView once the reply arrives.
     */
    private TextView tvDistrictName, tvInstitute, tvIBAN, tvBankAccount, tvHeader, tvMotive;
    private TextView tvEmail, tvPhone, tvWeb, tvBankAccountAvailable, tvBillAvailable, tvAutomaticBooking;
    /**
     * Hold the formatted, still unparsed text for each view; they are written and read only inside
     * setUpTextView.
     */
    private String districtName, institute, IBAN, bankAccount, header, motive;
    private String email, phone, web, bankAccountAvailable, billAvailable, automaticBooking;
    /**
     * Set once in the constructor; requestJSONData appends the district ID straight after the
     * trailing "=".
     */
    private final String url;
    private long districtID;
    private ProgressDialog pDialog;

    /**
     * Placeholder stored in the map for any value the server sends as null.
     */
    private final String nullValue = "N.D.";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created with arguments: a null Bundle throws here, and a missing
        // key gives 0. setUpTextView also reads "districtName" from the same Bundle.
        districtID = getArguments().getLong("districtID");
        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pDialog_loading));
        // Not cancelable, so only hidepDialog removes it, and every reply path has to call it.
        pDialog.setCancelable(false);

        // Volley delivers the reply later on the main thread, after this method has returned, so
        // the views bound below are already set when onResponse runs.
        requestJSONData();
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_district_info, container, false);

        tvDistrictName = (TextView) v.findViewById(R.id.dif_id_district_name);
        tvInstitute = (TextView) v.findViewById(R.id.dif_id_institute);
        tvIBAN = (TextView) v.findViewById(R.id.dif_id_iban);
        tvBankAccount = (TextView) v.findViewById(R.id.dif_id_bank_account);
        tvHeader = (TextView) v.findViewById(R.id.dif_id_header);
        tvMotive = (TextView) v.findViewById(R.id.dif_id_motive);

        tvEmail = (TextView) v.findViewById(R.id.dif_id_email);
        tvPhone = (TextView) v.findViewById(R.id.dif_id_phone);
        tvWeb = (TextView) v.findViewById(R.id.dif_id_web);
        tvBankAccountAvailable = (TextView) v.findViewById(R.id.dif_id_bank_account_available);
        tvBillAvailable = (TextView) v.findViewById(R.id.dif_id_bill_available);
        tvAutomaticBooking = (TextView) v.findViewById(R.id.dif_id_automatic_booking);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // The cast assumes the host is MainActivity; any other activity throws ClassCastException
        // here.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setCustomBarTitle(getString(R.string.title_fragment_district_info));
        ((MainActivity) getActivity()).setCustomBarIcon(R.drawable.ic_district_info);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's dialog and its pending replies go with it; a new view asks again.
        hidepDialog();
        // Requests are queued with this fragment as their tag, so this cancels them by that tag,
        // and a cancelled request calls neither listener.
        AppController.getInstance().cancelPendingRequests(this);
    }



    /**
     * Returns 1 whatever happens; the outcome comes only through the two listeners.
     */
    public int requestJSONData(){

        // Showing progress dialog before making http request
        showpDialog();
        // For example, a districtID of 42 makes the base URL plus "42".
        String urlJsonRequest = url + districtID;
        Log.d("DISTRICT INFO", urlJsonRequest);

        JsonArrayRequest jsonHeaderReq = new JsonArrayRequest(Request.Method.GET,
                urlJsonRequest, null,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("DISTRICT INFO", response.toString());
                        try {

                            HashMap<String, String> mapResponse = new HashMap<String, String>();

                            // Each element needs string fields "nome" and "valore", or a
                            // JSONException jumps to the catch below. The views then keep their
                            // inflated text and the dialog is hidden. A repeated name overwrites
                            // the earlier entry, and an empty array leaves the map empty.
                            for (int i = 0; i < response.length(); i++) {

                                // Get JSON Key and JSON Value
                                String key = response.getJSONObject(i).getString("nome");
                                String value = response.getJSONObject(i).getString("valore");

                                // Handling null data
                                if ("null".equals(value)) {
                                    // org.json's getString returns the text "null" for a JSON null
                                    // as well as for that literal string, so both show the
                                    // placeholder.
                                    mapResponse.put(key, nullValue);
                                } else {
                                    // Handling Boolean value: transalation in Yes or No to display the right message in the corrent language
                                    if (value.compareTo("false") == 0 || value.compareTo("False") == 0) {
                                        // Only the exact spellings "false"/"False" and
                                        // "true"/"True" are translated; "FALSE" or "1" is kept as
                                        // sent.
                                        mapResponse.put(key, getResources().getString(R.string.string_no));
                                    } else if (value.compareTo("true") == 0 || value.compareTo("True") == 0) {
                                        mapResponse.put(key, getResources().getString(R.string.string_yes));
                                    } else {
                                        mapResponse.put(key, value);
                                    }
                                }
                            }

                            Log.d("MAPPA", mapResponse.toString());
                            // If setUpTextView throws, the catch below still hides the dialog.
                            setUpTextView(mapResponse);
                            hidepDialog();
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
                        VolleyLog.d("DISTRICT INFO CATCH onErrorResponse", "Error: " + error.getMessage());
                        Log.d(null, "Error2: " + error.toString());
                        hidepDialog();
                    }

                }
        );

        int socketTimeout = 60000;//60 seconds
        // A 60-second timeout with 0 retries means one attempt only, so the backoff multiplier
        // never takes effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);

        return 1;
    }

    /**
     * Each view's text is a string resource with one value put in. A key missing from the map
     * gives null, so that value is null too. The district name comes from the arguments rather
     * than from the reply.
     */
    public void setUpTextView(HashMap<String, String> mapResponse) {

        // Formatting string with data coming from server
        districtName = String.format(getResources().getString(R.string.dif_tv_district), getArguments().getString("districtName"));
        institute = String.format(getResources().getString(R.string.dif_tv_institute), mapResponse.get("Istituto"));
        bankAccount = String.format(getResources().getString(R.string.dif_tv_bank_account), mapResponse.get("Conto corrente"));
        IBAN = String.format(getResources().getString(R.string.dif_tv_iban), mapResponse.get("Iban"));
        header = String.format(getResources().getString(R.string.dif_tv_header), mapResponse.get("Intestazione"));
        motive = String.format(getResources().getString(R.string.dif_tv_motive), mapResponse.get("Causale"));

        email = String.format(getResources().getString(R.string.dif_tv_email), mapResponse.get("Email"));
        phone = String.format(getResources().getString(R.string.dif_tv_phone), mapResponse.get("Telefono"));
        // The web line is filled from the "PortaleId" entry.
        web = String.format(getResources().getString(R.string.dif_tv_web), mapResponse.get("PortaleId"));
        bankAccountAvailable = String.format(getResources().getString(R.string.dif_tv_bank_account_available), mapResponse.get("AbilitatoPagamentoCC"));
        billAvailable = String.format(getResources().getString(R.string.dif_tv_bill_available), mapResponse.get("AbilitatoBollettino"));
        automaticBooking = String.format(getResources().getString(R.string.dif_tv_automatic_booking), mapResponse.get("PrenotazioneAutomatica"));

        // Transforming string to html format
        Spanned district = Html.fromHtml(districtName);
        // Html.fromHtml parses the whole formatted string, so markup in the resource and any tags
        // inside a server value are both rendered.
        Spanned tvInst = Html.fromHtml(institute);
        Spanned ib = Html.fromHtml(IBAN);
        Spanned bank_acc = Html.fromHtml(bankAccount);
        Spanned hdr = Html.fromHtml(header);
        Spanned mtv = Html.fromHtml(motive);

        Spanned mail = Html.fromHtml(email);
        Spanned ph = Html.fromHtml(phone);
        Spanned website = Html.fromHtml(web);
        Spanned bank_account_available = Html.fromHtml(bankAccountAvailable);
        Spanned bill_available = Html.fromHtml(billAvailable);
        Spanned automatic_booking = Html.fromHtml(automaticBooking);

        // Passing values to textviews
        tvDistrictName.setText(district);
        tvInstitute.setText(tvInst);
        tvIBAN.setText(ib);
        tvBankAccount.setText(bank_acc);
        tvHeader.setText(hdr);
        tvMotive.setText(mtv);

        tvEmail.setText(mail);
        tvPhone.setText(ph);
        tvWeb.setText(website);
        tvBankAccountAvailable.setText(bank_account_available);
        tvBillAvailable.setText(bill_available);
        tvAutomaticBooking.setText(automatic_booking);
    }

    private void showpDialog() {
        // The check lets the show and hide helpers be called more than once from different paths
        // without error.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
