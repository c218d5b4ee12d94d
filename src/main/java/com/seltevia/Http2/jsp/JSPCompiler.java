/*
 * Turns a template file into a compiled Java class in three steps. parse reads the file into an
 * ordered list of page objects, asking each translator in turn to claim the input. generate writes
 * a Java source in several passes over that list, using each object's printed flag so it is
 * emitted only once. compileJavaSource runs javac in-process on the result. compile chains the
 * three steps, writes progress to an optional stream and to JSPLogger, and logs any failure before
 * rethrowing it.
 */
package com.seltevia.Http2.jsp;

import com.seltevia.General.AppException;
import com.seltevia.General.DateTime;
import com.seltevia.General.Tools;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Translates a template into a Java source that extends com.seltevia.Http2.JSPPage, then compiles it
 * in-process with javac.
 */
public class JSPCompiler
{
    /**
     * Looks up the static translate(LineReader) method of each class in m_classNames by reflection
     * and stores them in the shared static m_methods. Errors are printed to System.err, not
     * thrown.
     */
    public JSPCompiler()
    {
        try
        {
            Class[] translateParams = new Class[1];
            translateParams[ 0] = Class.forName( "com.seltevia.Http2.jsp.LineReader");
            m_translateParams = translateParams;

            Method[] methods = new Method[ m_classNames.length];

            for( int i = 0; i < m_classNames.length; i++)
            {
                Class translateClass = Class.forName( m_classNames[ i]);
                methods[ i] = translateClass.getMethod( "translate", translateParams);
            }

            m_methods = methods;
        } // try{}
        catch( Exception x)
        {
            x.printStackTrace( System.err);
        }
    }

    // Private
    private static Method[] m_methods = null;
    private static Class[] m_translateParams = null;
    /**
     * Order matters: parse takes the first translator that returns a non-null object, so comments
     * are tried before all other tags.
     */
    private static final String[] m_classNames =
    {
        "com.seltevia.Http2.jsp.JSPComment",
        "com.seltevia.Http2.jsp.JSPHTMLCode",
        "com.seltevia.Http2.jsp.JSPDeclaration",
        "com.seltevia.Http2.jsp.JSPDirective",
        "com.seltevia.Http2.jsp.JSPExpression",
        "com.seltevia.Http2.jsp.JSPScript"
    };

    /**
     * Always throws; the message gets the file and line appended, e.g. "msg, file: a.jsp, line:
     * 12".
     */
    private void exception( String message, String fileName, int line)
    throws AppException
    {
        StringBuffer sb = new StringBuffer( message);
        sb.append( ", file: ");
        sb.append( fileName);
        sb.append( ", line: ");
        sb.append( line);

        throw new AppException( sb.toString());
    }

    // Parses source template and creates JSP Objects
    public LinkedList parse( File sourceFile)
    throws AppException
    {
        LinkedList objects = new LinkedList();
        LineReader lr = null;

        try
        {
            lr = new LineReader( sourceFile);

            Object[] arguments = { lr};

            for(;;)
            {
                String line = lr.getLine();
                if( line == null)
                break;

                // The line is read only to detect end of input and is pushed back, so each
                // translator starts reading from the same position.
                lr.ungetLine( line);

                for( int i = 0; i < m_methods.length; i++)
                {
                    JSPObject object = 
                        (JSPObject)m_methods[ i].invoke( 
                            null, 
                            arguments);

                    if( object != null)
                    {
                        if( object instanceof JSPDirectiveInclude)
                        {
                            // The include path is resolved by the directive against the including
                            // file, and a missing file or a directory aborts the whole parse.
                            File includeFile = ((JSPDirectiveInclude)object).getFile( sourceFile);
                            if( !includeFile.exists() ||
                                !includeFile.isFile())
                            {
                                exception( 
                                    "JSPCompiler.parse: directive include cannot find file " + includeFile.getAbsolutePath(), 
                                    lr.getFileName(), 
                                    lr.getLineNo());
                            }

                            objects.addAll( parse( includeFile));
                        }
                        else if( object instanceof JSPDirectivePage)
                        objects.addAll( ((JSPDirectivePage)object).getDirectiveCode( 8));
                        else
                        objects.addLast( object);

                        // After one translator claims input, the scan restarts from the first
                        // translator at the new reader position.
                        break;
                    }
                } // for( int i = 0; i < m_methods.length; i++)
            } // for(;;)
        } // try{}
        catch( IllegalAccessException x1)
        {
            exception( 
                "JSPCompiler.parse: " + x1, 
                lr.getFileName(), 
                lr.getLineNo());
        }
        catch( InvocationTargetException x2)
        {
            // getCause unwraps the translator's own exception, e.g. the unclosed-comment
            // IOException, so its message is reported.
            exception( 
                "JSPCompiler.parse: " + x2.getCause(),  
                lr.getFileName(), 
                lr.getLineNo());
        }
        catch( IOException x3)
        {
            exception( 
                "JSPCompiler.parse: " + x3, 
                lr.getFileName(), 
                lr.getLineNo());
        }
        finally
        {
            if( lr != null)
            lr.close();
        }

        return objects;
    } // public LinkedList parse( File sourceFile)

