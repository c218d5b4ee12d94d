package com.seltevia.General;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Utility that copies resources from zip (JAR) archives to the local file system.
 *
 * Each key of the configuration is the path of a zip archive, its value lists
 * the files or directories inside that archive. A directory is written with a
 * trailing slash, for example "<b>MacOS/</b>".
 * <br><br> Usage:
 * <ul>
 * <li> <b>Copy</b> method copies only resources that are missing on the local file system, existing ones are not overwritten.</li>
 * <li> <b>Remove</b> method removes the listed resources from the local file system.</li>
 * <li> <b>ExactOverwrite</b> method replaces existing resources on local file system with the resources in the archive. It also copies missing resources.</li>
 * <li> <b>Update</b> method replaces older resources on local file system with the newer resources in the archive. It also copies missing resources.</li>
 * <li> If the 'clean' parameter is set to 'true' the destination files are deleted before copying.</li>
 * <li> The values of the Config must be Strings that can be split by a StringTokenizer, for example: "resource1 resource2 directory1/".</li>
 * </ul>
 */
public class ResourceToFile
{
	public static final String ENABLED_KEY = "com.seltevia.General.ResourceToFile";
	
	public static final String VALUE_ENABLED = "yes";
	public static final String VALUE_DISABLED = "no";
	
	/**
	 * Rejects names starting with a slash or backslash, names with a drive letter such as "C:x",
	 * absolute paths, and any ".." segment. For example, "a/../b" throws before anything is
	 * written.
	 */
	private static File entryFile( String name ) throws IOException
	{
		String path = name.replace( '/', File.separatorChar );
		if ( name.startsWith( "/" ) || name.startsWith( "\\" ) || ( name.length() > 1 && name.charAt( 1 ) == ':' ) || new File( path ).isAbsolute() )
			throw new IOException( "Invalid entry name: " + name );
		StringTokenizer st = new StringTokenizer( name, "/\\" );
		while ( st.hasMoreTokens() )
		{
			if ( st.nextToken().equals( ".." ) )
				throw new IOException( "Invalid entry name: " + name );
		}
		return FileName.getAbsoluteFile( path );
	}

	/**
	 * Callers pass entry names already checked by entryFile. A null stream does nothing. Both
	 * streams are closed even on failure.
	 */
	protected static void copy( InputStream in, String dstPath, long timestamp ) throws IOException
	{
		FileOutputStream out = null;
		if ( in != null )
		{
			try {
				File dstFile = FileName.getAbsoluteFile( dstPath.replace( '/', File.separatorChar ) );
				String dstParent = dstFile.getParent();
				if ( dstParent != null )
					( new File( dstParent ) ).mkdirs();
				out = new FileOutputStream( dstFile );
				Tools.copyStream( in, out );
				// The entry's time is copied to the file so that a later update compares equal and
				// leaves it alone.
				dstFile.setLastModified( timestamp );
			} finally {
				Tools.closeStream( in );
				Tools.closeStream( out );
			}
		}
	}

	public static void copy( String configFile ) throws IOException
	{
		copy( configFile, false );
	}

	public static void copy( String configFile, boolean clean ) throws IOException
	{
		// Each public entry point checks the switch before loading the config, so a disabled run
		// never reads the file.
		if ( !getEnabled() )
		{
			return;
		}
		Config config = new Config( configFile );
		// loading properties from Configuration file
		if ( config.load() )
		{
			 copy( config , clean );
		}
		else
		{
			throw new IOException( "Resource configuration file " + configFile + " could not be open." );
		}
	}

	public static void copy( Config config ) throws IOException
	{
		copy( config, false );
	}

	public static void copy( Config config, boolean clean ) throws IOException
	{
		if ( !getEnabled() )
		{
			return;
		}
		// The remove with clean=true opens every archive first, so an unreadable archive aborts
		// before anything is deleted.
		if ( clean )
		{
			// Cleaning destination files
			remove( config, true );
		}

		// iterate configuration and extract zip files
		Enumeration enum1 = config.keys();

		while ( enum1.hasMoreElements() )
		{
			String key = (String) enum1.nextElement();
			String ResourceValue = config.get( key );
			// Keys are archive paths; each value is a whitespace-separated list of entries.
			copy( FileName.getAbsoluteFile( key.replace( '/', File.separatorChar ) ), new StringTokenizer( ResourceValue ) );
		}
	}

	/**
	 * Removes resources described in configFile from local file system.
	 *
	 * @param configFile a path of the configuration file
	 * @exception IOException if configFile does not exist or cannot be open,
	 * or if any IO error occurred
	 */
	public static void remove( String configFile ) throws IOException
	{
		if ( !getEnabled() )
		{
			return;
		}
		Config config = new Config( configFile );
		if ( config.load() )
		{
			remove( config );
		}
		else
		{
			throw new IOException( "Resource configuration file " + configFile + " could not be open." );
		}
	}

