package PelvoNia;

import java.applet.Applet;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;

public class JQApplet extends Applet {

    public void init() {
        JQCentral central = new JQCentral( null ); 
        setLayout( new GridLayout( 1, 1, 0, 0 ) );

        Label label = new Label( "JavaQuat 2.0 has loaded." );
        label.setBackground( new Color( 0xffffdd ) );
        add( label );


	String url = getParameter( "url" );
	if ( url == null ) {
	    url = getParameter( "URL" );
	}
	if ( ( url != null ) &&
	     ( url.indexOf( "://" ) <0 ) ) {
	    url = "http://"+url;
	}

	String trap = getParameter( "trap" );
	if ( trap == null ) {
	    trap = getParameter( "TRAP" );
	}
	if ( ( trap != null ) &&
	     ( trap.indexOf( "://" ) <0 ) ) {
	    trap = "http://"+trap;
	}
        
        // Either argument may still be null here.
        central.loadInitialImage( url, trap ); 
	
    }
}
