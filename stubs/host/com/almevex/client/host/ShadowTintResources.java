package com.almevex.client.host;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.TintResources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * appcompat-v7 23.2.1 wraps every AppCompatActivity's Resources in a TintResources built with the
 * deprecated Resources(AssetManager, DisplayMetrics, Configuration) constructor, which sets
 * mClassLoader = ClassLoader.getSystemClassLoader(). Under Robolectric that is the JVM's
 * application class loader, not the sandbox one, so framework drawables named by class
 * (e.g. AnimationScaleListDrawable in every indeterminate ProgressBar) fail to inflate.
 * Give the wrapper the context's (sandbox) class loader instead. (A shadow of a Resources
 * subclass must extend ShadowResources.)
 */
@Implements(TintResources.class)
public class ShadowTintResources extends ShadowResources {
    @RealObject
    private TintResources realObject;

    @Implementation
    protected void __constructor__(Context context, Resources res) {
        Shadow.invokeConstructor(TintResources.class, realObject,
                ClassParameter.from(Context.class, context), ClassParameter.from(Resources.class, res));
        ReflectionHelpers.setField(Resources.class, realObject, "mClassLoader", context.getClassLoader());
    }
}
