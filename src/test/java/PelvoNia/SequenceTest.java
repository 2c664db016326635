/*
 * Runs sequences from start to finish through the real menus and the Sequence Setup window, and
 * checks the GIF frames written into a temporary folder. setup answers the window, startSequence
 * clicks the Start item, and waitForFiles polls until the frames exist and the sequence is idle
 * again. written and pixels read the saved frames back. The frame, central and parameter fields
 * come from TestSupport. The BlobWithPause statics are shared with the loop code, which reads them
 * while it draws.
 */
package PelvoNia;

import static org.junit.Assert.*;

import PelvoNia.FractalLoops.BlobWithPause;
import PelvoNia.GIFDecoderPkg.GIFDecoder;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.TextEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sequences from the Sequence menu and its setup window to the GIF files they write.
 */
public class SequenceTest extends TestSupport {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   String dest() {
      // Prefix for written frames; the tests find names such as sz0.gif, sp1.gif, ss0.gif and
      // sy0-x1.gif under it.
      return new File(folder.getRoot(), "s").getPath();
   }

   static void select(Choice c, String item) {
      // Choice.select fires no ItemEvent, so one is dispatched by hand for the window's listeners
      // to see the new choice.
      c.select(item);
      c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
   }

   static void type(TextField f, String text) {
      f.setText(text);
      // Dispatches the text event directly so the listeners see the new text as if typed.
      f.dispatchEvent(new TextEvent(f, TextEvent.TEXT_VALUE_CHANGED));
   }

   /** Fills the Sequence Setup window and presses OK. */
   void setup(final String dest, final String frames, final String kind, final String amount,
         final boolean pause) throws Exception {
      // The arguments are evaluated first, so the answering code is in place before the menu click
      // opens the window.
      answer(answerDialog("Sequence Setup", new Answer() {
         public void answer(Dialog d) {
            List<TextField> fields = components(d, TextField.class);
            List<Choice> choices = components(d, Choice.class);
            // The item text must match exactly, including the trailing space of the save choice.
            select(choices.get(0), pause ? "pause for screen capture." : "save image and continue. ");
            select(choices.get(1), kind);
            // Field 1 holds the frame count and field 2 the amount (degrees for Pivot, the shift
            // for Shift); Zoom passes null and leaves it alone.
            type(fields.get(1), frames);
            if (amount != null) type(fields.get(2), amount);
            // The destination is set with no TextEvent.
            fields.get(0).setText(dest);
            pressButton(d, "OK");
         }
      }), "Sequence", "Sequence Setup...");
   }

   MenuItem startItem() {
      // The seventh menu's first item; its label moves between Start, Stop, Resume and "Start at
      // n", and one click on it does whichever the label says.
      return frame.getMenuBar().getMenu(6).getItem(0);
   }

   /** Start, Resume or Stop, on the event thread as a user's click goes. */
   void startSequence() {
      // Fails here with a clear message instead of timing out later in a wait.
      assertTrue("Start is disabled", startItem().isEnabled());
      onEventThread(() -> startItem().dispatchEvent(new java.awt.event.ActionEvent(startItem(),
            java.awt.event.ActionEvent.ACTION_PERFORMED, "Start")));
   }

   /** Waits until the files are written and the sequence has stopped. */
   void waitForFiles(String... names) {
      // One 90-second deadline covers every file and the wait for the stop.
      long end = System.currentTimeMillis() + 90000;
      for (String name : names)
         while (!new File(folder.getRoot(), name).exists()) {
            assertTrue("no " + name, System.currentTimeMillis() < end);
            sleep(100);
         }
      // Also waits for the label to return to Start and the canvas to go idle, so the next step
      // cannot race a sequence still running.
      while (!startItem().getLabel().equals("Start") || frame.canvas().drawing_p()) {
         assertTrue(System.currentTimeMillis() < end);
         sleep(100);
      }
   }

