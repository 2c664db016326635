package PelvoNia;

import PelvoNia.FractalLoops.JQLooper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program's centre: it starts the program, owns the drawing windows, the messages window, the
 * parameters window, the colour map editor and the trap window, and keeps the settings they
 * share. Built with null arguments it runs as an applet: nothing is saved and Quit does not exit.
 */
public class JQCentral implements Messenger {

   // PARAMETERS

   static final int frameWidth_ = 620, frameHeight_ = 560;
   static final String loopPackage_ = "PelvoNia.FractalLoops.";

   // Rows of the parameters window's quaternion fields and positions of its other fields.
   static final int Q1 = 0, Q2 = 1, Q3 = 2, H_AXIS = 3, V_AXIS = 4, W_AXIS = 5;
   static final int RANGE = 0, WIDTH = 1, HEIGHT = 2, DEPTH = 3, CYCLES = 4, PANELS = 5,
         PANEL_X = 6, PANEL_Y = 7;
   static final String[] quatNames_ = { "Q1", "Q2", "Q3", "H axis", "V axis", "W axis" };
   static final String[] partNames_ = { "r", "i", "j", "k" };
   static final String[] scalarNames_ = { "Range", "Width", "Height", "Depth",
         "Color cycles", "Panels", "Panel x", "Panel y" };

   // MEMBERS

   private boolean asAppletP_;
   private Vector frames_ = new Vector();
   private int frameCount_ = 1;
   private JQFrame firstFrame_, activeFrame_;
   private JQCanvas activeCanvas_;

   private Frame messagesFrame_;
   private TextArea messagesText_;

   private Frame parmFrame_;
   private Label[] quatLabels_ = new Label[6];
   private Label[][] partLabels_ = new Label[6][4];
   private TextField[][] quatFields_ = new TextField[6][4];
   private TextField[] scalarFields_ = new TextField[8];
   private Label formulaLabel_;
   private FractalSpec parmSpec_; // the spec last loaded into the parameters window

   private boolean debugP_ = false;
   private boolean write2URLP_ = false;
   private boolean userWantsToAddCommentP_ = false;
   private Dimension hVRatio_ = new Dimension(-1, -1);
   private int enlargePixels_ = 100, rightPixels_ = 10, downPixels_ = 10, onWPixels_ = 10;
   private FastQuaternion memH_ = new FastQuaternion(1, 0, 0, 0);
   private FastQuaternion memV_ = new FastQuaternion(0, 1, 0, 0);
   // The axis the next click on a picture sets: H_AXIS, V_AXIS, or 0 for none.
   private int mouseAxis_ = 0;
   private boolean awaitingPoint_ = false;

   private Hashtable loops_ = new Hashtable();

   private ColorMapEditor colorMapEditor_;
   private boolean trapFrameIsTargetP_ = false;
   private boolean colorMapFromTrap_ = true;
   private TrapFrame trapFrame_;
   private String trapPathname_;

   private PrintWriter log_;
   private int nextLogId_ = 1;

   // CONSTRUCTOR

   public JQCentral(String[] args) {
      asAppletP_ = (args == null);

      messagesFrame_ = new Frame("Messages");
      messagesText_ = new TextArea(20, 60);
      messagesText_.setEditable(false);
      messagesFrame_.add("Center", messagesText_);
      messagesFrame_.addWindowListener(new HideLNR());
      messagesFrame_.pack();
      messagesFrame_.setLocation(frameWidth_ + 10, 0);

      makeParmFrame();
      setParameters(new FractalSpec());
      parmFrame_.setVisible(true);

      firstFrame_ = new JQFrame(this, frameWidth_, frameHeight_);
      frames_.addElement(firstFrame_);
      setActiveCanvas(firstFrame_.canvas());
   }

   public static void main(String[] args) {
      JQCentral central = new JQCentral(args);
      central.loadInitialImage(null, null);
   }

   // WINDOW EVENT LISTENER

   /**
    * The messages and parameters windows are only hidden by their close boxes.
    */
   class HideLNR extends WindowAdapter {
      public void windowClosing(WindowEvent e) {
         e.getWindow().setVisible(false);
      }
   }

