package com.seltevia.AppPrefs;

import java.util.prefs.Preferences;

/**<p>Provides the root node of the application preferences tree.</p> */
public abstract class AppPreferencesFactory {
    /**Returns the root node of the application preferences, creating it on first use.*/
    public static Preferences appRoot() {
    	// Creates the root once; the lock is on the Preferences class object, looked up on the
    	// first call and kept in preferencesClass.
    	if (cached == null) {
            Class c;
            if (preferencesClass == null) { c = classForName("java.util.prefs.Preferences"); preferencesClass = c; }
            else c = preferencesClass;
            synchronized (c) {
                if (cached == null)             
                    cached = new AppPreferences(null,"");
            }
	}
	return cached;
    }
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers declare
     * nothing.
     */
    static Class classForName(String className) {
        try { return Class.forName(className); }
        catch (ClassNotFoundException ce_exc) { throw new NoClassDefFoundError(ce_exc.getMessage()); }
    }

    private static volatile Preferences cached = null;
    static Class preferencesClass ;
}
