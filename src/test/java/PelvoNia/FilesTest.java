/*
 * Checks the File menu against files in a temporary folder: images saved with their parameters,
 * parameter files, the drawing log, and reading and writing through URLs. Each test works on the
 * window TestSupport opens with the default picture. The draw helper sets the width, the height
 * and the centre's r in the parameters window, starts a drawing and waits for its image. File and
 * text dialogs are answered by title, on threads from answerDialog.
 */
package PelvoNia;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File menu: images with their parameters, parameter files, the log and URLs.
 */
public class FilesTest extends TestSupport {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   String path(String name) {
      return new File(folder.getRoot(), name).getPath();
   }

   void draw(String width, String height, String centerR) {
      parmField(WIDTH).setText(width);
      parmField(HEIGHT).setText(height);
      parmField(0).setText(centerR);
      click(frame, "Draw", "Start");
      waitForImage(frame.canvas());
   }

   @Test
   public void saveImageThenOpenItBackAtAnySize() throws Exception {
      draw("700", "150", "-0.5");
      byte[] pixels = frame.canvas().pixels().clone();
      String gif = path("a.gif");
      // Comment on Save? makes the save ask for a comment. It is answered on its own thread, which
      // is joined after the save.
      click(frame, "File", "Comment on Save?");
      Thread comment = answerDialog("Add Comments", typeAndPress("seen on a test", "DONE"));
      answer(answerDialog("Save", file(gif)), "File", "Save Image...");
      comment.join();
      assertTrue(new File(gif).length() > 8192);

      // Another program shows the same picture.
      BufferedImage image = ImageIO.read(new File(gif));
      JQCanvas canvas = frame.canvas();
      // ImageIO checks every 97th pixel. Index p sits at x = p % 700, y = p / 700, and its colour
      // must match the canvas colour of the saved index.
      for (int p = 0; p < pixels.length; p += 97)
         assertEquals(canvas.getColorAt(pixels[p] & 0xFF).getRGB(),
               image.getRGB(p % 700, p / 700));

      draw("100", "100", "-0.75");
      int oldWidth = frame.getSize().width;
      answer(answerDialog("Open", file(gif)), "File", "Open JQ Image...");
      waitForMessage("Image read: " + gif);
      // Opening replaces the 100 by 100 picture. The loop waits up to 20 seconds for the pixel
      // array to reach 700 × 150 = 105000 entries.
      long end = System.currentTimeMillis() + 20000;
      while (canvas.pixels() == null || canvas.pixels().length != pixels.length) {
         assertTrue(System.currentTimeMillis() < end);
         sleep(100);
      }
      // The same colours: the default map repeats a few colours, and a repeated colour reads
      // back as its first index.
      byte[] read = frame.canvas().pixels();
      for (int p = 0; p < pixels.length; p++)
         assertEquals(canvas.getColorAt(pixels[p] & 0xFF), canvas.getColorAt(read[p] & 0xFF));
      // The image's spec restores the centre and the width, the frame grows to fit, and the saved
      // comment is shown among the messages.
      assertNear(-0.5, parms().center.r);
      assertEquals(700, frame.canvas().spec().pix_width);
      assertTrue(frame.getSize().width > oldWidth);
      assertTrue(messages().contains("seen on a test"));

      // Save Params then writes the values drawn after the opening, not the image's.
      parmField(RANGE).setText("1.5");
      parmField(DEPTH).setText("99");
      click(frame, "Draw", "Start");
      waitForImage(canvas);
      String text = path("p.txt");
      // This second click turns Comment on Save? off again, so no comment dialog comes up.
      click(frame, "File", "Comment on Save?");
      answer(answerDialog("Save", file(text)), "File", "Save Params...");
      // Reads the saved parameters back with JQArgReader to check that they are the values drawn
      // last.
      FractalSpec saved = new JQArgReader().readArgFile(new FileReader(text), -1, central);
      assertEquals(1.5, saved.range, 0);
      assertEquals(99, saved.depth);
   }

