package com.seltevia.General;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Launch external command. Provides an extended feature set over standard
 * java.lang.Process in that the command invocation line can be parsed into
 * arguments, environment variables can be set prior to invoking command and
 * command can be run with a working directory.
 */

public class Launcher
{
  /**
   * Execute external command using current CWD and environment variables.
   *        @param command command to execute, including arguments
   *        @throws IOException on failure
   */

  public static Process exec (String command)
    throws IOException
  {
    // All overloads funnel into the five-argument String[] form. Null arguments select the
    // defaults.
    return exec (command, null, null, null, null);
  }

  /**
   * Execute external command using current CWD and environment variables. 
   * Add supplied environment variables to list before running command.
   *        @param command command to execute, including arguments
   *        @param envv environment variables to add before command execution
   *        @throws IOException on failure
   */

  public static Process exec (String command, String [] envv)
    throws IOException
  {
    return exec (command, envv, null, null, null);
  }

  /**
   * Execute external command using current CWD and environment variables. 
   * Add supplied environment variables to list before running command.
   *        @param command command to execute, including arguments
   *        @param envv environment variables to add before command execution
   *        @param cwd current working directory for command
   *        @throws IOException on failure
   */

  public static Process exec (String command, String [] envv, File cwd)
    throws IOException
  {
    return exec (command, envv, cwd, null, null);
  }

  /**
   * Execute external command using current CWD and environment variables. 
   * Add supplied environment variables to list before running command.
   *        @param command command to execute, including arguments
   *        @param envv environment variables to add before command execution
   *                    (can be <CODE>null</CODE>)
   *        @param cwd current working directory for command, or
   *                   <CODE>null</CODE> for current CWD
   *        @param out output stream to receive command stdout, or
   *                   <CODE>null</CODE> for no output
   *        @throws IOException on failure
   */

  public static Process exec (String command, String [] envv, File cwd, OutputStream out)
    throws IOException
  {
    return exec (command, envv, cwd, out, null);
  }

  /**
   * Execute external command using current CWD and environment variables. 
   * Add supplied environment variables to list before running command.
   *        @param command command to execute, including arguments
   *        @param envv environment variables to add before command execution
   *                    (can be <CODE>null</CODE>)
   *        @param cwd current working directory for command, or
   *                   <CODE>null</CODE> for current CWD
   *        @param out output stream to receive command stdout, or
   *                   <CODE>null</CODE> for no output
   *        @param err error stream to receive command stderr, or
   *                   <CODE>null</CODE> for no stderr output
   *        @throws IOException on failure
   */

  public static Process exec (String command, String [] envv, File cwd, OutputStream out, OutputStream err)
    throws IOException
  {
    // Parse command string as tokens

    StringParser parser = new StringParser (command);
    // The command line is split by StringParser. A parse error is rethrown as IOException so every
    // exec variant shares one checked exception.
    Vector vec = new Vector();
    try {
      while (parser.hasMoreTokens())
        vec.addElement (parser.nextToken());
    } catch (AppException e) {
      throw new IOException (e.toString());
    }

    // Convert vector to string array

    String [] cmd = new String [vec.size()];
    int i = 0;
    
    // Tokens keep their order, so cmd[0] is the program to run.
    for (Enumeration en = vec.elements(); en.hasMoreElements(); )
      cmd [i++] = (String)en.nextElement();

    return exec (cmd, envv, cwd, out, err);
  }

  /**
   * Execute external command using current CWD and environment variables. 
   *        @param cmd command to run (tokenized)
   *        @throws IOException on failure
   */

  public static Process exec (String [] cmd)
    throws IOException
  {
    return exec (cmd, null, null, null, null);
  }

  /**
   * Execute external command using current CWD and environment variables. 
   * Add supplied environment variables to list before running command.
   *        @param cmd command to run (tokenized)
   *        @param envv environment variables to add before command execution
   *                    (can be <CODE>null</CODE>)
   *        @throws IOException on failure
   */

  public static Process exec (String [] cmd, String [] envv)
    throws IOException
  {
    return exec (cmd, envv, null, null, null);
  }

