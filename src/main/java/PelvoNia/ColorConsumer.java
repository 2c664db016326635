/*
 * Takes one colour at a time through setColor; ColorConsumerWithLabel adds a label.
 */
package PelvoNia;

import java.awt.Color;

public interface ColorConsumer {
   void setColor(Color c);
}