   // START, FRAMES AND FLAGS

   public boolean asAppletP() {
      return asAppletP_;
   }

   /**
    * Opens the trap first when one is given, then loads the image at url into window 1, or, with no
    * url or one that cannot be read, draws window 1's preset view.
    */
   public void loadInitialImage(String url, String trap) {
      if (trap != null) openTrap(trap, true);
      if (url == null || firstFrame_.loadArgsThenGIF(true, url) == null) drawPreset(firstFrame_);
   }

   /**
    * Shows the canvas's preset spec in the parameters window and the frame's menus, and draws it.
    */
   private void drawPreset(JQFrame frame) {
      FractalSpec spec = frame.canvas().spec();
      spec.which = translateLoopName(spec.which);
      setParameters(spec);
      frame.setCheckBoxValues(spec, false);
      frame.draw();
   }

   public int frameCount() {
      return frameCount_;
   }

   public int incFrameCount() {
      return frameCount_++;
   }

   public void makeNewFrame(JQFrame from) {
      JQFrame frame = new JQFrame(this, from.getSize().width, from.getSize().height);
      frames_.addElement(frame);
      setActiveCanvas(frame.canvas());
      drawPreset(frame);
   }

   /**
    * Stops and closes one drawing window. Closing the last one ends the program, except in an
    * applet.
    */
   public void removeFrame(JQFrame frame) {
      frame.canvas().stop();
      frame.dispose();
      frames_.removeElement(frame);
      if (activeFrame_ == frame) {
         activeFrame_ = null;
         activeCanvas_ = null;
         if (frames_.size() > 0) setActiveCanvas(((JQFrame) frames_.lastElement()).canvas());
      }
      if (frames_.size() == 0 && !asAppletP_) timeToQuit();
   }

   public void activateMe(JQFrame frame) {
      // When the trap was the colour target, the editor now shows this picture's colours.
      if (trapIsTargetP()) updateColorMapEd(false, frame.canvas());
      else setActiveCanvas(frame.canvas());
      trapFrameIsTargetP_ = false;
   }

   /** A change of the active drawing window sends its colours to the colour map editor. */
   public void setActiveCanvas(JQCanvas canvas) {
      boolean changed = canvas != activeCanvas_;
      activeCanvas_ = canvas;
      activeFrame_ = canvas.parent();
      if (changed && colorMapEditor_ != null && !trapIsTargetP())
         canvas.transferColorMapTo(colorMapEditor_);
   }

   public boolean activeCanvasP(JQCanvas canvas) {
      return canvas == activeCanvas_;
   }

   public void timeToQuit() {
      for (int i = 0; i < frames_.size(); i++) {
         JQFrame frame = (JQFrame) frames_.elementAt(i);
         frame.canvas().stop();
         frame.dispose();
      }
      frames_.removeAllElements();
      toggleLogging(false);
      if (colorMapEditor_ != null) colorMapEditor_.dispose();
      if (trapFrame_ != null) trapFrame_.dispose();
      parmFrame_.dispose();
      messagesFrame_.dispose();
      if (!asAppletP_) System.exit(0);
   }

   public boolean debugP() {
      return debugP_;
   }

   public void setDebugP(boolean b) {
      debugP_ = b;
   }

   public boolean write2URLP() {
      return write2URLP_;
   }

   public void setWrite2URLP(boolean b) {
      write2URLP_ = b;
   }

   public boolean userWantsToAddCommentP() {
      return userWantsToAddCommentP_;
   }

   public void setUserWantsToAddCommentP(boolean b) {
      userWantsToAddCommentP_ = b;
   }

   public Dimension getHVRatio() {
      return hVRatio_;
   }

   public void setHVRatio(Dimension d) {
      hVRatio_ = d;
   }

   // MESSAGES

