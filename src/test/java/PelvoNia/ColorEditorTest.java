/*
 * Opens the Color Map Editor from the Windows menu before each test, over the window TestSupport
 * starts, and checks that its tools change the active canvas's colour map. Cells are clicked by
 * position through clickCell. setCanvasColor writes both the canvas map and the editor's copy in
 * mapBox, so the two agree before a tool runs. Dialogs are answered on threads from answerDialog,
 * and menu items are clicked on the editor or on the drawing frame.
 */
package PelvoNia;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.awt.image.IndexColorModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import PelvoNia.GIFEncoderPkg.GIFEncoder;

/**
 * The colour map editor working on the active picture's colours.
 */
public class ColorEditorTest extends TestSupport {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   ColorMapEditor editor;
   JQCanvas canvas;

   @Before
   public void openEditor() {
      canvas = frame.canvas();
      click(frame, "Windows", "Color Editor Window");
      editor = (ColorMapEditor) window("Color Map Editor");
      assertTrue(editor.isVisible());
      sleep(500); // laid out, so that cells have a size
   }

   void clickCell(int i) {
      // getRowColMouse's Dimension is used as an x and a y, and the press lands 3 pixels right of
      // and below that point.
      Dimension d = editor.mapBox.getRowColMouse(i);
      press(editor.mapBox, d.width + 3, d.height + 3);
   }

   Color color(int i) {
      return canvas.getColorAt(i);
   }

   void setCanvasColor(int i, Color c) {
      // The third argument is true only for index 255, so a loop over all 256 entries passes true
      // once, on its last call. mapBox.colors is written as well, so the editor shows what the
      // canvas holds.
      canvas.setColorAtIndex(i, c, i == 255);
      editor.mapBox.colors[i] = c;
   }

   @Test
   public void theEditorShowsThePictureAndClicksSelectEntries() {
      // The editor starts with a copy of the picture's 256 colours. A click on a cell selects it,
      // and the swatch shows its index in hex.
      for (int i = 0; i < 256; i++) assertEquals(color(i), editor.mapBox.colors[i]);
      clickCell(0xAB);
      assertEquals(0xAB, editor.colorMapIndex);
      assertEquals("AB", editor.colorEditor.swatch.getText());

      // A click on the picture picks the entry under it.
      press(canvas, canvas.h_offset_ + 1, canvas.v_offset_ + 1);
      release(canvas, canvas.h_offset_ + 1, canvas.v_offset_ + 1);
      // The selected index must be the one the producer reports for pixel (0, 0), the pixel under
      // the press.
      assertEquals(canvas.fractalProducer_.colorIndexAt(0, 0), editor.colorMapIndex);
   }

   @Test
   public void slidersAndTextFieldsEditTheSelectedColour() {
      clickCell(5);
      ColorEditor ce = editor.colorEditor;
      // The first slider sets red alone.
      slide(ce.bar1, 40);
      assertEquals(40, color(5).getRed());

      enter(ce.sideText2, "12");
      assertEquals(new Color(40, 12, color(5).getBlue()), color(5));
      Color before = color(5);
      // Text that is not a number and a component above 255 both leave the colour unchanged, and
      // the field is rewritten with the blue that is shown.
      enter(ce.sideText3, "blue");
      enter(ce.sideText3, "300");
      assertEquals(before, color(5));
      assertEquals(String.valueOf(before.getBlue()), ce.sideText3.getText());

      // Switched to HSB, the side fields hold hue, saturation and brightness. A value typed out
      // of range and not entered goes back to the colour shown.
      ce.sideText3.setText("300");
      ce.toggle.dispatchEvent(new ActionEvent(ce.toggle, ActionEvent.ACTION_PERFORMED, "HSB"));
      assertEquals("Hue", ce.topLabel1.getText());
      // Saturation 0 and brightness 100 give white whatever the hue. The test expects the bottom
      // fields to still take RGB components, so red 7 over white gives (7, 255, 255).
      ce.sideText2.setText("0");
      enter(ce.sideText3, "100");
      assertEquals(Color.white, color(5));
      enter(ce.botText1, "7");
      assertEquals(new Color(7, 255, 255), color(5));
   }

