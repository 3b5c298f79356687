package com.echo.noma_christmas;

import java.util.TreeMap;

import javax.annotation.Priority;
import javax.inject.Inject;

import org.robolectric.internal.dependency.DependencyResolver;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.plugins.DefaultSdkProvider;

/**
 * Knows no SDK above 35, the android-all jar the pom provides, so Robolectric's attribute sets
 * (which read the newest known SDK's resources) need no download.
 */
@Priority(1)
public class ProvidedSdkOnly extends DefaultSdkProvider {
    @Inject
    public ProvidedSdkOnly(DependencyResolver resolver) {
        super(resolver);
    }

    @Override
    protected void populateSdks(TreeMap<Integer, Sdk> knownSdks) {
        super.populateSdks(knownSdks);
        knownSdks.tailMap(36).clear();
    }
}
