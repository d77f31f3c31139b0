/*
 * Shows one detailed row per child in the personal data list. onCreateViewHolder inflates
 * personal_data_child_row and keeps six text views in MyViewHolder. onBindViewHolder fills each
 * line from a string resource with the child's values, renders it as HTML, and turns every boolean
 * into localized yes or no text through yesNo.
 */
package com.mobile.astrotel.telemoney.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.model.PersonalDataChildListItem;

import java.util.Collections;
import java.util.List;

public class PersonalDataChildListAdapter extends RecyclerView.Adapter<PersonalDataChildListAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept as given, not copied.
     */
    List<PersonalDataChildListItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    /**
     * Needed at bind time for the format strings and the yes and no texts.
     */
    private Context context;

    public PersonalDataChildListAdapter(Context context, List<PersonalDataChildListItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.personal_data_child_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PersonalDataChildListItem current = data.get(position);
        Resources res = context.getResources();
        // The number and order of the arguments in each String.format call must match the
        // placeholders in the matching string resource. A mismatch fails at run time or shows
        // values in the wrong place.
        String school = String.format(res.getString(R.string.pdf_row_school), current.getSchool(), current.getClassroom(), current.getClassroomSection());
        String meal = String.format(res.getString(R.string.pdf_row_meal), current.getMealCategory(), current.getMealType());
        // The allergy description is filled in only when isAllergic is true; otherwise an empty
        // string fills its placeholder.
        String allergy = String.format(res.getString(R.string.pdf_row_allergy), yesNo(current.isAllergic()),
                current.isAllergic() ? current.getAllergyDescription() : "");
        String debitMeals = String.format(res.getString(R.string.pdf_row_debit_meals), current.getDebitMeals());
        // Active, verified and confirmed each become string_yes or string_no, in that order.
        String state = String.format(res.getString(R.string.pdf_row_state), yesNo(current.isActive()),
                yesNo(current.isVerified()), yesNo(current.isConfirmed()));

        holder.name.setText(current.getName());
        holder.school.setText(Html.fromHtml(school));
        holder.meal.setText(Html.fromHtml(meal));
        holder.allergy.setText(Html.fromHtml(allergy));
        holder.debitMeals.setText(Html.fromHtml(debitMeals));
        holder.state.setText(Html.fromHtml(state));
    }

    /**
     * Looks the text up on each call, so it follows the current locale's resources.
     */
    private String yesNo(boolean value) {
        return context.getResources().getString(value ? R.string.string_yes : R.string.string_no);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the looked-up views, so binding a recycled row does not search its layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView school;
        TextView meal;
        TextView allergy;
        TextView debitMeals;
        TextView state;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.pdr_tv_name);
            school = (TextView) itemView.findViewById(R.id.pdr_tv_school);
            meal = (TextView) itemView.findViewById(R.id.pdr_tv_meal);
            allergy = (TextView) itemView.findViewById(R.id.pdr_tv_allergy);
            debitMeals = (TextView) itemView.findViewById(R.id.pdr_tv_debit_meals);
            state = (TextView) itemView.findViewById(R.id.pdr_tv_state);
        }
    }
}
