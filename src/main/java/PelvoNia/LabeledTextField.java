package PelvoNia;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * A label and a text field for a whole number, laid out in a rows by cols grid.
 */
class LabeledTextField extends Panel {
   private TextField field_;

   LabeledTextField(String label, int rows, int cols) {
      setLayout(new GridLayout(rows, cols));
      add(new Label(label));
      field_ = new TextField();
      add(field_);
   }

   boolean valueOk_p() {
      try {
         return intValue() >= 0;
      }
      catch (NumberFormatException x) {
         return false;
      }
   }

   int intValue() {
      return Integer.parseInt(field_.getText().trim());
   }

   void setText(String s) {
      field_.setText(s);
   }
}
