/*
 * Builds one drawing window around a JQCanvas and a menu bar whose items route each user choice
 * either to the shared JQCentral coordinator or to this frame's own methods for drawing, file
 * input and output, view adjustment and animation sequences. The inner listener classes keep no
 * state of their own and act through self_, jQCentral_ and the frame's fields. A draw turns the
 * parameter-window values into a FractalSpec with jQCentral_.parmsToSpec, overlays the menu
 * checkbox settings with getCheckBoxValues, and gives the result to the canvas. Sequences are
 * steered by seqSpec_ and three flags (seqInProgressP_, seqPausedP_, seqPaused4ScreenCaptureP_),
 * which the Start, Pause and Set Step items and autoAdvance move between running, paused and
 * stopped. autoAdvance takes the spec of a finished frame and either saves it and draws the next
 * frame, or holds the next frame for a later Start.
 */
package PelvoNia;

import PelvoNia.FractalLoops.JQLooper;
import PelvoNia.GIFDecoderPkg.GIFDecoder;
import PelvoNia.GIFEncoderPkg.GIFEncoder;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

class JQFrame extends Frame {

   // PARAMETERS

   static final String titleString_ = "JQ Drawing Window "; // Concatenated with
                                                            // the current
                                                            // frame count.

   // WINDOW EVENT LISTENER

   class MyWindowLNR implements WindowListener {
      public void windowOpened(WindowEvent e) {
      }

      /**
       * Closing from the title bar goes through jQCentral_.removeFrame, the same call the Close
       * menu item makes; nothing in this listener disposes the window itself.
       */
      public void windowClosing(WindowEvent e) {
         jQCentral_.removeFrame(self_);
      }

      public void windowClosed(WindowEvent e) {
      }

      public void windowIconified(WindowEvent e) {
      }

      public void windowDeiconified(WindowEvent e) {
      }

      /**
       * Every activation reports this frame to jQCentral_.activateMe, so the coordinator is told
       * which drawing window the user brought forward last.
       */
      public void windowActivated(WindowEvent e) {
         jQCentral_.activateMe(self_);
      }

      public void windowDeactivated(WindowEvent e) {
      }
   }


   // ACTION LISTENERS