	/**
	 * Removes all resources described in config from local file system.
	 *
	 * @param   config the configuration of resources to be removed
	 * @exception IOException if any IO error occurred
	 */
	public static void remove( Config config ) throws IOException
	{
		remove( config, false );
	}

	/**
	 * Copies resources described in configFile, where old files on the local
	 * file system are overwritten.
	 *
	 * @param   configFile a path of the configuration file
	 * @exception IOException if configFile does not exist or cannot be open,
	 * if the listed resources do not exist in the archives, or if any
	 * IO error occurred
	 */
	public static void exactOverwrite( String configFile ) throws IOException
	{
		if ( !getEnabled() )
		{
			return;
		}
		Config config = new Config( configFile );
		if ( config.load() )
		{
			exactOverwrite( config );
		}
		else
		{
			throw new IOException( "Resource configuration file " + configFile + " could not be open." );
		}
	}

	/**
	 * Replaces all resources described in config on local file system with the same resources
	 * in Jar archive.
	 *
	 * @param   config the configuration of resources to be replaced
	 * @exception IOException if the listed resources do not exist in the
	 * archives, or if any IO error occurred
	 */
	public static void exactOverwrite( Config config ) throws IOException
	{
		if ( !getEnabled() )
		{
			return;
		}
		Enumeration enum1 = config.keys();

		while ( enum1.hasMoreElements() )
		{
			String key = (String) enum1.nextElement();
			String ResourceValue = config.get( key );
			exactOverwrite( FileName.getAbsoluteFile( key.replace( '/', File.separatorChar ) ), new StringTokenizer( ResourceValue ), false );
		}
	}

	/**
	 * Replaces resources described in configFile on local file system
	 * with the newer resources in Jar archive.
	 *
	 * @param   configFile a path of the configuration file
	 * @exception IOException if configFile does not exist or cannot be open,
	 * if the listed resources do not exist in the archives, or if any
	 * IO error occurred
	 */
	public static void update( String configFile ) throws IOException
	{
		if ( !getEnabled() )
		{
			return;
		}

		Config config = new Config( configFile );
		if ( config.load() )
		{
			update( config );
		}
		else
		{
			throw new IOException( "Resource configuration file " + configFile + " could not be open." );
		}
	}

	/**
	 * Replaces all resources described in config on local file system
	 * with the newer resources in Jar archive.
	 *
	 * @param   config the configuration of resources to be replaced
	 * @exception IOException if the listed resources do not exist in the
	 * archives, or if any IO error occurred
	 */
	public static void update( Config config ) throws IOException
	{
		if ( !getEnabled() )
		{
			return;
		}
		Enumeration enum1 = config.keys();

		while ( enum1.hasMoreElements() )
		{
			String key = (String) enum1.nextElement();
			String ResourceValue = config.get( key );
			// Same as exactOverwrite, but with date checking.
			exactOverwrite( FileName.getAbsoluteFile( key.replace( '/', File.separatorChar ) ), new StringTokenizer( ResourceValue ), true );
		}
	}

	/**
	 * Every listed path is removed whichever archive lists it. A token such as "dir/" deletes the
	 * whole directory tree.
	 */
	protected static void remove( Config config, boolean clean ) throws IOException
	{
		if ( !getEnabled() )
		{
			return;
		}
		if ( clean )
		{
			// check zipfiles
			Enumeration enum1 = config.keys();
			while ( enum1.hasMoreElements() )
			{
				String key = (String) enum1.nextElement();
				checkZipFile( key );
			}
		}

		// iterate configuration and remove files/directories
		Enumeration enum1 = config.elements();
		while ( enum1.hasMoreElements() )
		{
			String value = (String) enum1.nextElement();
			// remove values indicated by StringTokenizer
			StringTokenizer tokenizer = new StringTokenizer( value );
			while ( tokenizer.hasMoreTokens() )
			{
				String path = tokenizer.nextToken();
				remove( FileName.getAbsoluteFile( path.replace( '/', File.separatorChar ) ) );
			}
		}
	}

	protected static void checkZipFile( String source ) throws IOException
	{
		// The archive is opened and closed only to prove it is a readable zip. A ZipException is
		// rethrown as an IOException with the same message.
		File src = FileName.getAbsoluteFile( source );
		if ( !src.exists() )
			throw new IOException( "Zip file " + source + " does not exist" );

		if ( !src.isFile() )
			throw new IOException( "Zip file " + source + " is not file" );

		try
		{
			// create ZipFile object
			ZipFile zip = new ZipFile( src );
			// release of ZipFile
			zip.close();
		}
		catch ( ZipException e )
		{
			throw new IOException( e.getMessage() );
		}
	}

