package com.seltevia.General.ssl;

import com.seltevia.General.AppException;
import com.seltevia.General.FileName;
import com.seltevia.General.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

//----------------------------------------------------------------------------------------
//
// Class to create a reusable generic CS keystore.
// It is constructed from a pathname and a password, so it can be used
// multiple times both as a trustStore and a keyStore.
//
//----------------------------------------------------------------------------------------
public class CSKeyStore {

	// Return the pathname of this keystore
	public String getPath() {
		// Null until initialize succeeds. The path is stored in absolute form.
		return m_path;
	}
	
	// Return the keystore password
	public String getPassword() {
		return m_password;
	}

	// Return the loaded keystore
	public KeyStore getKeyStore() {
		return m_keyStore;
	}

	//----------------------------------------------------------------------------------------
	
	public void initialize(
		String 	path, 		// [IN] pathname of the keystore file
		String 	password 	// [IN] password that protects the private keys of the keystore
	) throws AppException {
		
		// Provider setup runs before any argument checks, even when loading then fails.
		SSLSocketConnectorFactory.initializeSSLProvider();
		
		FileInputStream	in = null;
		// Every failure, including the AppExceptions thrown here, is caught below and rethrown by
		// Debug.exception as an AppException carrying only the message.
		try {
			if ( path == null ) {
				throw new AppException("path parameter is null");
			}
			if ( password == null ) {
				throw new AppException("password parameter is null");
			}
			File	f = FileName.getAbsoluteFile(path);
			if ( !f.exists() ) {
				throw new AppException("keystore file \"" + path + "\" does not exist");
			}
			if ( !f.isFile() ) {
				throw new AppException("keystore \"" + path + "\" is not a file");
			}
			
			// Load the supplied keystore
			in = new FileInputStream(f);
			// Only JKS-format files load, and the same password unlocks the file here.
			KeyStore	keyStore = KeyStore.getInstance("JKS");
			keyStore.load(in, password.toCharArray());
			
			// Save keystore and parameters
			m_path = f.getAbsolutePath();
			// The path, keystore and password change only after a successful load, so a failed
			// call leaves the previous values in place.
			m_keyStore = keyStore;
			m_password = password;
			Debug.println("CSKeyStore.initialize: keystore " + getPath() + " loaded");
			
		} catch (Exception e) {
			Debug.exception("CSKeyStore.initialize error: " + e.getMessage());
		
		} finally {
			// Closes the stream on every path, including when it was never opened.
			Tools.closeStream(in);
		}
	}
	
	//----------------------------------------------------------------------------------------
	
	protected CSKeyStore() {
	}
	
	//----------------------------------------------------------------------------------------

	public static CSKeyStore getInstance(
		String 	path, 		// [IN] pathname of the keystore file
		String 	password 	// [IN] password that protects the private keys of the keystore
	) throws AppException {
		CSKeyStore keyStore = new CSKeyStore();
		keyStore.initialize(path, password);
		return keyStore;
	}

	//----------------------------------------------------------------------------------------

	public static CSKeyStore getInstance(
		File 	file, 		// [IN] keystore file
		String 	password 	// [IN] password that protects the private keys of the keystore
	) throws AppException {
		// The file is reduced to its absolute path and then loaded like any other path.
		return getInstance(file.getAbsolutePath(), password);
	}

	//----------------------------------------------------------------------------------------

	private KeyStore	m_keyStore   = null;	// the loaded keystore
	private String 	 	m_path       = null;	// path of the keystore
	private String 	 	m_password   = null;	// the password protecting the private keys of the keystore

}