   class newFrameLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
    	  // The new window is requested from jQCentral_, with this frame passed along as the one
    	  // the request came from.
    	  jQCentral_.makeNewFrame(self_);
      }
   }

   class openFileLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         self_.openImage();
      }
   }

   class openParmLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Passing -1 as the entry number makes readParms load the first argument set in the
         // chosen file rather than a particular log entry.
         self_.readParms(jQCentral_.write2URLP(),-1);
      }
   }

   class openLogLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
    	  // The dialog is seeded with "-1", so accepting it unchanged loads the first argument
    	  // set; entering 7 asks readParms for the entry whose log_id is 7. Text that does not
    	  // parse makes getValue throw NumberFormatException, which is reported and loads nothing.
    	  IntDialog dialog = new IntDialog("Enter log entry number",self_, "-1");
    	  try {
    		  int logNumber = dialog.getValue();
    		  self_.readParms(jQCentral_.write2URLP(),logNumber);
    	  }
    	  catch (NumberFormatException x) {
    		  jQCentral_.message("Error in reading entry number.", true);
              jQCentral_.message(x.getMessage() == null ? x.toString() : x.getMessage(), true);
    	  }
      }
   }

   
   class trapFileLNR implements ActionListener {
	   public void actionPerformed(ActionEvent e) {
	      // Loading the trap image is left entirely to jQCentral_; this frame's spec and canvas
	      // are not touched here.
	      jQCentral_.openTrapImage();
	   }
   }
   
   class saveAsFileLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // The name is null, so writeGIF asks for a destination itself: a URL string when
         // jQCentral_.write2URLP() is true, otherwise a file path.
         self_.writeGIF(jQCentral_.write2URLP(),null);
      }
   }

   class write2URLLNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         // Mirrors the checkbox into jQCentral_; that flag then decides, for every open and save
         // in this frame, whether the dialogs ask for a URL or a file path.
         if (e.getStateChange() == ItemEvent.DESELECTED) jQCentral_
               .setWrite2URLP(false);
         else if (e.getStateChange() == ItemEvent.SELECTED) jQCentral_
               .setWrite2URLP(true);
         else jQCentral_.message("JQFrame.write2URLLNR unknown state.", false);
      }
   }

   class ClrFmTrap implements ItemListener {
	      public void itemStateChanged(ItemEvent e) {
	         // Mirrors the "Set Colors From Trap?" checkbox into jQCentral_.setColorMapFromTrap.
	         if (e.getStateChange() == ItemEvent.DESELECTED) jQCentral_
	               .setColorMapFromTrap(false);
	         else if (e.getStateChange() == ItemEvent.SELECTED) jQCentral_
	               .setColorMapFromTrap(true);
	         else jQCentral_.message("JQFrame.soQ1LNR unknown state.", false);
	      }
	   }

   class loggingLNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) jQCentral_
               .toggleLogging(false);
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            // If jQCentral_ reports that logging could not be switched on, the checkbox is
            // unticked again so the menu does not show logging as active when it is not.
            if (jQCentral_.toggleLogging(true) == false) loggingMI_
                  .setState(false);
         }
         else jQCentral_.message("JQFrame.loggingLNR logging unknown state.",
               false);
      }
   }

   class saveArgsFLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Saves the parameters as text; with a null name writeParms shows the URL or path dialog
         // chosen by write2URLP.
         self_.writeParms(jQCentral_.write2URLP(),null);
      }
   }

   class usrComLNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) jQCentral_
               .setUserWantsToAddCommentP(false);
         else if (e.getStateChange() == ItemEvent.SELECTED) jQCentral_
               .setUserWantsToAddCommentP(true);
         else jQCentral_.message("JQFrame.usrComLNR unknown state.", false);
      }
   }

   class quitLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.timeToQuit(); // Tells all the frames and windows to dispose
                                  // themselves.
      }
   }

   class closeLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Removes this frame through the coordinator, the same path taken when the window is
         // closed from its title bar.
         jQCentral_.removeFrame(self_);
      }
   }

   class debugLNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) jQCentral_
               .setDebugP(false);
         else if (e.getStateChange() == ItemEvent.SELECTED) jQCentral_
               .setDebugP(true);
         else jQCentral_.message("JQFrame.usrComLNR unknown state.", false);
      }
   }

   class gcLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Asks the JVM for a collection ten times in a row; each System.gc call is only a
         // request, so how much memory is freed is up to the runtime.
         for (int i = 0; i < 10; i++)
            System.gc();
      }
   }

   class parmsLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // The parameters window belongs to jQCentral_; this frame is passed so the coordinator
         // knows which frame's parameters to show.
         jQCentral_.showParmFrameFor(self_);
      }
   }

   class colorsLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Hands this frame's canvas to the color editor held by jQCentral_.
         jQCentral_.updateColorMapEd(true, canvas());
      }
   }

   class msgLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.setMessagesVisible(true);
      }
   }

   class TrapLNR implements ActionListener {
	      public void actionPerformed(ActionEvent e) {
	         jQCentral_.showTrapFrame();
	      }
   }
   
   
   class startDrawLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // draw refuses to start while a sequence runs or while the canvas is still drawing, and
         // reports the reason instead.
         self_.draw();
      }
   }

   class stopDrawLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // The canvas is stopped first in every case; only when a sequence is running are the
         // flags changed, from running to paused, so the next Start continues it. Set Step is
         // enabled only if Start is currently enabled.
         canvas_.stop();
         // If a sequence is running, it is paused and can be resumed.
         if (seqInProgressP_) {
            seqInProgressP_ = false;
            seqPausedP_ = true;
            startSeqMI_.setLabel("Resume");
            if (startSeqMI_.isEnabled()) stepSeqMI_.setEnabled(true);
         }

      }
   }

   class ClipLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         canvas_.copyImageToSystemClipboard();
      }
   }

   /**
    * Deselecting the ticked item ticks it again, and selecting one clears all three before ticking
    * it, so the three Scan On items act as a radio group with exactly one ticked.
    * getCheckBoxValues turns the ticked item into spec.rangeOver.
    */
   class soQ3LNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) Q3MI_.setState(true);
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            setScanOnFalse();
            Q3MI_.setState(true);
         }
         else jQCentral_.message("JQFrame.soQ3LNR unknown state.", false);
      }
   }

   class soQ1LNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) Q1MI_.setState(true);
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            setScanOnFalse();
            Q1MI_.setState(true);
         }
         else jQCentral_.message("JQFrame.soQ1LNR unknown state.", false);
      }
   }

   class soQ2LNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) Q2MI_.setState(true);
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            setScanOnFalse();
            Q2MI_.setState(true);
         }
         else jQCentral_.message("JQFrame.soQ2LNR unknown state.", false);
      }
   }



   /**
    * Same radio-group handling as the Scan On items, here for the 1, 2, 4 and 9 points-per-pixel
    * items that getCheckBoxValues maps to spec.pts_per_pixel.
    */
   class ppp1LNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) ppp1MI_.setState(true);
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            setPPPFalse();
            ppp1MI_.setState(true);
         }
         else jQCentral_.message("JQFrame.ppp1LNR  unknown state.", false);
      }
   }

   class ppp2LNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) ppp2MI_.setState(true);
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            setPPPFalse();
            ppp2MI_.setState(true);
         }
         else jQCentral_.message("JQFrame.ppp2LNR  unknown state.", false);
      }
   }

   class ppp4LNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) ppp4MI_.setState(true);
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            setPPPFalse();
            ppp4MI_.setState(true);
         }
         else jQCentral_.message("JQFrame.ppp4LNR  unknown state.", false);
      }
   }

   class ppp9LNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.DESELECTED) ppp9MI_.setState(true);
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            setPPPFalse();
            ppp9MI_.setState(true);
         }
         else jQCentral_.message("JQFrame.ppp9LNR  unknown state.", false);
      }
   }

   class HVRatioLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // The dialog starts from this frame's current width/height ratio; the returned Dimension
         // is kept here and also pushed to jQCentral_ so the coordinator holds the same ratio.
         RatioDialog d = new RatioDialog("Width/Height Ratio", self_, hVRatio_);
         hVRatio_ = d.getDimension();
         jQCentral_.setHVRatio(hVRatio_);
      }
   }

   class displayParmsLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Fills the parameters window and the menu checkboxes from the spec of the image on the
         // canvas, not from what was last typed, and reports that spec's format version.
         jQCentral_.setParameters(canvas_.spec());
         setCheckBoxValues(canvas_.spec(), false);
         jQCentral_.message("Format " + canvas_.spec().version, false);
      }
   }

   /**
    * One instance is attached to each loop checkbox and remembers that checkbox's label. Only
    * SELECTED is handled: the unticking of the other loop items is done by setLooper, so a
    * DESELECTED event needs no action.
    */
   class loopLNR implements ItemListener {
      String loopName_;

      public loopLNR(String s) {
         loopName_ = s;
      }

      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            // setLooper makes this the only ticked loop and relabels LoopLabelMI_, which is where
            // getCheckBoxValues reads the loop name for the next spec.
            setLooper(loopName_);
            jQCentral_.setLooper4ParmFrame(loopName_);
         }
      }
   }

   class docLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         String loopUserName;
         JQLooper looper;
         // The label of LoopLabelMI_ is the name of the selected loop; if jQCentral_ finds no loop
         // object for it, nothing is shown.
         loopUserName = LoopLabelMI_.getLabel();
         looper = jQCentral_.findLoopObject(loopUserName);
         if (looper != null) {
            jQCentral_.message(looper.docString(), true);
         }
      }
   }

   class defaultLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         String loopUserName;
         JQLooper looper;
         // Same lookup as the documentation item; when a loop object is found, jQCentral_ loads
         // that loop's default arguments.
         loopUserName = LoopLabelMI_.getLabel();
         looper = jQCentral_.findLoopObject(loopUserName);
         if (looper != null) {
            jQCentral_.setLooperDefaults(looper);
         }
      }
   }

   class EnlargeLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // The dialog is prefilled with the stored zoom percentage. A value that parses is stored
         // in jQCentral_ first and then read back for adjustEnlarge, so "Zoom again" repeats
         // exactly this value; one that does not parse leaves both the stored value and the view
         // unchanged.
         IntDialog dialog = new IntDialog("Zoom Percentage", self_,
               String.valueOf(jQCentral_.enlargePixels()));
         try {
            jQCentral_.setEnlargePixels(dialog.getValue());
            adjustEnlarge(jQCentral_.enlargePixels());
         }
         catch (NumberFormatException x) {
            jQCentral_.message("Illegal percentage entered: " + x, true);
            jQCentral_.message(x.getMessage() == null ? x.toString() : x
                  .getMessage(), true);
         }

      }
   }

   class EnlrgAgnLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Repeats the last stored zoom percentage without asking for a new one.
         adjustEnlarge(jQCentral_.enlargePixels());
      }
   }

   class RightLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // The stored pixel count is passed negated to adjustCenterRight; entering 10 moves the
         // scanned quaternion by -10 pixel widths along the vx axis.
         IntDialog dialog = new IntDialog("Shift Right pixels", self_, String
               .valueOf(jQCentral_.rightPixels()));
         try {
            jQCentral_.setRightPixels(dialog.getValue());
            adjustCenterRight(-jQCentral_.rightPixels());
         }
         catch (NumberFormatException x) {
            jQCentral_.message("Illegal # of pixels: " + x, true);
            jQCentral_.message(x.getMessage() == null ? x.toString() : x
                  .getMessage(), true);
         }
      }
   }

   class RightAgnLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Negated as in RightLNR: the picture moves right, as Down shift moves it down.
         adjustCenterRight(-jQCentral_.rightPixels());
      }
   }

   class DownLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Unlike the right shift, the down shift passes the stored pixel count unchanged to
         // adjustCenterUp, which moves along the vy axis.
         IntDialog dialog = new IntDialog("Shift Down pixels", self_, String
               .valueOf(jQCentral_.downPixels()));
         try {
            jQCentral_.setDownPixels(dialog.getValue());
            adjustCenterUp(jQCentral_.downPixels());
         }
         catch (NumberFormatException x) {
            jQCentral_.message("Illegal # of pixels: " + x, true);
            jQCentral_.message(x.getMessage() == null ? x.toString() : x
                  .getMessage(), true);
         }
      }
   }

   class DownAgnLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         adjustCenterUp(jQCentral_.downPixels());
      }
   }

   class OnWLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Shifts the scanned quaternion along the W axis taken from the parameters window, by the
         // entered number of pixel widths.
         IntDialog dialog = new IntDialog("Shift pixels on W", self_, String
               .valueOf(jQCentral_.onWPixels()));
         try {
            jQCentral_.setOnWPixels(dialog.getValue());
            adjustCenterOnW(jQCentral_.onWPixels());
         }
         catch (NumberFormatException x) {
            jQCentral_.message("Illegal # of pixels: " + x, true);
            jQCentral_.message(x.getMessage() == null ? x.toString() : x
                  .getMessage(), true);
         }
      }
   }

   class OnWAgnLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         adjustCenterOnW(jQCentral_.onWPixels());
      }
   }

   class swapHVLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.swapHV();
      }
   }

   class Rotate90RLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.rotate90R();
      }
   }

   class Rotate90LLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.rotate90L();
      }
   }

   class ScaleVLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // The dialog starts at "-1"; the entry is parsed as a double and the scaling of the V
         // axis is done by jQCentral_.
         IntDialog dialog = new IntDialog("Scale V Axis by...", self_,"-1");
         try {
            jQCentral_.scaleVAxis(dialog.getDoubleValue());
         }
         catch (NumberFormatException x) {
            jQCentral_.message("Illegal V scale factor: " + x, true);
            jQCentral_.message(x.getMessage() == null ? x.toString() : x
                  .getMessage(), true);
         }
      }
   }

   class W2HLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.w2H();
      }
   }

   class W2VLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.w2V();
      }
   }

   class H2MemHLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.h2MemH();
      }
   }

   class V2MemVLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.v2MemV();
      }
   }

   class MemH2HLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.memH2H();
      }
   }

   class MemV2VLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.memV2V();
      }
   }

   class mouseH2LNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.mouseNewHAxis();
      }
   }

   class mouseV2LNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         jQCentral_.mouseNewVAxis();
      }
   }

   /**
    * This is if the "Start" menu option of the sequence menu is selected.
    */
   class startSeqLNR implements ActionListener {

      /**
       * The same item both starts and stops: with no sequence running it starts one or resumes a
       * paused one, otherwise it stops the running sequence.
       */
      public void actionPerformed(ActionEvent e) {
         // Start a sequence from scratch if none is in progress.
         if (seqInProgressP_ == false) {
            // The working spec starts as a copy of spec_; parmsToSpec then overwrites it with the
            // parameter-window values.
            FractalSpec spec = new FractalSpec(spec_);
            // A start spec. imples unmodified values for panels, panel_x, and
            // panel_y
            if (seqSpec_.startSpec() == null) {
               // With no start spec yet, the parameter window and checkboxes become the start
               // spec. If those values do not parse, the start spec stays empty and nothing is
               // drawn.
               if (jQCentral_.parmsToSpec(spec) == false) {
                  seqSpec_.setStartSpec(null);
                  jQCentral_
                        .message(
                              "Sequence is not properly specified: no start\nspec or valid parameter window values.",
                              true);
                  return;
               }
               // Checkbox settings (scan target, points per pixel, speed, colors, loop) are
               // overlaid before the spec is stored, just as draw does.
               getCheckBoxValues(spec);
               seqSpec_.setStartSpec(spec);
            }

            else {
               // Sequence has not been started.
               if (seqPausedP_ == false) {
                  // An existing start spec is kept, but when the sequence is not paused its
                  // panels, panel_x and panel_y are refreshed from the parameter window, so panel
                  // changes take effect without resetting the start frame.
                  if (jQCentral_.parmsToSpec(spec) == true) {
                     seqSpec_.startSpec().panels = spec.panels;
                     seqSpec_.startSpec().panel_x = spec.panel_x;
                     seqSpec_.startSpec().panel_y = spec.panel_y;
                  }
               }
            }

            // A sequence that seqSpec_ does not report as ready is refused, and the flags stay as
            // they were.
            if (seqSpec_.readyP(jQCentral_, true) == false) {
               jQCentral_
                     .message(
                           "Sequence is not properly specified: Sequence spec not ready.",
                           true);
               return;
            }
            // If a pause for screen capture is in progress,
            // set the parms to the appropriate value.
            if (seqPaused4ScreenCaptureP_) {
               // Resuming from a screen-capture pause draws the frame that autoAdvance or
               // stepAdvance stored in savedSequencePauseSpec_ without drawing it; the flag is
               // cleared so the next Start does not reuse that spec.
               canvas_.setParameters(savedSequencePauseSpec_);
               seqPaused4ScreenCaptureP_ = false;
            }
            else if (seqPausedP_ == false) {
               // A fresh start draws the start spec and moves seqSpec_ back to frame 0.
               canvas_.setParameters(seqSpec_.startSpec());
               seqSpec_.setToFrame(0);
            }
            else {
               // Resuming a plain pause leaves the canvas parameters untouched, so the frame that
               // was being drawn when Pause was chosen is drawn again.
               jQCentral_.message("Continuing from pause in sequence.", false);
            }
            // The flags flip to running before drawing begins, and the label changes to "Stop" so
            // the same item now ends the sequence.
            seqInProgressP_ = true;
            seqPausedP_ = false;
            startSeqMI_.setLabel("Stop");
            canvas_.threaded_paint_fractal();

         }
         // if a sequence in in progress, this will stop it.
         else {
            // Stopping clears the start spec, resets all flags and stops the canvas; see
            // stopSequence.
            stopSequence();
         }

      }
   }

   class StepLNR implements ActionListener {

      public void actionPerformed(ActionEvent e) {
         // The dialog is prefilled with the last step number entered. The step is passed to
         // stepAdvance reduced by one, so entering 5 asks seqSpec_.manualStep for frame index 4
         // while the Start label reads "Start at 5".
         IntDialog dialog = new IntDialog("Set Sequence Step", self_, String
               .valueOf(seqFrameNumber_));
         try {
            seqFrameNumber_ = dialog.getValue();
            if (stepAdvance(seqFrameNumber_ - 1)) {
               // A step that was made puts the sequence into the screen-capture pause, so the next
               // Start draws the savedSequencePauseSpec_ that stepAdvance filled. An entry that
               // fails to parse, or a step that fails, leaves the flags as they were.
               seqPaused4ScreenCaptureP_ = true;
               seqInProgressP_ = false;
               seqPausedP_ = true;
               startSeqMI_.setLabel("Start at " + seqFrameNumber_);
            }
         }
         catch (NumberFormatException x) {
            jQCentral_.message("Error giving steps: " + x, true);
            jQCentral_.message(x.getMessage() == null ? x.toString() : x
                  .getMessage(), true);
         }

      }
   }

   class seqLNR implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Display the seqDialog by reusing it if it is available, or making
         // one if that's unavailable.
         if (seqDialog_ == null) seqDialog_ = new SeqDialog(
               "Sequence Setup", self_, seqSpec_, jQCentral_);
         else {
            // The dialog is built on first use and reused afterwards; prepForDisplay refreshes it
            // before it is shown again.
            seqDialog_.prepForDisplay();
            seqDialog_.setVisible(true);
         }
         // Opening the setup window resets the step number offered by Set Step to 0.
         seqFrameNumber_ = 0;
      }
   }
   class RevPanelsLNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         // Writes the checkbox straight into the public seqSpec_ field; the frame keeps no copy of
         // it.
         if (e.getStateChange() == ItemEvent.DESELECTED) seqSpec_.advancePanelsBackwards_p = false;
         if (e.getStateChange() == ItemEvent.SELECTED) seqSpec_.advancePanelsBackwards_p = true;
      }
   }
   class RowByRowLNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         // Same direct write, for the row-by-row panel order.
         if (e.getStateChange() == ItemEvent.DESELECTED) seqSpec_.advanceRowByRow_p = false;
         if (e.getStateChange() == ItemEvent.SELECTED) seqSpec_.advanceRowByRow_p = true;
      }
   }
   
   class StrSeqLNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         // Unticking clears the start frame and ticking sets it from the spec of the image on the
         // canvas. Both branches set enabled_p to true.
         if (e.getStateChange() == ItemEvent.DESELECTED) {
            seqSpec_.setStartSpec(null);
            seqSpec_.enabled_p = true;
            jQCentral_.message("First frame in sequence is cleared.", false);
         }
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            // The canvas spec object itself is given to seqSpec_; whether it is copied there is up
            // to SeqSpec.setStartSpec.
            seqSpec_.setStartSpec(canvas_.spec());
            seqSpec_.enabled_p = true;
            jQCentral_.message("First frame in sequence is set.", false);
         }
         // Start follows the new readiness.
         setEnableSeqStartMenu(true);
      }
   }

   class EndSeqLNR implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         // Clearing the end frame leaves enabled_p as it was; setting it from the canvas spec sets
         // enabled_p to true.
         if (e.getStateChange() == ItemEvent.DESELECTED) {
            seqSpec_.setEndSpec(null);
            jQCentral_.message("Last frame in sequence is cleared.", false);

         }
         else if (e.getStateChange() == ItemEvent.SELECTED) {
            seqSpec_.setEndSpec(canvas_.spec());
            seqSpec_.enabled_p = true;
            jQCentral_.message("Last frame in sequence is set.", false);
         }
         setEnableSeqStartMenu(true);
      }
   }

   // MEMBERS

   static String lastComment_ = "";
   
   /**
    * The coordinator shared by all frames; it owns the parameters window, messages, IO settings
    * and the frame list.
    */
   private JQCentral jQCentral_;

   private JQFrame self_; // So that the action listeners can call on self's
                          // methods.
   private JQCanvas canvas_;
   /**
    * The canvas is built with this same object, and loadArgsThenGIF copies into it with assignFrom
    * instead of replacing it, so the frame and canvas keep sharing one instance.
    */
   private FractalSpec spec_; // The current parameter frame spec.
   // The spec to resume from after a sequence pause.
   private FractalSpec savedSequencePauseSpec_;

   private int myFrameNumber_; // will serve as an identifier for multiple
                               // Frame windows.
   private Vector loopCheckBoxes_ = new Vector(35);
   /**
    * Seeded from jQCentral_ in the constructor and replaced by the ratio dialog, which also pushes
    * the new value back to jQCentral_.
    */
   private Dimension hVRatio_;

   // Sequence Members
   private boolean seqInProgressP_ = false; // false unless a sequence is in
                                            // progress
   private boolean seqPausedP_ = false;

   // To allow screen capture in pause mode, must mark the pause with the
   // following boolean variable.
   private boolean seqPaused4ScreenCaptureP_ = false;

   private int lastCommandWasAdjustCREDIT_;

   /**
    * Created on the first "Sequence Setup" request and reused after that.
    */
   private SeqDialog seqDialog_;

   /**
    * Holds the start and end frames and the stepping settings of this frame's sequence; the
    * sequence listeners write its public fields directly.
    */
   private SeqSpec seqSpec_;

   /**
    * The last step number entered in Set Step; seqLNR and stopSequence reset it to 0.
    */
   private int seqFrameNumber_;
   /**
    * Has no listener: its state is read only by getCheckBoxValues, where a ticked box means hifi_p
    * false, and written by setCheckBoxValues.
    */
   private CheckboxMenuItem fastMI_;
   private CheckboxMenuItem c256MI_;
   /**
    * Q1MI_ to Q3MI_ and ppp1MI_ to ppp9MI_ form two radio groups kept by their listeners.
    */
   private CheckboxMenuItem Q1MI_, Q2MI_, Q3MI_, ppp1MI_, ppp2MI_, ppp4MI_,
         ppp9MI_, keepColorsMI_;
   /**
    * Its label is the name of the selected loop, which getCheckBoxValues copies into spec.which,
    * so this item holds the loop selection.
    */
   private MenuItem LoopLabelMI_;
   /**
    * The label of startSeqMI_ cycles among "Start", "Stop", "Resume" and "Start at n" to show what
    * the next choice will do.
    */
   private MenuItem startSeqMI_, saveAsFileMI_, stepSeqMI_;
   private CheckboxMenuItem userCommentMI_, write2URLMI_;
   private CheckboxMenuItem strSeqMI_, endSeqMI_;
   private CheckboxMenuItem loggingMI_;
   private CheckboxMenuItem colorMapFromTrapP_;

   // CONSTRUCTOR

   public JQFrame(JQCentral jQCentral, int w, int h) {
      // The title reads the frame count before incFrameCount is called, and myFrameNumber_ takes
      // whatever incFrameCount returns.
      super((titleString_ + jQCentral.frameCount()));
      myFrameNumber_ = jQCentral.incFrameCount();
      jQCentral_ = jQCentral;
      // spec_ must exist before the canvas is built, because the canvas constructor receives it.
      spec_ = new FractalSpec();
      hVRatio_ = jQCentral_.getHVRatio();
      canvas_ = new JQCanvas(jQCentral_, this, myFrameNumber_, spec_);
      seqSpec_ = new SeqSpec(); // Holds info to determine a sequence of
      // frames.

      self_ = this;
      // The canvas fills the whole content area, with no gaps around it.
      setLayout(new BorderLayout(0, 0));
      add("Center", canvas_);

      setSize(w, h);

      // Add the window listener, then set up and add the menu bar.
      addWindowListener(new MyWindowLNR());

      MenuBar mb = new MenuBar();
      setMenuBar(mb);

      // The first menu is titled "JQFile" when jQCentral_ reports applet mode, and "File"
      // otherwise.
      Menu fileMenu = new Menu(jQCentral_.asAppletP() ? "JQFile" : "File", true);

      MenuItem newWindowItem = new MenuItem("New Window");
      newWindowItem.addActionListener(new newFrameLNR());
      fileMenu.add(newWindowItem);
      fileMenu.addSeparator();

      MenuItem openImageItem = new MenuItem("Open JQ Image...");
      openImageItem.addActionListener(new openFileLNR());
      fileMenu.add(openImageItem);

      MenuItem mi = new MenuItem("Open JQ Parms...");
      mi.addActionListener(new openParmLNR());
      fileMenu.add(mi);
      
      mi = new MenuItem("Open Log Entry...");
      mi.addActionListener(new openLogLNR());
      fileMenu.add(mi);
      
      MenuItem openTrapItem = new MenuItem("Open Trap GIF...");
      openTrapItem.addActionListener(new trapFileLNR());
      fileMenu.add(openTrapItem);      

      fileMenu.addSeparator();

      saveAsFileMI_ = new MenuItem("Save Image...");
      saveAsFileMI_.addActionListener(new saveAsFileLNR());
      // Save, Save Params, Logging, Comment on Save and Quit are disabled in applet mode.
      saveAsFileMI_.setEnabled(!jQCentral.asAppletP());
      fileMenu.add(saveAsFileMI_);
      

      mi = new MenuItem("Save Params...");
      mi.addActionListener(new saveArgsFLNR());
      mi.setEnabled(!jQCentral.asAppletP());
      fileMenu.add(mi);

      fileMenu.addSeparator();

      loggingMI_ = new CheckboxMenuItem("Logging?");
      loggingMI_.addItemListener(new loggingLNR());
      loggingMI_.setState(false);
      loggingMI_.setEnabled(!jQCentral.asAppletP());
      fileMenu.add(loggingMI_);

      write2URLMI_ = new CheckboxMenuItem("IO to URL?");
      write2URLMI_.addItemListener(new write2URLLNR());
      write2URLMI_.setState(false);
      fileMenu.add(write2URLMI_);
      
      colorMapFromTrapP_ = new CheckboxMenuItem("Set Colors From Trap?");
      colorMapFromTrapP_.addItemListener(new ClrFmTrap());
      colorMapFromTrapP_.setState(true);
      fileMenu.add(colorMapFromTrapP_);

      userCommentMI_ = new CheckboxMenuItem("Comment on Save?");
      userCommentMI_.addItemListener(new usrComLNR());
      userCommentMI_.setState(false);
      userCommentMI_.setEnabled(!jQCentral.asAppletP());
      fileMenu.add(userCommentMI_);

      fileMenu.addSeparator();

      MenuItem closeItem = new MenuItem("Close");
      closeItem.addActionListener(new closeLNR());
      fileMenu.add(closeItem);

      MenuItem quitItem = new MenuItem("Quit");
      quitItem.addActionListener(new quitLNR());
      quitItem.setEnabled(!jQCentral.asAppletP());
      fileMenu.add(quitItem);

      Menu drawMenu = new Menu("Draw", true);

      MenuItem startDrawItem = new MenuItem("Start");
      startDrawItem.addActionListener(new startDrawLNR());
      drawMenu.add(startDrawItem);

      MenuItem pauseDrawItem = new MenuItem("Pause");
      pauseDrawItem.addActionListener(new stopDrawLNR());
      drawMenu.add(pauseDrawItem);

      // The copy item is created but not added to the menu.
      mi = new MenuItem("Copy");
      mi.addActionListener(new ClipLNR());

      Menu windowsMenu = new Menu("Windows", true);

      MenuItem parmsWindowItem = new MenuItem("Parameters Window");
      parmsWindowItem.addActionListener(new parmsLNR());
      windowsMenu.add(parmsWindowItem);

      MenuItem colorEditorItem = new MenuItem("Color Editor Window");
      colorEditorItem.addActionListener(new colorsLNR());
      windowsMenu.add(colorEditorItem);

      mi = new MenuItem("Sequence Setup Window");
      mi.addActionListener(new seqLNR());
      windowsMenu.add(mi);

      MenuItem messagesItem = new MenuItem("Messages Window");
      messagesItem.addActionListener(new msgLNR());
      windowsMenu.add(messagesItem);
      
      mi = new MenuItem("Trap GIF Window");
      mi.addActionListener(new TrapLNR());
      windowsMenu.add(mi);      


      Menu settingsMenu = new Menu("Settings", true);

      // The Draw Fast and 256 Colors items start ticked, so a new frame draws with hifi_p false
      // and colorsIs256_p true unless they are changed.
      fastMI_ = new CheckboxMenuItem("Draw Fast?");
      fastMI_.setState(true);
      settingsMenu.add(fastMI_);

      c256MI_ = new CheckboxMenuItem("256 Colors?");
      c256MI_.setState(true); // Default color scheme.
      settingsMenu.add(c256MI_);

      settingsMenu.addSeparator();

      Menu scanOnMenu = new Menu("Scan On", true);
      settingsMenu.add(scanOnMenu);

      // Q1 starts as the ticked Scan On item, which getCheckBoxValues turns into
      // FractalSpec.CENTER.
      Q1MI_ = new CheckboxMenuItem("Q1");
      Q1MI_.addItemListener(new soQ1LNR());
      Q1MI_.setState(true);
      scanOnMenu.add(Q1MI_);

      Q2MI_ = new CheckboxMenuItem("Q2");
      Q2MI_.addItemListener(new soQ2LNR());
      Q2MI_.setState(false);
      scanOnMenu.add(Q2MI_);

      Q3MI_ = new CheckboxMenuItem("Q3");
      Q3MI_.addItemListener(new soQ3LNR());
      Q3MI_.setState(false);
      scanOnMenu.add(Q3MI_);

      Menu ptsPerPixelMenu = new Menu("Pts/Pixel", true);
      settingsMenu.add(ptsPerPixelMenu);

      ppp1MI_ = new CheckboxMenuItem("1");
      ppp1MI_.addItemListener(new ppp1LNR());
      ppp1MI_.setState(true); // Default
      ptsPerPixelMenu.add(ppp1MI_);

      ppp2MI_ = new CheckboxMenuItem("2");
      ppp2MI_.addItemListener(new ppp2LNR());
      ppp2MI_.setState(false);
      ptsPerPixelMenu.add(ppp2MI_);

      ppp4MI_ = new CheckboxMenuItem("4");
      ppp4MI_.addItemListener(new ppp4LNR());
      ppp4MI_.setState(false);
      ptsPerPixelMenu.add(ppp4MI_);

      ppp9MI_ = new CheckboxMenuItem("9");
      ppp9MI_.addItemListener(new ppp9LNR());
      ppp9MI_.setState(false);
      ptsPerPixelMenu.add(ppp9MI_);

      MenuItem ratioItem = new MenuItem("W/H Ratio...");
      ratioItem.addActionListener(new HVRatioLNR());
      settingsMenu.add(ratioItem);

      settingsMenu.addSeparator();

      mi = new MenuItem("Show Arguments");
      mi.addActionListener(new displayParmsLNR());
      settingsMenu.add(mi);

      Menu loopMenu = new Menu("Loop", true);

      // The label starts as "CpxPower2" to match the loop checkbox ticked below; the two must
      // agree, because the label, not the checkbox, is read as the loop name.
      LoopLabelMI_ = new MenuItem("CpxPower2");
      loopMenu.add(LoopLabelMI_);

      mi = new MenuItem("Default Arguments");
      mi.addActionListener(new defaultLNR());
      loopMenu.add(mi);

      mi = new MenuItem("Loop documentation");
      mi.addActionListener(new docLNR());
      loopMenu.add(mi);

      loopMenu.addSeparator(); // Separates the above loop specific operations from
                         // the
      // list of available loop types.

      Menu cpxMenu = new Menu("Complex Powers (CPX)", true);
      loopMenu.add(cpxMenu);

      // Each loop item is built by newLoopCheckbox, which also registers it for setLooper; only
      // CpxPower2 starts ticked.
      CheckboxMenuItem cmi = newLoopCheckbox("CpxPower2");
      cmi.setState(true); // Default starting loop.
      cpxMenu.add(cmi);
      cpxMenu.add(newLoopCheckbox("CpxPower3"));
      cpxMenu.add(newLoopCheckbox("CpxPower4"));
      cpxMenu.add(newLoopCheckbox("Cpx8"));
      cpxMenu.add(newLoopCheckbox("CpxN"));
      cpxMenu.add(newLoopCheckbox("Cpx2TrapGIF"));
      cpxMenu.add(newLoopCheckbox("Cpx3TrapGIF"));
      cpxMenu.add(newLoopCheckbox("CpxNTrapGIF"));
      cpxMenu.add(newLoopCheckbox("Cpx2InvTrapGIF"));

      Menu phoenixMenu = new Menu("Phoenix", true);
      loopMenu.add(phoenixMenu);
      phoenixMenu.add(newLoopCheckbox("PhoenixDepth"));
      phoenixMenu.add(newLoopCheckbox("Phoenix"));
      phoenixMenu.add(newLoopCheckbox("PhoenixTrapGIF"));

      Menu quatMenu = new Menu("Quaternion (QAT)", true);
      loopMenu.add(quatMenu);
      quatMenu.add(newLoopCheckbox("QuatPower2"));
      quatMenu.add(newLoopCheckbox("QuatPower4"));
      quatMenu.add(newLoopCheckbox("QuatPower5"));

      Menu hcxMenu = new Menu("HyperComplex (HCX)", true);
      loopMenu.add(hcxMenu);
      hcxMenu.add(newLoopCheckbox("HcxPower2"));

      Menu tetraMenu = new Menu("Tetran (TET)", true);
      loopMenu.add(tetraMenu);
      tetraMenu.add(newLoopCheckbox("TetraPower2"));
      tetraMenu.add(newLoopCheckbox("TetraPower3"));
      tetraMenu.add(newLoopCheckbox("TetraPower4"));


      Menu misc3DMenu = new Menu("Miscelaneous (MSC 3D)", true);
      loopMenu.add(misc3DMenu);
      misc3DMenu.add(newLoopCheckbox("Loop32"));
      misc3DMenu.add(newLoopCheckbox("Loop321"));
      misc3DMenu.add(newLoopCheckbox("Loop322"));
      misc3DMenu.add(newLoopCheckbox("Loop323"));
      misc3DMenu.add(newLoopCheckbox("Loop324"));
      misc3DMenu.add(newLoopCheckbox("Loop322k"));

      Menu misc4DMenu = new Menu("Miscelaneous (MSC 4D)", true);
      loopMenu.add(misc4DMenu);
      misc4DMenu.add(newLoopCheckbox("LoopTetraR"));
      misc4DMenu.add(newLoopCheckbox("LoopTetraP"));
      misc4DMenu.add(newLoopCheckbox("LoopTetraN"));
      misc4DMenu.add(newLoopCheckbox("LoopTetraRN"));
      misc4DMenu.add(newLoopCheckbox("LoopTetraRP"));
      misc4DMenu.add(newLoopCheckbox("LoopTetraNP"));

      misc4DMenu.add(newLoopCheckbox("Loop429"));
      misc4DMenu.add(newLoopCheckbox("Loop42A"));
      misc4DMenu.add(newLoopCheckbox("Loop42B"));
      misc4DMenu.add(newLoopCheckbox("Loop42C"));
      misc4DMenu.add(newLoopCheckbox("Loop448"));

      Menu adjustMenu = new Menu("Adjust", true);

      mi = new MenuItem("Zoom...");
      mi.addActionListener(new EnlargeLNR());
      adjustMenu.add(mi);

      mi = new MenuItem("Zoom again");
      mi.addActionListener(new EnlrgAgnLNR());
      adjustMenu.add(mi);

      adjustMenu.addSeparator();

      mi = new MenuItem("Right shift...");
      mi.addActionListener(new RightLNR());
      adjustMenu.add(mi);

      mi = new MenuItem("Down shift...");
      mi.addActionListener(new DownLNR());
      adjustMenu.add(mi);
      adjustMenu.addSeparator();

      mi = new MenuItem("W axis shift...");
      mi.addActionListener(new OnWLNR());
      adjustMenu.add(mi);

      Menu axisMenu = new Menu("Axis", true);

      mi = new MenuItem("H <=> V");
      mi.addActionListener(new swapHVLNR());
      axisMenu.add(mi);

      mi = new MenuItem("Rot. 90 left");
      mi.addActionListener(new Rotate90LLNR());
      axisMenu.add(mi);

      mi = new MenuItem("Rot. 90 right");
      mi.addActionListener(new Rotate90RLNR());
      axisMenu.add(mi);

      axisMenu.addSeparator();

      mi = new MenuItem("W => H");
      mi.addActionListener(new W2HLNR());
      axisMenu.add(mi);

      mi = new MenuItem("W => V");
      mi.addActionListener(new W2VLNR());
      axisMenu.add(mi);

      axisMenu.addSeparator();

      mi = new MenuItem("H => Mem H");
      mi.addActionListener(new H2MemHLNR());
      axisMenu.add(mi);

      mi = new MenuItem("V => Mem V");
      mi.addActionListener(new V2MemVLNR());
      axisMenu.add(mi);

      mi = new MenuItem("Mem H => H");
      mi.addActionListener(new MemH2HLNR());
      axisMenu.add(mi);

      mi = new MenuItem("Mem V => V");
      mi.addActionListener(new MemV2VLNR());
      axisMenu.add(mi);

      axisMenu.addSeparator();

      mi = new MenuItem("Scale V-axis");
      mi.addActionListener(new ScaleVLNR());
      axisMenu.add(mi);

      mi = new MenuItem("Mouse V-axis");
      mi.addActionListener(new mouseV2LNR());
      axisMenu.add(mi);

      mi = new MenuItem("Mouse H-axis");
      mi.addActionListener(new mouseH2LNR());
      axisMenu.add(mi);

      Menu sequenceMenu = new Menu("Sequence", true);

      startSeqMI_ = new MenuItem("Start");
      startSeqMI_.addActionListener(new startSeqLNR());
      sequenceMenu.add(startSeqMI_);

      sequenceMenu.addSeparator();

      MenuItem seqSetupItem = new MenuItem("Sequence Setup...");
      seqSetupItem.addActionListener(new seqLNR());
      sequenceMenu.add(seqSetupItem);

      sequenceMenu.addSeparator();
      
      CheckboxMenuItem revPanelsMI = new CheckboxMenuItem("Reverse order panels.");
      revPanelsMI.addItemListener(new RevPanelsLNR());
      revPanelsMI.setState(false);
      sequenceMenu.add(revPanelsMI);
      
      CheckboxMenuItem rowByRowMI = new CheckboxMenuItem("Row by row.");
      rowByRowMI.addItemListener(new RowByRowLNR());
      rowByRowMI.setState(true);
      sequenceMenu.add(rowByRowMI);

      sequenceMenu.addSeparator();
      
      strSeqMI_ = new CheckboxMenuItem("Set start to current image");
      strSeqMI_.addItemListener(new StrSeqLNR());
      strSeqMI_.setState(false);
      sequenceMenu.add(strSeqMI_);

      endSeqMI_ = new CheckboxMenuItem("Set end to current image");
      endSeqMI_.addItemListener(new EndSeqLNR());
      endSeqMI_.setState(false);
      sequenceMenu.add(endSeqMI_);

      stepSeqMI_ = new MenuItem("Set Step...");
      stepSeqMI_.addActionListener(new StepLNR());
      sequenceMenu.add(stepSeqMI_);

      // Set up the shortcuts
      strSeqMI_.setShortcut(new MenuShortcut(KeyEvent.VK_1));
      endSeqMI_.setShortcut(new MenuShortcut(KeyEvent.VK_2));
      startSeqMI_.setShortcut(new MenuShortcut(KeyEvent.VK_A));
      seqSetupItem.setShortcut(new MenuShortcut(KeyEvent.VK_B));
      startDrawItem.setShortcut(new MenuShortcut(KeyEvent.VK_D));
      colorEditorItem.setShortcut(new MenuShortcut(KeyEvent.VK_E));
      messagesItem.setShortcut(new MenuShortcut(KeyEvent.VK_M));
      newWindowItem.setShortcut(new MenuShortcut(KeyEvent.VK_N));
      openImageItem.setShortcut(new MenuShortcut(KeyEvent.VK_O));
      pauseDrawItem.setShortcut(new MenuShortcut(KeyEvent.VK_P));
      quitItem.setShortcut(new MenuShortcut(KeyEvent.VK_Q));
      ratioItem.setShortcut(new MenuShortcut(KeyEvent.VK_R));
      saveAsFileMI_.setShortcut(new MenuShortcut(KeyEvent.VK_S));
      openTrapItem.setShortcut(new MenuShortcut(KeyEvent.VK_T));
      closeItem.setShortcut(new MenuShortcut(KeyEvent.VK_W));
      stepSeqMI_.setShortcut(new MenuShortcut(KeyEvent.VK_ADD));
      parmsWindowItem.setShortcut(new MenuShortcut(KeyEvent.VK_EQUALS));




      // The menus appear on the bar in this order, not in the order they were built.
      mb.add(fileMenu);
	   mb.add(drawMenu);
      mb.add(settingsMenu);
      mb.add(adjustMenu);
      mb.add(axisMenu);
      mb.add(windowsMenu);
      mb.add(sequenceMenu);
      mb.add(loopMenu);

      // The save menu items stay disabled until a picture exists and has
      // been drawn.
      setEnableSaveMenu(false);
      // Right after construction no sequence runs and no start spec exists, so this call tries to
      // build one from the parameter-window values and enables Start and Set Step only if seqSpec_
      // then reports ready.
      setEnableSeqStartMenu(false);

      setBackground(Color.lightGray);

      // The frame is shown only after the canvas and menus are in place.
      show();

   }

   /**
    * Each loop item gets its own listener carrying its label and is added to loopCheckBoxes_, the
    * list setLooper searches by label.
    */
   private CheckboxMenuItem newLoopCheckbox(String loopName) {
      CheckboxMenuItem cmi = new CheckboxMenuItem(loopName);
      cmi.addItemListener(new loopLNR(loopName));
      cmi.setState(false);
      loopCheckBoxes_.addElement(cmi);
      return (cmi);

   }

   //Canvas manipulation

   public JQCanvas canvas() {
      return canvas_;
   }

   /**
    * Builds a fresh spec from the parameter window, overlays the menu checkbox settings and starts
    * a threaded draw on the canvas.
    */
   public void draw() {
      FractalSpec spec;
      if (seqInProgressP_) {
         jQCentral_.message("There is a sequence in progress.  "
               + "You must finish or pause it first.", true);
         return;
      }
      // A draw already running on the canvas blocks a new one until it is finished or paused.
      if (canvas_.drawing_p()) {
         jQCentral_.message("There is an image in progress.  "
               + "You must finish or pause it first.", true);
         return;
      }
      spec = new FractalSpec();
      if (jQCentral_.parmsToSpec(spec)) {
         getCheckBoxValues(spec);
         // The loop label read from LoopLabelMI_ goes through jQCentral_.translateLoopName before
         // the canvas sees it.
         spec.which = jQCentral_.translateLoopName(spec.which);
         canvas_.setParameters(spec);
         // A plain draw ends a paused sequence. The sequencer itself calls
         // threaded_paint_fractal directly rather than going through draw.
         if (seqPausedP_ == true) {
            seqPausedP_ = false;
            startSeqMI_.setLabel("Start");
         }
         canvas_.threaded_paint_fractal();
         return;
      }
      // parms to spec is false...
      else {
         jQCentral_.message("Invalid parameters, please correct and try again.",
               true);
      }
   }

   public boolean doingSequenceP() {
      // True both while a sequence is running and while it is paused; a screen-capture pause also
      // sets seqPausedP_, so it counts as well.
      if (seqInProgressP_ || seqPausedP_) return true;
      else return false;
   }

   public Dimension getHVRatio() {
      return hVRatio_;
   }

   public String getUserComment() {
      // The dialog starts with lastComment_ as its text, and whatever text it returns becomes the
      // comment.
      TextDialog t = new TextDialog("Add Comments", this, lastComment_);
      String s;
      s = t.getText();
      return s;
   }

   // IO Methods
   /**
    * The following method is called by JQFrame object, typically when the user
    * chooses the "save To GIF" menu option.
    *
    * Returns this as a boolean: true if file was properly named and written;
    * false otherwise.
    */
   private boolean writeGIF(boolean app_p, String name) {
      // QBUG wndows vs. browser windows
	   JQIO jqio = new JQIO(jQCentral_ , this);
      OutputStream os = null;
      FractalSpec specCopy;
      GIFEncoder encoder;
      String user_comment = "";
      JQLooper looper;
      // Without an image on the canvas nothing is written and no dialog is shown.
      if (canvas_.imageExistsP() == false) {
         jQCentral_.message("There is no image.", false);
         return false;
      }
      // Sequences pass a generated name; the menu passes null, which brings up a URL dialog when
      // app_p is true and a path dialog otherwise. The false argument is used for saving, while
      // the open methods pass true.
      if (name == null) {
         if (app_p) name = jqio.urlStringFromDialog();
         else name = jqio.pathFromDialog(false);
      }
      // A null or empty name, as from a cancelled dialog, ends the save with a message.
      if (name == null || name.length() == 0) {
        jQCentral_.message("Write GIF image - No action taken.", false);
         return false;
      }
      // With "Comment on Save?" ticked, the dialog is shown on every save, including each frame
      // that autoAdvance writes during a sequence.
      if (jQCentral_.userWantsToAddCommentP())
         user_comment = getUserComment();
      //Add the trap GIF to the comment string, but only if appropriate.
      //1. Appropriate loop must be showing in the GIF title bar.
      //2. The trap GIF must actually exist.
      looper = jQCentral_.findLoopObject(canvas().spec().which);
      // The trap path is put in front of the user comment; with trap path t.gif and comment hi,
      // the comment becomes a newline, "Trap:t.gif", another newline, then hi.
      if (looper != null &&
            looper.acceptsTrapGif() &&
            jQCentral_.trapPathname() != null) {
    	  user_comment = "\nTrap:" + jQCentral_.trapPathname() + "\n" + user_comment;
      }
      try {
         os = jqio.toOutputStream(name, app_p, false);
         if (os == null)
            throw new IOException("NOT FOUND: " + name);
         // The encoder is built from the canvas, and the embedded text comes from a copy of the
         // canvas spec, so forcing colorsIs256_p on the copy changes only what is written, not the
         // canvas.
         encoder = canvas_.createGIFEncoder();
         specCopy = new FractalSpec(canvas_.spec());
         specCopy.colorsIs256_p = true; // QBUG Re color quantization.
         // The spec text and comment are written with the image as application data;
         // loadArgsThenGIF later reads that data back to restore the arguments.
         encoder.JavaQuatWrite(os, specCopy.toString(1, user_comment), false,
               specCopy.version);

         jQCentral_.message("Image Saved.", false);
         return true;
      }

      catch (Throwable x) {
         // Any failure, including a null stream, is reported and the method returns false after
         // the stream cleanup below.
         jQCentral_.message("Error on stream or encode: " + x, true);
         jQCentral_.message(x.getMessage() == null ? x.toString() : x
               .getMessage(), true);
      }
      finally {
         // Cleanup runs on success and on failure, and any exception raised while flushing or
         // closing is discarded.
         try {
            if (os != null) os.flush();
            os.close();
         }
         catch (Throwable x) {
         }
      }
      return false;
   }

   /**
    * The following method is called by JQFrame object, typically when the user
    * chooses the "save parameters" menu option.
    *
    * Returns this as a boolean: true if file was properly named and written;
    * false otherwise.
    */
   public boolean writeParms(boolean app_p, String name) {
	   JQIO jqio = new JQIO(jQCentral_ , this);
      OutputStream os = null;
      String user_comment = "";
      // An image must exist, but the text written comes from spec_, whereas writeGIF embeds
      // canvas_.spec().
      if (canvas_.imageExistsP() == false) {
         jQCentral_.message("There is no image for which to save arguments.",
               false);
         return false;
      }

      // Destination choice works as in writeGIF: null means a URL or path dialog, chosen by app_p.
      if (name == null) {
         if (app_p) name = jqio.urlStringFromDialog();
         else name = jqio.pathFromDialog(false);
      }
      if (name == null || name.length() == 0) {
         jQCentral_.message("Write arguments - No action taken.", false);
         return false;
      }
      if (jQCentral_.userWantsToAddCommentP())
         user_comment = getUserComment();

      try {
         // The spec is written as plain text with no image data, using the same toString(1,
         // comment) form that writeGIF embeds.
         os = jqio.toOutputStream(name, app_p,  false);
         OutputStreamWriter osw = new OutputStreamWriter(os);
         String s = spec_.toString(1, user_comment);

         osw.write(s, 0, s.length());
         osw.flush();
         osw.close();
         jQCentral_.message("Parameters Saved.", false);
         return true;
      }

      catch (Throwable x) {
         jQCentral_.message("Error on stream or encode: " + x, true);
         jQCentral_.message(x.getMessage() == null ? x.toString() : x
               .getMessage(), true);
      }
      finally {
         try {
            if (os != null) os.flush();
            os.close();
         }
         catch (Throwable x) {
         }
      }
      return false;
   }

   /**
    * The following method is called when the user chooses "Open parameters".
    * This method shows the directory dialogue and reads the parameters file if
    * possible. If an error occurs, it is caught here and
    * reported in the jQCentral_ message window. If a successful read occurs, the
    * spec it returns is loaded into the parameters window, and the status of
    * the parameter checkboxes is set by a call to setCheckBoxValues(spec) (even
    * though the parameters may not be implemented yet).
    *
    * Returns null on failure; else returns spec.
    */
   public FractalSpec readParms(boolean app_p, int logId) {
      // QUBUG wndows vs. browser windows
      String name = null;
      // name is a local that starts as null, so a URL or path dialog is shown on every call.
      InputStream is = null;
      FractalSpec spec = null;
      JQIO jqio = new JQIO(jQCentral_ , this);


      if (name == null) {
         if (app_p) name = jqio.urlStringFromDialog();
         else name = jqio.pathFromDialog(true);
      }

      if (name == null || name.length() == 0) {
         jQCentral_.message("No action taken.", false);
         return null;
      }

      try {
         is = jqio.toInputStream(name, app_p, false);
         InputStreamReader isr = new InputStreamReader(is);

         JQArgReader argReader = new JQArgReader();
         // logId selects the entry. -1 reads the first arg set; any other value reads the entry
         // with that log_id, as the messages below report.
         spec = argReader.readArgFile(isr,logId,jQCentral_);
         // A found spec is copied into a new FractalSpec before it is used.
         if (spec != null) spec = new FractalSpec(spec);

         // The message names the entry that was asked for: the first set when logId is -1,
         // otherwise the log_id.
         if (spec == null) {
        	 if (logId == -1) jQCentral_.message("Could not find an arg set.", false);
        	 else jQCentral_.message("Could not find log_id " + logId, false);
         }
         else {
        	 if (logId == -1) jQCentral_.message("First arg set loaded.", false);
        	 else jQCentral_.message("Arg set " + logId + " loaded.", false);
         }
      }

      catch (Throwable x) {
         jQCentral_.message((x.getMessage() == null ? x.toString() : x
               .getMessage()), true);
      }
      finally {
         try {
            if (is != null) is.close();
         }
         catch (Throwable x) {
         }
      }

      //Error checking. If the spec object is not good, return.
      if (spec == null) return null;
      // The checkboxes are set before the spec goes to the parameters window; nothing is drawn.
      setCheckBoxValues(spec, false); // So that the proper standard-value
                                      // checkboxes will be displayed.
      jQCentral_.setParameters(spec);

      return spec;
   }

   /**
    * Reads a saved image: extracts the embedded argument text, loads it into spec_, the checkboxes
    * and the parameters window, grows the window if the image is larger, and has the canvas load
    * the picture with the file's global color table. The returned spec is the parsed object,
    * separate from spec_.
    */
   public FractalSpec loadArgsThenGIF(boolean app_p, String name) {

      GIFDecoder decoder = null; // Initialized at the crux of this method
                                 // below...
      InputStream is = null;
      FractalSpec spec = null;
      JQIO jqio = new JQIO(jQCentral_ , this);

      if (name == null) {
         // The following two lines choose between the applet (URL/URI) version
         // and the application version of JavaQuat.
         if (app_p) name = jqio.urlStringFromDialog();
         else name = jqio.pathFromDialog(true);
      }

      if (name == null || name.length() == 0) {
         jQCentral_.message("No action taken.", false);
         return null;
      }

      try {

         is = jqio.toInputStream(name, app_p,  false);
         // A null stream is turned into an exception so it is reported through the catch below.
         if (is == null) throw new IOException("NOT FOUND: " + name);

         decoder = new GIFDecoder(is, true);


         String s;
         JQArgReader argReader;
         // Looks for the "014" application block first, then "020", and remembers which one was
         // found so the version can be set below.
         s = decoder.getApplicationData("JavaQuat", "014"); // First try to
                                                            // read style 1.4
         boolean notStyle2;
         if (s == null) { // If 1.4 style failed, perhaps this is a 2.0 style
                          // image.
            s = decoder.getApplicationData("JavaQuat", "020");
            jQCentral_.message("Style 2.0 image read.", false);
            notStyle2 = false;
         }
         else {
            jQCentral_.message("Style 1.4 image read.", false);
            notStyle2 = true;
         }
         // With neither block present the file is rejected; the exception is caught below and the
         // method returns null.
         if (s == null) {
        	 throw new AWTException("Not recognized as a JavaQuat image.");
         }
         //This should be call spec method --QBUG
         StringReader sr = new StringReader(s);
         argReader = new JQArgReader();
         // -1 reads the first argument set in the embedded text.
         spec = argReader.readArgFile(sr, -1, jQCentral_);
         // Now convert to _20 object type.
         spec = new FractalSpec(spec);
         // Now readjust spec version if need be
         if (notStyle2) spec.version = 1.4;
      }

      catch (Throwable x) {
         // A failure here is reported and leaves spec null, which ends the method below.
         jQCentral_.message((x.getMessage() == null ? x.toString() : x
               .getMessage()), false);
      }
      finally {
         try {
            if (is != null) is.close();
         }
         catch (Throwable x) {
         }
      }

      // Reaching the code below means the decoder was built, since spec is only set after that.
      if (spec == null) {
         return null;
      }

      // The spec has been read successfully.
      spec_.assignFrom(spec);
      setCheckBoxValues(spec_, false);
      jQCentral_.setParameters(spec_);
      // The following code enlarges the frame if the image dimension(s) of the
      // selected
      // image are larger than the presently used image size.
      int currentWidth = canvas_.getSize().width;
      int currentHeight = canvas_.getSize().height;
      // Worked case: a 800x600 spec on a 640x480 canvas grows the window by 160 and 120 pixels.
      // Only the dimensions that are too small grow, and the window never shrinks.
      int delW = spec_.pix_width - currentWidth;
      int delH = spec_.pix_height - currentHeight;
      if (delW > 0 || delH > 0) {
         setSize(delW > 0 ? getSize().width + delW : getSize().width,
               delH > 0 ? getSize().height + delH : getSize().height);
         validate();
      }

      // With app_p true the name is parsed as a URL before the canvas loads it; otherwise the path
      // string goes straight to loadGIF. Both pass the decoder's global RGB table so the colors
      // come from the file.
      if (app_p) {
         try {
            URL url = new URL(name);
            canvas_.loadGIF(url, spec_, decoder.globalRGBTable());
         }
         catch (Throwable x) {
            jQCentral_.message((x.getMessage() == null ? x.toString() : x
                  .getMessage()), false);
         }
      }
      else canvas_.loadGIF(name, spec_, decoder.globalRGBTable());

      jQCentral_.message("Image read: " + name, false);
      return spec;

   }

   /**
    * Clears all three Scan On items; callers then tick the one that should be on.
    */
   private void setScanOnFalse() {
      Q1MI_.setState(false);
      Q2MI_.setState(false);
      Q3MI_.setState(false);
   }

   /**
    * Clears all four points-per-pixel items; callers then tick the one that should be on.
    */
   private void setPPPFalse() {
      ppp1MI_.setState(false);
      ppp2MI_.setState(false);
      ppp4MI_.setState(false);
      ppp9MI_.setState(false);
   }

   public String looper() {
      return spec_.which;
   }

   /**
    * Ticks only the loop item whose label equals loopName. A name with no matching item leaves
    * every item unticked, yet LoopLabelMI_ still takes that name.
    */
   private void setLooper(String loopName) {
      int i;
      CheckboxMenuItem cmi;
      for (i = 0; i < loopCheckBoxes_.size(); i++) {
         cmi = (CheckboxMenuItem) loopCheckBoxes_.elementAt(i);
         if (cmi.getLabel().equals(loopName)) cmi.setState(true);
         else cmi.setState(false);
      }
      LoopLabelMI_.setLabel(loopName);
   }

   /**
    * Method sets the appropriate checkboxes for the passed spec and updates
    * the save and sequence menu items.
    */
   public void setCheckBoxValues(FractalSpec spec, boolean set2ThisSpec_p) {
      // A rangeOver other than CENTER, COEFF or TRANS leaves all three Scan On items unticked, and
      // a pts_per_pixel other than 1, 2, 4 or 9 does the same for the points group;
      // getCheckBoxValues then leaves those spec fields unchanged.
      setScanOnFalse();
      if (spec.rangeOver == FractalSpec.CENTER) Q1MI_.setState(true);
      else if (spec.rangeOver == FractalSpec.COEFF) Q2MI_.setState(true);
      else if (spec.rangeOver == FractalSpec.TRANS) Q3MI_.setState(true);
      setPPPFalse();
      if (spec.pts_per_pixel == 1) ppp1MI_.setState(true);
      else if (spec.pts_per_pixel == 2) ppp2MI_.setState(true);
      else if (spec.pts_per_pixel == 4) ppp4MI_.setState(true);
      else if (spec.pts_per_pixel == 9) ppp9MI_.setState(true);

      // The "Draw Fast?" box shows the inverse of hifi_p.
      fastMI_.setState(!spec.hifi_p);
      c256MI_.setState(spec.colorsIs256_p);
      setLooper(spec.which);
      // Save items follow whether the canvas has ever drawn, and the Start item follows whether
      // seqSpec_ reports ready.
      setEnableSaveMenu(canvas().everDrawnP());
      setEnableSeqStartMenu((seqSpec_ != null && seqSpec_.readyP(jQCentral_, false)));
   }

   public void setEnableSaveMenu(boolean b) {
      // In applet mode the call changes nothing, so the three items keep their construction state.
      if (!jQCentral_.asAppletP()) {
      saveAsFileMI_.setEnabled(b);
      strSeqMI_.setEnabled(b);
      endSeqMI_.setEnabled(b);
      }
   }

   /**
    * Outside a sequence this makes sure a start spec exists, building one from the parameter
    * window and checkboxes when there is none, refreshes its panel fields when not paused, and
    * enables Start and Set Step only if seqSpec_ reports ready. It follows the same steps as the
    * Start listener, but only enables or disables items.
    */
   public void setEnableSeqStartMenu(boolean b) {
	      jQCentral_.message("JQFrame.setEnableSeqStartMenu pt 1.", false);
      // If a sequence is not in progess:
      if (seqInProgressP_ == false) {
    	  jQCentral_.message("JQFrame.setEnableSeqStartMenu pt T.", false);
         FractalSpec spec = new FractalSpec(spec_);
         if (seqSpec_.startSpec() == null) {
        	 jQCentral_.message("JQFrame.setEnableSeqStartMenu pt TT.", false);
            // Values in the parameter window that do not parse leave no start spec and disable
            // both sequence items.
            if (jQCentral_.parmsToSpec(spec) == false) {
            	jQCentral_.message("JQFrame.setEnableSeqStartMenu pt exit1.", false);
               seqSpec_.setStartSpec(null);
               startSeqMI_.setEnabled(false);
               stepSeqMI_.setEnabled(false);
               return;
            }
            getCheckBoxValues(spec);
            seqSpec_.setStartSpec(spec);
            seqSpec_.startSpec().panels = spec.panels;
            seqSpec_.startSpec().panel_x = spec.panel_x;
            seqSpec_.startSpec().panel_y = spec.panel_y;
            jQCentral_.message("JQFrame.setEnableSeqStartMenu pt TTT Panels = " + seqSpec_.startSpec().panels, false);
         }
         else {
            // Sequence has not been started.
            if (seqPausedP_ == false) {
            	jQCentral_.message("JQFrame.setEnableSeqStartMenu pt TF.", false);
               if (jQCentral_.parmsToSpec(spec) == true) {
                  seqSpec_.startSpec().panels = spec.panels;
                  seqSpec_.startSpec().panel_x = spec.panel_x;
                  seqSpec_.startSpec().panel_y = spec.panel_y;
               }
            }
         }

         if (seqSpec_.readyP(jQCentral_, true) == false) {
        	 jQCentral_.message("JQFrame.setEnableSeqStartMenu pt exit2. Panels =" +seqSpec_.startSpec().panels, false);
            startSeqMI_.setEnabled(false);
            stepSeqMI_.setEnabled(false);
            return;
         }
         else {
            startSeqMI_.setEnabled(true);
            stepSeqMI_.setEnabled(true);
            return;
         }

      }
      else { // If a sequence is in progess:
    	  jQCentral_.message("JQFrame.setEnableSeqStartMenu pt F.", false);
         // While a sequence runs, Start stays enabled, because choosing it then stops the
         // sequence.
         startSeqMI_.setEnabled(true); // b -->QBUG guess this always to be true
                                       // for increased flexibility.
         return;
      }
   }

   /**
    * In each group the first ticked item wins; if none is ticked the matching spec field is left
    * as it was. The loop name is copied from LoopLabelMI_ in every case.
    */
   public void getCheckBoxValues(FractalSpec spec) {
      if (Q1MI_.getState()) spec.rangeOver = FractalSpec.CENTER;
     else if (Q2MI_.getState()) spec.rangeOver = FractalSpec.COEFF;
      else if (Q3MI_.getState()) spec.rangeOver = FractalSpec.TRANS;
      if (ppp1MI_.getState()) {
         spec.pts_per_pixel = 1;
      }
      else if (ppp2MI_.getState()) spec.pts_per_pixel = 2;
      else if (ppp4MI_.getState()) spec.pts_per_pixel = 4;
      else if (ppp9MI_.getState()) spec.pts_per_pixel = 9;
      spec.hifi_p = !(fastMI_.getState());
      spec.colorsIs256_p = c256MI_.getState();
      spec.which = LoopLabelMI_.getLabel();
   }


   public void setSeqSpec(SeqSpec sp, boolean okToOverWriteStart,
         boolean okToOverWritEnd) {
      // Any running sequence is stopped before the new settings are copied in.
      stopSequence();
      seqSpec_.assignFrom(sp, true, true);
      if (seqSpec_.startSpec() == null) {
         // The start and end checkboxes are brought in line with the copied spec: ticked when that
         // frame is set, unticked when it is null.
         strSeqMI_.setState(false);
      } else {
         strSeqMI_.setState(true);
         jQCentral_.message("First frame in sequence is set.", false);
      }
      if (seqSpec_.endSpec() == null) {
         endSeqMI_.setState(false);
      } else {
         endSeqMI_.setState(true);
         jQCentral_.message("Last frame in sequence is set.", false);
      }
   }

   /**
    * Takes the spec of the frame just finished. In pause mode it stores the next frame for a later
    * Start without drawing it; in continuous mode it saves the finished frame as a GIF and starts
    * drawing the next one. The seqSpec_ advance works on nextSpec, a copy, so currentSpec is not
    * changed.
    */
   public void autoAdvance(FractalSpec currentSpec) {
      boolean DEBUG_P = false;
      // Below is defined a FractalSpec object with which to pass the current
      // spec.
      FractalSpec nextSpec = new FractalSpec(currentSpec);
      if (seqInProgressP_) {
         // Pause mode: the sequence leaves the running state and enters the screen-capture pause,
         // so the next Start draws savedSequencePauseSpec_.
         if (seqSpec_.pause_p) {
            if (DEBUG_P) System.out.println("JQFrame.autoAdvance entry: pt1");
            seqInProgressP_ = false;
            seqPausedP_ = true; // The draw has just now ended.
            seqPaused4ScreenCaptureP_ = true;
            // Advance to the next image, but do not call the canvas to
            // actually draw it unless the user chooses to do so.
            if (seqSpec_.advance(nextSpec, jQCentral_)) {
               // The next frame is kept for Start and shown in the parameters window, but the
               // canvas keeps the frame just drawn.
               savedSequencePauseSpec_ = nextSpec;

               jQCentral_.setParameters(nextSpec);
               startSeqMI_.setLabel("Resume");
               return;
            }
            // If no next image is available...
            else {
               // With no next frame both sequence items are disabled, though the flags are still
               // left in the paused state.
               startSeqMI_.setLabel("Start");
               startSeqMI_.setEnabled(false);
               stepSeqMI_.setEnabled(false);
               return;
            }
         }
         else {
            // If 'autoAdvance' is called in continuous mode, the new spec that
            // was in effect until the draw was stopped should now be written to
            // the appropriate GIF file, as read from the sequence spec.
            if (!writeGIF(seqSpec_.destinationURLP(), seqSpec_
                  .pathname(currentSpec))) {
            	if (DEBUG_P) System.out.println("JQFrame.autoAdvance entry: pt2");
               seqInProgressP_ = false;
               seqPausedP_ = false;
               startSeqMI_.setLabel("Start");
               seqSpec_.setStartSpec(null);
               jQCentral_.message("Sequence write failed - stopping", true);
               return;
            }
            if (seqSpec_.advance(nextSpec, jQCentral_)
                  == true) {
               if (DEBUG_P) {
                  System.out.println("JQFrame.autoAdvance entry: pt3");
               }
               // The canvas and the parameters window both take the next spec before the threaded
               // draw starts.
               canvas_.setParameters(nextSpec);
               jQCentral_.setParameters(nextSpec);
               canvas_.threaded_paint_fractal();
            }
            // The following code is executed if SeqSpec returns false, which
            // occurs when it has completed the sequence, or when it ascertains
            // an error:
            else {
            	if (DEBUG_P) System.out.println("JQFrame.autoAdvance entry: pt4");
               // At the end of the sequence, or on an error in seqSpec_, everything is reset,
               // enabled_p is cleared and both sequence items are disabled.
               seqInProgressP_ = false;
               seqPausedP_ = false;
               startSeqMI_.setLabel("Start");
               seqSpec_.setStartSpec(null);
               seqSpec_.enabled_p = false;
               startSeqMI_.setEnabled(false);
               stepSeqMI_.setEnabled(false);
            }
         }
      }
   }
   /**
    * Steps sequence to the frame number passed. Does not
    * take care of menu issues/menu items.
    */
   private boolean stepAdvance(int n) {
      // The following procedure will use the spec currently in the parameter
      // fields.
      FractalSpec currentSpec = new FractalSpec();
      // The step is based on the parameter-window values, not on the canvas; if they do not parse,
      // nothing changes.
      if (jQCentral_.parmsToSpec(currentSpec) == false) {
         jQCentral_.message("Unacceptable initial parameter frame values.", true);
         return false;
      }
      // If the procedure succeeds, it puts the spec in the
      // currentSpec object.
      if (seqSpec_.manualStep(currentSpec, n, jQCentral_)) {
         // Must set the spec so that the image is resumed properly if the
         // continue option is chosen.
         savedSequencePauseSpec_ = currentSpec;
         // The stepped spec is only shown in the parameters window and stored for Start; nothing
         // is drawn here.
         jQCentral_.setParameters(currentSpec);
         return true;
      }
      else {
         jQCentral_.message("Unable to go to frame " + n, true);
         return false;
      }
   }

   /**
    * Starts from the parameter window with checkbox settings overlaid. If the parameters do not
    * parse, it falls back to a copy of the canvas spec without any checkbox overlay.
    */
   private FractalSpec getAdjustBaseSpec() {
      FractalSpec spec = new FractalSpec();
      if (jQCentral_.parmsToSpec(spec) == false) {
         jQCentral_.message("Taking value from image. Parameters window "
               + "value is invalid.", true);
         spec.assignFrom(canvas_.spec());
      }
      // Scan On picks the quaternion that moves, as it does for Draw.
      else getCheckBoxValues(spec);
      return spec;
   }

   public void adjustEnlarge(int p) {
      FractalSpec spec = getAdjustBaseSpec();
      // For p of 25 the range becomes 100*r/125 = 0.8r, a zoom in; for p of -25 it becomes
      // r/100*125 = 1.25r, a zoom out, so +p followed by -p gives back r. Neither branch can
      // divide by zero, and p of 0 leaves the range unchanged.
      spec.range = (p >= 0) ? 100F * spec.range / (100 + p) : spec.range / 100F
            * (100 + -p);
      // Adjustments only update the parameters window; nothing is redrawn until the user draws.
      jQCentral_.setParameters(spec);
   }

   public void adjustCenterRight(int p) {
      FractalSpec spec = getAdjustBaseSpec();
      // The scale per pixel is range divided by pix_width; with range 4 and width 400 it is 0.01,
      // so p of -10 adds -0.1 times vx to whichever quaternion Scan On selects.
      double range = spec.range / spec.pix_width;
      if (spec.rangeOver == FractalSpec.CENTER)
         spec.center.plus_equal(spec.vx.times_scalar(p * range).bigQuaternionValue());
      else if (spec.rangeOver == FractalSpec.COEFF)
         spec.coeff.plus_equal(spec.vx.times_scalar(p * range).bigQuaternionValue());
      else if (spec.rangeOver == FractalSpec.TRANS)
         spec.trans.plus_equal(spec.vx.times_scalar(p * range).bigQuaternionValue());
      jQCentral_.setParameters(spec);
   }

   public void adjustCenterUp(int p) {
      FractalSpec spec = getAdjustBaseSpec();
      // The vertical shift also divides the range by pix_width, so one pixel moves the same
      // distance as in a horizontal shift.
      double range = spec.range / spec.pix_width;
      if (spec.rangeOver == FractalSpec.CENTER)
         spec.center.plus_equal(spec.vy.times_scalar(p * range).bigQuaternionValue());
      else if (spec.rangeOver == FractalSpec.COEFF)
         spec.coeff.plus_equal(spec.vy.times_scalar(p * range).bigQuaternionValue());
      else if (spec.rangeOver == FractalSpec.TRANS)
         spec.trans.plus_equal(spec.vy.times_scalar(p * range).bigQuaternionValue());
      jQCentral_.setParameters(spec);
   }

   public void adjustCenterOnW(int p) {
      FractalSpec spec = getAdjustBaseSpec();
      double range = spec.range / spec.pix_width;
      // The W axis comes from the parameters window, while the pixel scale comes from the base
      // spec.
      FastQuaternion w = jQCentral_.parmsWAxis();
      if (spec.rangeOver == FractalSpec.CENTER)
         spec.center.plus_equal(w.times_scalar(p * range).bigQuaternionValue());
      else if (spec.rangeOver == FractalSpec.COEFF)
         spec.coeff.plus_equal(w.times_scalar(p * range).bigQuaternionValue());
      else if (spec.rangeOver == FractalSpec.TRANS)
         spec.trans.plus_equal(w.times_scalar(p * range).bigQuaternionValue());
      jQCentral_.setParameters(spec);
   }

   public void openImage() {
      // Open and save both follow the "IO to URL?" setting held by jQCentral_.
      FractalSpec spec = this.loadArgsThenGIF(jQCentral_.write2URLP(), null);
      if (spec == null) {
    	  jQCentral_.message("JavaQuat image couldn't be read.", false);
      }
      else {
    	  jQCentral_.message("Image arg set loaded.", false);
      }
   }

   public void saveImage() {
      // Public entry for saving the current image; a null name lets writeGIF show its own dialog.
      writeGIF(jQCentral_.write2URLP(), null);
   }

   /**
    * Resets the step number and all three flags, clears the start spec and the Start label, then
    * re-evaluates the menu items, which may build a new start spec from the parameter window, and
    * only after that stops the canvas.
    */
   private void stopSequence() {
      seqFrameNumber_ = 0;
      seqInProgressP_ = false;
      seqPausedP_ = false;
      seqPaused4ScreenCaptureP_ = false;
      seqSpec_.setStartSpec(null);
      startSeqMI_.setLabel("Start");
      setEnableSeqStartMenu(false);
      canvas_.stop();
   }
}