   /**
    * Appends msg to the messages window and stdout; throwUpP also brings the window to the front.
    * Drawing threads call this too.
    */
   public void message(String msg, boolean throwUpP) {
      if (msg.length() > 0) {
         synchronized (messagesText_) {
            messagesText_.append(msg + "\n");
            System.out.println(msg);
         }
      }
      if (throwUpP) {
         messagesFrame_.setVisible(true);
         messagesFrame_.toFront();
      }
   }

   public void setMessagesVisible(boolean b) {
      messagesFrame_.setVisible(b);
      if (b) messagesFrame_.toFront();
   }

   // LOOPS

   /**
    * Maps the old loop names to the current class names; current names pass unchanged.
    */
   public String translateLoopName(String name) {
      if (name.equals("Loop22")) return "CpxPower2";
      if (name.equals("Loop23")) return "CpxPower3";
      if (name.equals("Loop24")) return "CpxPower4";
      if (name.equals("LoopTetra2")) return "TetraPower2";
      return name;
   }

   /**
    * The one instance of the loop class named, old names included, or null when no loop class has
    * that name.
    */
   public JQLooper findLoopObject(String name) {
      if (name == null) return null;
      name = translateLoopName(name);
      synchronized (loops_) {
         JQLooper looper = (JQLooper) loops_.get(name);
         if (looper != null) return looper;
         try {
            Class c = Class.forName(loopPackage_ + name);
            if (!JQLooper.class.isAssignableFrom(c)) return null;
            looper = (JQLooper) c.getDeclaredConstructor().newInstance();
         }
         catch (Throwable x) {
            return null;
         }
         loops_.put(name, looper);
         return looper;
      }
   }

   // THE PARAMETERS WINDOW

   private void makeParmFrame() {
      parmFrame_ = new Frame("Parameters");
      parmFrame_.setLayout(new GridLayout(0, 1, 0, 2));
      for (int q = 0; q < quatNames_.length; q++) {
         Panel row = new Panel(new GridLayout(1, 9, 2, 0));
         row.add(quatLabels_[q] = new Label(quatNames_[q]));
         for (int p = 0; p < 4; p++) {
            row.add(partLabels_[q][p] = new Label(partNames_[p], Label.RIGHT));
            row.add(quatFields_[q][p] = new TextField(8));
         }
         parmFrame_.add(row);
      }
      for (int s = 0; s < scalarNames_.length; s += 4) {
         Panel row = new Panel(new GridLayout(1, 8, 2, 0));
         for (int f = s; f < s + 4; f++) {
            row.add(new Label(scalarNames_[f], Label.RIGHT));
            row.add(scalarFields_[f] = new TextField(8));
         }
         parmFrame_.add(row);
      }
      setQuatFields(W_AXIS, new FastQuaternion(0, 0, 1, 0));
      parmFrame_.add(formulaLabel_ = new Label("", Label.CENTER));
      parmFrame_.setBackground(Color.lightGray);
      parmFrame_.addWindowListener(new HideLNR());
      parmFrame_.pack();
      parmFrame_.setLocation(0, frameHeight_ + 10);
   }

   public void showParmFrame() {
      parmFrame_.setVisible(true);
      parmFrame_.toFront();
   }

   public void showParmFrameFor(JQFrame frame) {
      showParmFrame();
   }

   private void setQuatFields(int q, FastQuaternion v) {
      quatFields_[q][0].setText(String.valueOf(v.r));
      quatFields_[q][1].setText(String.valueOf(v.i));
      quatFields_[q][2].setText(String.valueOf(v.j));
      quatFields_[q][3].setText(String.valueOf(v.k));
   }

   /**
    * The quaternion in row q; throws NumberFormatException when a field does not parse.
    */
   private FastQuaternion quatField(int q) {
      return new FastQuaternion(Double.parseDouble(quatFields_[q][0].getText().trim()),
            Double.parseDouble(quatFields_[q][1].getText().trim()),
            Double.parseDouble(quatFields_[q][2].getText().trim()),
            Double.parseDouble(quatFields_[q][3].getText().trim()));
   }

   private int intField(int f) {
      return Integer.parseInt(scalarFields_[f].getText().trim());
   }

