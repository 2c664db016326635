package PelvoNia;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A colour editor text field. Enter hands the colour of its ColorProducer to the ColorEditor, as
 * FlickerlessScrollbar does for the sliders. Text that is not a number, or a colour that is out of
 * range, changes no colour.
 */
class WatchedTextField extends TextField implements ActionListener {
   private ColorProducer watcher_;
   private ColorEditor parent_;

   WatchedTextField(int columns) {
      super(columns);
      addActionListener(this);
   }

   void setWatcherAndParent(ColorProducer w, ColorEditor p) {
      watcher_ = w;
      parent_ = p;
   }

   public void actionPerformed(ActionEvent e) {
      if (parent_ == null) return;
      try {
         Integer.parseInt(getText().trim());
         parent_.shareValue(watcher_, true);
      }
      catch (IllegalArgumentException x) {
         // Not a number: the fields go back to the colour shown. RGBColorControls.getColor does
         // the same for a component outside 0..255.
         watcher_.setColor(parent_.swatch.getBackground());
      }
   }
}
