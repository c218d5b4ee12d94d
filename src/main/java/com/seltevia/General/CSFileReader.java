/*
 * Opens a file as a character reader and, on request, rejects it when the requested last name
 * component differs from that of its canonical path, such as in letter case. Each constructor
 * opens the file through FileReader first and then calls the static checkCase for the same name or
 * File. A mismatch raises FileNotFoundException naming both spellings.
 */
package com.seltevia.General;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

//--------------------------------------------------------------------
public class CSFileReader extends FileReader
{
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public CSFileReader(String name, boolean checkCase) throws IOException
  {
    super(name);
    
    // The check runs after the reader is open, since the superclass call must come first.
    if (checkCase) checkCase(name);
  }
  
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public CSFileReader(File file, boolean checkCase) throws IOException
  {
    super(file);
    
    if (checkCase) checkCase(file);
  }
  
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public static void checkCase(String reqFile) throws IOException
  {
    // A name string is made absolute through FileName.getAbsoluteFile before comparing; the File
    // overload compares the File's own name directly.
    File file = FileName.getAbsoluteFile(reqFile);
    
    String reqFileName = file.getName();
    String realFileName = new File(file.getCanonicalPath()).getName();

    if (!reqFileName.equals(realFileName))
    {
      throw new FileNotFoundException("Requested file " + reqFile + 
        " differs in case from the real file " + realFileName);
    }
  }
  
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public static void checkCase(File file) throws IOException
  {
    String reqFileName = file.getName();
    String realFileName = new File(file.getCanonicalPath()).getName();

    if (!reqFileName.equals(realFileName))
    {
      throw new FileNotFoundException("Requested file " + file.getPath() + 
        " differs in case from the real file " + realFileName);
    }
  }
}
//====================================================================
