/*
 * Starts the applets the way the applet host does and checks the windows they open, using
 * TestSupport's static helpers without extending it. Parameters reach an applet through Stub,
 * whose map start fills from name and value pairs before init() runs. The @After method closes
 * every window, so each test starts with none open. The gif helper writes image files, carrying an
 * embedded FractalSpec or empty text, for the url and trap parameters.
 */
package PelvoNia;

import static PelvoNia.TestSupport.*;
import static org.junit.Assert.*;

import PelvoNia.GIFEncoderPkg.GIFEncoder;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applets, started as the applet host does: parameters through an AppletStub, then init().
 */
public class AppletTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @After
   public void close() {
      closeAll();
   }

   /**
    * Only getParameter answers from the map, so a name that was not given reads as null. The
    * document base, code base and context are null, and resizing does nothing.
    */
   static class Stub implements AppletStub {
      Map<String, String> parameters = new HashMap<String, String>();

      public String getParameter(String name) {
         return parameters.get(name);
      }

      public boolean isActive() {
         return true;
      }

      public URL getDocumentBase() {
         return null;
      }

      public URL getCodeBase() {
         return null;
      }

      public AppletContext getAppletContext() {
         return null;
      }

      public void appletResize(int width, int height) {
      }
   }

   /**
    * The varargs alternate name, value, name, value; an odd count throws
    * ArrayIndexOutOfBoundsException at the unpaired name.
    */
   static <A extends Applet> A start(A applet, String... parameters) {
      Stub stub = new Stub();
      for (int i = 0; i < parameters.length; i += 2) stub.parameters.put(parameters[i], parameters[i + 1]);
      applet.setStub(stub);
      applet.init();
      return applet;
   }

   /** A 100x100 picture with a spec centred at -0.5, or a trap when text is null. */
   String gif(String name, String text) throws Exception {
      // The palette is a grey ramp with entry i = (i, i, i), and pixel p gets index p % 7.
      byte[] v = new byte[256];
      for (int i = 0; i < 256; i++) v[i] = (byte) i;
      byte[] pixels = new byte[100 * 100];
      for (int p = 0; p < pixels.length; p++) pixels[p] = (byte) (p % 7);
      File file = new File(folder.getRoot(), name);
      FileOutputStream out = new FileOutputStream(file);
      // JavaQuatWrite embeds the spec text in the GIF, or empty text when a trap image is wanted.
      new GIFEncoder(100, 100, pixels, new IndexColorModel(8, 256, v, v, v))
            .JavaQuatWrite(out, text == null ? "" : text, false, 2.0);
      out.close();
      // The path is returned as a file: URL string, the form the applets' url and trap parameters
      // are given in.
      return "file://" + file.getPath();
   }

   /**
    * Reads the parameters window into a new spec and fails the test when parmsToSpec reports that
    * the fields cannot be read.
    */
   FractalSpec parms(JQFrame frame) {
      FractalSpec spec = new FractalSpec();
      assertTrue(frame.canvas().jQCentral().parmsToSpec(spec));
      return spec;
   }

   @Test
   public void jqAppletLoadsTheImageAndTheTrapFromItsParameters() throws Throwable {
      FractalSpec spec = new FractalSpec();
      spec.center.setR(-0.5);
      Applet applet = start(new JQApplet(), "url", gif("a.gif", spec.toString(1, "")),
            "trap", gif("t.gif", null));
      // The applet's first component is its status label, which reports the load. The image's own
      // spec then replaces the default centre, -0.75, with -0.5.
      assertTrue(((Label) applet.getComponent(0)).getText().endsWith("has loaded."));
      JQFrame frame = frame(1);
      waitForMessage("Image read: ");
      assertNear(-0.5, parms(frame).center.r);
      // The trap parameter opens the program's trap frame and makes it visible.
      TrapFrame trap = frame.canvas().jQCentral().getTrapFrame();
      assertTrue(trap != null && trap.isVisible());
   }

   @Test
   public void withNoParametersTheDefaultPictureIsDrawnInAppletMode() {
      start(new JQApplet());
      JQFrame frame = frame(1);
      waitForImage(frame.canvas());
      assertNear(-0.75, parms(frame).center.r);
      // In applet mode New Window stays enabled, while the listed save, logging, comment and quit
      // items are disabled.
      assertTrue(frame.canvas().jQCentral().asAppletP());
      assertNotNull(item(frame, "JQFile", "New Window"));
      for (String name : new String[] { "Save Image...", "Save Params...", "Logging?",
            "Comment on Save?", "Quit" })
         assertFalse(name, item(frame, "JQFile", name).isEnabled());
      // Closing the last window does not end the program.
      click(frame, "JQFile", "Close");
      assertFalse(frame.isDisplayable());
   }

   @Test
   public void jqButtonAppletStartsTheProgramOnce() {
      JQButtonApplet applet = start(new JQButtonApplet());
      Button button = (Button) applet.getComponent(0);
      // The press is sent straight to the button, as a click would be, and the first one opens a
      // single drawing window.
      button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "Start"));
      JQFrame frame = frame(1);
      waitForImage(frame.canvas());
      // A second press only shows that the program is busy, and does not hold the event thread.
      long pressed = System.currentTimeMillis();
      // A second press must return within two seconds, change the label, and open no window titled
      // as a second drawing window would be.
      button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "Start"));
      assertTrue(System.currentTimeMillis() - pressed < 2000);
      assertEquals("Started, Please Wait", button.getLabel());
      for (Frame f : Frame.getFrames())
         assertFalse(f.isDisplayable() && f.getTitle().equals(JQFrame.titleString_ + 2));
      int drawingWindows = 0;
      for (Frame f : Frame.getFrames()) if (f instanceof JQFrame && f.isDisplayable()) drawingWindows++;
      assertEquals(1, drawingWindows);
   }

   @Test
   public void aUrlThatDoesNotExistIsReported() {
      // A missing file gives a message naming it, yet the default picture is still drawn, and
      // later drawings follow the parameters window, here with range 2.
      start(new JQApplet(), "url", "file://" + new File(folder.getRoot(), "missing.gif").getPath());
      JQFrame frame = frame(1);
      waitForImage(frame.canvas());
      assertTrue(messages().contains("missing.gif"));
      parmField(RANGE).setText("2");
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
      assertNear(2, frame.canvas().spec().range);
   }
}