   /** The spec saved in a written frame, through Open JQ Image's own method. */
   FractalSpec written(String name) {
      // Reads the spec that the frame's GIF stores.
      return frame.loadArgsThenGIF(false, new File(folder.getRoot(), name).getPath());
   }

   @Test
   public void aZoomSequenceEndsAtTheEndView() throws Exception {
      setup(dest(), "3", "Zoom", null, false);
      parmField(0).setText("-0.5");
      parmField(RANGE).setText("0.5");
      // Draws the end view (centre -0.5, range 0.5); the window's parameters at Start are still
      // the default 2.5-wide view.
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
      click(frame, "Sequence", "Set end to current image");
      startSequence();
      waitForFiles("sz0.gif", "sz1.gif", "sz2.gif");
      assertNear(2.5, written("sz0.gif").range);
      // The middle of three frames is the geometric mean, sqrt(2.5 * 0.5) ≈ 1.118, not the
      // arithmetic 1.5.
      assertNear(Math.sqrt(2.5 * 0.5), written("sz1.gif").range);
      FractalSpec last = written("sz2.gif");
      assertNear(0.5, last.range);
      assertNear(-0.5, last.center.r);
      // Exactly three frames, numbered 0 to 2.
      assertFalse(new File(folder.getRoot(), "sz3.gif").exists());
   }

   @Test
   public void aPivotTurnsTowardsTheDAxisAndAShiftMovesAlongW() throws Exception {
      setup(dest(), "2", "Pivot", "90", false);
      startSequence();
      waitForFiles("sp0.gif", "sp1.gif");
      FastQuaternion vx = written("sp1.gif").vx;
      // Frame 1 of 2 is turned 45 degrees of the 90: cos 45 = sin 45 = sqrt(0.5).
      assertNear(Math.sqrt(0.5), vx.r);
      assertNear(Math.sqrt(0.5), vx.j); // D is W = (0, 0, 1, 0) here

      // Show Arguments first, so the edits below start from the drawn picture's values.
      click(frame, "Settings", "Show Arguments");
      parmField(22).setText("0");
      parmField(23).setText("1"); // W = (0, 0, 0, 1)
      setup(dest(), "2", "Shift", "0.125", false);
      startSequence();
      waitForFiles("ss0.gif", "ss1.gif");
      // Frame 1 is one shift of 0.125 along the new W, which is the k axis.
      assertNear(0.125, written("ss1.gif").center.k);
   }

   @Test
   public void pauseResumeStopAndStep() throws Exception {
      // Pause mode is accepted with an empty destination; save mode is refused with one in
      // startWithoutADestinationStartsNothing.
      setup("", "3", "Shift", "0.25", true);
      // A step that is not a number changes nothing: Start begins at frame 0.
      answer("Set Sequence Step", "x", "Sequence", "Set Step...");
      assertTrue(messages().contains("Error giving steps"));
      startSequence();
      long end = System.currentTimeMillis() + 30000;
      // Resume appears once the sequence pauses after frame 0.
      while (!startItem().getLabel().equals("Resume")) {
         assertTrue(System.currentTimeMillis() < end);
         sleep(100);
      }
      // Paused after frame 0 with frame 1 in the parameters window.
      assertNear(0.25, parms().center.j);
      // Resume; the wait below ends at the next pause, when the parameters hold frame 2 at 0.5.
      startSequence();
      end = System.currentTimeMillis() + 30000;
      while (!(startItem().getLabel().equals("Resume") && parms().center.j > 0.4)) {
         assertTrue(System.currentTimeMillis() < end);
         sleep(100);
      }
      // The canvas still shows frame 1: the picture lags the parameters window by one frame.
      assertNear(0.25, frame.canvas().spec().center.j);

      answer("Set Sequence Step", "3", "Sequence", "Set Step...");
      // The step shows in the label; the parameters window keeps frame 2.
      assertEquals("Start at 3", startItem().getLabel());
      assertNear(0.5, parms().center.j);

      // A long frame: Draw > Pause pauses it, Resume goes on, Stop stops it.
      parmField(DEPTH).setText("100000");
      parmField(WIDTH).setText("300");
      parmField(HEIGHT).setText("300");
      setup(dest(), "2", "Shift", "0.25", false);
      click(frame, "Sequence", "Set start to current image"); // unchecked: start from the window
      startSequence();
      assertEquals("Stop", startItem().getLabel());
      sleep(500);
      // Draw > Pause pauses the sequence too, so the item offers Resume.
      click(frame, "Draw", "Pause");
      assertEquals("Resume", startItem().getLabel());
      startSequence();
      assertEquals("Stop", startItem().getLabel());
      // The second click on Stop returns the item to Start.
      startSequence();
      assertEquals("Start", startItem().getLabel());
      end = System.currentTimeMillis() + 20000;
      while (frame.canvas().drawing_p() && System.currentTimeMillis() < end) sleep(100);
      assertFalse(frame.canvas().drawing_p());
      // Stopped before frame 0 was done, so no file was written.
      assertFalse(new File(folder.getRoot(), "ss0.gif").exists());
   }