   /**
    * Loads every field from spec and keeps a copy as the base of parmsToSpec. It never draws.
    */
   public void setParameters(FractalSpec spec) {
      parmSpec_ = new FractalSpec(spec);
      setQuatFields(Q1, spec.center.fastQuaternionValue());
      setQuatFields(Q2, spec.coeff.fastQuaternionValue());
      setQuatFields(Q3, spec.trans.fastQuaternionValue());
      setQuatFields(H_AXIS, spec.vx);
      setQuatFields(V_AXIS, spec.vy);
      scalarFields_[RANGE].setText(String.valueOf(spec.range));
      scalarFields_[WIDTH].setText(String.valueOf(spec.pix_width));
      scalarFields_[HEIGHT].setText(String.valueOf(spec.pix_height));
      scalarFields_[DEPTH].setText(String.valueOf(spec.depth));
      scalarFields_[CYCLES].setText(String.valueOf(spec.color_cycles));
      setParmFramePanelFields(spec.panels, spec.panel_x, spec.panel_y);
      setLooper4ParmFrame(spec.which);
   }

   /**
    * Writes the window's fields over the spec last loaded into it and puts the result in spec.
    * False, leaving spec as it was, when a field does not parse or a size is not positive.
    */
   public boolean parmsToSpec(FractalSpec spec) {
      FractalSpec s = new FractalSpec(parmSpec_);
      try {
         s.center = quatField(Q1).bigQuaternionValue();
         s.coeff = quatField(Q2).bigQuaternionValue();
         s.trans = quatField(Q3).bigQuaternionValue();
         s.vx = quatField(H_AXIS);
         s.vy = quatField(V_AXIS);
         s.range = Double.parseDouble(scalarFields_[RANGE].getText().trim());
         s.pix_width = intField(WIDTH);
         s.pix_height = intField(HEIGHT);
         s.depth = intField(DEPTH);
         s.color_cycles = Double.parseDouble(scalarFields_[CYCLES].getText().trim());
         s.panels = intField(PANELS);
         s.panel_x = intField(PANEL_X);
         s.panel_y = intField(PANEL_Y);
      }
      catch (NumberFormatException x) {
         return false;
      }
      if (!(s.range > 0 && s.pix_width > 0 && s.pix_height > 0 && s.depth > 0
            && s.color_cycles > 0 && s.panels > 0)) return false;
      spec.assignFrom(s);
      return true;
   }

   public void setParmFramePanelFields(int panels, int x, int y) {
      scalarFields_[PANELS].setText(String.valueOf(panels));
      scalarFields_[PANEL_X].setText(String.valueOf(x));
      scalarFields_[PANEL_Y].setText(String.valueOf(y));
   }

   public void setParmFrameRange(double range) {
      scalarFields_[RANGE].setText(String.valueOf(range));
   }

   /**
    * The number in the panels, width or height field, or -1 when it does not parse.
    */
   private int intFieldOrMinus1(int f) {
      try {
         return intField(f);
      }
      catch (NumberFormatException x) {
         return -1;
      }
   }

   public int parmFramePanels() {
      return intFieldOrMinus1(PANELS);
   }

   public int parmFramePixelsWide() {
      return intFieldOrMinus1(WIDTH);
   }

   public int parmFramePixelsHigh() {
      return intFieldOrMinus1(HEIGHT);
   }

   /**
    * Relabels the Q rows and the formula for the loop named; the values stay.
    */
   public void setLooper4ParmFrame(String name) {
      JQLooper looper = findLoopObject(name);
      if (looper == null) return;
      labelQuatRow(Q1, looper.q1String());
      labelQuatRow(Q2, looper.q2String());
      labelQuatRow(Q3, looper.q3String());
      formulaLabel_.setText(looper.formulaString());
   }

   /**
    * "Name//jLabel/kLabel" names the row and its j and k fields; a bare "Name" keeps j and k.
    */
   private void labelQuatRow(int q, String label) {
      int cut = label.indexOf("//");
      String j = "j", k = "k";
      if (cut >= 0) {
         String rest = label.substring(cut + 2);
         int slash = rest.indexOf('/');
         j = slash < 0 ? rest : rest.substring(0, slash);
         k = slash < 0 ? "k" : rest.substring(slash + 1);
         label = label.substring(0, cut);
      }
      quatLabels_[q].setText(quatNames_[q] + " " + label);
      partLabels_[q][2].setText(j);
      partLabels_[q][3].setText(k);
   }

