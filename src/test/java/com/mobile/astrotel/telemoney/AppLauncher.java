package com.mobile.astrotel.telemoney;

import org.junit.Test;

/**
 * Starts the app by hand (README): MainActivity, launched with -DregistryID (default 7001, the seed's
 * family), against a portal stand-in already running in its own JVM, and prints what Home shows. Not a
 * test: its name keeps it out of the default run; mvn -q test -Dtest=AppLauncher -DregistryID=7001.
 */
public class AppLauncher extends AppTestBase {

    @Override
    protected boolean ownPortal() {
        return false;
    }

    @Test
    public void launch() {
        long registryID = Long.getLong("registryID", REGISTRY_ID);
        launch(registryID);
        StringBuilder home = new StringBuilder("\n" + title() + " of registryID " + registryID + "\n");
        home.append(text(R.id.header_title)).append("\nNotifiche non lette: ").append(text(R.id.ab_badge)).append('\n');
        for (int i = 0; i < rows(R.id.rv_children_list); i++) {
            home.append(rowText(R.id.rv_children_list, i, R.id.hcr_tv_name)).append(": ")
                    .append(rowText(R.id.rv_children_list, i, R.id.hcr_tv_booking)).append(", ")
                    .append(rowText(R.id.rv_children_list, i, R.id.hcr_tv_meal_date)).append('\n');
        }
        System.out.println(home);
    }
}
