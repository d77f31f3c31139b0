package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobile.astrotel.telemoney.activity.MainActivity;
import com.mobile.astrotel.telemoney.fragment.AccountStatementFragment;
import com.mobile.astrotel.telemoney.fragment.DistrictInfoFragment;
import com.mobile.astrotel.telemoney.fragment.HomeFragment;
import com.mobile.astrotel.telemoney.fragment.MultipleBookingFragment;
import com.mobile.astrotel.telemoney.fragment.PersonalDataFragment;
import com.mobile.astrotel.telemoney.fragment.RechargeFragment;
import com.mobile.astrotel.telemoney.fragment.TicketFragment;
import com.mobile.astrotel.telemoney.model.ParentDataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does. The portal is not there yet: its requests fail, so the
 * parent's data that Home would receive is handed to the activity here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PARENT = "{'id':3,'ente':{'id':4,'descrizione':'Comune'},'figli':[{'id':5,"
            + "'nominativo':'Anna','attivo':true,'iscrizioneAttuale':{'figlio':{'id':5},'annoScolastico':"
            + "{'id':6,'descrizione':'2025/2026','dataFine':1780000000000},'classe':{'scuola':{}},"
            + "'fasciaPasto':{'categoriaPasto':{}}}}]}";

    @Test
    public void startsOnHomeAndOpensEachMenuEntry() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("registryID", 7L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.ab_title);
        assertEquals("Home", title.getText().toString());
        FragmentManager fm = activity.getSupportFragmentManager();
        assertNotNull(fm.findFragmentByTag(HomeFragment.class.getName()));

        activity.setParentItemData(new Gson().fromJson(PARENT, ParentDataItem.class));
        int[] entries = {R.id.home_menu_recharge, R.id.home_menu_account_statement, R.id.home_menu_ticket,
                R.id.home_menu_personal_data, R.id.home_menu_district_info, R.id.home_menu_multiple_booking};
        Class<?>[] screens = {RechargeFragment.class, AccountStatementFragment.class, TicketFragment.class,
                PersonalDataFragment.class, DistrictInfoFragment.class, MultipleBookingFragment.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screens[i].getSimpleName(), fm.findFragmentByTag(screens[i].getName()));
            fm.popBackStackImmediate();
            assertEquals("Home", title.getText().toString());
        }
    }
}