    public void generate( LinkedList objects, File destinationJavaFile)
    throws AppException
    {
        generate( objects, destinationJavaFile, null);
    }

    /**
     * Sections go out in a fixed order: header, imports, class line, declarations, processTemplate
     * body and closing brace. Each pass sets the printed flag on what it writes, so the same list
     * must not be passed to generate twice, or the second run skips every object. The package line
     * is written only when packageName is not blank.
     */
    public void generate( LinkedList objects, File destinationJavaFile, String packageName)
    throws AppException
    {
        PrintWriter out = null;

        try
        {
            // The class name is checked before the FileWriter opens, so a bad name fails without
            // creating or truncating the file.
            String className = getClassName( destinationJavaFile);

            out = new PrintWriter( new FileWriter( destinationJavaFile), true);
            printHeader( packageName, out);
            printImports( objects, out);
            printClassDeclaration( className, out);
            printDeclarations( objects, out);
            printProcessTemplate( objects, out);

            out.println( "}"); // closing the class
        } // try{}
        catch( IOException x)
        {
            throw new AppException( 
                "JSPCompiler.generate: exception " + x + 
                ", destination file: " + destinationJavaFile.getAbsolutePath());
        } // catch( IOException x)
        finally
        {
            Tools.closeStream( out);
        }
    } // public void generate( LinkedList objects, File destinationJavaFile, String packageName)

    /**
     * Strips ".java" from the file name, so "Page1.java" gives "Page1". A bare ".java" or a dotted
     * name such as "a.b.java" is rejected.
     */
    private String getClassName( File destinationJavaFile)
    throws IOException
    {
        String name = destinationJavaFile.getName();
        if( !name.endsWith( ".java"))
        throw new IOException( "Incorrect destination file name " + destinationJavaFile.getName() + ": <name>.java expected");

        name = name.substring( 0, name.length() - ".java".length());
        if( name.length() == 0 || name.indexOf( ".") != -1)
        throw new IOException( "Incorrect destination file name " + destinationJavaFile.getName() + ": <name>.java expected");

        return name;
    }

    private void printHeader( String packageName, PrintWriter out)
    {
        out.println( "/*");
        out.println( " * Copyright (c) 2003 Acme Corp. All Rights Reserved.");
        out.println( " *");
        out.println( " * This is proprietary source code of Acme Corp.");
        out.println( " *");
        out.println( " * The copyright notice above does not evidence any actual or intended");
        out.println( " * publication of such source code.");
        out.println( " */");

        if( packageName != null && packageName.trim().length() > 0)
        {
            out.println( "package " + packageName + ";");
            out.println();
        }

        out.println( "import java.util.*;");
        out.println( "import java.io.*;");
        out.println();
        out.println( "import com.seltevia.General.*;");
        out.println( "import com.seltevia.Http2.*;");
        out.println();
    }

    /**
     * Only import declarations are written here, at level 0 so they land outside the class body.
     */
    private void printImports( LinkedList objects, PrintWriter out)
    throws IOException
    {
        for( Iterator it = objects.iterator(); it.hasNext(); )
        {
            JSPObject object = (JSPObject)it.next();
            if( object.getPrinted())
            continue;

            if( object instanceof JSPDeclaration &&
                ((JSPDeclaration)object).isImport())
            {
                object.generateJava( 0, out);
                object.setPrinted( true);
            }
        } // for( Iterator it = objects.iterator(); it.hasNext(); )
    }

    private void printClassDeclaration( String className, PrintWriter out)
    {
        out.println();
        out.println();
        out.println( "/**");
        out.println( " * Generated by: " + Version.getVersion());
        out.println( " * Date: " + DateTime.getHttpTimeStr());
        out.println( " */");
        out.println( "public class " + className + " extends com.seltevia.Http2.JSPPage");
        out.println( "{");
    }

