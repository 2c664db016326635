/*
 * A ColorConsumer that also takes a text label through setLabel.
 */
package PelvoNia;

public interface ColorConsumerWithLabel extends ColorConsumer {
   void setLabel(String label);
}
