/*
 * Shows a parent's referent name and tax code in a header, above a list of that parent's children.
 * The ParentDataItem is taken from the arguments under "parentDataItem"; only if that yields
 * nothing is it read from saved state under "SavedInstParentReferentID". onCreateView resolves the
 * item, fills the header, and gives the rows built by getChildData to the adapter.
 * onActivityCreated then sets the bar title and sends header clicks to the host activity, which
 * onAttach requires to implement the listener. onSaveInstanceState writes the item back so a
 * recreated fragment can find it again.
 */
package com.mobile.astrotel.telemoney.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.activity.MainActivity;
import com.mobile.astrotel.telemoney.adapter.PersonalDataChildListAdapter;
import com.mobile.astrotel.telemoney.model.ChildItem;
import com.mobile.astrotel.telemoney.model.ParentDataItem;
import com.mobile.astrotel.telemoney.model.PersonalDataChildListItem;

import java.util.ArrayList;
import java.util.List;

public class PersonalDataFragment extends Fragment {
    private RecyclerView recyclerView;
    private PersonalDataChildListAdapter adapter;
    private ParentDataItem parentDataItem;
    private List<PersonalDataChildListItem> childData;
    private RelativeLayout parentData;
    private TextView tvParentName, tvParentTaxCode;

    /**
     * Set in onAttach from the host activity; the header click handler calls it.
     */
    OnPersonalDataItemSelectedListener mCallback;

    /**
     * Implemented by the host activity; it receives the same ParentDataItem whose name and tax
     * code the header shows.
     */
    public interface OnPersonalDataItemSelectedListener {
        void onPersonalDataItemSelected(ParentDataItem item);
    }

    public PersonalDataFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Retrieve parent data from Arguments
        Bundle viewArgs = this.getArguments();

        // Arguments win: the saved-state copy below is read only when no item came from the
        // arguments.
        if (viewArgs != null) {
            if (viewArgs.containsKey("parentDataItem")) {
                parentDataItem = (ParentDataItem) viewArgs.getSerializable("parentDataItem");
            }
        }

        // Retrieve parent data from saved instance state (in case of device rotation)
        if (savedInstanceState != null) {
            if (parentDataItem == null)
                parentDataItem = (ParentDataItem) savedInstanceState.getSerializable("SavedInstParentReferentID");
        }

        // A new list on each view creation, because getChildData appends to childData instead of
        // replacing it; reusing the old list would repeat every child.
        childData = new ArrayList<>();
        View fv = inflater.inflate(R.layout.fragment_personal_data, container, false);

        tvParentName = (TextView) fv.findViewById(R.id.pdf_tv_name);
        tvParentTaxCode = (TextView) fv.findViewById(R.id.pdf_tv_tax_code);
        // Both header texts need parentDataItem to have been resolved by one of the two sources
        // above.
        tvParentName.setText(parentDataItem.getReferent());
        tvParentTaxCode.setText(parentDataItem.getTaxCode());

        recyclerView = (RecyclerView) fv.findViewById(R.id.pdf_rv_personal_data_list);
        // getChildData runs once per view creation, so the adapter's rows reflect the
        // parentDataItem resolved in this call.
        adapter = new PersonalDataChildListAdapter(getActivity(), getChildData());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return fv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Updates custom bar's title and icon resource
        ((MainActivity)getActivity()).setCustomBarTitle(getString(R.string.title_fragment_mydata));
        ((MainActivity)getActivity()).setCustomBarIcon(R.drawable.ic_my_data);

        // The header is looked up through the activity's view tree rather than the inflated view
        // kept in onCreateView.
        parentData = (RelativeLayout) getActivity().findViewById(R.id.pdf_header);
        if(getActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // Elevation is applied only in portrait and only from API 21, where View.setElevation
            // exists; otherwise the header stays flat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                parentData.setElevation(3.5f);
        }
        parentData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the whole displayed item to the host, not just the name or tax code.
                mCallback.onPersonalDataItemSelected(parentDataItem);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Permette di gestire l'interfaccia OnPersonalDataItemSelectedListener solo agli activity che la implementano
        try {
            // The cast fails at attach time, with the activity's description in the message,
            // rather than at the first header click.
            mCallback = (OnPersonalDataItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnPersonalDataItemSelectedListener interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Maps each ChildItem's current registration to one flat row: school description, classroom
     * number and section, allergy flag and text, meal type, debit meals, meal category, and
     * active, approved and confirmed flags. Rows are appended in the children's order to
     * childData, and that same list is returned.
     */
    public List<PersonalDataChildListItem> getChildData() {
        ArrayList<ChildItem> children = parentDataItem.getChildren();
        for (int i = 0; i < children.size(); i++) {
            PersonalDataChildListItem item = new PersonalDataChildListItem();
            ChildItem child = children.get(i);
            item.setName(child.getName());
            item.setSchool(child.getCurrentRegistration().getClassroom().getSchool().getDescription());
            item.setClassroom(child.getCurrentRegistration().getClassroom().getOrdinalNumber());
            item.setClassroomSection(child.getCurrentRegistration().getClassroom().getSection());
            item.setIsAllergic(child.getCurrentRegistration().getChild().isAllergic());
            item.setAllergyDescription(child.getCurrentRegistration().getChild().getAllergyDescription());
            item.setMealType(child.getCurrentRegistration().getMealCategory().getMealType().getDescription());
            // Appending "" turns the debit meals value into its text form; for example, 5 becomes
            // "5".
            item.setDebitMeals(child.getCurrentRegistration().getDebitMeals() + "");
            // Code and description are joined with " - "; for example, code "A" and description
            // "Full" give "A - Full".
            item.setMealCategory(child.getCurrentRegistration().getMealCategory().getCode()
                    + " - " + child.getCurrentRegistration().getMealCategory().getDescription());
            item.setIsActive(child.getCurrentRegistration().getMealCategory().isActive());
            item.setIsVerified(child.getCurrentRegistration().isFamilyApproved());
            item.setIsConfirmed(child.getCurrentRegistration().isConfirmed());

            childData.add(item);
        }
        return childData;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState
        // This bundle will be passed to onCreate, onCreateView, and onActivityCreated
        // if the parent activity is killed and then recreated
        if (savedInstanceState == null) {
            // Guards the puts below in case a null bundle is passed.
            savedInstanceState = new Bundle();
        }

        // Save the parent data if this fragment is visible
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The lookup uses the class name as tag, so this only finds the fragment if it was added
        // under that tag.
        PersonalDataFragment pDF = (PersonalDataFragment) fragmentManager
                .findFragmentByTag(PersonalDataFragment.class.getName());
        // The item is saved only while that fragment is visible; a hidden instance saves nothing
        // under this key.
        if (pDF.isVisible())
            savedInstanceState.putSerializable("SavedInstParentReferentID", parentDataItem);

        // Always call the superclass to save the layout state of the View hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }
}
