/*
 * Calls MediaPlayer methods by name through reflection, so methods missing from the public SDK can
 * be reached at runtime. Each helper looks up the method on the object's runtime class on every
 * call. If the lookup fails, access is denied or the method throws, the helper returns null or
 * false instead of passing the exception on. The boolean helpers give the method's own result,
 * while pause and start give true once the call returns.
 */
package com.zaldanex.video;

import android.media.MediaPlayer;
import android.media.Metadata;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaPlayerInternals {
    /**
     * Returns null if the two-boolean getMetadata method is not found or the call fails; the flags
     * are passed through in order.
     */
    public static android.media.Metadata getMetadata(MediaPlayer mp, boolean update_only, boolean apply_filter) {
        android.media.Metadata data = null;

        try {
            Method method = mp.getClass().getMethod("getMetadata", boolean.class, boolean.class);
            data = (Metadata) method.invoke(mp, update_only, apply_filter );
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }
        return data;
    }

    public static boolean suspend(MediaPlayer mp) {
        boolean result = false;

        try {
            // The result is the method's own boolean, unboxed; false also covers a missing method
            // or a failed call.
            Method method = mp.getClass().getMethod("suspend");
            result = (boolean) method.invoke(mp);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }
        return result;
    }

    /**
     * Same rule as suspend(): reflection failures give false, not an exception. pause() returns
     * nothing, so true means the call went through.
     */
    public static boolean pause(MediaPlayer mp) {
        boolean result = false;

        try {
            Method method = mp.getClass().getMethod("pause");
            method.invoke(mp);
            result = true;
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }
        return result;
    }

    /**
     * Same rule as suspend(): reflection failures give false, not an exception. start() returns
     * nothing, so true means the call went through.
     */
    public static boolean start(MediaPlayer mp) {
        boolean result = false;

        try {
            Method method = mp.getClass().getMethod("start");
            method.invoke(mp);
            result = true;
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }
        return result;
    }

    public static boolean resume(MediaPlayer mp) {
        boolean result = false;

        try {
            // Same shape as suspend(): false means either the method returned false or it could
            // not be called.
            Method method = mp.getClass().getMethod("resume");
            result = (boolean) method.invoke(mp);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }
        return result;
    }
}