  /**
   * Execute external command using current CWD and environment variables. 
   * Add supplied environment variables to list before running command.
   *        @param cmd command to run (tokenized)
   *        @param envv environment variables to add before command execution
   *                    (can be <CODE>null</CODE>)
   *        @param cwd current working directory for command, or
   *                   <CODE>null</CODE> for current CWD
   *        @throws IOException on failure
   */

  public static Process exec (String [] cmd, String [] envv, File cwd)
    throws IOException
  {
    return exec (cmd, envv, cwd, null, null);
  }

  /**
   * Execute external command using current CWD and environment variables. 
   * Add supplied environment variables to list before running command.
   *        @param cmd command to run (tokenized)
   *        @param envv environment variables to add before command execution
   *                    (can be <CODE>null</CODE>)
   *        @param cwd current working directory for command, or
   *                   <CODE>null</CODE> for current CWD
   *        @param out output stream to receive command stdout, or
   *                   <CODE>null</CODE> for no output
   *        @throws IOException on failure
   */

  public static Process exec (String [] cmd, String [] envv, File cwd, OutputStream out)
    throws IOException
  {
    return exec (cmd, envv, cwd, out, null);
  }

  /**
   * Execute external command using current CWD and environment variables. 
   * Add supplied environment variables to list before running command.
   *        @param cmd command to run (tokenized)
   *        @param envv environment variables to add before command execution
   *                    (can be <CODE>null</CODE>)
   *        @param cwd current working directory for command, or
   *                   <CODE>null</CODE> for current CWD
   *        @param out output stream to receive command stdout, or
   *                   <CODE>null</CODE> for no output
   *        @param err error stream to receive command stderr, or
   *                   <CODE>null</CODE> for no stderr output
   *        @throws IOException on failure
   */

  public static Process exec (String [] cmd, String [] envv, File cwd, OutputStream out, OutputStream err)
    throws IOException
  {
    // Execute with or without supplied/default CWD

    Process p;
    // With a null cwd, the two-argument exec is used and the child starts in this process's
    // working directory.
    if (cwd == null)
      p = Runtime.getRuntime().exec (cmd, makeenv (envv));
    else
      p = Runtime.getRuntime().exec (cmd, makeenv (envv), cwd);

    // Collect the command's stdout and stderr

    StreamGobbler.read (p.getInputStream(), out);
    // Both output pipes are handed to StreamGobbler before returning. A child process that fills
    // an unread pipe buffer can block.
    StreamGobbler.read (p.getErrorStream(), err);

    return p;
  }

  /**
   * Compile environment list as "key=value" strings.
   */

  private static String [] makeenv (String [] envv)
  {
    // Start from a copy of the parent's environment variables

    Properties envp = new Properties();
    envp.putAll (System.getenv());

    // Add/replace supplied envv variable to current environment

    if (envv != null) {
      // The base set is the parent's operating-system environment.
      // Runtime.exec always receives a non-null array here, so the child sees the parent's
      // environment variables plus envv.
      for (int i=0; i<envv.length; i++) {
        if (envv [i] != null) {
          String key = "";
          String value = "";
          int j = envv [i].indexOf ("=");
          // An entry without "=" gets an empty value. Key and value are trimmed, so " PATH = /bin
          // " becomes PATH=/bin. Later entries override earlier ones and same-named variables,
          // and null entries are skipped.
          if (j == -1)
            key = envv [i].trim();
          else {
            key = envv [i].substring (0, j).trim();
            value = envv [i].substring (j+1).trim();
          }
          envp.put (key, value);
        }
      }
    }

    // Compile environement

    String [] env = new String [envp.size()];
    int i = 0;

    // Properties keys come out in no fixed order, so neither do the env entries.
    for (Enumeration en = envp.keys(); en.hasMoreElements(); ) {
      String key = (String)en.nextElement();
      String value = envp.getProperty (key);
      env [i++] = new StringBuffer().append(key).append("=").append(value).toString();
    }

    return env;
  }

}
