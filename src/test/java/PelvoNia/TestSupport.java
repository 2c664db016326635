package PelvoNia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * Drives the program as a user would: menu items, mouse events on canvases and answers to its
 * modal dialogs.
 */
public abstract class TestSupport {
   JQCentral central;
   JQFrame frame;

   /** Starts the program as main does and waits for window 1's picture. */
   @Before
   public void start() {
      central = new JQCentral(new String[0]);
      central.loadInitialImage(null, null);
      frame = frame(1);
      waitForImage(frame.canvas());
   }

   @After
   public void close() {
      closeAll();
   }

   /** The parameters window's values. */
   FractalSpec parms() {
      FractalSpec spec = new FractalSpec();
      assertTrue(central.parmsToSpec(spec));
      return spec;
   }

   /** Disposes every window the last test left. */
   static void closeAll() {
      for (Window w : Window.getWindows()) w.dispose();
   }

   static JQFrame frame(int number) {
      for (Frame f : Frame.getFrames())
         if (f instanceof JQFrame && f.isDisplayable()
               && f.getTitle().equals(JQFrame.titleString_ + number)) return (JQFrame) f;
      fail("no drawing window " + number);
      return null;
   }

   static Frame window(String title) {
      for (Frame f : Frame.getFrames())
         if (f.isDisplayable() && title.equals(f.getTitle())) return f;
      return null;
   }

   /** The menu item reached by labels from the frame's menu bar, e.g. "Draw", "Start". */
   static MenuItem item(Frame f, String... path) {
      MenuBar mb = f.getMenuBar();
      Menu menu = null;
      for (int i = 0; i < mb.getMenuCount(); i++)
         if (mb.getMenu(i).getLabel().equals(path[0])) menu = mb.getMenu(i);
      for (int p = 1; p < path.length; p++) {
         MenuItem found = null;
         for (int i = 0; menu != null && i < menu.getItemCount(); i++)
            if (menu.getItem(i).getLabel().equals(path[p])) found = menu.getItem(i);
         if (found == null) fail("no menu item " + String.join(" > ", path));
         if (p == path.length - 1) return found;
         menu = (Menu) found;
      }
      fail("no menu item " + String.join(" > ", path));
      return null;
   }

   /** A click on a menu item: a checkbox item changes its state first. */
   static void click(Frame f, String... path) {
      final MenuItem mi = item(f, path);
      onEventThread(() -> {
         if (mi instanceof CheckboxMenuItem) {
            CheckboxMenuItem cmi = (CheckboxMenuItem) mi;
            cmi.setState(!cmi.getState());
            cmi.dispatchEvent(new ItemEvent(cmi, ItemEvent.ITEM_STATE_CHANGED, cmi.getLabel(),
                  cmi.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
         }
         else mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
      });
   }

   static void press(Component c, int x, int y) {
      onEventThread(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), 0, x, y, 1, false)));
   }

   static void release(Component c, int x, int y) {
      onEventThread(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED,
            System.currentTimeMillis(), 0, x, y, 1, false)));
   }

   /**
    * Runs the input on the event thread, as a user's input runs, so that it never meets a paint
    * half way; a modal dialog it opens blocks until it is answered.
    */
   static void onEventThread(Runnable input) {
      try {
         if (EventQueue.isDispatchThread()) input.run();
         else EventQueue.invokeAndWait(input);
      }
      catch (InvocationTargetException x) {
         if (x.getCause() instanceof Error) throw (Error) x.getCause();
         if (x.getCause() instanceof RuntimeException) throw (RuntimeException) x.getCause();
         throw new RuntimeException(x.getCause());
      }
      catch (InterruptedException x) {
         throw new RuntimeException(x);
      }
   }

   /** Waits until the canvas holds a finished picture and has painted it. */
   static void waitForImage(JQCanvas canvas) {
      long end = System.currentTimeMillis() + 60000;
      while (!(canvas.imageExistsP() && !canvas.drawing_p() && canvas.everDrawnP())) {
         if (System.currentTimeMillis() > end) fail("the picture was not drawn");
         sleep(100);
      }
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      }
      catch (InterruptedException x) {
      }
   }

   static String messages() {
      return ((TextArea) components(window("Messages"), TextArea.class).get(0)).getText();
   }

   static void waitForMessage(String text) {
      long end = System.currentTimeMillis() + 30000;
      while (!messages().contains(text)) {
         if (System.currentTimeMillis() > end) fail("no message " + text);
         sleep(100);
      }
   }

   static <T> List<T> components(Container c, Class<T> type) {
      List<T> found = new ArrayList<T>();
      for (Component child : c.getComponents()) {
         if (type.isInstance(child)) found.add(type.cast(child));
         if (child instanceof Container) found.addAll(components((Container) child, type));
      }
      return found;
   }

   /**
    * The parameters window's text fields in order: Q1, Q2, Q3, H, V and W (r, i, j, k each), then
    * range, width, height, depth, colour cycles, panels, panel x, panel y.
    */
   static TextField parmField(int index) {
      return components(window("Parameters"), TextField.class).get(index);
   }

   static final int RANGE = 24, WIDTH = 25, HEIGHT = 26, DEPTH = 27, PANELS = 29;

   interface Answer {
      void answer(Dialog d);
   }

   /**
    * Answers the next modal dialog with this title from another thread, since the dialog blocks
    * the thread that opens it.
    */
   static Thread answerDialog(final String title, final Answer answer) {
      Thread t = new Thread() {
         public void run() {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
               for (Window w : Window.getWindows())
                  if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                     TestSupport.sleep(200);
                     try {
                        answer.answer((Dialog) w);
                     }
                     finally {
                        // A dialog left open would block the test for ever.
                        if (w.isShowing()) w.setVisible(false);
                     }
                     return;
                  }
               TestSupport.sleep(50);
            }
         }
      };
      t.start();
      return t;
   }

   /** Opens a dialog through the menu item and answers it with text and DONE. */
   void answer(String title, String text, String... menu) throws Exception {
      answer(answerDialog(title, typeAndPress(text, "DONE")), menu);
   }

   /** Clicks the menu item and waits until its dialog has been answered. */
   void answer(Thread answering, String... menu) throws Exception {
      click(frame, menu);
      answering.join();
   }

   /** Picks the file at path in a file dialog, or cancels it when path is null. */
   static Answer file(final String path) {
      return new Answer() {
         public void answer(Dialog d) {
            FileDialog fd = (FileDialog) d;
            if (path != null) {
               File f = new File(path);
               fd.setDirectory(f.getParent() + File.separator);
            }
            fd.setFile(path == null ? null : new File(path).getName());
            fd.setVisible(false);
         }
      };
   }

   /** Types text into a dialog's first text field and presses the button labelled so. */
   static Answer typeAndPress(final String text, final String button) {
      return new Answer() {
         public void answer(Dialog d) {
            if (text != null) components(d, TextComponent.class).get(0).setText(text);
            pressButton(d, button);
         }
      };
   }

   static void pressButton(Container c, String label) {
      for (Button b : components(c, Button.class))
         if (b.getLabel().equals(label)) {
            b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
            return;
         }
      fail("no button " + label);
   }

   static void assertNear(double expected, double actual) {
      assertTrue("expected " + expected + " but was " + actual,
            Math.abs(expected - actual) < 1e-9 * Math.max(1, Math.abs(expected)));
   }
}
