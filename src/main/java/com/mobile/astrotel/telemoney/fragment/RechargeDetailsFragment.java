/*
 * Shows the details of one recharge, all read from the arguments: payment type, date, amount,
 * personal data, reason and result. Each value goes into its own string resource through
 * String.format. The result is parsed with Html.fromHtml, so markup in the resource styles the
 * text, and then placed in its TextView. onActivityCreated sets the custom bar's title and icon on
 * the host, which must be a MainActivity.
 */
package com.mobile.astrotel.telemoney.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.activity.MainActivity;

public class RechargeDetailsFragment extends Fragment {

    /**
     * Filled from the arguments in onCreateView and read only there.
     */
    private String paymentType,date,personalData,reason,result;
    private double amount;

    public RechargeDetailsFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recharge_details, container, false);
        // getArguments must not be null here. A missing string key yields null, and a missing
        // "amount" yields 0.0, Bundle's default for getDouble.
        paymentType = getArguments().getString("paymentType");
        amount = getArguments().getDouble("amount");
        date = getArguments().getString("date");
        personalData = getArguments().getString("personalData");
        reason = getArguments().getString("reason");
        result = getArguments().getString("result");
        TextView tvPaymentType = (TextView)view.findViewById(R.id.rd_tv_type);
        TextView tvDate = (TextView) view.findViewById(R.id.rd_tv_date);
        TextView tvAmount = (TextView)view.findViewById(R.id.rd_tv_amount);
        TextView tvPersonalData = (TextView)view.findViewById(R.id.rd_tv_personal_data);
        TextView tvResult = (TextView)view.findViewById(R.id.rd_tv_result);
        TextView tvReason = (TextView)view.findViewById(R.id.rd_tv_reason);

        // Each resource must hold a single placeholder that accepts the value passed in.
        String paymentTypeText = String.format(getResources().getString(R.string.rd_payment_type_tv), paymentType);
        String dateText = String.format(getResources().getString(R.string.rd_date_tv), date);
        // amount is a double, so the resource needs a floating-point or %s placeholder; for
        // example, %.2f turns 12.5 into "12.50", while %d would throw
        // IllegalFormatConversionException.
        String amountText = String.format(getResources().getString(R.string.rd_amount_tv), amount);
        String personalDataText = String.format(getResources().getString(R.string.rd_personal_data_tv), personalData);
        String resultText = String.format(getResources().getString(R.string.rd_result_tv), result);
        String reasonText = String.format(getResources().getString(R.string.rd_reason_tv), reason);
        // Html.fromHtml turns tags such as <b> in the formatted string into styled spans before
        // display.
        Spanned paymentTypeTextFormatted = Html.fromHtml(paymentTypeText);
        Spanned dateTextFormatted = Html.fromHtml(dateText);
        Spanned amountTextFormatted = Html.fromHtml(amountText);
        Spanned personalDataTextFormatted = Html.fromHtml(personalDataText);
        Spanned resultTextFormatted = Html.fromHtml(resultText);
        Spanned reasonTextFormatted = Html.fromHtml(reasonText);
        tvPaymentType.setText(paymentTypeTextFormatted);
        tvDate.setText(dateTextFormatted);
        tvAmount.setText(amountTextFormatted);
        tvPersonalData.setText(personalDataTextFormatted);
        tvReason.setText(reasonTextFormatted);
        tvResult.setText(resultTextFormatted);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Updates custom bar's title and icon resource
        ((MainActivity)getActivity()).setCustomBarTitle(getString(R.string.title_fragment_recharge_details));
        ((MainActivity)getActivity()).setCustomBarIcon(R.drawable.ic_recharge);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