	/**
	 * Depth-first: children are deleted before their directory. A missing path is a no-op. The
	 * first failure throws and leaves the rest in place.
	 */
	protected static void remove( File src ) throws IOException
	{
		if( src.exists() )
		{
			if( src.isDirectory() )
			{
				String[] dirContent = src.list();
				// delete files recursively
				for( int i = 0; i < dirContent.length; i++ )
					remove( new File( src.getAbsolutePath() + File.separator + dirContent[i] ) );
				// remove empty directory
				if ( !src.delete() )
					throw new IOException( "Resource directory erasure: " + src.getAbsolutePath() + " could not be deleted." );
			}
			else if( src.isFile() )
			{
				// remove file
				if ( !src.delete() )
					throw new IOException( "Resource file erasure: " + src.getAbsolutePath() + " could not be deleted." );
			}
			else
				throw new IOException( "Resource file erasure: " + src.getAbsolutePath() + " is not file nor directory." );
		}
	}

	/**
	 * Copies resources in Jar archive file source according to StringTokenizer
	 * token, absolute path is used and resources on local file system are NOT overwritten
	 * even if the archive file in JAR archive is NEWER!
	 *
	 */
	protected static void copy( File source, Enumeration token ) throws IOException
	{
		// Files that already exist are dropped here, so the archive is not opened when nothing is
		// missing. Directory tokens are always kept, and their files are checked one by one later.
		Vector tok = new Vector();

		while ( token.hasMoreElements() )
		{
			String s = (String) token.nextElement();

			if ( s.endsWith( "/" ) )
			{
				tok.addElement( s );
			}
			else
			{
				if ( !FileName.getAbsoluteFile( s.replace( '/', File.separatorChar ) ).exists() )
				{
					tok.addElement( s );
				}
			}
		}

		if ( tok.size() <= 0 )
		{
			return;
		}
		ZipFile zip = null;
		try
		{
			zip = new ZipFile( source );
		}
		catch ( Exception e )
		{
			if ( e instanceof IOException )
				throw (IOException) e;
			else
				throw new IOException( e.getMessage() );
		}

		try
		{
			Enumeration enum2 = tok.elements();

			while ( enum2.hasMoreElements() )
			{
				String s = (String) enum2.nextElement();

				if ( s.endsWith( "/" ) )
				{
					// it is directory
					boolean dirExist = false;
					Enumeration dirList = zip.entries();

					while ( dirList.hasMoreElements() )
					{
						ZipEntry ze = (ZipEntry) dirList.nextElement();
						// Prefix match, so "MacOS/" also takes entries in nested subdirectories.
						if ( ze.getName().startsWith( s ) )
						{
							dirExist = true;
							if ( ze.isDirectory() )
							{
								File f = entryFile( ze.getName() );

								if ( !f.exists() )
								{
									f.mkdirs();
								}
							}
							else
							{
								// copy ZipEntry
								copy( zip, ze );
							}
						}
					}

					// A directory token that matches no entry is an error, even if earlier tokens
					// were already copied.
					if ( !dirExist )
					{
						throw new IOException( "Source directory " + s + " has not been found in " + source.getPath() );
					}
				}
				else
				{
					// it is a file
					ZipEntry ze = zip.getEntry( s );
					if ( ze != null )
					{
						// copy ZipEntry
						copy( zip, ze );
					}
					else
					{
						throw new IOException( "Source file " + s + " has not been found in " + source.getPath() );
					}
				}
			}
		}
		finally
		{
			// A close failure is ignored so it cannot replace an exception thrown by the copy
			// loop.
			try
			{
				zip.close();
			}
			catch ( Exception ex )
			{
			}
		}
	}

	/**
	 * A directory entry copies every entry under its name. A file entry is copied only when its
	 * destination does not exist.
	 */
	protected static void copy( ZipFile zip, ZipEntry source ) throws IOException
	{
		if ( source == null )
			throw new IOException( "Source has not been found" );
		if ( source.isDirectory() )
		{
			// iterate all ZipEntries
			Enumeration zeenum = zip.entries();
			while ( zeenum.hasMoreElements() )
			{
				ZipEntry zesub = (ZipEntry) zeenum.nextElement();
				if ( zesub.getName().startsWith( source.getName() ) )
				{
					if ( zesub.isDirectory() )
					{
						File f = entryFile( zesub.getName() );
						if ( !f.exists() )
							f.mkdirs();
					} else
						// copy ZipEntry
						copy( zip, zesub );
				}
			}
		}
		else
		{
			// copy single ZipEntry
			if ( !entryFile( source.getName() ).exists() )
			{
				InputStream is = null;
				try
				{
					is = zip.getInputStream( source );

					copy( is, source.getName(), source.getTime() );
				}
				catch ( Exception e )
				{
					if ( e instanceof IOException )
						throw (IOException) e;
					else
						throw new IOException( e.getMessage() );
				}
				finally
				{
					if ( is != null )
					{
						is.close();
					}
				}
			}
		}
	}

