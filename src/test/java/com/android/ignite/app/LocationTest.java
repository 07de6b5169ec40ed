/*
 * Checks how the located city follows the device position. Each test sets a last known GPS
 * location on Robolectric's shadow LocationManager, runs the location services the app asked to
 * start, and waits until UserSession's located city has the expected name. Setup clears the
 * session's cities and GPS info and marks the guide as seen, so every test starts with no city.
 * Starting a service takes two steps: startedService picks the app's recorded start request, and
 * run builds the service from it and starts it. Every service started through run is destroyed
 * after the test.
 */
package com.android.ignite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.service.baidu.BaiduGPSService;
import com.android.ignite.service.baidu.LocationService;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.SplashActivity;
import com.android.ignite.ui.activity.course.CityListActivity;
import com.android.ignite.utils.ConfigPrefs;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

/** Background location: the host's position, through the Baidu stand-in and the server, sets the city. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Rule
    public TestServer server = new TestServer();

    private Application app;

    private ShadowLocationManager host;

    /**
     * Every controller created by run, kept so stopServices can destroy them after each test.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void nowhereYet() {
        app = RuntimeEnvironment.getApplication();
        ConfigPrefs.put(app, "hasShowNav", true);
        // UserSession is reached through static calls, so its cities and GPS info are reset here;
        // otherwise a city left by one test would satisfy the next test's wait at once.
        UserSession.setCurrentCity(null);
        UserSession.setLocatedCity(null);
        UserSession.setGpsInfo(null);
        host = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        // Enabling the GPS provider lets the app read the last known location that moveTo sets.
        host.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
    }

    /**
     * Replaces the last known GPS location; nothing is pushed to listeners, so the app sees a new
     * position only when it next reads it. That is why each test moves before running a service or
     * triggering a lookup.
     */
    private void moveTo(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        host.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the service the app asked to start, as the system would. */
    private <T extends Service> T run(Class<T> type, Intent started) {
        // Fails early if the recorded intent is for another service; a null intent throws here.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, the calls a started service
        // receives.
        ServiceController<T> s = Robolectric.buildService(type, started).create().startCommand(0, 1);
        services.add(s);
        return s.get();
    }

    private Intent startedService(Class<?> type) {
        // Drains the recorded start requests in order and discards those for other services, so a
        // skipped request is gone for later calls; returns null when none matches.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    private static boolean located(String name) {
        // False while no city is located, so it can be polled from the first moment.
        return UserSession.getLocatedCity() != null && name.equals(UserSession.getLocatedCity().getName());
    }

    @Test
    public void theHostsPositionSetsTheCityTheCityListShows() throws Exception {
        moveTo(31.2304, 121.4737);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Read right after the splash's setup, which has already recorded the GPS service's start
        // request.
        Intent gps = startedService(BaiduGPSService.class);
        // the splash's own lookup (no coordinates) comes first
        assertTrue(TestServer.until(() -> UserSession.getLocatedCity() != null));
        // The service runs only after the splash has set a city, so the located("上海") wait needs
        // the position sent through the service to replace that city.
        run(BaiduGPSService.class, gps);

        assertTrue(TestServer.until(() -> located("上海")));
        assertEquals("上海", UserSession.getCurrentCity().getName());
        // The position is also stored in prefs under GPS_INFO; only the latitude's digits are
        // checked.
        assertTrue(PrefUtils.getFromPrefs(app, "GPS_INFO", "").contains("31.2304"));
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class).setup().get();
        assertEquals("上海", ((TextView) list.findViewById(R.id.gps_city)).getText().toString());
    }

    @Test
    public void theCityListLocatesOnRequest() throws Exception {
        // the service runs while the host knows no position: nothing is located
        run(BaiduGPSService.class, new Intent(app, BaiduGPSService.class));
        // Runs the main looper for a second so anything the service posted has run before null is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(UserSession.getLocatedCity());

        CityListActivity list = Robolectric.buildActivity(CityListActivity.class).setup().get();
        TextView gpsCity = list.findViewById(R.id.gps_city);
        // Moved before the click, so the lookup the click starts finds the new position.
        moveTo(30.2741, 120.1551);
        gpsCity.performClick();
        // The label changes at once on click, before any answer arrives.
        assertEquals("正在定位…", gpsCity.getText().toString());
        assertTrue(TestServer.until(() -> "杭州".contentEquals(gpsCity.getText())));
        assertTrue(located("杭州"));

        gpsCity.performClick(); // the located city is picked
        assertTrue(list.isFinishing());
        // Picking the city returns RESULT_OK to the caller and makes it the current city.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("杭州", UserSession.getCurrentCity().getName());
    }

    @Test
    public void whileTheAppIsInFrontTheLocatedCityFollowsTheHost() throws Exception {
        moveTo(31.2304, 121.4737);
        run(BaiduGPSService.class, new Intent(app, BaiduGPSService.class));
        assertTrue(TestServer.until(() -> located("上海")));

        // the tab host starts the periodic locator; the user moved meanwhile
        Robolectric.buildActivity(FragmentMainActivity.class).setup();
        moveTo(30.2741, 120.1551);
        // The tab host recorded a LocationService start; its first run reads the position set
        // after the move.
        run(LocationService.class, startedService(LocationService.class));
        assertTrue(TestServer.until(() -> located("杭州")));
        // three minutes later, again
        moveTo(23.1291, 113.2644);
        // Advancing the looper's clock three minutes lets the periodic locator run again and read
        // the newest position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(TestServer.until(() -> located("广州")));
        // the city the app shows was set once and stays the user's
        assertEquals("上海", UserSession.getCurrentCity().getName());
    }
}