   @Test
   public void aGifWithoutTheParametersIsNotRecognised() throws Exception {
      String gif = path("plain.gif");
      ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_BYTE_INDEXED), "gif",
            new File(gif));
      // loadArgsThenGIF returns null for a GIF without embedded parameters, and the picture and
      // its width stay as they were.
      assertNull(frame.loadArgsThenGIF(false, gif));
      assertTrue(messages().contains("Not recognized"));
      assertNear(-0.75, parms().center.r);
      assertEquals(100, frame.canvas().spec().pix_width);
   }

   @Test
   public void saveParamsThenOpenThemBack() throws Exception {
      String text = path("p.txt");
      // The file holds the default spec and the Q1 scan choice, so opening it undoes both the
      // centre change and the switch to Q3.
      assertTrue(frame.writeParms(false, text));
      parmField(0).setText("0.3");
      click(frame, "Settings", "Scan On", "Q3");
      answer(answerDialog("Open", file(text)), "File", "Open JQ Parms...");
      assertTrue(messages().contains("First arg set loaded."));
      assertNear(-0.75, parms().center.r);
      assertTrue(((java.awt.CheckboxMenuItem) item(frame, "Settings", "Scan On", "Q1")).getState());
   }

   @Test
   public void loggingRecordsEveryDrawingForOpenLogEntry() throws Exception {
      String log = path("log.txt");
      // Logging? asks for the log file, and each drawing after that appends an entry with the next
      // log_id.
      answer(answerDialog("Save", file(log)), "File", "Logging?");
      assertTrue(central.loggingP());
      draw("100", "100", "-0.5");
      draw("100", "100", "-0.25");
      String written = new String(Files.readAllBytes(new File(log).toPath()));
      assertTrue(written.contains("((log_id 1 )") && written.contains("((log_id 2 )"));

      // Open Log Entry asks for the file first and then for the number, so the file dialog's
      // thread is started first. Later, entry 7 does not exist and changes nothing.
      Thread file = answerDialog("Open", file(log));
      answer("Enter log entry number", "1", "File", "Open Log Entry...");
      file.join();
      assertNear(-0.5, parms().center.r);
      assertTrue(messages().contains("Arg set 1 loaded."));

      file = answerDialog("Open", file(log));
      answer("Enter log entry number", "7", "File", "Open Log Entry...");
      file.join();
      assertTrue(messages().contains("Could not find log_id 7"));
      assertNear(-0.5, parms().center.r);

      // A second click ends logging.
      click(frame, "File", "Logging?");
      assertFalse(central.loggingP());

      // A later run logging into the same file goes on after its highest log_id.
      closeAll();
      start();
      answer(answerDialog("Save", file(log)), "File", "Logging?");
      draw("100", "100", "-0.125");
      parmField(0).setText("0.3");
      file = answerDialog("Open", file(log));
      answer("Enter log entry number", "3", "File", "Open Log Entry...");
      file.join();
      assertNear(-0.125, parms().center.r);
   }

   @Test
   public void ioToUrlReadsAndWritesThroughUrls() throws Exception {
      final ByteArrayOutputStream received = new ByteArrayOutputStream();
      // Port 0 lets the system pick a free port. The handler stores the request body and answers
      // 201 with no body.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
         received.write(exchange.getRequestBody().readAllBytes());
         exchange.sendResponseHeaders(201, -1);
         exchange.close();
      });
      server.start();
      try {
         // IO to URL? replaces the file dialogs with an Enter URL dialog. Save Params then sends
         // the text to the server, which JQIO does with PUT for an HTTP URL.
         click(frame, "File", "IO to URL?");
         String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.txt";
         answer("Enter URL", url, "File", "Save Params...");
         // The body is read as ISO-8859-1 and must begin with the first log_id and the centre's r.
         assertTrue(received.toString("ISO-8859-1").startsWith("((log_id 1 )(ct_r B-0.75 )"));
      }
      finally {
         server.stop(0);
      }
      String text = path("p.txt");
      Files.write(new File(text).toPath(), received.toByteArray());
      parmField(0).setText("0.3");
      // With IO to URL? still on, the saved text is opened back through a file: URL.
      answer("Enter URL", new File(text).toURI().toString(), "File", "Open JQ Parms...");
      assertNear(-0.75, parms().center.r);
   }

   @Test
   public void cancellingADialogTakesNoAction() throws Exception {
      // file(null) cancels the dialog; each cancel is reported, and the parameters stay as they
      // were.
      answer(answerDialog("Save", file(null)), "File", "Save Image...");
      assertTrue(messages().contains("Write GIF image - No action taken."));
      answer(answerDialog("Open", file(null)), "File", "Open JQ Image...");
      assertTrue(messages().contains("No action taken."));
      assertNear(-0.75, parms().center.r);
   }

   /** Plain decimal text reads back to the same numbers. */
   @Test
   public void removeExponentReadsBackThroughTheArgReader() throws Throwable {
      FractalSpec spec = new FractalSpec();
      // Double.toString writes each of these three values with an exponent, as it does below 10^-3
      // and from 10^7 up. The spec text must instead show plain decimals that read back exactly.
      spec.center.setR(1.5e-7);
      spec.center.setI(-2.25e-12);
      spec.coeff.setR(1.0e7);
      String text = spec.toString(3, "");
      assertFalse(text.contains("E"));
      FractalSpec read = new JQArgReader().readArgFile(new StringReader(text), 3, central);
      assertEquals(1.5e-7, read.center.r, 0);
      assertEquals(-2.25e-12, read.center.i, 0);
      assertEquals(1.0e7, read.coeff.r, 0);
      // Text with no E comes back unchanged.
      assertEquals("1.0", Utility.removeExponent("1.0"));
   }
}
