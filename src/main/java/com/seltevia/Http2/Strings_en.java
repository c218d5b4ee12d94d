/*
 * Supplies the English string table for the HTTP server: thread names, console configuration dump
 * lines, error pages and messages, log messages, the fixed 503 busy response, and queue statistics
 * lines. The comment above an entry lists what each numbered placeholder receives; for example,
 * {0} is a URL and {1} a port. The _en suffix follows the resource bundle naming scheme, so this
 * bundle serves English locales.
 */
package com.seltevia.Http2;

import java.util.ListResourceBundle;

/**
 * String resources
 */
public class Strings_en extends ListResourceBundle
{

  /**
   * Made public here, although the superclass declares it protected. It returns the same static
   * array on every call rather than a copy, so a caller that changes an element changes the table.
   */
  public Object[][] getContents()
  {
    // ListResourceBundle builds its key lookup from this array, so each row must be a pair with a
    // String key first and the value second.
    return m_contents;
  }

  /**
   * Keys are shared with the code that looks them up, such as the jvmreporting and oqreporting
   * forbidden messages and the queue overflow log line, so renaming a key means changing every
   * lookup that uses it. The http.server.busy entries are complete header lines printed verbatim
   * in this order: the status line, Server with the build number as {0}, Date, Content-Type, then
   * a blank line and the body.
   */
  static final Object m_contents[][] = { { "HttpServer.serverThreadName", "HttpServer" },
      { "SecureHttpServer.serverThreadName", "SecureHttpServer" },
      // normal strings
      // 0 - URL
      { "console.http.connect.info.80", "In your Web browser, open \"http://{0}\"." },
      // 0 - URL, 1 - port
      { "console.http.connect.info.other", "In your Web browser, open \"http://{0}:{1}\"." },
      // debugging strings
      { "console.http.dump.appdir", "  LogicalAppDirectory   = {0}" },
      { "console.http.dump.appname", "  ApplicationName       = {0}" },
      { "console.http.dump.appversion", "  ApplicationVersion    = {0}" },
      { "console.http.dump.servername", "  ServerName            = {0}" },
      { "console.http.dump.class", "  SessionClassName      = {0}" },
      { "console.http.dump.encoding", "  CharacterEncoding     = {0}" },
      { "console.http.dump.entrypages", "  EntryPages            = " },
      { "console.http.dump.entrypagsp", "                          " },
      { "console.http.dump.errorpage", "  ErrorPage             = {0}" },
      { "console.http.dump.freepages", "  Free Pages            = " },
      { "console.http.dump.freepagsp", "                          " },
      { "console.http.dump.heading", "HTTP Server Configuration:" },
      { "console.http.dump.heading2", "=========================" },
      { "console.http.dump.imagedir", "  LogicalImageDirectory = {0}" },
      { "console.http.dump.package", "  PageObjectPackageName = {0}" },
      { "console.http.dump.macro", "  MacroObjectPackageName= {0}" },
      { "console.http.dump.classrepository", "  ClassRepository       = {0}" },
      { "console.http.dump.port", "  Port                  = {0}" },
      { "console.http.dump.startpage", "  StartPage             = {0}" },
      { "console.http.dump.templates", "  TemplateLocation      = {0}" },
      { "console.http.dump.timeout", "  SessionTimeout [s]    = {0}" },
      { "console.http.dump.expiration", "  Static Page Caching For [days]= {0}" },
      { "console.http.dump.queuecount", "  Processing Queues     = {0}" },
      { "console.http.dump.clientthreads", "  Request Threads Limit = {0}" },
      { "console.http.dump.clientqueue", "  Request Queue Limit   = {0}" },
      // 0 - port
      { "console.http.port.info", "Server listens on port {0}." },
      { "console.http.dump.jsp.enabled", "  JSP Processing Enabled: {0}" },
      { "console.http.dump.jsp.compiler.enabled", "  JSP Compiler Enabled: {0}" },
      // error messages
      // 0 - template name
      { "error.message.cannot.instantiate.page.title", "Cannot instantiate page {0}" },
      { "error.message.cannot.open.file", "Cannot open file {0}" },
      { "error.message.cannot.find.file", "Cannot find file {0}" },
      { "error.message.cannot.save.file", "Cannot save file {0}" },
      { "error.message.cannot.delete.file", "Cannot delete file {0}" },
      // 0 - error message, 1) templatefile
      { "error.message.error.reading.file", "Error {0} while reading file {1}" },
      // 0 - object name
      { "error.message.cannot.instantiate", "Cannot instantiate resource {0}" },
      { "error.message.put.in.directory.in.put", "Your path to the file is bad." },
      // 0 - assumed length value, 1 - real length value
      { "error.message.bad.length.in.put",
          "Your specified file content length ({0}) and real file content length ({1}) are different." },
      { "error.message.content.length.missing.in.put", "Content-Length field missing in PUT request's header" },
      { "error.message.content.length.missing.in.post", "Content-Length field missing in POST request's header" },
      { "error.message.content.length.not.numeric", "Content-Length field in request header is not numeric: {0}" },
      { "error.message.post.body.format.error",
          "Unexpected end of input stream encountered (probably POST body format error)" },
      // 0 - url without the file name
      { "error.message.file.name.missing.in.url", "File name is missing in URL: {0}" },
      // 0 - file name
      { "error.message.fileupload.file.exists", "File {0} exists already" },
      { "error.message.fileupload.http.encoding.mismatch", "HTTP encoding mismatch" },
      { "error.message.fileupload.missing.file.name", "File name was not specified" },
      { "error.message.fileupload.relative.paths.forbidden", "Relative paths not allowed in file upload" },
      // 0 - app name
      { "error.message.incorrect.app.name", "Application path not found: {0}" },
      // 0 - appname
      { "error.message.invokable.command.error", "%invoke {0} ... {1} %\");" },
      { "error.message.invokable.command.error.missing.bracket", "Missing closing bracket" },
      { "error.message.invokable.command.error.missing.class", "Missing class name" },
      { "error.message.invokable.command.error.missing.method", "Missing method name" },
      { "error.message.invokable.command.error.not.registered", "Target object not registered" },
      { "error.message.license.expired.body",
          "Your license to use this software expired. Please contact <A HREF=mailto:info@acme.example>Acme Software</A> to obtain a valid license." },
      { "error.message.license.expired.title", "<B>License Expired</B>" },
      // 0 - request
      { "error.message.missing.page.name", "Page name is missing after the session code: {0}" },
      // 0 - request
      { "error.message.missing.session.code", "Session code is missing: {0}" },
      { "error.message.path.missing.in.HTTP.request", "Path missing in HTTP request line" },
      { "error.message.relative.addressing.forbidden", "Relative paths are not allowed" },
      { "error.message.forbidden", "Access to the resource is forbidden" },
      { "error.message.oqreporting.forbidden", "ObjectQueue reporting is disabled" },
      { "error.message.jvmreporting.forbidden", "JVM reporting is disabled" },
      { "error.message.authorization.failure", "You are not authorized to access this resource" },
      // 0 - error
      { "error.message.request.read.failed", "Error {0} during HTTP request read" },
      { "error.message.text.no.session.exists",
          "<h1>You Are Not Logged In</h1>Follow <b><A HREF=\"/\" TARGET=\"_top\">the link to log in</A></B>, please." },
      { "error.message.title.cannot.find.template", "Cannot find template: " },
      { "error.message.title.no.session.exists", "You Are Not Logged In" },
      { "error.message.title.reading.page.template", "Reading page template: " },
      // 0 - HTTP version
      { "error.message.unsupported.HTTP.version", "HTTP request version {0} is not supported." },
      // 0 - HTTP method
      { "error.message.unsupported.request.type", "HTTP request method {0} is not supported." },
      // 0 - code explanation, 1 - code
      { "error.page.default.contents.body", "<HR><P>{0}<P>{1}<HR></BODY></HTML>" },
      // 0 - code explanation, 1 - code
      { "error.page.default.contents.header", "<HTML><TITLE>{0} {1}</TITLE><BODY><H1>Error</H1>" },
      // response template:
      // 0 - code, 1 - text of the code, 2 - full message
      { "error.response.template", "<HTML><HEAD><TITLE>{0} {1}</TITLE></HEAD><BODY><EM>{2}</EM></BODY></HTML>" },
      // parameter 0 - code, parameter 1 - errmessage
      { "error.response.message", "<hr><h1>Application Error {0}</h1>{1}" },
      // access manager errors:
      // 0 - name
      { "error.cannot.find.access.manager", "Cannot find AccessManager class {0}. Using default AccessManager." },
      // 0 - name
      { "error.access.manager.wrong",
          "AccessManager class {0} does not implement AccessManagerInterface interface. Using default AccessManager." },
      // 0 - name, 1 - error message
      { "error.cannot.create.access.manager",
          "Cannot create instance of AccessManager class {0}. Using default AccessManager. Error: {1}" },
      // encoding character set
      { "http.charset", "iso-8859-1" },
      // HTTP server messages
      // 0 - config file name
      { "http.server.missing.config.file", "Cannot find HTTP server configuration file {0}, using default values." },
      // HTTP server busy messages:
      { "http.server.busy.header", "HTTP/1.0 503 Service Unavailable" },
      // 0 - HTTP server build
      { "http.server.busy.server", "Server: Acme Software Dynamic HTTP Server (Build {0})" },
      { "http.server.busy.date", "Date: {0}" },
      { "http.server.busy.contenttype", "Content-Type: text/html" }, { "http.server.busy.message", "<html><body><h1>503 Server Busy</h1></body></html>" },
      // NullSessionClass - http_strings
      { "locale.country.code", "US" }, { "locale.lang.code", "en" },
      // LOGGING STRINGS
      // 0 - IP address, 1 - session code (hex)
      { "log.error.address.spoofed", "LOGIN ERROR: user at {0} uses session id for {1}" },
      // 0 - port, 1 - error message
      { "log.error.cannot.create.server.socket", "HttpServer: cannot create server socket on port {0}, error: {1}" },
      // 0 - Session class name, 1 - error message
      { "log.error.cannot.create.session.class", "ERROR: cannot create session object (class {0}), exception: {1}" },
      // 0 - Session class name, 1 - error message
      { "log.error.cannot.find.session.class", "ERROR: cannot find session class {0}, exception: {1}" },
      // 0 - Error page name
      { "log.error.cannot.open.error.page", "Cannot open Error page: {0}" },
      // 0 - parameter
      { "log.error.cannot.parse.login.required",
          "HttpServer: cannot parse LoginRequired number ({0}), assuming 0 (not requested)." },
      // 0 - parameter
      { "log.error.cannot.parse.security.level",
          "HttpServer: cannot parse SecurityLevel ({0}), assuming level 0 (no extra security)." },
      // 0 - parameter
      { "log.error.cannot.parse.session.timeout", "HttpServer: cannot parse session timeout number ({0}), using 600s." },
      // 0 - cfg file name, 1 - error message
      { "log.error.cannot.read.address.cfg", "HttpServer: cannot read address file {0}, error: {1}" },
      // 0 - cfg file name, 1 - error message
      { "log.error.cannot.load.config.file", "HttpServer: cannot load configuration file {0}: {1}" },
      // 0 - error message
      { "log.error.cannot.read.error.page", "ERROR: cannot read the Error page: {0}" },
      { "log.error.cannot.register.invokable.empty", "HttpServer: attempt to register invokable object with empty name failed" },
      // 0 - name
      { "log.error.cannot.register.invokable.running", "HttpServer: cannot register invokable object {0}: server is running already" },
      // 0 - name
      { "log.error.cannot.register.invokable.twice", "HttpServer: cannot register invokable object {0}: registered already" },
      { "log.error.cannot.register.macro.empty", "HttpServer: attempt to register empty user macro failed" },
      // 0 - name
      { "log.error.cannot.register.macro.running", "HttpServer: cannot register macro {0}: server is running already" },
      // 0 - name
      { "log.error.cannot.register.macro.twice", "HttpServer: cannot register macro {0}: registered already" },
      // 0 - filename, error message
      { "log.error.file.write.error", "Write error for {0}, error: {1}" },
      // 0 - message
      { "log.error.general.http.server.error", "GENERAL ERROR: {0}" },
      // 0 - classname
      { "log.error.macro.not.found", "HttpServer: macro object {0} not found" },
      // 0 - macro name
      { "log.error.macro.syntax.error", "HttpServer: syntax error in macro call {0}" },
      // 0 - classname
      { "log.error.macro.class.not.found", "HttpServer: class {0} not found." },
      // 0 - classname
      { "log.error.macro.cannot.create", "HttpServer: cannot create instance of {0}" },
      // 0 - object name, 1 - page name
      { "log.error.macro.duplicate.in.page", "HttpServer: duplicated object {0} in page {1}" },
      // 0 - object name
      { "log.error.macro.duplicate.in.session", "HttpServer: duplicated object {0} in session" },
      // 0 - object name
      { "log.error.macro.duplicate.global", "HttpServer: duplicated object {0}" },
      // 0 - error, 1 - macro name
      { "log.error.macro.internal.error", "HttpServer: internal error {0} when processing {1}" },
      // 0 - method name, 1 - class name, 2 - calling class
      { "log.error.macro.method.not.found", "HttpServer: method {0} not found in class {1} in macro call {2}" },
      // 0 - method name, 1 - macro name, 2 - error
      { "log.error.macro.method.call.error", "HttpServer: call to method {0} in macro {1} failed, error {2}" },
      { "log.error.macro.too.long", "HttpServer: macro length exceeds 32K" },
      // 0 - host address
      { "log.error.no.session.exists", "LOGIN ERROR: no session opened for {0}, probably logged off after session timeout expired" },
      // 0 - template name
      { "log.error.processing.template", "ERROR: Processing template {0}" },
      // 0 - template name
      { "log.error.reading.page.template", "ERROR: Reading page template: {0}" },
      // 0 - error message
      { "log.error.server.accept.error", "HttpServer: accept error: {0}" },
      { "log.error.server.request.queue.overflow", "HttpServer: request queue overflow" },
      { "log.error.session.cannot.read", "HttpSession: Cannot read from configuration file {0}, error {1}" },
      { "log.error.session.cannot.write", "HttpSession: Cannot write to configuration file {0}, error {1}" },
      // 0 - error
      { "log.error.settings.write.error", "Cannot write logging settings, error: {0}" },
      // 0 - class name
      { "log.error.wrong.session.class", "ERROR: session class ({0}) is not derived from HttpSession base class." },
      // 0 - line , 1 - error message
      { "log.error.cannot.parse.address.range", "Cannot resolve one address of {0}, error: {1}" },
      // 0 - line , 1 - error message
      { "log.error.cannot.parse.address.item", "Cannot resolve address line {0}, error: {1}" },
      // 0 - address
      { "log.error.address.not.authorized", "Connecting from unauthorized host {0}" },
      // 0 - code, 1 - text
      { "log.error.response.code.message", "HTTP Error {0}: {1}" },
      { "log.error.method.not.implemented", "HTTP request method not implemented" },
      // 0 - authorization
      { "log.auth.missing.credentials", "[{0}], please authenticate." },
      // 0 - authorization, 1 - path
      { "log.auth.wrong.credentials", "Authentication of user [{0}] from [{1}] failed." },
      // 0 - authorization, 1 - path
      { "log.auth.authenticated", "User [{0}] from [{1}] was succesfully authenticated." },
      { "log.message.log.closed", "Log closed" },
      // 0 - address, 1 - thread id
      { "log.new.access", "LOGIN: new access from {0}, thread {1}" },
      // 0 - address, 1 - filename
      { "log.request.requested.file.name", "{0} - requested: {1}" },
      // errors during multi-part file upload parse
      { "log.mpfd.missing.boundary", "Cannot find the boundary definition inside the content-type header field" },
      // 0 - boundary found in stream
      { "log.mpfd.boundary.expected", "boundary expected, got: {0}" },
      // 0 - error message
      { "log.mpfd.multipart.header.sx.error", "MultiPart header syntax error: {0}" },
      { "log.mpfd.multipart.mixed.not.supported", "Multiple file uploads inside one form field (multipart/mixed) are nut supported." },
      // 0 - file name in upload directory
      { "log.upload.error.directory.name.collision",
          "Cannot accept uploaded file. Existing file {0} collides with the name of the upload directory" },
      // 0 - upload directory name
      { "log.upload.error.directory.create.failed", "Cannot create upload directory {0}" },
      // url filter
      // 0 - filter file name, 1 - error message
      { "log.urlfilter.config.file.read.error", "Cannot read URL filter file {0}, error {1}" },
      // 0 - line number, 1 - error message
      { "log.urlfilter.config.file.line.error", "URLFilter file parse error on line {0}, error {1}, line was ignored." },
      // 0 - virtual host file name, 1 - error message
      { "log.virtualhost.config.file.read.error", "Cannot read virtual host file {0}, error {1}" },
      // 0 - line number
      { "log.virtualhost.syntax.error.in.line.ignored", "Syntax error in line {0}. The line was ignored." },
      // 0 - hostname, 1 - line number
      { "log.virtualhost.cannot.resolve.host.in.line", "Cannot resolve host {0} in line {1}. The line was ignored." },
      // 0 - line number, 1 - error message
      { "log.virtualhost.syntax.error.in.action.on.line",
          "Syntax error in action definition in line {0}, error: {1}. The line was ignored." },
      // Error messages:
      // 0 - field
      { "error.w3c.extended.log.field.not.supported", "W3C Extended Log File field {0} is not supported (ignored)" },
      // 0 - directory name, 1 - error
      { "error.w3c.extended.log.cannot.create.directory", "Cannot create W3C Extended Log directory {0}, error {1}" },
      // 0 - file name
      { "error.w3c.extended.log.cannot.create.file", "Cannot create W3C Extended Log file: {0}" },
      // response redirect message:
      // 0 - new url
      { "response.redirect.body",
          "<head><title>Object moved</title></head><body><h1>Object Moved</h1>This object may be found <a HREF=\"{0}\">here</a></body>" },
      // debugging queue dump
      // 0 - object strings
      { "queue.dump.line1", "HttpServer queues: {0}" }, { "queue.dump.line2", "  Started at {0}" },
      // 0 - processed, 1 - rejected
      { "queue.dump.line3", "  Requests:  {0} processed, {1} rejected (overflow)" },
      // 0 - min_ms, 1 - avg_ms, 2 - max_ms
      { "queue.dump.line4", "  Times:     {0}ms fastest, {1}ms average, {2}ms slowest" },
      // 0 - active, 1 - to_be_started, 2 - running
      { "queue.dump.line5", "  Threads:   {0} active, {1} waiting, {2} max" },
      // 0 - queued, 1 - size
      { "queue.dump.line6", "  Queue:     {0} queued, {1} max" } };
}