   @Test
   public void aSliderMoveKeepsTheOtherComponents() {
      setCanvasColor(5, new Color(255, 0, 204));
      clickCell(5);
      ColorEditor ce = editor.colorEditor;
      // The second slider moves green from 0 to 40 and keeps red at 255 and blue at 204.
      slide(ce.bar2, 40);
      assertEquals(new Color(255, 40, 204), color(5));

      // The HSB sliders reach their tops too: hue 359 and brightness 100 stay.
      setCanvasColor(6, new Color(255, 0, 4));
      ce.toggle.dispatchEvent(new ActionEvent(ce.toggle, ActionEvent.ACTION_PERFORMED, "HSB"));
      clickCell(6);
      // (255, 0, 4) has a hue just under 360 degrees, shown as 359. The saturation slider at 50
      // then gives hue 359/360, saturation 0.5 and brightness 1.
      slide(ce.bar2, 50);
      assertEquals(Color.getHSBColor(359 / 360f, 0.5f, 1f), color(6));
   }

   void slide(FlickerlessScrollbar bar, int value) {
      // Setting the value and then sending a TRACK adjustment event acts like dragging the thumb
      // to that value.
      bar.setValue(value);
      bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
            AdjustmentEvent.TRACK, value));
   }

   @Test
   public void theEditorFollowsTheActiveWindow() {
      // Red at entry 9 of the first canvas must not reach the new window. The editor switches to
      // the new window's map once that window is active.
      setCanvasColor(9, Color.red);
      click(frame, "File", "New Window");
      JQCanvas second = frame(2).canvas();
      assertNotEquals(Color.red, second.getColorAt(9));
      for (int i = 0; i < 256; i++) assertEquals(second.getColorAt(i), editor.mapBox.colors[i]);
   }

   void enter(java.awt.TextField field, String text) {
      // Sets the text, then sends the action event that pressing Enter would.
      field.setText(text);
      field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
   }

   @Test
   public void copyAndRampTools() {
      setCanvasColor(10, new Color(10, 20, 30));
      setCanvasColor(30, new Color(0, 0, 0));
      setCanvasColor(40, new Color(100, 200, 250));
      // Copy Color takes two clicks: the source, then the destination.
      click(editor, "Tools", "Copy Color");
      clickCell(10);
      clickCell(20);
      assertEquals(new Color(10, 20, 30), color(20));

      // Ramp Colors fills linearly between the two clicked entries, so entry 35, halfway from 30
      // to 40, gets (50, 100, 125).
      click(editor, "Tools", "Ramp Colors");
      clickCell(30);
      clickCell(40);
      assertEquals(new Color(0, 0, 0), color(30));
      assertEquals(new Color(50, 100, 125), color(35));
      assertEquals(new Color(100, 200, 250), color(40));

      // In HSB mode a reversed ramp climbs the hue circle.
      editor.colorEditor.toggle.dispatchEvent(new ActionEvent(editor.colorEditor.toggle,
            ActionEvent.ACTION_PERFORMED, "HSB"));
      // Entries 50 and 54 are set after the tool is chosen but before the two clicks that take
      // them as the ramp's ends; entry 52 is their midpoint.
      click(editor, "Tools", "Reverse Ramp Colors");
      setCanvasColor(50, Color.getHSBColor(0.1f, 1, 1));
      setCanvasColor(54, Color.getHSBColor(0.3f, 1, 1));
      clickCell(50);
      clickCell(54);
      // The hue climbs from 0.1 to 0.3 in four steps.
      float[] hsb = Color.RGBtoHSB(color(52).getRed(), color(52).getGreen(), color(52).getBlue(), null);
      assertEquals(0.2, hsb[0], 0.01);
   }

   @Test
   public void rotateHuesAndMultiplySaturationsAndBrightnesses() throws Exception {
      for (int i = 60; i <= 62; i++) setCanvasColor(i, Color.getHSBColor(0.0f, 1, 1));
      // A sort range that was begun is dropped by the tools below.
      click(editor, "Sort", "Sort Color Range.");
      // The dialog is answered first and the range clicked afterwards. 120 degrees turns hue 0
      // (red) into 1/3, checked at 61 inside 60..62.
      editorAnswer("Degrees shift:", "120", "Tools", "Rotate Selected Hues");
      clickCell(60);
      clickCell(62);
      assertEquals(Color.getHSBColor(1 / 3f, 1, 1), color(61));

      // Each multiplier applies to the next two-click range, so 61 is halved in saturation and 62
      // in brightness. The dialog title is matched exactly as shown, double colon included.
      editorAnswer("Saturation Multiplier:", "0.5", "Tools", "Multiply Selected Saturations");
      clickCell(60);
      clickCell(61);
      assertEquals(0.5, hsb(61)[1], 0.01);
      editorAnswer("Brightness Multiplier::", "0.5", "Tools", "Multiply Selected Brightnesses");
      clickCell(61);
      clickCell(62);
      assertEquals(0.5, hsb(62)[2], 0.01);
      // Once the last tool's range is complete, a single click only selects entry 70.
      clickCell(70);
      assertEquals(70, editor.colorMapIndex);

      Color before = color(63);
      // Text that is not a number is refused with a message, and no colour changes.
      editorAnswer("Degrees shift:", "a third", "Tools", "Rotate Selected Hues");
      assertTrue(messages().contains("Illegal # of degrees"));
      assertEquals(before, color(63));
   }

   float[] hsb(int i) {
      return Color.RGBtoHSB(color(i).getRed(), color(i).getGreen(), color(i).getBlue(), null);
   }

   void editorAnswer(String title, String text, String... menu) throws Exception {
      // The answering thread starts before the menu click that shows the dialog, and the join
      // holds the test until that dialog has been answered.
      Thread t = answerDialog(title, typeAndPress(text, "DONE"));
      click(editor, menu);
      t.join();
   }

   @Test
   public void memoriesSaveAndRestoreTheMap() {
      // The whole map is saved into memory 5, covered with grey, then brought back entry for
      // entry.
      Color[] saved = new Color[256];
      for (int i = 0; i < 256; i++) saved[i] = color(i);
      click(editor, "Tools", "Save Color Map", "Save to Mem 5");
      for (int i = 0; i < 256; i++) setCanvasColor(i, Color.gray);
      click(editor, "Tools", "Restore Color Map", "Get Mem 5");
      for (int i = 0; i < 256; i++) assertEquals(saved[i], color(i));
   }

   @Test
   public void sortingReordersColoursAndKeepsThePicture() {
      // Each pixel's shown colour is recorded first. Sorting reorders the map, and the pixels must
      // be renumbered to match, so every pixel keeps its colour.
      int n = canvas.pixels().length;
      Color[] before = new Color[n];
      for (int p = 0; p < n; p++) before[p] = color(canvas.pixels()[p] & 0xFF);

      click(editor, "Sort", "Set Key", "Red");
      click(editor, "Sort", "Sort All Colors.");
      for (int i = 1; i < 256; i++) assertTrue(color(i - 1).getRed() <= color(i).getRed());
      for (int p = 0; p < n; p++) assertEquals(before[p], color(canvas.pixels()[p] & 0xFF));

      click(editor, "Sort", "Set Key", "Blue");
      // A range sort by blue orders only entries 100 to 120.
      click(editor, "Sort", "Sort Color Range.");
      clickCell(100);
      clickCell(120);
      for (int i = 101; i <= 120; i++) assertTrue(color(i - 1).getBlue() <= color(i).getBlue());
      for (int p = 0; p < n; p++) assertEquals(before[p], color(canvas.pixels()[p] & 0xFF));

      // A range over all 256 entries that starts past 0 wraps round.
      click(editor, "Sort", "Sort Color Range.");
      // Clicking 0x80 then 0x7F selects all 256 entries, starting at 128 and wrapping past 255 to
      // 0.
      clickCell(0x80);
      clickCell(0x7F);
      for (int p = 0; p < n; p++) assertEquals(before[p], color(canvas.pixels()[p] & 0xFF));
   }

   @Test
   public void readGifColorsLoadsThePalette() throws Exception {
      byte[] v = new byte[256];
      // Entry i of the GIF's palette is grey 255 - i, so entry 0 reads back as white and entry 200
      // as (55, 55, 55). The image is one pixel, and only its palette is checked.
      for (int i = 0; i < 256; i++) v[i] = (byte) (255 - i);
      File gif = new File(folder.getRoot(), "grays.gif");
      FileOutputStream out = new FileOutputStream(gif);
      new GIFEncoder(1, 1, new byte[1], new IndexColorModel(8, 256, v, v, v))
            .JavaQuatWrite(out, "", false, 2.0);
      out.close();
      // The Open dialog is answered with the path on a thread, because the menu click shows that
      // dialog.
      Thread t = answerDialog("Open", file(gif.getPath()));
      click(editor, "File", "Read GIF Colors");
      t.join();
      assertEquals(new Color(255, 255, 255), color(0));
      assertEquals(new Color(55, 55, 55), color(200));
   }

   @Test
   public void windowsMenuShowsParametersAndMessages() {
      // Parameters is hidden first so that the menu item can be seen to show it again.
      window("Parameters").setVisible(false);
      click(editor, "Windows", "Parameters");
      assertTrue(window("Parameters").isVisible());
      click(editor, "Windows", "Messages");
      assertTrue(window("Messages").isVisible());
   }
}
