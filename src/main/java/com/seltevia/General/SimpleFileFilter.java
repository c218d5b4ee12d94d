/*
 * Matches file names by case-insensitive suffix, and expands a name starting with '*' into the
 * matching entries of its parent directory.
 */
package com.seltevia.General;

import java.io.File;
import java.io.FilenameFilter;

public class SimpleFileFilter implements FilenameFilter
{
	private String[] extensions;
	
	public SimpleFileFilter(String extension)
	{
		this( new String[] { extension } );
	}
	
	/**
	 * Suffixes are lowercased once here, so accept lowercases only the name; a null element
	 * throws.
	 */
	public SimpleFileFilter(String[] extensions)
	{
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++)
			this.extensions[i] = extensions[i].toLowerCase();
	}
	
	public boolean accept(File dir, String name)
	{
		String lowercase = name.toLowerCase();
		
		for (int i = 0; i < extensions.length; i++)
		{
			// Any suffix counts, not just one after a dot: "txt" matches both "a.TXT" and "mytxt".
			if (lowercase.endsWith(extensions[i]))
				return true;
		}
		
		return false;
	}
	
	public static File[] fileOrFiles( File file )
	{
		if ( file == null )
		{
			return null;
		}
		
		String parentPathname = file.getParent();
		File parentFile = null;
		if ( parentPathname != null )
		{
			parentFile = new File( parentPathname );
		}
		else
		{
			parentFile = new File( "" );
		}
		String name = file.getName();
		if ( name.length() > 0 && name.charAt( 0 ) == '*' )
		{
			String ends = name.substring( 1, name.length() );
			FilenameFilter filter = new SimpleFileFilter( ends );
			String[] list = parentFile.list( filter );
			// list returns null when the parent cannot be listed, and that null is passed on to
			// the caller.
			if ( list == null )
			{
				return null;
			}
			File[] toReturn = new File[ list.length ];
			for ( int i = 0; i < list.length; i++ )
			{
				toReturn[ i ] = new File( parentFile.getPath() + File.separator + list[ i ] );
			}
			return toReturn;
		}
		else
		{
			// Without a wildcard, the file is returned as given, without checking that it exists.
			File[] toReturn = new File[1];
			toReturn[ 0 ] = file;
			return toReturn;
		}
	}
}
