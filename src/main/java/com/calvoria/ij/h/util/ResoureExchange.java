/*
 * Looks up resource ids by reflection on the generated R inner classes of the app's own package.
 * It uses the application context held by a process-wide singleton.
 */
package com.calvoria.ij.h.util;

import android.content.Context;

/**
 * Resource ids by name, read from the app's R classes.
 */
public final class ResoureExchange {
    private static ResoureExchange instance;
    private final Context context;

    private ResoureExchange(Context context) {
        // Keeping the application context stops the singleton from holding on to whichever
        // activity first called getInstance.
        this.context = context.getApplicationContext();
    }

    public static synchronized ResoureExchange getInstance(Context context) {
        if (instance == null) {
            instance = new ResoureExchange(context);
        }
        return instance;
    }

    public int getIdId(String name) throws IllegalAccessException, NoSuchFieldException {
        return getId("id", name);
    }

    public int getDrawableId(String name) throws IllegalAccessException, NoSuchFieldException {
        return getId("drawable", name);
    }

    /**
     * Throws NoSuchFieldException for a name, or a kind, the app's R does not hold.
     */
    private int getId(String kind, String name) throws IllegalAccessException, NoSuchFieldException {
        Class<?> r;
        try {
            // For kind "drawable" this loads the app package's R$drawable class with
            // initialization, so its static fields already hold their values when they are read.
            r = Class.forName(context.getPackageName() + ".R$" + kind, true, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new NoSuchFieldException(kind + "." + name);
        }
        // getInt(null) reads the public static field named like the resource.
        return r.getField(name).getInt(null);
    }
}
