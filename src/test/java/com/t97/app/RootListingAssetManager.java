package com.t97.app;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric lists the asset root as the paths of every asset below it; Android lists the names
 * of the root's children, as it does for any other folder. This one lists them as Android does.
 */
@Implements(AssetManager.class)
public class RootListingAssetManager extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        Set<String> children = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
            // Robolectric gives paths such as "Data/Map001.txt", whose first part is the child.
            // The set drops repeats from one folder and keeps first-seen order. A name without a
            // slash is kept whole.
            children.add(name.split("/")[0]);
        }
        return children.toArray(new String[0]);
    }
}