   public void setLooperDefaults(JQLooper looper) {
      setQuatFields(Q1, looper.q1Init());
      setQuatFields(Q2, looper.q2Init());
      setQuatFields(Q3, looper.q3Init());
   }

   /**
    * A click on a drawn picture, with spec moved to the clicked point. An armed mouse axis pick
    * takes it; otherwise, unless the colour editor waits for a colour pick, the spec is loaded.
    */
   public boolean receivePoint(JQCanvas canvas, FractalSpec spec) {
      if (mouseAxis_ != 0) {
         // The new axis runs from the window's scanned quaternion to the clicked point.
         int axis = mouseAxis_, scanned = (spec.rangeOver == FractalSpec.COEFF
               || spec.rangeOver == FractalSpec.TRANS) ? spec.rangeOver : Q1;
         mouseAxis_ = 0;
         FastQuaternion from = axisField(scanned);
         if (from != null)
            setAxisPerpendicular(axis, spec.centralCoordinates().fastQuaternionValue().minus(from));
         return true;
      }
      if (awaitingPoint_) return false;
      setParameters(spec);
      return true;
   }

   public void setAwaitingPoint(boolean b) {
      awaitingPoint_ = b;
   }

   /**
    * A unit copy of the W axis field; (0,0,1,0) when it does not parse or is zero.
    */
   public FastQuaternion parmsWAxis() {
      try {
         FastQuaternion w = quatField(W_AXIS);
         if (w.magnitude() > 0) return w.normalize_n();
      }
      catch (NumberFormatException x) {
      }
      return new FastQuaternion(0, 0, 1, 0);
   }

   /**
    * The unit vector along W with its H and V components removed: the direction a pivot turns
    * the view towards. W itself when the axes do not parse or W lies in their plane.
    */
   public FastQuaternion parmsDAxis() {
      FastQuaternion w = parmsWAxis();
      try {
         FastQuaternion h = quatField(H_AXIS), v = quatField(V_AXIS);
         FastQuaternion d = new FastQuaternion(w);
         if (h.magnitude() > 0) d = d.minus(h.normalize_n().times_scalar(d.dot(h)));
         if (v.normalizePerpendicularTo(h)) d = d.minus(v.times_scalar(d.dot(v)));
         if (d.magnitude() > 1e-12) return d.normalize_n();
      }
      catch (NumberFormatException x) {
      }
      return w;
   }

   // THE ADJUST MENU'S STEPS

   public int enlargePixels() {
      return enlargePixels_;
   }

   public void setEnlargePixels(int p) {
      enlargePixels_ = p;
   }

   public int rightPixels() {
      return rightPixels_;
   }

   public void setRightPixels(int p) {
      rightPixels_ = p;
   }

   public int downPixels() {
      return downPixels_;
   }

   public void setDownPixels(int p) {
      downPixels_ = p;
   }

   public int onWPixels() {
      return onWPixels_;
   }

   public void setOnWPixels(int p) {
      onWPixels_ = p;
   }

   // THE AXIS MENU
   // Each acts on the parameters window's H and V fields; the picture follows at the next draw.

   /**
    * The quaternion in row q, or null, with a message, when a field does not parse.
    */
   private FastQuaternion axisField(int q) {
      try {
         return quatField(q);
      }
      catch (NumberFormatException x) {
         message("The " + quatNames_[q] + " field is not a number: " + x.getMessage(), true);
         return null;
      }
   }

   private static FastQuaternion negative(FastQuaternion q) {
      return new FastQuaternion().minus(q);
   }

   /**
    * Sets H (or V) from the other axes, unless either field does not parse.
    */
   private void setAxes(FastQuaternion h, FastQuaternion v) {
      if (h == null || v == null) return;
      setQuatFields(H_AXIS, h);
      setQuatFields(V_AXIS, v);
   }

