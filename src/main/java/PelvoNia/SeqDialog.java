/*
 * Runs a modal AWT dialog that collects settings for a rendered frame sequence (zoom, pivot or
 * shift) and edits its own SeqSpec, built from the caller's spec. The constructor builds the
 * widgets, then prepForDisplay takes the canvas's current spec as the start and clears the end,
 * and setDisplay pushes spec_ into the widgets before show. Each listener writes its widget's
 * changes straight into spec_. OK re-reads the text fields and hands spec_ to the frame; Cancel
 * clears the enabled flag and the start spec. Two CardLayouts swap cells by choice: a number field
 * or a final-frame button, and a blank label or a pivot-axis toggle.
 */
package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

 public class SeqDialog extends Dialog {
  // manages user input for the sequenced rendering scenario
  // the "startSpec" passed back in the seqSpec is the new startSpec
  // the enabled flag indicates if the seq should go ahead (based on the user hitting OK vs CANCEL)
  //********* Fields **************
  private Choice savePauseButton_; 
  /**
   * These item strings are both added to the Choices and compared against their selections in
   * PauseLNR and MenuLNR, so editing one text changes both uses together.
   */
  private final String saveImageString_   = "save image and continue. "; 
  private final String pauseSeqString_    = "pause for screen capture.";
  private final String zoomString_        = "Zoom";
  private final String pivotString_       = "Pivot";
  private final String shiftString_       = "Shift";
  private TextField pathnameText_;  
  private TextField framesText_; 
  private Choice choicesMenuButton_;
  private Label degreesIncLabel_; // label for the flexible textFields
  private TextField degreesIncText_;  // for shift, pivot choices
  private Button setFinalFrameButton_; 
  private boolean setFinalFrameArmedp_ = false; //is state machine flag - false is for idle state, true means armed or ready to set
  private final String finalFrameString_   = "Final Frame:";
  private final String finalFrameIsString_ = "is Set.";
  private final String finalFrameNeedsString_ = "Click to Set";
  private CardLayout cardLayout_;
  private CardLayout cardLayout2_;
  private Panel buttonTextSwap_;
  private Button finalFrameButton_;
  private Panel labelButtonSwap_;
  private Button vertPivotButton_;
  /**
   * Supplies status and error messages and the axis values that prepForDisplay stores in the start
   * spec.
   */
  private Messenger jQCentral_;
  /**
   * Lets the inner listener classes hide the dialog through a plain field.
   */
  private SeqDialog self_;
  /**
   * Working spec that every listener mutates; OKLNR passes this object to the frame.
   */
  private SeqSpec spec_;
  private JQFrame frame_;
  /**
   * Parse results written by setTempInt and setTempFloat; they are meaningful only right after
   * those return true.
   */
  private int tempInt_;
  private float tempFloat_;
  /**
   * After ffbLNR captures an end spec this turns false, so further clicks are ignored until
   * prepForDisplay or MenuLNR sets it true again.
   */
  private boolean finalFrameButtonArmedP_ = true; // toggle false/true between nothing and "click to set" labels, resets in PrepForDisplay
  /**
   * Labels for vertPivotButton_, picked from spec_.horizontalPivotP() in setDisplay and VPivotLNR.
   */
  private final String pivotHString = "Pivot -";
  private final String pivotVString = "Pivot |";
  //********* Method and constructors **************

  public SeqDialog( String message,            
                    JQFrame  frame,
                    SeqSpec oldSpec,
                    Messenger central 
                  )
  { super(frame, message, true);
    self_ = this;
    jQCentral_ = central;
    // Collects every labelled component so FontSetter can restyle them at the end; a component
    // left out keeps its default font.
    final Vector buttons = new Vector(10);
    // The dialog edits this new SeqSpec built from oldSpec, not oldSpec itself.
    spec_ = new SeqSpec(oldSpec, true, true);
    frame_= frame;
    // Starts enabled; only CancelLNR sets it false, and OKLNR sets it true again.
    spec_.enabled_p = true;
    // Two equal rows: the upper panel holds the save/pause and path settings, the lower one the
    // sequence inputs and buttons.
    setLayout(new GridLayout(2, 1,
                             0,
                             15   //vgap
                            )
             );
    Panel dialog = new Panel();
    Panel controls = new Panel();
    add(dialog);
    add(controls);
    // Three rows: the save/pause choice, the path label with Browse, then the path text field.
    dialog.setLayout(new GridLayout(3,
                                     1,
                                     0, 
                                     5  // vgap
                                   )
                      ); 
{ // PauseContinue
    Panel pauseDialog = new Panel();
    dialog.add(pauseDialog);
    pauseDialog.setLayout(new BorderLayout(0, // horizontal gap
                                                  0  // vgap
                                                 )
                         );
    savePauseButton_ = new Choice();
    savePauseButton_.add(saveImageString_);
    savePauseButton_.add(pauseSeqString_);
    // Defaults to saving images; setDisplay later reselects from spec_.pause_p.
    savePauseButton_.select(0);
    savePauseButton_.addItemListener(new PauseLNR());
      buttons.addElement(savePauseButton_);
    pauseDialog.add("East",savePauseButton_);
    Label savePauseButtonLabel = new Label("After each drawing ",Label.RIGHT);
    pauseDialog.add("Center",savePauseButtonLabel);
      buttons.addElement(savePauseButtonLabel);
}//PauseContinue
{ // PathRow
  Panel pathRow = new Panel();
  dialog.add(pathRow);
  pathRow.setLayout(new BorderLayout(0, // horizontal gap
                                                0  // vgap
                                               )
                       );
  Label pathLabel = new Label("Folder/prefix for save", Label.LEFT);
  buttons.addElement(pathLabel);
  Button browseButton = new Button("Browse...");
  browseButton.addActionListener(new BrowseLNR());
  buttons.addElement(browseButton);
  pathRow.add("East", browseButton);
  pathRow.add("Center", pathLabel);
  pathnameText_ = new TextField();
  dialog.add(pathnameText_);
      buttons.addElement(pathnameText_);
} // PathRow

    // Three rows: column headings, the matching input widgets, then Cancel/OK and the pivot
    // toggle.
    controls.setLayout(new GridLayout(3,
                                     1,
                                     0, 
                                     5  // vgap
                                   )
                      ); 


{ // rows of labels
    Panel selectors = new Panel();
    controls.add(selectors);
    selectors.setLayout(new GridLayout(1, 
                                       3, 
                                       5,  // horizontal gap
                                       0)
                        ); // sets 3 columns, with 0 vgap and 5 hgap
    Label choicesLabel = new Label( "Choose", Label.CENTER);
    Label framesLabel  = new Label( "No. of Frames", Label.CENTER);
   
    // Initial text only; setDisplay replaces it with the heading for the current choice.
    degreesIncLabel_   = new Label( finalFrameString_, Label.CENTER);
    selectors.add(choicesLabel);
    selectors.add(framesLabel);
    selectors.add(degreesIncLabel_);
      buttons.addElement(choicesLabel);
      buttons.addElement(framesLabel);
      buttons.addElement(degreesIncLabel_);
} // rows of labels

    
{ // rows of buttons
    Panel inputItems = new Panel();
    controls.add(inputItems);
    inputItems.setLayout(new GridLayout(1,
                       3, 
                       5, 
                       0
                      )
           ); // sets 3 columns, with 0 vgap and 5 hgap
    // setDisplay selects by spec_.choice as an index, so the order of these items has to match the
    // SeqSpec choice values.
    choicesMenuButton_ = new Choice();
    choicesMenuButton_.add(zoomString_); // index 0
    choicesMenuButton_.add(pivotString_); // index 1
    choicesMenuButton_.add(shiftString_);// index 2
    choicesMenuButton_.select(0);
    inputItems.add(choicesMenuButton_);
        buttons.addElement(choicesMenuButton_);
    choicesMenuButton_.addItemListener(new MenuLNR());
    framesText_ = new TextField();
    framesText_.addTextListener(new framesLNR());
    inputItems.add(framesText_);
        buttons.addElement(framesText_);

    /* here is the swapper for the "mutually exclusive" buttons */
    buttonTextSwap_ = new Panel();
    cardLayout_ = new CardLayout();
    buttonTextSwap_.setLayout(cardLayout_);
    degreesIncText_ = new TextField();
    degreesIncText_.addTextListener(new degreesLNR());
    buttonTextSwap_.add("float Text",degreesIncText_);
            buttons.addElement(degreesIncText_);
    finalFrameButton_ = new Button(finalFrameNeedsString_);
    finalFrameButton_.addActionListener(new ffbLNR());
    buttonTextSwap_.add("final Frame Button",finalFrameButton_);
      buttons.addElement(finalFrameButton_);

    cardLayout_.show(buttonTextSwap_ ,"final Frame Button");
    inputItems.add(buttonTextSwap_);
} // rows of buttons
    
{ // exception (OK/Cancel) controls
    Panel exceptionControls = new Panel();
    controls.add(exceptionControls);
    exceptionControls.setLayout(new GridLayout(1,
                                               3,
                                               5,
                                               0)
                                );// sets 3 columns with 5 hgap and 0 vgap
    Button okButton = new Button("OK");
      buttons.addElement(okButton); 
    okButton.addActionListener(new OKLNR());
    Button cancelButton = new Button("CANCEL");
         buttons.addElement(cancelButton); 
    cancelButton.addActionListener(new CancelLNR());
    exceptionControls.add(cancelButton);
    exceptionControls.add(okButton);
    
    /* here is the swapper for the optional horiz/vert pivot selector)) */
    labelButtonSwap_ = new Panel();
    cardLayout2_ = new CardLayout();
    labelButtonSwap_.setLayout(cardLayout2_);
    labelButtonSwap_.add("blank", new Label());
    vertPivotButton_ = new Button(" - ");
    vertPivotButton_.addActionListener(new VPivotLNR());
    labelButtonSwap_.add("pivot button", vertPivotButton_);      
      buttons.addElement(vertPivotButton_);
    exceptionControls.add(labelButtonSwap_);
} // exception (OK/Cancel) controls
    
    // Fixed 300 by 150 size; the grids divide this space evenly between rows.
    this.setSize(300,150);
// change these default fonts if desired, replacing across the board
    String[] fontNameList = {"Courier", "courier", "Dialog", "dialog", "Times", "times"};
{ FontSetter sizer = new FontSetter(fontNameList,Font.BOLD,9);
    // Applies bold size-9 fonts from the listed family names to every component collected in
    // buttons.
    sizer.setComponentFonts(buttons);
} 
    
  // State is reset before the widgets are refreshed so setDisplay sees the new start and cleared
  // end; show on this modal dialog does not return until OK or Cancel hides it.
  prepForDisplay(); 
    setDisplay();
  this.self_.show();    
  }// sole constructor
//*******************************************************

  public String floatStringTrim(String inString, int trimTo ) {
  // this trims an exponent value if present, toTrim is desired length, return null if cannot
      try {
        // Without an exponent it simply truncates: "3.14159265" with trimTo 4 gives "3.14".
        if ( (inString.indexOf('E') < 0) && (inString.indexOf('e') < 0) ) {
          // no exponent value, just cut off chars at end
          return inString.substring(0, Math.min( trimTo,inString.length()));
          }//no exp value
        else {
        // strip digits before the 'E'
          int expIndex = Math.max(inString.indexOf('E'),inString.indexOf('e'));
          // Keeps the whole exponent and drops mantissa digits to fit: "1.2345678E-5" (length 12,
          // E at 9) with trimTo 8 gives startIndex min(8-3, 9) = 5, so "1.234" + "E-5" =
          // "1.234E-5"; a negative startIndex throws and the catch returns null.
          int startIndex = Math.min(trimTo - (inString.length() - expIndex),expIndex); 
          return ( inString.substring(0,startIndex) + inString.substring(expIndex, inString.length()));
        }//exp value
      } //try
      catch (Throwable t) {return null;}
    }//floatStringTrim

  
  /**
   * Called on creation and on each pivot or shift menu pick; it discards any end frame and re-arms
   * the final-frame button.
   */
  public void prepForDisplay() {
  /* reset dialog state and state-tracking variables */
    spec_.setStartSpec(frame_.canvas().spec());
    // Clearing the end spec is what makes zoom show the red "Final Image:" heading in setDisplay.
    spec_.setEndSpec(null);
    if ( this.spec_.choice == SeqSpec.PIVOT) { // pivot
      degreesIncLabel_.setForeground(Color.black);
      spec_.startSpec().vz = jQCentral_.parmsDAxis(); // up vector stored here until time to go
      
    } // pivot

    else
      { // 0, zoom or 2, shift
        if ( this.spec_.choice == SeqSpec.SHIFT) {degreesIncLabel_.setForeground(Color.black);
                                      // Shift stores the W axis in the same vz slot that pivot
                                      // uses for its up vector.
                                      spec_.startSpec().vz = jQCentral_.parmsWAxis();
                                     }
        else {degreesIncLabel_.setForeground(Color.red);
              finalFrameButton_.setLabel(finalFrameNeedsString_);
             }
      }// zoom
    // Re-arms the final-frame button so the next click captures a new end spec.
    finalFrameButtonArmedP_ = true;        

  } // prepForDisplay
    
  public void setSpec(SeqSpec yourSpec) {
    // After taking the values from yourSpec it refreshes every widget, without recapturing the
    // start spec.
    this.spec_.assignFrom(yourSpec, true, true); // copy to private variable, make new start/end externally
    setDisplay();
  }
    //****
  private void setDisplay() { 
    this.pathnameText_.setText(this.spec_.destination);
    // The two menus show the spec's own choices, so OK keeps what the dialog shows.
    savePauseButton_.select(spec_.pause_p ? pauseSeqString_ : saveImageString_);
    // Selects by index, using the numeric value of spec_.choice.
    choicesMenuButton_.select(spec_.choice);
    framesText_.setText(String.valueOf(spec_.frames));
    // Zoom colours the heading by whether an end frame exists (red unset, green set) and hides the
    // pivot toggle.
    if(spec_.choice == SeqSpec.ZOOM) {
      if (spec_.endSpec() == null) 
        degreesIncLabel_.setForeground(Color.red);
      else 
        degreesIncLabel_.setForeground(Color.green);
      cardLayout_.show(buttonTextSwap_ ,"final Frame Button");
        cardLayout2_.show(labelButtonSwap_, "blank");
        if (spec_.endSpec() == null) {
          degreesIncLabel_.setText("Final Image:");
          degreesIncLabel_.setAlignment(Label.CENTER);
        }
        else {
          degreesIncLabel_.setText("Final Image is set");
          degreesIncLabel_.setAlignment(Label.CENTER);
        }
    } // zoom
    else
      if (spec_.choice == SeqSpec.PIVOT) { // pivot
        // The degrees value is shown through floatStringTrim capped at 12 characters.
        String oldText = String.valueOf(spec_.degrees);
        degreesIncText_.setText(floatStringTrim(oldText, 12
                                 ));
        degreesIncLabel_.setForeground(Color.black);
        vertPivotButton_.setLabel(spec_.horizontalPivotP() ? pivotHString : pivotVString);
        cardLayout_.show(buttonTextSwap_ ,"float Text");
        cardLayout2_.show(labelButtonSwap_,"pivot button");
        degreesIncLabel_.setText("Degrees");
        degreesIncLabel_.setAlignment(Label.CENTER);
      } // pivot
      else 
        if (spec_.choice == SeqSpec.SHIFT) { // shift
          // A zero shift means unset, so it defaults to one pixel of the canvas range per frame:
          // range 4.0 over pix_width 400 gives 0.01.
          if(spec_.shift == 0) { // set increment by default 
              spec_.shift = this.frame_.canvas().spec().range / this.frame_.canvas().spec().pix_width; 
              // default shift is one pixel per frame
          }
          String oldText = String.valueOf(spec_.shift);
          degreesIncText_.setText(floatStringTrim(oldText, 12
                                 ));
          degreesIncLabel_.setForeground(Color.black);
          cardLayout_.show(buttonTextSwap_ ,"float Text");
          cardLayout2_.show(labelButtonSwap_,"blank");
          degreesIncLabel_.setText("Increment");
          degreesIncLabel_.setAlignment(Label.CENTER);
          } // shift
          else jQCentral_.message("Error in choice in SeqDialog.setDisplay", true);
  } // setDisplay
  
public String pathFromDialog(){
  // Opens a modal save dialog; the directory and file name the user picks become the output path
  // and prefix.
  FileDialog dialog = new FileDialog(this.frame_, null, FileDialog.SAVE);
  try { dialog.show();}
  catch (Throwable t) {return null;}
  String prelimPath = dialog.getDirectory();
  // A null directory means no choice was made, so null tells BrowseLNR to keep the current path.
  if (prelimPath == null) return null;
  // Adds a '/' between directory and file name only when the directory lacks one: "/tmp" and "run"
  // give "/tmp/run".
  boolean pathEndsWithBackslashP = (prelimPath.charAt(prelimPath.length() - 1 ) == '/');
  return prelimPath + (pathEndsWithBackslashP ? "" : "/") + dialog.getFile();
}
    private boolean setTempInt(String value) {
      // Any failure, including bad text, leaves tempInt_ unchanged and returns false.
      try {tempInt_ = Integer.valueOf(value); return true;}
      catch (Throwable t) { return false;}
    }
    private boolean setTempFloat(String value) {
      // Same contract as setTempInt: false on any parse failure, tempFloat_ untouched.
      try {tempFloat_ = Float.valueOf(value); return true;}
      catch (Throwable t) { return false;}
    }
    //********* Inner classes **************
  class PauseLNR implements ItemListener {
    public void itemStateChanged(ItemEvent evt) {
      // Maps the menu text onto pause_p: pausing for screen capture versus saving an image and
      // continuing.
      if ( savePauseButton_.getSelectedItem().equals(saveImageString_)) {
        spec_.pause_p = false;
        jQCentral_.message("SeqDialog$PauseLNR spec_.pause_p = false", false);
      } 
      else
        if ( savePauseButton_.getSelectedItem().equals(pauseSeqString_)) {
          spec_.pause_p = true;
          jQCentral_.message("SeqDialog$PauseLNR spec_.pause_p = true", false);
        }
        else
          System.err.println("SeqDialog$PauseLNR received illegal value: "+ savePauseButton_.getSelectedItem());
    }
  }// PauseLNR
     
       class  BrowseLNR implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
        String retTest = pathFromDialog();
        // The path field and spec_.destination change only when the file dialog gave a path.
        if (retTest != null) {
          pathnameText_.setText(retTest);
          spec_.destination = retTest;
        }
  }    
}// BrowseLNR
    
   class MenuLNR implements ItemListener {
    public void itemStateChanged(ItemEvent evt) {
      // Zoom keeps the current start and end specs; pivot and shift call prepForDisplay, which
      // recaptures the start and clears the end.
      if ( choicesMenuButton_.getSelectedItem().equals(zoomString_)) {
        spec_.choice = SeqSpec.ZOOM;
      } 
      else
        if ( choicesMenuButton_.getSelectedItem().equals(pivotString_)) {
          spec_.choice = SeqSpec.PIVOT;
          prepForDisplay();
          finalFrameButton_.setLabel(finalFrameNeedsString_);      
          degreesIncLabel_.setForeground(Color.red);
          finalFrameButtonArmedP_ = true;
        }
         else
          if ( choicesMenuButton_.getSelectedItem().equals(shiftString_)) {
            spec_.choice = SeqSpec.SHIFT;
            prepForDisplay();
            finalFrameButton_.setLabel(finalFrameNeedsString_);      
            degreesIncLabel_.setForeground(Color.red);
            finalFrameButtonArmedP_ = true;
          }
        else {
          jQCentral_.message("Error in choice in SeqDialog$MenuLNR.actionPerformed", true);
          // Falls back to zoom so the menu and spec_.choice agree again.
          choicesMenuButton_.select(0); // default to "zoom" for malfunction
          spec_.choice = SeqSpec.ZOOM;
        }
    // Rebuilds labels, cards and field texts for the newly chosen mode.
    setDisplay();
    }
  } //MenuLNR
   
   class framesLNR implements TextListener {
    public void textValueChanged(TextEvent evt){
      // Parsed on every edit; invalid text turns red and spec_.frames keeps its last valid value.
      if(setTempInt(framesText_.getText())) {
        framesText_.setForeground(Color.black);
        spec_.frames = tempInt_; 
      }
      else framesText_.setForeground(Color.red); 
    }//textValueChanged
   }//framesLNR
    
   class degreesLNR implements TextListener {
    public void textValueChanged(TextEvent evt){
      // In shift mode typing "*" resets the increment to one pixel of canvas range, as in
      // setDisplay's default.
      if(spec_.choice == SeqSpec.SHIFT && degreesIncText_.getText().equals("*")) {
              spec_.shift =  frame_.canvas().spec().range 
                                   / frame_.canvas().spec().pix_width;
              degreesIncText_.setText(String.valueOf(spec_.shift));
              jQCentral_.message("Shift increment set to one pixel", false);
      }
      else
      if(setTempFloat(degreesIncText_.getText())) {
        degreesIncText_.setForeground(Color.black);
        // The parsed number becomes degrees for pivot or the shift for shift; in zoom it is not
        // stored.
        if (spec_.choice == SeqSpec.PIVOT) 
          spec_.degrees= tempFloat_; 
        else
          if (spec_.choice == SeqSpec.SHIFT) 
            spec_.shift = tempFloat_; 
      }
      else degreesIncText_.setForeground(Color.red); 
    }//textValueChanged
   }//degreesLNR
   
    class ffbLNR implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
        // Only the first click after arming records the canvas's current spec as the end frame.
        if(finalFrameButtonArmedP_) {
          spec_.setEndSpec(frame_.canvas().spec());
          finalFrameButton_.setLabel("Set");
          degreesIncLabel_.setForeground(Color.green);
          degreesIncLabel_.repaint();
          finalFrameButtonArmedP_ = false;
        }
    }
   }//ffbLNR
   
   class OKLNR implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      // Hidden first; the remaining steps then finalize spec_ before handing it to the frame.
      self_.setVisible(false); 
      spec_.destination = pathnameText_.getText();
      // An empty path field is stored as null.
      if (spec_.destination != null && spec_.destination.length() == 0) spec_.destination = null;
      // Parses the number field again for the selected mode; unparsable text keeps the value
      // already in spec_.
      if (choicesMenuButton_.getSelectedItem().equals(pivotString_))
               {if (setTempFloat(degreesIncText_.getText())) 
                  spec_.degrees = tempFloat_;
               }
               else
                  if (choicesMenuButton_.getSelectedItem().equals(shiftString_)) {
                      if (setTempFloat(degreesIncText_.getText()) ) 
                         spec_.shift = tempFloat_;
                  }
      // When the start and end views are equal the start spec is dropped.
      if(spec_.startSpec() != null && spec_.endSpec() != null 
          && spec_.startSpec().equal_p(spec_.endSpec())) // discard start spec if it equals the end spec
               spec_.setStartSpec(null);
      spec_.enabled_p = true;
      // The two flags tell the frame whether a start and an end spec are present.
      frame_.setSeqSpec(spec_, spec_.startSpec() != null, spec_.endSpec() != null);
      frame_.setEnableSeqStartMenu(true);
    }
   }//OKLNR
   
  class CancelLNR implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      spec_.enabled_p = false; // also clears the start spec
      // Dropping the start spec as well leaves nothing captured for a cancelled run.
      spec_.setStartSpec(null);
      self_.setVisible(false);
    }
   }//CancelLNR
  
  class VPivotLNR implements ActionListener {
     // never disabled, toggles back and forth between horizontal axis pivot and vert axis
    public void actionPerformed(ActionEvent evt) {
       // Flips between the horizontal and vertical pivot axis and relabels the button to match.
       spec_.setHorizontalPivotP(! spec_.horizontalPivotP() );
      vertPivotButton_.setLabel(spec_.horizontalPivotP() ? pivotHString : pivotVString);
      // A frame count of 0 or 1 is replaced by 90 and the field updated, so the rotation has
      // frames to span.
      if(spec_.frames <= 1) {
        spec_.frames = 90;  // reset frames if previously set to 0 or 1
        framesText_.setText(String.valueOf(spec_.frames));
      }
    }
   }//VPivotLNR

  
    
}//SeqDialog
