package com.seltevia.ConsoleApplication;

import com.seltevia.Http2.Html;
import com.seltevia.Http2.HtmlFilterOutputStream;
import com.seltevia.Http2.HttpParams;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;

/**Command HTML processor.

This class defines an HTML template processor used to invoke the command using HTTP requests made
from a web browser. The command to be performed is a single string. The template optionally
accepts the "sid" parameter that represents the session ID.

The class instance values are shared by all threads performing this class method. */
public class Command extends Html {
   /**
    * Outside a WebBasedMain application nothing is written, not even an error page.
    */
   public void processTemplate(HttpParams params) throws IOException {
      // we work only in WebBasedMain mode and incorrect usage of this class
      // we rather send no response at all then send something which does not represent SOMETHING really valid
      if (!(StandardMain.get() instanceof WebBasedMain)) return;
      WebBasedMain webMain = (WebBasedMain)StandardMain.get();
      
      // check once whether the application declares isCommandAllowed(HttpParams)
      if (!m_isCommandAllowedMethodChecked) {
         // The flag is set after the scan, so no request sees it before the scan result is
         // recorded.
         // getDeclaredMethods sees only methods declared by the concrete class, so an
         // isCommandAllowed(HttpParams) inherited from an intermediate class is not detected.
         Method[] methods = webMain.getClass().getDeclaredMethods();
         for (int i=0;i<methods.length;i++) { 
            if (methods[i].getName().equals("isCommandAllowed")) {
               Class[] paramTypes = methods[i].getParameterTypes();
               if (paramTypes.length > 0 && paramTypes[0].getName().equals("com.seltevia.Http2.HttpParams")) {
                  m_useNewIsCommandAllowed = true;
                  break;
               }
            }
         }
         m_isCommandAllowedMethodChecked = true;
      }
      // the parameterless check is always applied as well
      if (m_useNewIsCommandAllowed && !webMain.isCommandAllowed(params)) { 
         params.hps().setResponseCode(403);
         return;
      }
      // A refused request gets status 403 and no body.
      if (!webMain.isCommandAllowed()) { 
         params.hps().setResponseCode(403);
         return;
      }
      
      params.ps().println("<html>");
      params.ps().println("<title>"+webMain.getInfoString()+"</title>");
      params.ps().println("<body>");
      params.ps().println("<tt><pre>");
      // Help text and command output pass through the filter stream; the page markup is written to
      // params.ps() directly.
      PrintStream ps = new PrintStream(new HtmlFilterOutputStream(params.ps()),true);
      webMain.printConsoleHelp(ps);
      ps.flush();
      params.ps().println("</pre></tt>");
      params.ps().println("<form method=\"POST\" action=\"com.seltevia.ConsoleApplication.Command.class\">");
      // The session ID is echoed into the form, escaped, so it is sent again with the POST.
      if (params.has("sid"))
         params.ps().println("  <input type=\"hidden\" name=\"sid\" value=\""+escapeHtml(params.get("sid"))+"\">");
      params.ps().println("  Command: <input type=\"text\" name=\"cmd\" value=\"\">&nbsp;&nbsp;<input type=\"submit\" value=\"  Submit  \">");
      params.ps().println("</form>");
      // With no "cmd" parameter the page shows only the help and the form.
      String cmd = params.get("cmd","");
      if (cmd.length() > 0) {
         params.ps().println("<hr>");
         params.ps().println("<h3>Performing command \""+escapeHtml(cmd)+"\":</h3>");
         params.ps().println("<tt><pre>");
         webMain.consoleCommand(cmd,null,ps);
         ps.flush();
         params.ps().println("</pre></tt>");
         params.ps().println("<hr>");
      }
      params.ps().println("</body>");
      params.ps().println("</html>");
   }

   // escapes request values before they are written into the page
   private static String escapeHtml(String s) {
      // Null passes through; otherwise e.g. a<"b" becomes a&lt;&quot;b&quot;.
      if (s == null) return null;
      StringBuffer b = new StringBuffer();
      for (int i=0;i<s.length();i++) {
         char c = s.charAt(i);
         switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&#39;"); break;
            default: b.append(c);
         }
      }
      return b.toString();
   }
   
   private volatile boolean m_isCommandAllowedMethodChecked = false;
   private volatile boolean m_useNewIsCommandAllowed = false;
}