   public void swapHV() {
      FastQuaternion h = axisField(H_AXIS), v = axisField(V_AXIS);
      setAxes(v, h);
   }

   public void rotate90R() {
      FastQuaternion h = axisField(H_AXIS), v = axisField(V_AXIS);
      if (h != null) setAxes(v, negative(h));
   }

   public void rotate90L() {
      FastQuaternion h = axisField(H_AXIS), v = axisField(V_AXIS);
      if (v != null) setAxes(negative(v), h);
   }

   public void scaleVAxis(double f) {
      if (f == 0) {
         message("The V axis cannot be scaled by 0.", true);
         return;
      }
      FastQuaternion v = axisField(V_AXIS);
      if (v != null) setQuatFields(V_AXIS, v.times_scalar(f));
   }

   /**
    * Puts direction into axis row q, made perpendicular to the other axis and normalised.
    */
   private void setAxisPerpendicular(int q, FastQuaternion direction) {
      FastQuaternion other = axisField(q == H_AXIS ? V_AXIS : H_AXIS);
      if (direction == null || other == null) return;
      if (direction.normalizePerpendicularTo(other)) setQuatFields(q, direction);
      else message("No " + quatNames_[q] + " can be made from a direction along the other axis.",
            true);
   }

   public void w2H() {
      setAxisPerpendicular(H_AXIS, axisField(W_AXIS));
   }

   public void w2V() {
      setAxisPerpendicular(V_AXIS, axisField(W_AXIS));
   }

   public void h2MemH() {
      FastQuaternion h = axisField(H_AXIS);
      if (h != null) memH_ = h;
   }

   public void v2MemV() {
      FastQuaternion v = axisField(V_AXIS);
      if (v != null) memV_ = v;
   }

   public void memH2H() {
      setQuatFields(H_AXIS, memH_);
   }

   public void memV2V() {
      setQuatFields(V_AXIS, memV_);
   }

   public void mouseNewHAxis() {
      mouseAxis_ = H_AXIS;
      message("Click on a drawn picture to set the H axis.", false);
   }

   public void mouseNewVAxis() {
      mouseAxis_ = V_AXIS;
      message("Click on a drawn picture to set the V axis.", false);
   }

   // COLOUR MAP
   // The colour target is the trap when trapFrameIsTargetP_ is set, else the active canvas.

   /**
    * Makes src the colour target and sends its colours to the colour map editor, which show
    * creates and brings to the front.
    */
   public void updateColorMapEd(boolean show, TransferCMap src) {
      if (src instanceof JQCanvas) {
         setActiveCanvas((JQCanvas) src);
         trapFrameIsTargetP_ = false;
      }
      else trapFrameIsTargetP_ = (src == trapFrame_);
      if (colorMapEditor_ == null) {
         if (!show) return;
         colorMapEditor_ = new ColorMapEditor(this, 256);
      }
      src.transferColorMapTo(colorMapEditor_);
      if (show) {
         colorMapEditor_.setVisible(true);
         colorMapEditor_.toFront();
      }
   }

   private boolean trapIsTargetP() {
      return trapFrameIsTargetP_ && trapFrame_ != null;
   }

   /**
    * Writes one colour of the target; update refreshes it.
    */
   public void setIndexAndColor(int i, Color c, boolean update) {
      if (trapIsTargetP()) trapFrame_.setColorAtIndex(i, c, update);
      else if (activeCanvas_ != null) activeCanvas_.setColorAtIndex(i, c, update);
   }

   /**
    * Selects entry i in the colour map editor, as a click on a picture's pixel does.
    */
   public void setFocusOfColorMapEditor(int i, Color c, boolean update) {
      if (colorMapEditor_ != null) colorMapEditor_.setIndexAndColor(i, c, update);
   }

   public void sendColorMapToMemory(int slot) {
      if (colorMapEditor_ == null) return;
      for (int i = 0; i < 256; i++)
         colorMapEditor_.receiveMemoryColor(slot, i,
               trapIsTargetP() ? trapFrame_.getColorAt(i) : activeCanvas_.getColorAt(i));
   }

