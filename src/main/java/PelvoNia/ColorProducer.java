package PelvoNia;

import java.awt.Color;

/**
 * A set of colour controls that ColorEditor reads a colour from and sets a colour into.
 */
interface ColorProducer {
   Color getColor();

   void setColor(Color c);
}
