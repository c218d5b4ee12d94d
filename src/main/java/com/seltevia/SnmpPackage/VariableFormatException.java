package com.seltevia.SnmpPackage;

import com.seltevia.General.AppException;

/**
 * This class can be used as a specific subclass to AppException for formatting errors
 * from parsing configuration files.
 */
public class VariableFormatException extends AppException
{
   /** 
    * Constructor
    * @param message is the primary error message identifying the entry in the source if possible.
    * @param name is the name of the entry (null if not applicable)
    * @param valueSource is the entry value that caused error
    * @param type is the type of the entry
    */
   public VariableFormatException(String message, String name, String valueSource, int type)
   {
      // Only the message goes to AppException; name, value and type are kept here for callers to
      // inspect.
      super(message);
      m_name = name;
      m_valueSource = valueSource;
      m_type = type;
   }
   
   private String m_name; // source name for the error of null if unknown
   private String m_valueSource; // source value for the error or null if unknown
   /**
    * Stored as given; no range is checked, and name and valueSource may be null.
    */
   private int m_type; // condition type
   
   /**
    * retrieves the entry name which caused error
    */
   public String getName()
   {
      return m_name;
   }
   
   /**
    * retrieves the entry value which caused error
    */
   public String getValueSource()
   {
      return m_valueSource;
   }
   
   /**
    * retrieves the message type for the entry which caused error
    */
   public int getType()
   {
      return m_type;
   }
}
