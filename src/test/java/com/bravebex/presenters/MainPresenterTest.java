/*
 * Checks that MainPresenter, on attaching a view, calls stopSensorService on it and then
 * showLogoScene, and nothing else. A dynamic proxy stands in for MainView and records each method
 * name it receives, so the assertion checks both the order of the calls and that no other call is
 * made.
 */
package com.bravebex.presenters;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bravebex.interactors.DisposableObjectStorageInteractor;
import com.bravebex.views.MainView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VR host's presenter on attach: the sensor service is stopped, then the logo scene opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainPresenterTest {
    @Test
    public void attachStopsSensorServiceThenShowsLogo() {
        List<String> calls = new ArrayList<>();
        // The handler returns null for every call, which suits void or reference-returning
        // methods; a MainView method returning a primitive would make the proxy throw on unboxing.
        MainView view = (MainView) Proxy.newProxyInstance(MainView.class.getClassLoader(),
                new Class<?>[]{MainView.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });

        new MainPresenter(new DisposableObjectStorageInteractor()).attachView(view);

        assertEquals(Arrays.asList("stopSensorService", "showLogoScene"), calls);
    }
}
