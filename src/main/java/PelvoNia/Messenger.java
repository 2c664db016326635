package PelvoNia;

/**
 * What the sequence and argument-reading code needs from the program: a place for messages and
 * the parameter window's D and W axes. JQCentral implements it.
 */
public interface Messenger {
   void message(String msg, boolean throwUpP);

   FastQuaternion parmsDAxis();

   FastQuaternion parmsWAxis();
}
