package com.seltevia.General;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class loader over a repository of directories and archives (a Vector of File). Classes the
 * parent does not have are defined from the repository by this loader and remembered with the
 * time of their file, so that a changed class can be loaded again by a new instance
 * (reinstantiate) once shouldReload says so.
 */
public class AdaptiveClassLoader extends ClassLoader
{
	private Vector m_repository;
	private boolean m_useAppLoader;
	/** class name -> File it was defined from */
	private Hashtable m_files = new Hashtable();
	/** class name -> Long time of that file when defined */
	private Hashtable m_times = new Hashtable();

	public AdaptiveClassLoader(Vector repository, ClassLoader parent)
	{
		this(repository, parent, false);
	}

	/**
	 * @param useAppLoader classes found neither by the parent nor in the repository are loaded by
	 * the application's class loader (the one of this class); with a null parent this reaches the
	 * application's classes after the repository
	 */
	public AdaptiveClassLoader(Vector repository, ClassLoader parent, boolean useAppLoader)
	{
		super(parent);
		m_repository = repository;
		m_useAppLoader = useAppLoader;
	}

	/** A new loader over the same repository; classes are then defined again from their files. */
	public AdaptiveClassLoader reinstantiate()
	{
		return reinstantiate(m_repository);
	}

	public AdaptiveClassLoader reinstantiate(Vector repository)
	{
		return new AdaptiveClassLoader(repository, getParent(), m_useAppLoader);
	}

	/** True if the class was defined by this loader and its file changed since. */
	public boolean shouldReload(String className)
	{
		File f = (File)m_files.get(className);
		return f != null && f.lastModified() != ((Long)m_times.get(className)).longValue();
	}

	protected Class findClass(String name) throws ClassNotFoundException
	{
		String entry = name.replace('.', '/') + ".class";
		for (int i = 0; i < m_repository.size(); i++) {
			File f = (File)m_repository.elementAt(i);
			File source = f.isDirectory() ? new File(f, entry) : f;
			long time = source.lastModified();
			byte[] b = read(f, entry);
			if (b != null) {
				Class c = defineClass(name, b, 0, b.length);
				m_files.put(name, source);
				m_times.put(name, Long.valueOf(time));
				return c;
			}
		}
		if (m_useAppLoader)
			return AdaptiveClassLoader.class.getClassLoader().loadClass(name);
		throw new ClassNotFoundException(name);
	}

	protected URL findResource(String name)
	{
		for (int i = 0; i < m_repository.size(); i++) {
			File f = (File)m_repository.elementAt(i);
			try {
				if (f.isDirectory()) {
					File r = new File(f, name);
					if (r.exists()) return r.toURI().toURL();
				}
				else if (read(f, name) != null) {
					return new URL("jar:" + f.toURI() + "!/" + name);
				}
			}
			catch (Exception e) {}
		}
		if (m_useAppLoader)
			return AdaptiveClassLoader.class.getClassLoader().getResource(name);
		return null;
	}

	/** Bytes of an entry of a repository directory or archive; null if it has none. */
	private static byte[] read(File repository, String entry)
	{
		InputStream in = null;
		ZipFile zip = null;
		try {
			if (repository.isDirectory()) {
				File f = new File(repository, entry);
				if (!f.isFile()) return null;
				in = new FileInputStream(f);
			}
			else {
				zip = new ZipFile(repository);
				ZipEntry ze = zip.getEntry(entry);
				if (ze == null) return null;
				in = zip.getInputStream(ze);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Tools.copyStream(in, out);
			return out.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
		finally {
			Tools.closeStream(in);
			try { if (zip != null) zip.close(); } catch (Exception e) {}
		}
	}
}
