/*
 * AppletHost: a stand-in for a browser's applet host, used to run JQApplet and JQButtonApplet
 * where no browser can run applets. It is not part of the program. It takes the applet's class
 * name and name=value parameters from the command line, hands the parameters to the applet
 * through an AppletStub, puts the applet in a Frame, and calls init() and start(). Run it as a
 * single source file on the built classes:
 *
 *   java -cp target/classes stubs/AppletHost.java PelvoNia.JQApplet url=file:///tmp/a.gif
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletHost implements AppletStub {
   private final Map<String, String> parameters_ = new HashMap<String, String>();

   public static void main(String[] args) throws Exception {
      AppletHost host = new AppletHost();
      for (int i = 1; i < args.length; i++) {
         int eq = args[i].indexOf('=');
         host.parameters_.put(args[i].substring(0, eq), args[i].substring(eq + 1));
      }
      Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
      applet.setStub(host);
      Frame frame = new Frame("Applet host: " + args[0]);
      frame.add("Center", applet);
      frame.setSize(320, 80);
      frame.setLocation(0, 900);
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            System.exit(0);
         }
      });
      frame.setVisible(true);
      applet.init();
      applet.start();
      frame.validate();
   }

   public String getParameter(String name) {
      return parameters_.get(name);
   }

   public boolean isActive() {
      return true;
   }

   public URL getDocumentBase() {
      try {
         return new File(".").toURI().toURL();
      }
      catch (MalformedURLException x) {
         return null;
      }
   }

   public URL getCodeBase() {
      return getDocumentBase();
   }

   public AppletContext getAppletContext() {
      return null;
   }

   public void appletResize(int width, int height) {
   }
}
