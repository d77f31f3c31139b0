/*
 * Moves the user between screens by passing data from one fragment to the next. Each fragment
 * callback copies the chosen item's fields into a Bundle under the keys the next screen expects,
 * and openFragment installs that screen. HomeFragment delivers the parent's record through
 * setParentItemData, and every home menu entry builds its arguments from that record, so that call
 * must come first. The custom action bar is wired once in onCreate. After that, hosted code
 * changes the bar only through setCustomBarTitle, setCustomBarIcon and notifCount. Notifications
 * open in a dialog, not a fragment.
 */
package com.mobile.astrotel.telemoney.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.fragment.AccountStatementFragment;
import com.mobile.astrotel.telemoney.fragment.DistrictInfoFragment;
import com.mobile.astrotel.telemoney.fragment.HomeFragment;
import com.mobile.astrotel.telemoney.fragment.MealDetailsFragment;
import com.mobile.astrotel.telemoney.fragment.MultipleBookingFragment;
import com.mobile.astrotel.telemoney.fragment.NotificationFragment;
import com.mobile.astrotel.telemoney.fragment.ParentDataDetailsFragment;
import com.mobile.astrotel.telemoney.fragment.PersonalDataFragment;
import com.mobile.astrotel.telemoney.fragment.RechargeDetailsFragment;
import com.mobile.astrotel.telemoney.fragment.RechargeFragment;
import com.mobile.astrotel.telemoney.fragment.TicketDetailsFragment;
import com.mobile.astrotel.telemoney.fragment.TicketFragment;
import com.mobile.astrotel.telemoney.model.AcademicYearItem;
import com.mobile.astrotel.telemoney.model.BookingMealItem;
import com.mobile.astrotel.telemoney.model.ChildItem;
import com.mobile.astrotel.telemoney.model.NotificationItem;
import com.mobile.astrotel.telemoney.model.ParentDataItem;
import com.mobile.astrotel.telemoney.model.RechargeItem;
import com.mobile.astrotel.telemoney.utils.DateConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * The app's only activity. It is launched with the user's "registryID" (a long) and starts on
 * HomeFragment; every screen is a fragment in R.id.fragment_container, tagged with its class name
 * and added to the back stack. The action bar shows the screen's icon and title and the
 * unread-notifications badge, which opens the notifications.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.OnChildItemSelectedListener,
        RechargeFragment.OnRechargeItemSelectedListener, NotificationFragment.OnNotificationItemSelectedListener,
        TicketFragment.OnTicketInMonthItemSelectedListener, PersonalDataFragment.OnPersonalDataItemSelectedListener {

    /**
     * Tag of the fragment opened last.
     */
    private static String tagFrag;
    /**
     * Read from the launching intent's "registryID" extra, 0 when the extra is absent. It goes to
     * HomeFragment under "registryID" and to NotificationFragment under "ABregistryID".
     */
    private long registryID;
    /**
     * The parent's data as HomeFragment received it; null until then.
     */
    private ParentDataItem parentDataItem;
    /**
     * Views inside the custom action bar layout, looked up once in onCreate so the public setters
     * can update them without searching again.
     */
    private ImageView ivBarIcon;
    private TextView tvBarTitle, tvBarBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hides the platform title and shows R.layout.action_bar instead; its icon, title and
        // badge views are then kept in fields.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar);
        View bar = actionBar.getCustomView();
        ivBarIcon = (ImageView) bar.findViewById(R.id.ab_icon);
        tvBarTitle = (TextView) bar.findViewById(R.id.ab_title);
        tvBarBadge = (TextView) bar.findViewById(R.id.ab_badge);
        // The listener reads registryID only when the badge is tapped, so it sees the value
        // assigned a few lines below, even though it is registered first.
        tvBarBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putLong("ABregistryID", registryID);
                openFragment(new NotificationFragment(), args);
            }
        });

        registryID = getIntent().getLongExtra("registryID", 0);
        // Only on a fresh start. After recreation the fragment manager restores the fragments
        // already in the container, and adding HomeFragment again would stack a second copy on
        // top. Home is added without a back stack entry, so Back from Home leaves the activity.
        if (savedInstanceState == null) {
            HomeFragment home = new HomeFragment();
            Bundle args = new Bundle();
            args.putLong("registryID", registryID);
            home.setArguments(args);
            setTagFrag(HomeFragment.class.getName());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, home, tagFrag).commit();
        }
    }

    /**
     * Needs onCreate to have run first, since tvBarTitle is null before then; the same holds for
     * ivBarIcon below.
     */
    public void setCustomBarTitle(String title) {
        tvBarTitle.setText(title);
    }

    public void setCustomBarIcon(int resId) {
        ivBarIcon.setImageResource(resId);
    }

    /**
     * Static, so one value is shared by every instance and can be set without a reference to the
     * activity; onCreate and openFragment update it on each navigation.
     */
    public static void setTagFrag(String tag) {
        tagFrag = tag;
    }

    /**
     * Arguments must be attached before the transaction commits. replace drops the current screen
     * from the container, and addToBackStack(null) lets Back undo that step and show the previous
     * screen again.
     */
    private void openFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        setTagFrag(fragment.getClass().getName());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tagFrag)
                .addToBackStack(null).commit();
    }

    /**
     * Home's menu entries (android:onClick in fragment_home). They need the parent's data, so
     * they do nothing before it has arrived.
     */
    public void onHomeMenuClick(View v) {
        if (parentDataItem == null) return;
        Bundle args = new Bundle();
        // Every menu entry gets the family ID; each case adds only what its screen needs beyond
        // it.
        args.putLong("familyID", parentDataItem.getId());
        switch (v.getId()) {
            case R.id.home_menu_recharge:
                openFragment(new RechargeFragment(), args);
                break;
            case R.id.home_menu_account_statement:
                putAcademicYears(args);
                openFragment(new AccountStatementFragment(), args);
                break;
            case R.id.home_menu_ticket:
                // Passing the whole record with putSerializable requires ParentDataItem, and
                // everything it holds, to be Serializable.
                args.putSerializable("parentDataItemLogin", parentDataItem);
                openFragment(new TicketFragment(), args);
                break;
            case R.id.home_menu_personal_data:
                args.putSerializable("parentDataItem", parentDataItem);
                openFragment(new PersonalDataFragment(), args);
                break;
            case R.id.home_menu_district_info:
                args.putLong("districtID", parentDataItem.getInstitution().getId());
                args.putString("districtName", parentDataItem.getInstitution().getDescription());
                openFragment(new DistrictInfoFragment(), args);
                break;
            case R.id.home_menu_multiple_booking:
                // Only active children are passed, numbered without gaps, and childrenActive tells
                // the receiver how many pairs to read. Example: with three children where the
                // second is inactive, the first becomes childID0/childName0, the third becomes
                // childID1/childName1, and childrenActive is 2.
                int j = 0;
                for (ChildItem child : parentDataItem.getChildren()) {
                    if (child.isActive()) {
                        args.putLong("childID" + j, child.getId());
                        args.putString("childName" + j, child.getName());
                        j++;
                    }
                }
                args.putInt("childrenActive", j);
                openFragment(new MultipleBookingFragment(), args);
                break;
            // Any other view ID leaves the screen unchanged.
            default:
        }
    }

    /**
     * The academic years of the children's current registrations and those before them, newest
     * first. "academicYear"+i is the calendar year the statement starts in: this year for the
     * running school year, the year of its end for an earlier one.
     */
    private void putAcademicYears(Bundle args) {
        // Keyed by start date in descending order. Iteration therefore runs newest first, and a
        // year reached through several children, having the same start date, is stored only once.
        TreeMap<Long, AcademicYearItem> byStart = new TreeMap<>(Collections.<Long>reverseOrder());
        for (ChildItem child : parentDataItem.getChildren()) {
            AcademicYearItem year = child.getCurrentRegistration().getAcademicYear();
            // Follows each child's chain back through getLastAcademicYear until it returns null.
            for (; year != null; year = year.getLastAcademicYear()) {
                byStart.put(year.getStartDate(), year);
            }
        }
        List<AcademicYearItem> years = new ArrayList<>(byStart.values());
        // Example, with Y as the current year: a running year ending in Y+1 gives min(Y, Y+1) = Y,
        // and an earlier year ending in Y-1 gives Y-1.
        long thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < years.size(); i++) {
            long endYear = Long.parseLong(DateConverter.yearFromMillis(years.get(i).getEndDate()));
            args.putLong("academicYear" + i, Math.min(thisYear, endYear));
            args.putString("yearDescription" + i, years.get(i).getDescription());
        }
        // The receiver reads academicYear<i> and yearDescription<i> for i below this count; it is
        // 0 when no years were found.
        args.putInt("yearsCount", years.size());
    }

    /**
     * Listener callback storing the parent's record. Until it arrives, onHomeMenuClick returns at
     * once.
     */
    @Override
    public void setParentItemData(ParentDataItem parentItemData) {
        parentDataItem = parentItemData;
    }

    /**
     * Writes the count as given, 0 included.
     */
    @Override
    public void notifCount(int size) {
        tvBarBadge.setText(String.valueOf(size));
    }

    /**
     * Dates are turned into text here with DateConverter, so the details screen receives display
     * strings, not raw values. The deleted and allergy states travel as boolean flags.
     */
    @Override
    public void onChildItemSelectedBookedMeal(BookingMealItem bMItem) {
        ChildItem child = bMItem.getRegistration().getChild();
        Bundle args = new Bundle();
        args.putLong("mealID", bMItem.getId());
        args.putString("name", child.getName());
        args.putLong("childID", child.getId());
        args.putBoolean("isDeleted", bMItem.isDeleted());
        args.putBoolean("isAllergic", child.isAllergic());
        args.putString("mealDate", DateConverter.dateFromMillis(bMItem.getMealDate()));
        args.putString("mealType", bMItem.getMealTypeItem().getDescription());
        args.putString("purchaseDate", DateConverter.dateFromMillis(bMItem.getPurchaseDate()));
        args.putDouble("mealPrice", bMItem.getMealPrice());
        openFragment(new MealDetailsFragment(), args);
    }

    /**
     * Sends -1 in place of a meal ID and leaves out every booking key that
     * onChildItemSelectedBookedMeal sets, so the details screen gets only the child.
     */
    @Override
    public void onChildItemSelectedNotBookedMeal(ChildItem childItem) {
        Bundle args = new Bundle();
        args.putLong("mealID", -1);
        args.putString("name", childItem.getName());
        args.putLong("childID", childItem.getId());
        openFragment(new MealDetailsFragment(), args);
    }

    /**
     * Flattens the recharge into display values; the confirmed flag becomes the localized yes or
     * no text.
     */
    @Override
    public void onRechargeItemSelected(RechargeItem item) {
        Bundle args = new Bundle();
        args.putString("paymentType", item.getRechargeType().getDescription());
        args.putDouble("amount", item.getAmount());
        args.putString("date", DateConverter.dateFromMillis(item.getDate()));
        args.putString("personalData", item.getPersonalData());
        args.putString("reason", item.getReason());
        args.putString("result", getString(item.isConfirmed() ? R.string.string_yes : R.string.string_no));
        openFragment(new RechargeDetailsFragment(), args);
    }

    /**
     * Passes the selection through unchanged; the child arrives under "selectedChildID", not
     * "childID".
     */
    @Override
    public void onTicketInMonthItemSelected(long year, long monthID, String date, long familyID, long childID) {
        Bundle args = new Bundle();
        args.putLong("year", year);
        args.putLong("month", monthID);
        args.putString("date", date);
        args.putLong("familyID", familyID);
        args.putLong("selectedChildID", childID);
        openFragment(new TicketDetailsFragment(), args);
    }

    /**
     * Each field of the parent record gets its own key; smsAvailable is the only value that is not
     * a string.
     */
    @Override
    public void onPersonalDataItemSelected(ParentDataItem item) {
        Bundle args = new Bundle();
        args.putString("name", item.getReferent());
        args.putString("address", item.getLocality());
        args.putString("taxCode", item.getTaxCode());
        args.putString("cell1", item.getCellNumb1());
        args.putString("cell2", item.getCellNumb2());
        args.putString("phone", item.getPhone());
        args.putString("email", item.getEmail());
        args.putString("delegate", item.getDelegate());
        args.putString("username", item.getUsername());
        args.putString("smsPack", item.getSmsPack());
        args.putLong("smsAvailable", item.getSmsAvailable());
        openFragment(new ParentDataDetailsFragment(), args);
    }

    /**
     * Opens no fragment and adds nothing to the back stack. The OK button has no listener, so it
     * only dismisses the dialog.
     */
    @Override
    public void onNotificationItemSelected(NotificationItem notificationItem) {
        new AlertDialog.Builder(this)
                .setTitle(notificationItem.getObject())
                .setMessage(notificationItem.getText())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
