/*
 * Keeps three text fields in step with a colour as red, green and blue numbers. getColor parses
 * them, turns a field red when it is not an integer and falls back to the parent's swatch colour
 * when a value is out of range; setColor writes a colour back.
 */
package PelvoNia;

import java.awt.Color;

class RGBColorControls implements ColorProducer{
WatchedTextField red_field, green_field, blue_field;
ColorEditor parent;
//----------------------------------------------------------------------
RGBColorControls(ColorEditor pnt, WatchedTextField[] textFields, Color clr){
  parent = pnt;
  setTextFields(textFields);
}
//----------------------------------------------------------------------
void setTextFields(WatchedTextField[] textFields){
  red_field = textFields[0];
  green_field = textFields[1];
  blue_field = textFields[2];
	
  red_field.setWatcherAndParent(this, parent);
  green_field.setWatcherAndParent(this, parent);
  blue_field.setWatcherAndParent(this, parent);
}
//----------------------------------------------------------------------
public Color getColor(){
  String rtext = red_field.getText();
  String gtext = green_field.getText();
  String btext = blue_field.getText();
  // An unparsable field keeps 0, so "255", "128", "x" yields Color(255, 128, 0) with the blue
  // field shown in red.
  int rval = 0;
  int gval = 0;
  int bval = 0;
  try{
    rval = Integer.parseInt(rtext);
    red_field.setForeground(Color.black);
  }
  catch (NumberFormatException e){
    red_field.setForeground(Color.red);
  }
  try{
    gval = Integer.parseInt(gtext);
    green_field.setForeground(Color.black);
  }
  catch (NumberFormatException e){
    green_field.setForeground(Color.red);
  }
  try{
    bval = Integer.parseInt(btext);
    blue_field.setForeground(Color.black);
  }
  catch (NumberFormatException e){
    blue_field.setForeground(Color.red);
  }
  // A component outside 0..255 makes no color: the fields go back to the color shown.
  if (rval < 0 || rval > 255 || gval < 0 || gval > 255 || bval < 0 || bval > 255){
    Color shown = parent.swatch.getBackground();
    setColor(shown);
    return shown;
  }
  Color color = new Color(rval, gval, bval);
  return color;
}
//----------------------------------------------------------------------
public void setColor(Color clr){
  // Writes each component as a decimal string, 0 to 255.
  red_field.setText(String.valueOf(clr.getRed()));
  green_field.setText(String.valueOf(clr.getGreen()));
  blue_field.setText(String.valueOf(clr.getBlue()));
}
//----------------------------------------------------------------------
}
