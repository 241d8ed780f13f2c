// Stand-in for the SampleCo web site (www.sampleco.example), which we cannot have.
// It serves the applet's files from the folder it is given (the document base) and
// takes the play statistics at /webgame/log.php: each query is printed and appended,
// with its time, to site-stats.log in the current folder. Anything else: 404.
// Start it as root (port 80) with: java stubs/siteclass.java web
// stubs/hosts points the site's name at this machine (-Djdk.net.hosts.file=stubs/hosts).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class siteclass
{
 static File Root;

 public static void main(String[] args) throws IOException
 {
  Root = new File(args.length > 0 ? args[0] : "web").getCanonicalFile();
  HttpServer Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
  Server.createContext("/", siteclass::Serve);
  Server.start();
  System.out.println("site: serving " + Root + " at http://www.sampleco.example/");
 }

 static void Serve(HttpExchange ex) throws IOException
 {
  String Path = ex.getRequestURI().getPath();
  boolean Head = ex.getRequestMethod().equals("HEAD");
  if (Path.equals("/webgame/log.php"))
  {
   String Line = new Date() + " " + ex.getRequestURI().getRawQuery();
   System.out.println("statistics: " + Line);
   try (FileWriter w = new FileWriter("site-stats.log", true)) { w.write(Line + "\n"); }
   Reply(ex, 200, "OK".getBytes(), Head);
   return;
  }
  File f = new File(Root, Path).getCanonicalFile();
  if (!f.getPath().startsWith(Root.getPath()) || !f.isFile())
  {
   Reply(ex, 404, "Not found".getBytes(), Head);
   return;
  }
  SimpleDateFormat Http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
  Http.setTimeZone(TimeZone.getTimeZone("GMT"));
  ex.getResponseHeaders().set("Last-Modified", Http.format(new Date(f.lastModified())));
  if (f.getName().endsWith(".jnlp")) ex.getResponseHeaders().set("Content-Type", "application/x-java-jnlp-file");
  Reply(ex, 200, Files.readAllBytes(f.toPath()), Head);
 }

 static void Reply(HttpExchange ex, int Code, byte[] Body, boolean Head) throws IOException
 {
  ex.getResponseHeaders().set("Content-Length", "" + Body.length);
  ex.sendResponseHeaders(Code, Head ? -1 : Body.length);
  if (!Head) try (OutputStream os = ex.getResponseBody()) { os.write(Body); }
  ex.close();
 }
}
