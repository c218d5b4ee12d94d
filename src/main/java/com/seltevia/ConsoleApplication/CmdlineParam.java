/*
 * Binds one command-line parameter to a public handler method on a given object, found by
 * reflection when the binding is created. handle() calls that method with the ParamParser and
 * turns its return value into a boolean. It also makes every failure surface as AppException.
 */
package com.seltevia.ConsoleApplication;

import com.seltevia.General.AppException;
import com.seltevia.General.ParamParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class CmdlineParam {
   CmdlineParam(Object o,String param,String argDescription,String description) {
      m_obj = o;
      // the handler is the public method "cl_<param>(ParamParser)" of the given object
      String handlerName = "cl_"+param;
      // getMethod finds only public methods, inherited ones included, so a missing or non-public
      // handler fails at construction rather than while parsing.
      try { m_handler = o.getClass().getMethod(handlerName,m_handlerParameterTypes); }
      catch (NoSuchMethodException nsmExc) {
         throw new RuntimeException("CmdlineParam constructor fails, method "+handlerName+" not found in class "+o.getClass().getName());
      }
      m_param = param;
      m_argDescription = argDescription;
      m_description = description;
   }

   String param() { return m_param; }
   String argDescription() { return m_argDescription; }
   String description() { return m_description; }

   boolean handle(ParamParser pp) throws AppException { 
      try { 
         Object result = m_handler.invoke(m_obj,new Object[]{pp});
         // a Boolean returned by the handler is the result; any other return value means success
         if (result != null && result.getClass().equals(booleanClass == null?
                                                        (booleanClass = classForName("java.lang.Boolean")):booleanClass))
            return ((Boolean)result).booleanValue();
         else
            return true;
      }
      catch (Exception exc) {
         // An AppException raised directly passes through unchanged.
         if (exc instanceof AppException) throw (AppException)exc;
         Throwable failure = exc;
         // Reflection wraps the handler's own exceptions in InvocationTargetException, so
         // unwrapping it lets an AppException such as the bad-port error from cl_ap reach the
         // caller as is.
         if (exc instanceof InvocationTargetException) {
            Throwable invokeExc = ((InvocationTargetException)exc).getCause();
            if (invokeExc instanceof AppException) throw (AppException)invokeExc;
            if (invokeExc != null) failure = invokeExc;
         }
         // Any other failure is printed to standard error and rethrown as AppException, carrying
         // the cause's message.
         System.err.println(failure.getMessage());
         throw new AppException("fatal handler failure: "+failure.getMessage());
      }
   }

   private Object m_obj = null;
   private String m_param = null;
   private String m_argDescription = null;
   private String m_description = null;
   private Method m_handler = null;

   // method signature for use in parameter handlers
   private static Class[] m_handlerParameterTypes = 
      new Class[]{(CmdlineParam.paramParserClass == null? (CmdlineParam.paramParserClass = classForName("com.seltevia.General.ParamParser")):CmdlineParam.paramParserClass)};

   static Class classForName(String className) {
      try { return Class.forName(className); }
      catch (ClassNotFoundException ce_exc) { throw new NoClassDefFoundError(ce_exc.getMessage()); }
   }

   /**
    * Class objects cached on first use by classForName; paramParserClass is filled while
    * m_handlerParameterTypes is built.
    */
   static Class paramParserClass;
   static Class booleanClass;
}
