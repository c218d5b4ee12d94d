package com.seltevia.Strings;

import com.seltevia.General.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Compiler.java
 *
 * Compiles strings specified in simple text format to java source.
 */
 
public final class Compiler
{
	public static void main(String[] args)
	{
		copyright();
		try
		{
			boolean showHelp = parseParams(args);
			if (showHelp)
			{
				return;
			}
		}
		catch (IOException e)
		{
			System.out.println("PARAMETER ERROR: " + e.getMessage());
			return;
		}
		
		if (m_sourceFileName.length() == 0)
		{
			usage();
			return;
		}
		
		if (m_outputFileName.length() == 0 && m_javaClassName.length() == 0)
		{
			System.out.println("PARAMETER ERROR: please specify at least one of -o -j options");
			System.out.println();
			usage();
			return;
		}
		
		try
		{
			convertResources();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static int getVersion()
	{
		return Version.getBuild();
	}
	
	public static void copyright()
	{
		System.out.println("Strings Compiler");
		System.out.println(Version.getVersion());
	}
	
	public static void convertResources() throws IOException
	{
		// load the source file and read the "http.charset" property to determine how to
		// convert characters - this is usefull to generate characters not present in ASCII such
		// as Asian or extended European.
		// 
		File workDir = new File(System.getProperty("user.dir"));
		
		Properties props = new Properties();
		FileInputStream sourceStream =  null;
		sourceStream = new FileInputStream(new File(workDir, m_sourceFileName));
		try
		{
			props.load(sourceStream);
		}
		finally
		{
			sourceStream.close();
		}
		String charEncoding = props.getProperty("http.charset", "iso-8859-1");
		
		// now go through an process all strings making sure we convert to Unicode
		// in thr process
		
		Properties newProps = new Properties();
		Enumeration myKeys = props.keys();
		while (myKeys.hasMoreElements())
		{
			String key = (String)myKeys.nextElement();
			String value = props.getProperty(key);

			if (value.trim().startsWith("spaces("))
			{
				// comact space - spaces(<n>)
				int left = value.indexOf("(");
				int right = value.indexOf(")");
				if (left < right)
				{
					if (value.substring(right + 1).trim().length() == 0)
					{
						int count = -1;
						try
						{
							count = Integer.parseInt(value.substring(left + 1, right));
						}
						catch (NumberFormatException e)
						{
						}
						if (count != -1)
						{
							StringBuffer buf = new StringBuffer(count);
							for (int i = 0; i < count; i++)
							{
								buf.append(" ");
							}

							value = buf.toString();
						}
					}
				}
			}
			
			// process strings with leading and trailing underscores - 
			// the underscores are stripped nad replaced by spaces
			if (value.startsWith("_"))
			{
				StringBuffer buf = new StringBuffer(value.length());
				int i = 0;
				while (i < value.length() && value.charAt(i) == '_')
				{
					i++;
					buf.append(' ');
				}
				
				buf.append(value.substring(i));
				value = buf.toString();
			}
			if (value.endsWith("_"))
			{
				StringBuffer buf = new StringBuffer(value.length());
				int i = value.length() - 1;
				
				while (i >= 0 && value.charAt(i) == '_')
				{
					i--;
					buf.append(' ');
				}

				buf.insert(0, value.substring(0, i + 1));
				value = buf.toString();
			}
			
			byte[] charData = value.getBytes("iso-8859-1");
			newProps.put(key, new String(charData, charEncoding));
		}
		
		if (m_outputFileName.length() > 0)
		{
			// save to a simple file - use string escaping for extra chars
			FileOutputStream fileOut = null;
			
			try
			{
				fileOut = new FileOutputStream(new File(workDir, m_outputFileName));
				newProps.store(fileOut, "Compiled using " + Version.getVersion() + ", source file: "+m_sourceFileName);
			}
			finally
			{
				if (fileOut != null)
				{
					try
					{
						fileOut.close();
					}
					catch (Exception e)
					{
					}
					fileOut = null;
				}
			}

		}

		// if requursted, geerate the java class
		if (m_javaClassName != null && m_javaClassName.length() > 0)
		{
			generateClass(newProps);
		}
	}

	private static void generateClass(Properties newProps) throws IOException
	{
		// we want to generate java source that can be compiled without unicode escapes
		// this can be achieved easilly by character analyisis and printing
		// non-ASCII characters as unicode escapes
		
		if (m_javaClassName == null) return;

		String className = m_javaClassName;
		String packageName = "";
		
		int index = m_javaClassName.lastIndexOf(".");
		if (index != -1)
		{
			packageName = m_javaClassName.substring(0, index).trim();
			className = m_javaClassName.substring(index + 1).trim();
		}
		
		PrintStream fileOut = new PrintStream(new FileOutputStream(className + ".java"));
		
		// header
		fileOut.println("/*");
		fileOut.println(" * " + className + ".java");
		fileOut.println(" *");
		fileOut.println(" * Copyright (c) 1999-2000 Bluefield Labs. All Rights Reserved.");
		fileOut.println(" *");
		fileOut.println(" * This is a proprietary source code of Bluefield Labs.");
		fileOut.println(" *");
		fileOut.println(" * The copyright notice above does not evidence any actual or intended");
		fileOut.println(" * publication of such source code.");
		fileOut.println(" */");
		
		// package
		if (packageName.length() > 0)
		{
			fileOut.println("package " + packageName + ";");
			fileOut.println();
		}
		// imports
		fileOut.println("import java.util.*;");
		
		// body
		fileOut.println();
		fileOut.println("/**");
		fileOut.println(" * This file was generated with " + Version.getVersion());
		fileOut.println(" *");
		fileOut.println(" * Source file: " + m_sourceFileName);
		fileOut.println(" */");
		fileOut.println("public class " + className + " extends ListResourceBundle");
		fileOut.println("{");
			
		fileOut.println("    /**");
		fileOut.println("     * Overrides the default method");
		fileOut.println("     */");
		fileOut.println("    public Object[][] getContents() { return m_contents;}");
		fileOut.println();
			
		fileOut.println("    /**");
		fileOut.println("     * Localize these strings - only the second string in pairs of course");
		fileOut.println("     */");
		fileOut.println("    static final Object[][] m_contents=");
		fileOut.println("    {");
			
		Vector propertyNames = new Vector(newProps.size());
		Enumeration myKeys = newProps.keys();
		while (myKeys.hasMoreElements())
		{
			propertyNames.addElement(myKeys.nextElement());
		}
		Enumeration keys = Tools.sortStrings(propertyNames).elements();
		
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String value = newProps.getProperty(key);

			fileOut.print("        { \"");
			for (int i = 0; i < key.length(); i++)
			{
				printChar(key.charAt(i), fileOut);
			}
			fileOut.print("\", \"");
			
			char[] valueChars = new char[value.length()];
			
			value.getChars(0, value.length(), valueChars, 0);
			
			for (int i = 0; i < valueChars.length; i++)
			{
				printChar(valueChars[i], fileOut);
			}
												
			if (keys.hasMoreElements())
			{
				fileOut.println("\" },");
			}
			else
			{
				fileOut.println("\" }");
			}
		}
			
		fileOut.println("    };");
		fileOut.println("}");		
		fileOut.close();
	}
	
	private static void printChar(char c, PrintStream stream)
	{
		if (c < 0x20)
		{
			if (c == 0x08)
			{
				stream.print("\\b");
			}
			else if (c == 0x09)
			{
				stream.print("\\t");
			}
			else if (c == 0x0A)
			{
				stream.print("\\n");
			}
			else if (c == 0x0C)
			{
				stream.print("\\f");
			}
			else if (c == 0x0D)
			{
				stream.print("\\r");
			}
			else
			{
				printUnicode(c, stream);
			}
		}
		else
		{
			if (c == 0x22) // "
			{
				stream.print("\\\"");
			}
			else if (c == 0x27) // '
			{
				stream.print("\\'");
			}
			else if (c == 0x5C) // '\'
			{
				stream.print("\\\\");
			}
			else if (c < 0x7F)
			{
				stream.print(c);
			}
			else
			{
				printUnicode(c, stream);
			}
		}
	}
	
	private static void printUnicode(char c, PrintStream stream)
	{
		if (c <= 0x0F)
		{
			stream.print("\\u000" + Integer.toHexString(c));
		}
		else if (c <= 0xFF)
		{
			stream.print("\\u00" + Integer.toHexString(c));
		}
		else if (c <= 0x0FFF)
		{
			stream.print("\\u0"+Integer.toHexString(c));
		}
		else
		{
			stream.print("\\u"+Integer.toHexString(c));
		}
	}
	
	public static void usage()
	{
		System.out.println();
		System.out.println("Compiler [params] <source file name>");
		System.out.println();
		System.out.println("Compiles the source string file into a specified output file");
		System.out.println("  - if -j is used it compiles strings to the Java class being");
		System.out.println("     StringResources subclass");
		System.out.println();
		System.out.println("  -o < file name> ... specifies output file name");
		System.out.println("  -j <class name> ... specifies output java class name");
	}
	
	private static boolean parseParams(String[] args) throws IOException
	{
		if (args == null) return false;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < args.length; i++)
		{
			if (i > 0) buf.append(" ");
			String arg = args[i];
			if (arg.indexOf(' ')!=-1)
			{
				buf.append("\"" + arg+"\"");
			}
			else
			{
				buf.append(arg);
			}
		}
		StringTokenizer tokens = new StringTokenizer(buf.toString(), " ");
		while (true)
		{
			String token = nextParam(tokens);
			if (token == null) break;
			if (token.equals("-h"))
			{
				usage();
				return true;
			}
			else if (token.equals("-o"))
			{
				String fileName = nextParam(tokens);
				if (fileName == null)
				{
					throw new IOException("Missing file name after -o parameter");
				}
				else if (fileName.startsWith("-"))
				{
					throw new IOException("File name expected after -o, got: " + fileName);
				}
				m_outputFileName = fileName;
			}
			else if (token.equals("-j"))
			{
				String className = nextParam(tokens);
				if (className == null)
				{
					throw new IOException("Missing java class name after -j parameter");
				}
				else if (className.startsWith("-"))
				{
					throw new IOException("Java class name expected after -j, got: " + className);
				}
				m_javaClassName = className;
			}
			else
			{
				if (m_sourceFileName.length() != 0)
				{
					throw new IOException("Unexpected paameter " + token);
				}
				m_sourceFileName = token;
			}
		}
		return false;
	}
	
	private static String nextParam(StringTokenizer toks) throws IOException
	{
		if (!toks.hasMoreTokens()) return null;
		String nextToken = toks.nextToken();
		if (nextToken.startsWith("\""))
		{
			// handle strings with a space in them - the tokenizer breaks it so we have to
			// reassemble the string
			StringBuffer buf = new StringBuffer(nextToken.substring(1));
			while (true)
			{
				if (!toks.hasMoreTokens())
				{
					throw new IOException("Paremeter string not terminated");
				}
				nextToken = toks.nextToken();
				if (nextToken.endsWith("\""))
				{
					buf.append(" "+nextToken.substring(0, nextToken.length() - 1));
					break;
				}
				else
				{
					buf.append(" "+nextToken);
				}
			}
			return buf.toString();
		}
		return nextToken;
	}
	
	private static String m_sourceFileName = "";
	private static String m_outputFileName = "";
	private static String m_javaClassName = "";
}
