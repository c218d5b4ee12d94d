package com.seltevia.ConsoleApplication;

public class Version
{
   public static int getBuild()
   {
      return 48;
   }

   public static String getName()
   {
      return "com.seltevia.ConsoleApplication";
   }

   public static String getCopyright()
   {
      return "Copyright (c) 1996-2003, Northwind Labs";
   }

   public static String getInfo()
   {
      return getName() + " (build " + getBuild() + "), " + getCopyright();
   }
}
