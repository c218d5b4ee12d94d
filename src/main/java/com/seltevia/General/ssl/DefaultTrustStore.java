package com.seltevia.General.ssl;

import com.seltevia.General.AppException;
import com.seltevia.General.FileName;

import java.io.File;

//----------------------------------------------------------------------------------------
//
// Class to keep track of the trustStore that we want to be used by default for this VM.
// The default path/password is obtained as follows (if not initialized with a non-default
// path/password):
// 1) The values of the system properties javax.net.ssl.trustStore and javax.net.ssl.trustStorePassword
//    (which are used by the default JSSE trust manager implementations)
// 2) If the above system properties are not set, the "jssecacerts" keystore in ${java.home}/lib/security
//    is used (this is automatically used by JSSE if it exists)
// 3) If the above are not set, the system "cacerts" keystore in ${java.home}/lib/security is used
//    (this is automatically used by JSSE if it exists)
// The value of the system property "java.home" is examined to build the above paths.
//
//----------------------------------------------------------------------------------------
public class DefaultTrustStore extends CSKeyStore {

	//----------------------------------------------------------------------------------------

	public static void initDefault(String path, String password) throws AppException {
		synchronized (m_sync) {
			// Replaces any earlier default. If loading fails, the exception propagates and the
			// previous default stays.
			m_default = CSKeyStore.getInstance(path, password);
		}
	}
	
	//----------------------------------------------------------------------------------------

	public static CSKeyStore get() throws AppException {
		// Unlike DefaultKeyStore, a failed load is not remembered. Each call retries and throws
		// AppException instead of returning null.
		if (m_default == null) {
			synchronized (m_sync) {
				if (m_default == null) {
					m_default = CSKeyStore.getInstance(getDefaultPath(), getDefaultPassword());
				}
			}
		}
		return m_default;
	}
	
	//----------------------------------------------------------------------------------------

	public static void release() {
		synchronized (m_sync) {
			m_default = null;
		}
	}
	
	//----------------------------------------------------------------------------------------

	private static volatile CSKeyStore	m_default = null;
	private static Object	m_sync = new Object();
	
	//----------------------------------------------------------------------------------------

	public static String getDefaultPath() throws AppException {
		// Attempt to use the path from the javax.net.ssl.trustStore system property
		String path = System.getProperty("javax.net.ssl.trustStore");
		// A property that names a missing file throws instead of falling back to the java.home
		// locations.
		if (path != null) {
			String	absPath = FileName.getAbsolutePath(path);
			File	f = new File(absPath);
			if (f.exists() && f.isFile()) {
				Debug.println("DefaultTrustStore.getDefaultPath: default trustStore in use: " + absPath);
				return absPath;
			} else {
				Debug.exception("DefaultTrustStore.getDefaultPath: Cannot find default trustStore: " + absPath);
			}
		}
		// Construct system-specific path of trustStore based on java.home property
		String	javaHome = System.getProperty("java.home");
		// Debug.exception always throws, so a null javaHome never reaches endsWith.
		if (javaHome == null) {
			Debug.exception("DefaultTrustStore.getDefaultPath: cannot find default trustStore - java.home property not defined");
		}
		// Stripping one trailing separator avoids a doubled one. For example, "/opt/jre/" yields
		// "/opt/jre/lib/security/jssecacerts".
		if (javaHome.endsWith(File.separator)) {
			javaHome = javaHome.substring(0, javaHome.length() - 1);
		}

		// jssecacerts takes precedence over cacerts when both exist.
		String defaultPath = javaHome + File.separator +
								"lib" + File.separator +
								"security" + File.separator +
								"jssecacerts";
		File	f = new File(defaultPath);
		if (f.exists() && f.isFile()) {
			Debug.println("DefaultTrustStore.getDefaultPath: default trustStore in use: " + defaultPath);
			return defaultPath;
		}

		defaultPath = javaHome + File.separator +
								"lib" + File.separator +
								"security" + File.separator +
								"cacerts";
		f = new File(defaultPath);
		if (f.exists() && f.isFile()) {
			Debug.println("DefaultTrustStore.getDefaultPath: default trustStore in use: " + defaultPath);
		} else {
			Debug.exception("DefaultTrustStore.getDefaultPath: cannot locate any trustStore");
		}
		return defaultPath;
	}

	//----------

	public static String getDefaultPassword() {
		// The same password applies whichever file path was chosen.
		String pwd = System.getProperty("javax.net.ssl.trustStorePassword");
		if ( pwd == null) {
			pwd = "changeit";
        }
		Debug.println("DefaultTrustStore.getDefaultPassword: password resolved");
		return pwd;
	}

}
