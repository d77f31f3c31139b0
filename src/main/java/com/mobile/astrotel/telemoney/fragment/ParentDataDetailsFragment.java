/*
 * Displays a parent's personal and login details, which arrive through the fragment arguments.
 * onCreateView formats each string resource with its argument value and runs the result through
 * Html.fromHtml, so markup in the resources shows as styled text. Each result is set on the
 * matching TextView of the inflated layout. onActivityCreated then sets the host's action bar
 * title and icon. Nothing is fetched from the network or saved here.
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

public class ParentDataDetailsFragment extends Fragment {
    /**
     * Hold the formatted strings, which are rebuilt on each onCreateView.
     */
    private String name, address, taxCode, cell1, cell2, phone, email, delegate, username, smsPack, smsAvailable;
    private String title, infoAccountTitle;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_data_parent_details, container, false);

        // Unpack the arguments into formatted display strings
        title = String.format(getResources().getString(R.string.pdpdf_tv_title));
        // Bundle.getString returns null for an absent key, and that null is what String.format
        // receives.
        name = String.format(getResources().getString(R.string.pdpdf_tv_name), getArguments().getString("name"));
        address = String.format(getResources().getString(R.string.pdpdf_tv_address), getArguments().getString("address"));
        taxCode = String.format(getResources().getString(R.string.pdpdf_tv_tax_code), getArguments().getString("taxCode"));
        cell1 = String.format(getResources().getString(R.string.pdpdf_tv_cell1), getArguments().getString("cell1"));
        cell2 = String.format(getResources().getString(R.string.pdpdf_tv_cell2), getArguments().getString("cell2"));
        phone = String.format(getResources().getString(R.string.pdpdf_tv_phone), getArguments().getString("phone"));
        email = String.format(getResources().getString(R.string.pdpdf_tv_email), getArguments().getString("email"));
        delegate = String.format(getResources().getString(R.string.pdpdf_tv_delegate), getArguments().getString("delegate"));

        infoAccountTitle = String.format(getResources().getString(R.string.pdpdf_tv_login_info_title));
        username = String.format(getResources().getString(R.string.pdpdf_tv_username), getArguments().getString("username"));
        smsPack = String.format(getResources().getString(R.string.pdpdf_tv_sms_pack), getArguments().getString("smsPack"));
        // Read with getLong, so a missing key formats as 0. Every other value is read as a string.
        smsAvailable = String.format(getResources().getString(R.string.pdpdf_tv_available_sms), getArguments().getLong("smsAvailable"));


        // Html.fromHtml interprets tags in the whole formatted text, so markup characters inside
        // argument values are rendered as HTML as well.
        Spanned tvTitle = Html.fromHtml(title);
        Spanned tvName = Html.fromHtml(name);
        Spanned tvAddress = Html.fromHtml(address);
        Spanned tvTaxCode = Html.fromHtml(taxCode);
        Spanned tvCell1 = Html.fromHtml(cell1);
        Spanned tvCell2 = Html.fromHtml(cell2);
        Spanned tvPhone = Html.fromHtml(phone);
        Spanned tvEmail = Html.fromHtml(email);
        Spanned tvDelegate = Html.fromHtml(delegate);
        Spanned tvTitleInfoAccount = Html.fromHtml(infoAccountTitle);
        Spanned tvUsername = Html.fromHtml(username);
        Spanned tvSmsPack = Html.fromHtml(smsPack);
        Spanned tvSmsAvailable = Html.fromHtml(smsAvailable);

        // Each field has its own view in the inflated layout, looked up by id.
        TextView idTitle = (TextView) v.findViewById(R.id.pdpdf_id_title);
        TextView idName = (TextView) v.findViewById(R.id.pdpdf_id_name);
        TextView idAddress = (TextView) v.findViewById(R.id.pdpdf_id_address);
        TextView idTaxCode = (TextView) v.findViewById(R.id.pdpdf_id_tax_code);
        TextView idTelephone = (TextView) v.findViewById(R.id.pdpdf_id_cell1);
        TextView idTelephone2 = (TextView) v.findViewById(R.id.pdpdf_id_cell2);
        TextView idPhone = (TextView) v.findViewById(R.id.pdpdf_id_phone);
        TextView idEmail = (TextView) v.findViewById(R.id.pdpdf_id_email);
        TextView idDelegate = (TextView) v.findViewById(R.id.pdpdf_id_delegate);
        TextView idTitleInfoAccount = (TextView) v.findViewById(R.id.pdpdf_id_login_info);
        TextView idUsername = (TextView) v.findViewById(R.id.pdpdf_id_username);
        TextView idSmsPack = (TextView) v.findViewById(R.id.pdpdf_id_sms_pack);
        TextView idSmsAvailable = (TextView) v.findViewById(R.id.pdpdf_id_available_sms);

        idTitle.setText(tvTitle);
        idName.setText(tvName);
        idAddress.setText(tvAddress);
        idTaxCode.setText(tvTaxCode);
        idTelephone.setText(tvCell1);
        idTelephone2.setText(tvCell2);
        // Email and phone are set in a different order from their lookups. Each call targets its
        // own view, so the order has no effect.
        idEmail.setText(tvEmail);
        idPhone.setText(tvPhone);
        idDelegate.setText(tvDelegate);
        idTitleInfoAccount.setText(tvTitleInfoAccount);
        idUsername.setText(tvUsername);
        idSmsPack.setText(tvSmsPack);
        idSmsAvailable.setText(tvSmsAvailable);

        return v;
    }

    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup custom action bar icon and title
        ((MainActivity)getActivity()).setCustomBarTitle(getString(R.string.title_fragment_parent_details));
        ((MainActivity)getActivity()).setCustomBarIcon(R.drawable.ic_district_info);
    }

    /**
     * Unlike NotificationFragment, this fragment requires no listener interface from its host.
     */
    public void onAttach (Activity activity) {
        super.onAttach(activity);
    }

    public void onDetach() {
        super.onDetach();
    }
}
