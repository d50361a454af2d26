package org.libsdl.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Activity answers showDialog(id, args) with onCreateDialog(id), leaving the bundle
 * out: this one runs Android's own showDialog, which hands the bundle to onCreateDialog(id, args).
 */
@Implements(Activity.class)
public class BundleDialogActivity extends ShadowActivity {
    /**
     * The activity that this shadow stands in for.
     */
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // @Direct runs Activity's own showDialog rather than the shadow's, so this method does not
        // call itself again, and the bundle reaches onCreateDialog(id, args).
        return reflector(ActivityReflector.class, activity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