   @Test
   public void theSetupWindowShowsTheChoicesOfItsSpec() throws Exception {
      final SeqSpec old = new SeqSpec();
      old.choice = SeqSpec.PIVOT;
      old.pause_p = true;
      final String[] shown = new String[2];
      Thread t = answerDialog("Sequence Setup", new Answer() {
         public void answer(Dialog d) {
            List<Choice> choices = components(d, Choice.class);
            shown[0] = choices.get(0).getSelectedItem();
            shown[1] = choices.get(1).getSelectedItem();
            pressButton(d, "CANCEL");
         }
      });
      // The window is built on the event thread, and the answer thread cancels it after reading
      // both choices.
      onEventThread(() -> new SeqDialog("Sequence Setup", frame, old, central));
      // join makes the answer thread's writes to shown visible here.
      t.join();
      assertEquals("pause for screen capture.", shown[0]);
      assertEquals("Pivot", shown[1]);
   }

   byte[] pixels(String name) throws Exception {
      // Indices as the program's own decoder reads them; the stream is closed after.
      FileInputStream in = new FileInputStream(new File(folder.getRoot(), name));
      byte[] pixels = new GIFDecoder(in, false).pixelsAsIndices();
      in.close();
      return pixels;
   }

   /**
    * A frame paused part way through a block of eight rows and resumed comes out as the same
    * frame drawn in one go. One pixel is one unit here, and row y is at i = 49 - y.
    */
   @Test
   public void aFramePausedAndResumedIsDrawnWhole() throws Exception {
      // A disc across rows 13 to 19, so that the rows 17 to 24 need row 16 as their top guide.
      BlobWithPause.blobI = 33;
      BlobWithPause.radius = 3.5;
      BlobWithPause.stopI = 39; // row 10
      File parms = folder.newFile("blob.txt");
      // range 99 over width 100 gives one unit per pixel step.
      Files.write(parms.toPath(), ("((log_id 1 )(ct_r 0 )(co_r 1 )(range 99 )(width 100 )"
            + "(height 100 )(depth 50 )(id BlobWithPause ))").getBytes());
      answer(answerDialog("Open", file(parms.getPath())), "File", "Open JQ Parms...");
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
      // Two frames a shift along W apart, which the picture does not use. The first is the
      // picture above; the second is paused in row 10 and resumed.
      setup(dest(), "2", "Shift", "0.5", false);
      // Runs once, from the drawing code at the first point of row 10 (i = 39); BlobWithPause then
      // clears it.
      BlobWithPause.pause = () -> click(frame, "Draw", "Pause");
      startSequence();
      long end = System.currentTimeMillis() + 30000;
      while (!startItem().getLabel().equals("Resume")) {
         assertTrue(System.currentTimeMillis() < end);
         sleep(50);
      }
      startSequence();
      waitForFiles("ss0.gif", "ss1.gif");
      byte[] whole = pixels("ss0.gif");
      // Pixel (x, y) is at x + 100 * y: rows 16 and 18 of column 49 lie in the disc (i = 33 and
      // 31) and share its colour.
      assertEquals(whole[49 + 100 * 16], whole[49 + 100 * 18]);
      // Corner (0, 0), at i = 49, is outside the disc.
      assertNotEquals(whole[0], whole[49 + 100 * 18]);
      // The paused and resumed frame equals the one drawn in one go, byte for byte.
      assertArrayEquals(whole, pixels("ss1.gif"));
   }

