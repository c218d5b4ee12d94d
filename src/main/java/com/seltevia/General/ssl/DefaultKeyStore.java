package com.seltevia.General.ssl;

import com.seltevia.General.AppException;
import com.seltevia.General.FileName;

//----------------------------------------------------------------------------------------
//
// Class to keep a reference to the keyStore that we want to be used by default for this VM.
// The default path/password is obtained as follows (if not initialized with a
// non-default path/password):
// 1) The values of the system properties javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword
//    (which are used by the default JSSE key manager implementation)
// 2) If the above system properties are not set, the values of
//    "keystore" and "changeit" respectively are used
//
//----------------------------------------------------------------------------------------
public class DefaultKeyStore extends CSKeyStore {

	//----------------------------------------------------------------------------------------

	public static void initDefault(String path, String password) throws AppException {
		// Replaces any earlier default. If loading fails, the AppException propagates and the
		// previous default stays.
		synchronized (m_sync) {
			m_default = CSKeyStore.getInstance(path, password);
		}
	}
	
	//----------------------------------------------------------------------------------------

	public static CSKeyStore get() {
		// This is an unsynchronized fast path. The inner recheck keeps two threads from loading at
		// the same time.
		if (m_default == null) {
			synchronized (m_sync) {
				if (m_default == null && !m_alreadyTested) {
					try {
						m_default = CSKeyStore.getInstance(getDefaultPath(), getDefaultPassword());
					} catch (AppException e) {
						Debug.println("DefaultKeyStore.get: cannot load the default keystore: " + e);
					}
					// Set even when loading failed, so a failure is not retried and get keeps
					// returning null until release.
					m_alreadyTested = true; // set the flag the first time we try
				}
			}
		}
		return m_default;
	}
	
	//----------------------------------------------------------------------------------------

	public static void release() {
		// Clears the failure flag so the next get attempts a fresh load.
		synchronized (m_sync) {
			m_default = null;
			m_alreadyTested = false;
		}
	}
	
	//----------------------------------------------------------------------------------------

	private static volatile CSKeyStore	m_default = null;
	private static Object	m_sync = new Object();
	private static boolean	m_alreadyTested = false;

	//----------------------------------------------------------------------------------------

	public static String getDefaultPath() {
		// Obtain default keystore path based on current JVM environment
		String path = System.getProperty("javax.net.ssl.keyStore");
		String absPath;
		if ( path == null ) {
			// Without the property, a file named "keystore" is resolved through
			// FileName.getAbsolutePath.
			absPath = FileName.getAbsolutePath("keystore");
		} else {
			absPath = FileName.getAbsolutePath(path);
		}
		Debug.println("DefaultKeyStore.getDefaultPath: path used: " + absPath);
		return absPath;
	}

	//----------

	public static String getDefaultPassword() {
		String pwd = System.getProperty("javax.net.ssl.keyStorePassword");
		if ( pwd == null ) {
			pwd = "changeit";
		}
		Debug.println("DefaultKeyStore.getDefaultPassword: password resolved");
		return pwd;
	}

}