    /**
     * Writes the remaining declarations at indent 4 as class members, and adds the banner comments
     * only if there is at least one.
     */
    private void printDeclarations( LinkedList objects, PrintWriter out)
    throws IOException
    {
        boolean firstFound = false;
        for( Iterator it = objects.iterator(); it.hasNext(); )
        {
            JSPObject object = (JSPObject)it.next();
            if( object.getPrinted())
            continue;

            if( object instanceof JSPDeclaration &&
                !((JSPDeclaration)object).isImport())
            {
                if( !firstFound)
                {
                    firstFound = true;
                    out.println();
                    out.println( "/****************************************************************");
                    out.println( " * Beginning of declaration section - from <%! ... %> directives");
                    out.println( " */");
                    out.println();
                }

                object.generateJava( 4, out);
                object.setPrinted( true);
            }
        } // for( Iterator it = objects.iterator(); it.hasNext(); )

        if( firstFound)
        {
            out.println();
            out.println( "/*");
            out.println( " * End of declaration section");
            out.println( " ****************************************************************/");
            out.println();
        }
    } // private void printDeclarations( LinkedList objects, PrintWriter out)

    /**
     * Page directives are written first, then HTML, scripts and expressions in source order inside
     * a try at indent 12. The generated catch logs the exception and prints its stack trace into
     * the page.
     */
    private void printProcessTemplate( LinkedList objects, PrintWriter out)
    throws IOException
    {
        out.println();
        out.println( JSPObject.spaces( 4) + "/**");
        out.println( JSPObject.spaces( 4) + " * Main page mehod");
        out.println( JSPObject.spaces( 4) + " */");
        out.println( JSPObject.spaces( 4) + "public void processTemplate( HttpParams p) throws IOException");
        out.println( JSPObject.spaces( 4) + "{");
        out.println( JSPObject.spaces( 8) + "try");
        out.println( JSPObject.spaces( 8) + "{");

        for( Iterator it = objects.iterator(); it.hasNext(); )
        {
            JSPObject object = (JSPObject)it.next();
            if( object.getPrinted())
            continue;

            if( object instanceof JSPDirectivePage)
            {
                ((JSPDirectivePage)object).generateJava( 12, out);
                object.setPrinted( true);
            }
        } // for( Iterator it = objects.iterator(); it.hasNext(); )

        for( Iterator it = objects.iterator(); it.hasNext(); )
        {
            JSPObject object = (JSPObject)it.next();
            if( object.getPrinted())
            continue;

            if( object instanceof JSPHTMLCode ||
                object instanceof JSPScript ||
                object instanceof JSPExpression)
            {
                object.generateJava( 12, out);
                object.setPrinted( true);
            }
        } // for( Iterator it = objects.iterator(); it.hasNext(); )

        out.println();
        out.println( JSPObject.spaces( 8) + "}");
        out.println( JSPObject.spaces( 8) + "catch( Exception x)");
        out.println( JSPObject.spaces( 8) + "{");
        out.println( JSPObject.spaces( 12) + "try");
        out.println( JSPObject.spaces( 12) + "{");
        out.println( JSPObject.spaces( 16) + "com.seltevia.Http2.jsp.JSPLogger.get().printException( x, 1);");
        out.println( JSPObject.spaces( 12) + "}");
        out.println( JSPObject.spaces( 12) + "catch( Exception ex)");
        out.println( JSPObject.spaces( 12) + "{");
        out.println( JSPObject.spaces( 12) + "}");
        out.println( JSPObject.spaces( 12) + "p.ps().println();");
        out.println( JSPObject.spaces( 12) + "p.ps().println( \"<HR>\");");
        out.println( JSPObject.spaces( 12) + "p.ps().println( \"<PRE>\");");
        out.println( JSPObject.spaces( 12) + "java.io.StringWriter jspTraceWriter = new java.io.StringWriter();");
        out.println( JSPObject.spaces( 12) + "x.printStackTrace( new java.io.PrintWriter( jspTraceWriter, true));");
        // The generated code escapes "&" before "<" and ">", so a trace line like "<init>" becomes
        // "&lt;init&gt;" without the new ampersands being escaped again.
        out.println( JSPObject.spaces( 12) + "p.ps().print( jspTraceWriter.toString().replace( \"&\", \"&amp;\").replace( \"<\", \"&lt;\").replace( \">\", \"&gt;\"));");
        out.println( JSPObject.spaces( 12) + "p.ps().println( \"</PRE>\");");
        out.println( JSPObject.spaces( 12) + "p.ps().println( \"</HR>\");");
        out.println( JSPObject.spaces( 8) + "}");
        out.println( JSPObject.spaces( 4) + "}");
    } // private void printProcessTemplate( LinkedList objects, PrintWriter out)

