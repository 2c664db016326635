/*
 * Modal AWT dialog with one text field and a DONE button, for reading a single number. Because it
 * is modal and the constructor ends with show(), the constructor returns only after DONE or Enter
 * in the field hides it. The caller then reads the text with getValue or getDoubleValue.
 */
package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IntDialog extends Dialog {
    TextField textArea_;

    /**
     * Text field that hides its owning dialog when Enter fires its action event, so Enter closes
     * the dialog just as DONE does.
     */
    static class WatchedText extends TextField implements ActionListener
			    {
	IntDialog watcher_;
	WatchedText( String s, int c,
				IntDialog w) {
	    super( s, c );
	    watcher_ = w;
	    this.addActionListener( this );
	}
        public void actionPerformed( ActionEvent event ) {
	    watcher_.setVisible(false);
        }
    }

    class OKLNR implements ActionListener {
        public void actionPerformed( ActionEvent event ) {
	    IntDialog.this.setVisible(false);
        }
    }


    public IntDialog(
	String title,
	Frame parent,
	String defaultResource) {
	super(parent, title, true);
	setLayout(new BorderLayout(4,10));

	textArea_ = new WatchedText( defaultResource, 45, this );
	Container p = new Panel();
	// One row of three cells: two empty labels fill the first two so DONE sits in the right-hand
	// third.
	p.setLayout(new GridLayout(1,3,4,0));

	p.add(new Label());
	p.add(new Label());

	Button b;

	b = new Button( "DONE" );
        b.addActionListener( new OKLNR() );
	p.add( b );
	
	add("South",p);
	
	add("Center", textArea_);
	
	setSize(200,60);
	show();
    }
    /**
     * Empty text gives 0 and a console message; any other text that is not a whole number makes
     * Integer.valueOf throw NumberFormatException to the caller.
     */
    public int getValue() throws NumberFormatException {
	int l = textArea_.getText().length();
	if ( l == 0 ) {
	    System.out.println("IntDialog giving 0 length 0.");
	    return 0;
	}
	return java.lang.Integer.valueOf( textArea_.getText() ).intValue();
    }
    public double getDoubleValue() throws NumberFormatException {
	int l = textArea_.getText().length();
	if ( l == 0 ) {
	    System.out.println("IntDialog giving 0 length 0.");
	    return 0.0;
	}
	return java.lang.Double.valueOf( textArea_.getText() ).doubleValue();
    }
}
