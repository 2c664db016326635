/*
 * Modal dialog for a width:height ratio with an on/off toggle; the sign of the stored values
 * encodes the toggle. The constructor loads the given Dimension and shows the dialog, which blocks
 * until OK or CANCEL hides it. After that, getDimension reads the fields, or returns the loaded
 * value on cancel. offP treats a non-positive width or height as off.
 */
package PelvoNia;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class RatioDialog extends Dialog {
    private LabeledTextField widthField_, heightField_;
    private Dimension answer_;
    /**
     * Static, so all dialogs share it; it holds a copy of the last loaded value and is returned on
     * cancel.
     */
    private static Dimension oldValue_ = new Dimension(1, 1);
    private Button offButton_;
    private boolean enabled_p_ = false,
			     cancelled_p_ = false;
//----------------------------------------------------------------------
public RatioDialog (String title, Frame parent, Dimension value) {
  // The true argument makes the dialog modal, so show() below blocks the caller.
  super(parent, title, true);
  Vector fontControls = new Vector(10);
  setLayout(new GridLayout(2, 1, 0, 10));
  widthField_ = new LabeledTextField("Width", 0, 1);
  fontControls.addElement(widthField_);
  heightField_ = new LabeledTextField("Height", 0, 1);
  fontControls.addElement(heightField_);
  Panel ratioPanel = new Panel();
  ratioPanel.setLayout(new GridLayout(1, 2, 4, 4));
  // Height is added first, so it sits left of width in the row.
  ratioPanel.add(heightField_);
  ratioPanel.add(widthField_);
  Panel offPanel = new Panel();
  offPanel.setLayout(new GridLayout(1, 4, 4, 4));
  offButton_ = new Button();
  fontControls.addElement(offButton_);
  offButton_.addActionListener(new OffLNR());
  offPanel.add(offButton_);
  offPanel.add(new Label());
  Button OKButton = new Button("OK");
  fontControls.addElement(OKButton);
  OKButton.addActionListener(new OKLNR());
  offPanel.add(OKButton);
  Button cancelButton = new Button("CANCEL");
  fontControls.addElement(cancelButton);
  cancelButton.addActionListener(new CancelLNR());
  offPanel.add(cancelButton);
  add(ratioPanel);
  add(offPanel);
  setSize(240, 50);
  String [] fontNames = 
		{"Courier","courier",
		 "Dialog","dialog",
		 "Times","times"};
  new FontSetter(fontNames, Font.BOLD, 9)
	 .setComponentFonts(fontControls);
  // Must run before show(), since a modal show does not return until the dialog is hidden.
  loadValues(value);
  show();
}
//----------------------------------------------------------------------
public Dimension getDimension() {
  // A cancel returns the loaded value and ignores any edits.
  if(cancelled_p_){
    return oldValue_;
  }
  else if(widthField_.valueOk_p()
	 && heightField_.valueOk_p()){
    int widthInt = widthField_.intValue();
    // A zero width becomes -1, and a positive width is negated when disabled: width 3, height 2,
    // disabled gives (-3, 2), which offP reports as off.
    if(widthInt == 0)
	 widthInt = -1;
    else
	 if(!enabled_p_ && widthInt > 0)
	   widthInt *= -1;
    // Height is never negated; a zero height becomes -1.
    int heightInt = heightField_.intValue();
    if(heightInt == 0)
	 heightInt = -1;
    return new Dimension(widthInt, heightInt);
  }
  // Invalid input: return invalid values
  return new Dimension(-1, -1);
}
//----------------------------------------------------------------------
private void loadValues(Dimension value){
  // Copies the value and resets the cancel flag, since the same dialog may be reloaded.
  oldValue_ = new Dimension(value);
  cancelled_p_ = false;
  enabled_p_ = !offP(value);
  offButton_.setLabel(enabled_p_ ? "Enabled" : "Disabled");
  offButton_.setBackground(enabled_p_ ? Color.green : Color.red);
  int wval, hval;
  // Fields show magnitudes, and zero shows as 1: (-4, 3) displays 4 and 3 with the toggle set to
  // Disabled.
  if(value.width < 0)
    wval = -value.width;
  else
    if(value.width == 0)
	 wval = 1;
    else
	 wval = value.width;
  if(value.height < 0)
    hval = -value.height;
  else
    if(value.height == 0)
	 hval = 1;
    else
	 hval = value.height;
  widthField_.setText(Integer.toString(wval));
  heightField_.setText(Integer.toString(hval));
}
//----------------------------------------------------------------------
public static boolean offP(Dimension value){
  // A zero or negative width or height means off.
  if (value.width <= 0 || value.height <= 0)
    return true;
  return false;
}
//----------------------------------------------------------------------
class OffLNR implements ActionListener{
public void actionPerformed(ActionEvent evt) {
  // Flips the toggle and updates the button's label and colour.
  enabled_p_ = !enabled_p_;
  offButton_.setLabel(enabled_p_ ? "Enabled" : "Disabled");
  offButton_.setBackground(enabled_p_ ? Color.green : Color.red);
}
}
//----------------------------------------------------------------------
class OKLNR implements ActionListener{
public void actionPerformed(ActionEvent evt) {
  // OK only hides the dialog; the caller reads the result through getDimension.
  RatioDialog.this.setVisible(false);
}
}
//----------------------------------------------------------------------
class CancelLNR implements ActionListener{
public void actionPerformed(ActionEvent evt) {
  RatioDialog.this.setVisible(false);
  // Marks the dialog cancelled so getDimension returns oldValue_.
  cancelled_p_ = true;
}
}
//----------------------------------------------------------------------
}