   @Test
   public void panelsAreDrawnAndSavedOneByOne() throws Exception {
      parmField(PANELS).setText("2");
      setup(dest(), "1", "Zoom", null, false);
      click(frame, "Sequence", "Row by row.");
      startSequence();
      waitForFiles("sy0-x0.gif", "sy0-x1.gif", "sy1-x0.gif", "sy1-x1.gif");
      String text = messages();
      // The messages show panel (vert 1, horiz 0) begun before panel (vert 0, horiz 1).
      assertTrue(text.indexOf("Beginning panel: vert = 1 horiz = 0")
            < text.indexOf("Beginning panel: vert = 0 horiz = 1"));
      // The y number in the file name matches the panel_y saved in it.
      assertEquals(1, written("sy1-x0.gif").panel_y);

      // Clears the folder so that the waits below see only the new files.
      for (String name : folder.getRoot().list()) new File(folder.getRoot(), name).delete();
      click(frame, "Sequence", "Reverse order panels.");
      // The second click on Row by row. turns it back off, so only Reverse order differs from the
      // first run.
      click(frame, "Sequence", "Row by row.");
      parmField(30).setText("1");
      parmField(31).setText("1");
      setup(dest(), "1", "Zoom", null, false);
      startSequence();
      // The names are listed in reverse, but waitForFiles only checks that each exists, not the
      // order of writing.
      waitForFiles("sy1-x1.gif", "sy1-x0.gif", "sy0-x1.gif", "sy0-x0.gif");
   }

   @Test
   public void startWithoutADestinationStartsNothing() throws Exception {
      setup("", "3", "Shift", "0.25", false);
      assertTrue(messages().contains("Need to specify destination pathname."));
      // In save mode an empty destination leaves Start disabled and nothing drawing.
      assertFalse(startItem().isEnabled());
      assertEquals("Start", startItem().getLabel());
      assertFalse(frame.canvas().drawing_p());
   }

   @Test
   public void readinessRules() {
      SeqSpec seq = new SeqSpec();
      seq.destination = null;
      // Each step below changes one field and checks readyP again.
      assertFalse(seq.readyP(central, true));
      seq.pause_p = true;
      assertFalse(seq.readyP(central, true)); // not enabled
      seq.enabled_p = true;
      assertFalse(seq.readyP(central, true)); // no start
      seq.setStartSpec(new FractalSpec());
      // One frame of one panel is not a sequence.
      assertFalse(seq.readyP(central, true)); // one frame, one panel
      seq.startSpec().panels = 2;
      // Two panels make it ready even with one frame.
      assertTrue(seq.readyP(central, true));
      seq.frames = 5;
      // Zoom over five frames needs an end spec.
      assertFalse(seq.readyP(central, true)); // zoom with no end
      seq.setEndSpec(new FractalSpec());
      assertTrue(seq.readyP(central, true));
      seq.choice = SeqSpec.PIVOT;
      seq.degrees = 0;
      // A pivot of 0 degrees is refused; a shift of 0.5 is ready.
      assertFalse(seq.readyP(central, true));
      seq.choice = SeqSpec.SHIFT;
      seq.shift = 0.5;
      assertTrue(seq.readyP(central, true));
   }
}