	/**
	 * Copies resources in Jar archive file source according to StringTokenizer
	 * token, absolute path is used and replaces resources on local file system
	 * with resources in JAR archive.
	 */
	protected static void exactOverwrite( File source, Enumeration token, boolean checkDate ) throws IOException
	{
		// Unlike copy, every token is kept, because existing files may need replacing.
		Vector tok = new Vector();

		while ( token.hasMoreElements() )
		{
			String s = (String) token.nextElement();
			tok.addElement( s );
		}

		if ( tok.size() <= 0 )
		{
			return;
		}
		ZipFile zip = null;
		try
		{
			zip = new ZipFile( source );
		}
		catch ( Exception ex )
		{
			if ( ex instanceof IOException )
				throw (IOException) ex;
			else
				throw new IOException( ex.getMessage() );
		}

		try
		{
			Enumeration enum2 = tok.elements();

			while ( enum2.hasMoreElements() )
			{
				String s = (String) enum2.nextElement();
				if ( s.endsWith( "/" ) )
				{
					// it is directory
					boolean dirExist = false;
					Enumeration dirList = zip.entries();

					while ( dirList.hasMoreElements() )
					{
						ZipEntry ze = (ZipEntry) dirList.nextElement();
						if ( ze.getName().startsWith( s ) )
						{
							dirExist = true;
							if ( ze.isDirectory() )
							{
								File f = entryFile( ze.getName() );

								if ( !f.exists() )
								{
									f.mkdirs();
								}
							}
							else
							{
								// copy ZipEntry
								exactOverwrite( zip, ze, checkDate );
							}
						}
					}

					if ( !dirExist )
					{
						throw new IOException( "Source directory " + s + " has not been found in " + source.getPath() );
					}
				}
				else
				{
					// it is a file
					ZipEntry ze = zip.getEntry( s );
					if ( ze != null )
					{
						// copy ZipEntry
						exactOverwrite( zip, ze, checkDate );
					}
					else
					{
						throw new IOException( "Source file " + s + " has not been found in " + source.getPath() );
					}
				}
			}
		}
		finally
		{
			try
			{
				zip.close();
			}
			catch ( Exception ex )
			{
			}
		}
	}

	/**
	 * With checkDate false, an existing file is always replaced. With checkDate true, it is
	 * replaced only when it is strictly older than the entry: local time 1000 and entry time 2000
	 * replaces, equal times keep the file.
	 */
	protected static void exactOverwrite( ZipFile zip, ZipEntry source, boolean checkDate ) throws IOException
	{
		if ( source == null )
			throw new IOException( "Source has not been found" );
		if ( source.isDirectory() )
		{
			// iterate all ZipEntries
			Enumeration zeenum = zip.entries();
			while ( zeenum.hasMoreElements() )
			{
				ZipEntry zesub = (ZipEntry) zeenum.nextElement();
				if ( zesub.getName().startsWith( source.getName() ) )
				{
					if ( zesub.isDirectory() )
					{
						File f = entryFile( zesub.getName() );
						if ( !f.exists() )
							f.mkdirs();
					} else
						// copy ZipEntry
						exactOverwrite( zip, zesub, checkDate );
				}
			}
		}
		else
		{
			File f = entryFile( source.getName() );
			if ( f.exists() )
			{
				// The old file is deleted before the new copy is written, so a failed copy leaves
				// the file missing.
				if ( !checkDate || f.lastModified() < source.getTime() )
				{
					// delete old file/directory
					// from local file system
					remove( f );
				}
				else
					return;
			}

			// copy single ZipEntry
			InputStream is = null;
			try
			{
				is = zip.getInputStream( source );

				copy( is, source.getName(), source.getTime() );
			}
			catch ( Exception e )
			{
				if ( e instanceof IOException )
					throw (IOException) e;
				else
					throw new IOException( e.getMessage() );
			}
			finally
			{
				if ( is != null )
				{
					is.close();
				}
			}
		}
	}

	public static boolean getEnabled()
	{
		// Only the exact value "no" disables copying. An absent or any other value leaves it
		// enabled.
		return ( !System.getProperty(ENABLED_KEY, VALUE_ENABLED).equals(VALUE_DISABLED) );
	}
	
	/**
	 * Sets a JVM-wide system property, so it affects every caller in the process.
	 */
	public static void setEnabled( boolean enabled )
	{
		Properties sysProps = System.getProperties();
		sysProps.put( ENABLED_KEY, ( enabled ? VALUE_ENABLED : VALUE_DISABLED ) );
		System.setProperties( sysProps );
	}
}