    /**
     * Checks first that javac's Main class can be loaded, then builds the command as "-classpath
     * cp -d dir options... source", adding each part only when given. Compiler output is captured,
     * and a nonzero result throws with that text.
     */
    private void compileJavaSource( 
        File sourceFile, 
        File destinationDir, 
        String classPath, 
        String[] compilerOptions,
        PrintStream ps)
    throws AppException
    {
        try
        {
            Class.forName( "com.sun.tools.javac.Main");
        } // try{}
        catch( Exception x)
        {
            throw new AppException( 
                "JSPCompiler.compileJavaSource: Cannot locate com.sun.tools.javac.Main. " + 
                "Probably running under JRE or tools.jar missing");
        }

        if( sourceFile == null)
        throw new AppException( "JSPCompiler.compileJavaSource: source file is missing");

        List args = new LinkedList();
        if( classPath != null)
        {
            args.add( "-classpath");
            args.add( classPath);
        }

        if( destinationDir != null)
        {
            args.add( "-d");
            args.add( destinationDir.getAbsolutePath());
        }

        if( compilerOptions != null && compilerOptions.length > 0)
        {
            for( int i = 0; i < compilerOptions.length; i++)
            args.add( compilerOptions[ i]);
        }

        args.add( sourceFile.getAbsolutePath());

        StringBuffer sb = new StringBuffer( "javac");
        String[] arguments = new String[ args.size()];
        int i = 0;
        for( Iterator it = args.iterator(); it.hasNext(); i++)
        {
            String str = (String)it.next();
            arguments[ i] = str;
            sb.append( " ");
            sb.append( str);
        }

        // The assembled command is only echoed for logging; the compiler receives the arguments
        // array.
        println( "Launching " + sb.toString(), ps, 2); // com.sun.tools.javac.Main.compile()
        CharArrayWriter cw = new CharArrayWriter();
        PrintWriter pw = new PrintWriter( cw);
        int error = com.sun.tools.javac.Main.compile( arguments, pw);
        pw.close();

        if( error == 0)
        println( "Compiled without errors.", ps, 2);
        else
        {
            println( "Compilation error " + cw.toString(), ps, 1);
            throw new AppException( "JSPCompiler.compileJavaSource: javac error " + cw.toString());
        }
    } // private void compileJavaSource( File sourceFile, File destinationDir, String classPath, String[] compilerOptions, PrintStream ps)

    private static void println( PrintStream ps)
    {
        println( ps, 1);
    }

    private static void println( String message, PrintStream ps)
    {
        println( message, ps, 1);
    }

    private static void println( PrintStream ps, int level)
    {
        println( "", ps, level);
    }

    /**
     * Writes to ps only when it is non-null, but always passes the message and level to JSPLogger.
     * The overloads without a level use 1.
     */
    private static void println( String message, PrintStream ps, int level)
    {
        if( ps != null)
        ps.println( message);

        JSPLogger.get().println( message, level);
    }

    /**
     * The Java source is written to destinationDir as className + ".java", and javac's -d puts the
     * class file under the same directory. No package name is passed to generate, so the class is
     * generated without a package line.
     */
    public static void compile( 
        File sourceFile, 
        File destinationDir,
        String className,
        String classPath,
        String[] compilerOptions,
        PrintStream ps)
    throws AppException
    {
        File destinationJavaFile = 
            new File( 
                destinationDir, 
                className + ".java");

        JSPCompiler compiler = new JSPCompiler();

        try
        {
            println( ps, 2);
            println( "1. Parsing source file " + sourceFile.getAbsolutePath() + "...", ps, 2);
            LinkedList parsedObjects = compiler.parse( sourceFile);

            println( "2. Generating target java file " + destinationJavaFile.getAbsolutePath() + "...", ps, 3);
            compiler.generate( parsedObjects, destinationJavaFile);

            println( "3. Compiling generated java file into a class file...", ps, 3);
            compiler.compileJavaSource( 
                destinationJavaFile, 
                destinationDir, 
                classPath, 
                compilerOptions,
                ps);
        } // try{}
        catch( AppException x)
        {
            JSPLogger.get().printException( x, 1);
            throw x;
        }
    } // public static void compile( ...)
} // public class JSPCompiler
