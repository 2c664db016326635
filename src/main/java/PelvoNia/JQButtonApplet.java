package PelvoNia;

import java.applet.Applet;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public
class
JQButtonApplet
  extends Applet
{
  /** The first press starts JQCentral. Later presses only show a busy
   * label on the button for a few seconds.
   */
  int startCount;
  Button startButton;
  
class StartLNR
  implements ActionListener
{
  public void actionPerformed (ActionEvent event)
  {
    // startCount only changes here and starts at 0. After the first press it stays at 1, so every
    // later press takes the else branch.
    if (startCount % 3 == 0)
    { 
      ++startCount;
      JQCentral manager = new JQCentral (null);
      String urlName = getParameter ("url");
      // The lower-case parameter name wins over the upper-case one.
      if (urlName == null) { urlName = getParameter ("URL"); }
      if ((urlName != null) && (urlName.indexOf ("://") < 0)) 
        {urlName = "http://"+urlName;}
      String trapName = getParameter ("trap");
      if (trapName == null) { trapName = getParameter ("TRAP"); }
      if ((trapName != null) && (trapName.indexOf ("://") < 0)) 
        {trapName = "http://"+trapName;}
      manager.loadInitialImage (urlName, trapName);
    } else {
      startButton.setLabel ("Started, Please Wait");
      // The label is put back from a thread of its own, so the event thread is never held.
      new Thread () {
        public void run () {
          try {
            Thread sleeper = Thread.currentThread();
            sleeper.sleep (5*1000); // Sleep 5 seconds
          } catch (Throwable e) { // Ignore InterruptedException & when we quit
          } finally { startButton.setLabel ("Start JavaQuat 2.0b"); }
        }
      }.start ();
    }
  }
}
  
  public void init ()
  {
    setLayout (new GridLayout (1, 1, 0, 0)); //1 row, 1 col, hgap, vgap
    startButton = new Button ("Start JavaQuat 2.0");
    add (startButton);
    startButton.addActionListener (new StartLNR());
  }
}