   /**
    * After a sort, moves the target's pixels to the entries their colours moved to.
    */
   public void remapPixelIndices(int[] oldToNew) {
      if (trapIsTargetP()) {
         trapFrame_.remapPixelIndices(oldToNew);
         trapFrame_.repaint();
      }
      else if (activeCanvas_ != null) activeCanvas_.remapPixelIndices(oldToNew);
   }

   /**
    * Focus passing from the trap window to the colour editor keeps the trap as the target; a
    * drawing window becoming active, or the trap window closing, ends it.
    */
   public void setTrapFrameIsTargetP(boolean b) {
      if (b || trapFrame_ == null || !trapFrame_.isShowing()) trapFrameIsTargetP_ = b;
   }

   public void setColorMapFromTrap(boolean b) {
      colorMapFromTrap_ = b;
   }

   // TRAP

   /**
    * The trap window once a trap GIF has been loaded into it, otherwise null.
    */
   public TrapFrame getTrapFrame() {
      if (trapFrame_ != null && trapFrame_.readyP()) return trapFrame_;
      return null;
   }

   public void openTrapImage() {
      openTrap(null, write2URLP_);
   }

   /**
    * Loads the trap GIF at path (a dialog asks when it is null); its colours go to the active
    * picture when Set Colors From Trap? is checked, and every picture is redrawn at its next draw.
    */
   private void openTrap(String path, boolean urlP) {
      if (trapFrame_ == null) trapFrame_ = new TrapFrame(this);
      trapFrameIsTargetP_ = false;
      trapFrame_.openGIFImage(path, urlP, colorMapFromTrap_);
      // The path follows the trap: none when no trap is loaded.
      trapPathname_ = trapFrame_.readyP() ? trapFrame_.pathname() : null;
      if (trapPathname_ == null) return;
      for (int i = 0; i < frames_.size(); i++)
         ((JQFrame) frames_.elementAt(i)).canvas().set_other_change_requires_redraw_p(true);
   }

   public void showTrapFrame() {
      if (trapFrame_ == null) trapFrame_ = new TrapFrame(this);
      trapFrame_.setVisible(true);
      trapFrame_.toFront();
   }

   public String trapPathname() {
      return trapPathname_;
   }

   public void setTrapPathname(String path) {
      trapPathname_ = path;
   }

   // LOGGING

   /**
    * On: asks for a log file and opens it for appending; false when cancelled or it cannot be
    * opened. Off: closes it.
    */
   public boolean toggleLogging(boolean on) {
      if (!on) {
         if (log_ != null) log_.close();
         log_ = null;
         return true;
      }
      String path = new JQIO(this, activeFrame_).pathFromDialog(false);
      if (path == null) {
         message("Logging - No action taken.", false);
         return false;
      }
      try {
         nextLogId_ = lastLogId(path) + 1;
         log_ = new PrintWriter(new FileWriter(path, true));
         message("Logging to " + path, false);
         return true;
      }
      catch (IOException x) {
         message("Could not open the log: " + x.getMessage(), true);
         return false;
      }
   }

   /** The highest log_id already in the file, or 0 when it has none or does not exist. */
   private static int lastLogId(String path) throws IOException {
      File file = new File(path);
      int last = 0;
      if (!file.exists()) return last;
      Matcher m = Pattern.compile("log_id\\s+(\\d+)").matcher(
            new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
      while (m.find()) last = Math.max(last, Integer.parseInt(m.group(1)));
      return last;
   }

   public boolean loggingP() {
      return log_ != null;
   }

   /**
    * Appends the spec as a parameter record with the next log_id, which Open Log Entry reads back.
    */
   public synchronized void writeToLog(FractalSpec spec) {
      if (log_ == null) return;
      try {
         log_.println(spec.toString(nextLogId_, ""));
         log_.flush();
         message("Logged as log_id " + nextLogId_++, false);
      }
      catch (Throwable x) {
         message("Could not write the log: " + x, true);
      }
   }
}
