/*
 * Edits a color map of up to 256 entries in an AWT window: a ColorMapBox grid sits beside a
 * single-color ColorEditor, and every change is forwarded to the owning JQCentral. Points arrive
 * through setIndexAndColor, which works as a small state machine. Each Tools or Sort menu listener
 * that starts a two-point operation (ramp, hue rotation, saturation or brightness multiply, copy,
 * range sort) sets that operation's points-needed counter to 2 and zeroes the other counters. The
 * first point then records a start and the second point runs the operation on the box. With
 * nothing pending, a point just selects and sets that entry. The Sort menu keeps three ranked
 * comparison keys that Cmp3 chains, and savedColors_ holds five maps that the memory menus
 * restore.
 */
package PelvoNia;

import PelvoNia.GIFDecoderPkg.GIFDecoder;
import PelvoNia.GIFDecoderPkg.RGBxSizeSequence;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/*==============================================================================

    Class ColorMapEditor.

==============================================================================*/

public class ColorMapEditor extends Frame implements ColorConsumer, ColorMapOwner
{
  static int CREAM = 0x00FFFF99 ;

  int ROT_HUE ;
  /**
   * Action codes stored in whichRotHuePtAction_; ROT_HUE keeps its default of 0, so the three
   * codes are 0, 1 and 2.
   */
  final int MULT_SAT = 1, MULT_BRI = 2 ;

  ColorEditor colorEditor ;
  ColorMapBox mapBox ;
  private ColorMapEditor self_ ;
  /**
   * colorMapIndex is the entry last set in the parent's map. Subtracting offsetIntoColorMap turns
   * a parent index into a position in mapBox.
   */
  int colorMapIndex, offsetIntoColorMap ;

  /**
   * Two-point counter shared by hue rotation and the saturation and brightness multiplies;
   * whichRotHuePtAction_ picks which one runs when it reaches the second point.
   */
  private int rotHuePointsNeeded ;
  private int rotHueDegrees_ ;
  /**
   * One factor serves both the saturation and the brightness multiply, so the last value entered
   * becomes the default shown in the next prompt for either.
   */
  private double satBriMult_ = 1 ;

  // Set via menu selection: 0->rotate, 1->multiply saturation, 
  // 2->multiply brightness.
  private int whichRotHuePtAction_ = ROT_HUE ;

  /**
   * Counts down 2 -> 1 -> 0 as ramp endpoints arrive; firstRampIndex and firstRampColor hold the
   * first endpoint between the two points.
   */
  private int rampPointsNeeded ;
  int firstRampIndex ;
  Color firstRampColor ;

  Color cream = new Color( CREAM ), 
    alertColors3[] = { cream, Color.yellow, Color.pink } ;
  /**
   * Prompts indexed by points still needed: [2] is shown when an operation is armed, [1] after the
   * first point. Rotation and range sort reuse these same ramp prompts.
   */
  String rampLabels[] = { "Ramp Colors", "2nd Color", "1st Color" } ; 

  /**
   * Same indexing as rampLabels: [2] asks for the source entry and [1] for the destination.
   */
  String copyColorLabels[] = { "Copy Color", "Mouse Destination",
			       "Mouse Source" } ; 
  private int copyColorPointsNeeded ;
  Color firstCopyColor ; 
  
  /* The invoking JQCentral. */
  JQCentral parent ;

  int numberOfColors ;

  /* True if new colors should be immediately updated to the canvas. */
  boolean updateCanvas_p = true ;

  /**
   * Five memory slots of 256 colors each. "Mem 1".."Mem 4" use slots 1-4 and "Mem 5" uses slot 0.
   */
  Color savedColors_[][] ;

  /* Ramp colors in reverse order. */
  boolean reverseRampP_ = false ;

  /* Handles to the menus that must be modified. */
  private Menu sortKeyMenu_ ; 

  /* Which key we'll set the key ranking for. *
   * Set via the sort key ranking menu. */
  private int sortKeyToSet_ = 1 ;

  /* The three keys in order of their significance. *
   * One of them determines the key to set. */  
  private Cmp threeSortKeys_[] ; 

  /* To save the list of checkboxes in the Sort menu. */
  private Vector sortCheckBoxes_ ; 

  /* The index within sortCheckBoxes_ at which the sort      *
   * keys begin. The sort key number radio buttons preceed.  */
  private int firstSortKeyPosition_ ; 

  private int sortPointsNeeded ; 
  private int firstSortIndex ; 

  /**
   * Hex digit strings used by makeLabel to turn an index into a two-digit label.
   */
  String hex[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"A", "B", "C", "D", "E", "F" } ;

  /**
   * Builds the frame: the map box on the left, the editor on the right, and the File, Tools, Sort
   * and Windows menus. The Sort checkboxes are added in a fixed order, so each one's position in
   * sortCheckBoxes_ equals the menuPosition it was created with.
   */
  ColorMapEditor(JQCentral theParent, int nColors)
  {
    super( "Color Map Editor" ) ;
    self_ = this ;
    parent = theParent ;
    numberOfColors = nColors ;
    sortCheckBoxes_ = new Vector( 9 ) ;
    threeSortKeys_ = new Cmp[ 3 ] ; // 3 keys to define sort order.
    Color trouble = new Color( 1, 1, 1 ) ;
    setLayout( new GridLayout( 1, 2, 2, 2 ) ) ;
    colorEditor = new ColorEditor( this ) ;
    Color background = new Color( 0, 0, 0 ) ;
    // Every memory slot starts out filled with black, so restoring a slot that was never saved
    // paints the whole map black.
    savedColors_ = new Color[ 5 ][ 256 ] ;
    for ( int i=0; i<5; ++i )
      for ( int k=0; k<256; ++k )
      {
	savedColors_[ i ][ k ] = background ;
      }
    mapBox = new ColorMapBox( this, 16, 16, 300 ) ;
    add( mapBox ) ;
    add( colorEditor ) ;
    MenuBar mb = new MenuBar() ;
    setMenuBar( mb ) ;
    String filemenuname ;
    filemenuname = "File" ;
    // When running as an applet, the File menu is labelled "JQFile" instead.
    if ( parent.asAppletP() )
      filemenuname = "JQFile" ;
    Menu m = new Menu( filemenuname, true ) ;
    MenuItem mi ;
    mb.add ( m ) ;

    mi = new MenuItem( "Read GIF Colors" ) ;
    mi.addActionListener ( new readLNR() ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_G, false ) ) ;
    m.add ( mi ) ;

    mi = new MenuItem( "Close" ) ;
    mi.addActionListener ( new closeLNR() ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_W, false ) ) ;
    m.add(  mi ) ;

    m = new Menu( "Tools", true ) ;
    mb.add ( m ) ;

    mi = new MenuItem( "Copy Color" ) ;
    mi.addActionListener ( new copyLNR() ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_K, false ) ) ;
    m.add ( mi ) ;

    mi = new MenuItem( "Ramp Colors" ) ;
    mi.addActionListener ( new rampLNR() ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_R, false ) ) ;
    m.add( mi ) ;

    mi = new MenuItem( "Reverse Ramp Colors" ) ;
    mi.addActionListener ( new revrampLNR() ) ;
    m.add( mi ) ;

    m.addSeparator() ;

    mi = new MenuItem( "Rotate Selected Hues") ;
    mi.addActionListener( new rotHueLNR() ) ;
    m.add( mi ) ;

    mi = new MenuItem( "Multiply Selected Saturations") ;
    mi.addActionListener( new SatLNR() ) ;
    m.add( mi ) ;

    mi = new MenuItem( "Multiply Selected Brightnesses") ;
    mi.addActionListener( new BriLNR() ) ;
    m.add( mi ) ;

    m.addSeparator() ;
    Menu memMenu = new Menu( "Restore Color Map", true ) ;
    m.add( memMenu ) ;

    mi = new MenuItem( "Get Mem 1" ) ;
    mi.addActionListener ( new memLNR( 1, false ) ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_1, false ) ) ;
    memMenu.add ( mi ) ;

    mi = new MenuItem( "Get Mem 2" ) ;
    mi.addActionListener ( new memLNR( 2, false ) ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_2, false ) ) ;
    memMenu.add ( mi ) ;

    mi = new MenuItem( "Get Mem 3" ) ;
    mi.addActionListener ( new memLNR( 3, false ) ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_3, false ) ) ;
    memMenu.add ( mi ) ;

    mi = new MenuItem( "Get Mem 4" ) ;
    mi.addActionListener ( new memLNR( 4, false ) ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_4, false ) ) ;
    memMenu.add ( mi ) ;

    mi = new MenuItem( "Get Mem 5" ) ;
    // "Mem 5" maps to slot 0, so the five menu entries cover slots 0-4 of savedColors_.
    mi.addActionListener ( new memLNR( 0, false ) ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_5, false ) ) ;
    memMenu.add ( mi ) ;

    Menu saveMemMenu = new Menu( "Save Color Map", true ) ;
    m.add( saveMemMenu ) ;

    mi = new MenuItem( "Save to Mem 1" ) ;
    mi.addActionListener ( new memLNR( 1, true ) ) ;
    saveMemMenu.add ( mi ) ;

    mi = new MenuItem( "Save to Mem 2" ) ;
    mi.addActionListener ( new memLNR( 2, true ) ) ;
    saveMemMenu.add ( mi ) ;

    mi = new MenuItem( "Save to Mem 3" ) ;
    mi.addActionListener ( new memLNR( 3, true ) ) ;
    saveMemMenu.add ( mi ) ;

    mi = new MenuItem( "Save to Mem 4" ) ;
    mi.addActionListener ( new memLNR( 4, true ) ) ;
    saveMemMenu.add ( mi ) ;

    mi = new MenuItem( "Save to Mem 5" ) ;
    mi.addActionListener ( new memLNR( 0, true ) ) ;
    saveMemMenu.add ( mi ) ;

    // menuPosition counts the Sort checkboxes as they are created. The three Key # boxes take
    // positions 0-2 and the six key boxes take 3-8.
    int menuPosition = 0 ;
    m = new Menu( "Sort", true ) ;
    mb.add ( m ) ;


    /* Set key number submenu. */
    Menu keyNumMenu = new Menu( "Set Key #" ) ;
    m.add( keyNumMenu ) ;
    keyNumMenu.add( newKeyNumCheckbox( menuPosition++ ) ) ;
    keyNumMenu.add( newKeyNumCheckbox( menuPosition++ ) ) ;
    keyNumMenu.add( newKeyNumCheckbox( menuPosition++ ) ) ;

    /* Set sort key. */
    sortKeyMenu_ = new Menu( "Set Key" ) ;
    // sortKeyToSet_ is a 0-based slot into threeSortKeys_; Key 1 starts checked.
    sortKeyToSet_ = 0 ; 
    m.add( sortKeyMenu_ ) ;
    CheckboxMenuItem cb ;

    // Set the first sort key position.
    firstSortKeyPosition_ = menuPosition ; 
    // Default ranking is Hue, then Saturation, then Brightness. Each Cmp carries the position of
    // its checkbox so setSortMenuCheckboxes can find it later.
    threeSortKeys_[ 0 ] = new HueCmp( menuPosition ) ;
    cb = newKeyCheckbox( "Hue", menuPosition++ ) ;
    cb.setState( true ) ; // initialy set the Hue key.
    sortKeyMenu_.add( cb ) ; // add to Set Key submenu.

    threeSortKeys_[ 1 ] = new SatCmp( menuPosition ) ;
    sortKeyMenu_.add( newKeyCheckbox( "Saturation", menuPosition++ ) ) ;

    threeSortKeys_[ 2 ] = new BriCmp( menuPosition ) ;
    sortKeyMenu_.add( newKeyCheckbox( "Brightness", menuPosition++ ) ) ;

    // Red, Green and Blue get comparators only from their keyLNR, so they enter threeSortKeys_
    // only when the user selects them.
    sortKeyMenu_.add( newKeyCheckbox( "Red", menuPosition++ ) ) ;
    sortKeyMenu_.add( newKeyCheckbox( "Green", menuPosition++ ) ) ;
    sortKeyMenu_.add( newKeyCheckbox( "Blue", menuPosition++ ) ) ;

    mi = new MenuItem( "Sort All Colors." ) ;
    mi.addActionListener ( new sortLNR() ) ;
    m.add ( mi ) ;

    mi = new MenuItem( "Sort Color Range." ) ;
    mi.addActionListener ( new ssortLNR() ) ;
    m.add ( mi ) ;

    m = new Menu( "Windows", true ) ;
    mb.add ( m ) ;

    mi = new MenuItem( "Parameters" ) ;
    mi.addActionListener ( new parmsLNR() ) ;
    m.add ( mi ) ;
    MenuItem parmsMi = mi ;

    mi = new MenuItem( "Messages" ) ;
    mi.addActionListener ( new msgLNR() ) ;
    m.add( mi ) ;
    mi.setShortcut( new MenuShortcut( KeyEvent.VK_M, false ) ) ;
    parmsMi.setShortcut( new MenuShortcut( KeyEvent.VK_EQUALS, false ) ) ;

    /* Enables or disables point awaiting as the window changes state. */
    addWindowListener( new MyWinLNR() ) ;

    setSize( 450, 250 ) ;
    setResizable( false ) ;
  }

  public boolean debugP() { return ( parent.debugP() ) ; }

  /**
   * Creates a "Key n" radio-style checkbox for 0-based keyNum, shown 1-based. Only Key 1 starts
   * checked, which matches sortKeyToSet_ = 0.
   */
  private CheckboxMenuItem newKeyNumCheckbox( int keyNum )
  {
    CheckboxMenuItem cb ;
    String numStr = new StringBuffer( "Key " ).append
      ( keyNum + 1 ).toString() ;
    cb = new CheckboxMenuItem( numStr ) ;
    cb.addItemListener( new keyNumLNR( keyNum ) ) ;
    cb.setState( keyNum == 0 ) ;
    sortCheckBoxes_.addElement( cb ) ;
    return( cb ) ;
  }

  /**
   * Creates an unchecked key checkbox whose listener builds the matching comparator; the caller
   * checks the initial Hue box.
   */
  private CheckboxMenuItem newKeyCheckbox( String keyName, int position )
  {
    CheckboxMenuItem cb ;
    cb = new CheckboxMenuItem( keyName ) ;
    cb.addItemListener( new keyLNR( keyName, position ) ) ;
    cb.setState( false ) ;
    sortCheckBoxes_.addElement( cb ) ;
    return( cb ) ;
  }

  /**
   * Keeps the two Sort submenus acting like radio groups. Picking Key # n leaves only that Key #
   * box checked, clears all key boxes, and then checks the key currently assigned to slot n.
   * Picking a key box clears the other key boxes and leaves the Key # boxes alone. For example,
   * with the defaults, choosing Key 2 (position 1) looks up threeSortKeys_[1].idNumber() = 4 and
   * checks "Saturation".
   */
  private void setSortMenuCheckboxes( int newCbPosition ) 
  {
    /* Remove old checkbox. */
    for( int i=0; i<sortCheckBoxes_.size(); ++i )
    {
      // Key # boxes are only touched when the new selection is itself a Key # box.
      if ( i < firstSortKeyPosition_     // if it's a Key # box and 
	   && newCbPosition < firstSortKeyPosition_ ) // new one is also
      {
	/* Leave only the new one set for the Set Key # CheckBoxes. */
	((CheckboxMenuItem)sortCheckBoxes_.elementAt(i)).
	  setState( i == newCbPosition ) ; 
      }
      else if ( i >= firstSortKeyPosition_ ) // if it's a Set Key checkbox
      {
	if ( i != newCbPosition ) // deselect it if it wasn't the new one
	{
	  ((CheckboxMenuItem)sortCheckBoxes_.elementAt(i)).setState( false ) ;
	}
      }
    }
    // A key-box selection needs no extra step, because AWT has already toggled the clicked box on.
    if ( newCbPosition < firstSortKeyPosition_ )
    {
      // Check the Set Key checkbox of the Cmp assigned to the new Key #.
      int checkboxIndex = threeSortKeys_[ newCbPosition ].idNumber() ;
      CheckboxMenuItem cb = ((CheckboxMenuItem)sortCheckBoxes_.
			     elementAt( checkboxIndex )) ;
      cb.setState( true ) ;
    }
  }

  /**
   * Takes one point, either an index into the parent's map with its color, or a whole load from
   * loadGIFColorMap. At most one counter is nonzero, because every arming listener zeroes the
   * others, so the first branch with a positive counter owns the point. For example, after "Ramp
   * Colors" a click on entry 10 stores it and lowers the counter to 1, and a click on entry 40
   * ramps 10..40 and resets the counter to 0.
   */
  public void setIndexAndColor(int idx, Color newColor, boolean update)
  {
    if (rampPointsNeeded > 0)
    {
      // Converts the parent index to a box position. The ramp endpoints and the colorMapIndex
      // argument are therefore in different index spaces when the offset is nonzero.
      int rampIndex = idx - offsetIntoColorMap ;
      if (rampPointsNeeded == 1)
      {
	rampPointsNeeded = 0 ;
	// Passes the editor's RGB_p flag and the reverse flag set by whichever ramp menu item armed
	// this operation.
	mapBox.rampColors( firstRampIndex, firstRampColor, 
			   rampIndex, newColor, 
			   colorMapIndex, colorEditor.RGB_p, 
			   reverseRampP_ ) ;
      }
      else
      {
	firstRampIndex = rampIndex ;
	firstRampColor = newColor ;
	rampPointsNeeded = 1 ;
	parent.message( rampLabels[ 1 ], false ) ;
      }
    }
    else if ( rotHuePointsNeeded > 0 )
    {
      int rampIndex = idx - offsetIntoColorMap ;
      if ( rotHuePointsNeeded == 1 )
      {
	rotHuePointsNeeded = 0 ;
	// The second point runs only the action chosen by the last Rotate/Multiply menu item, over the
	// range from the first point to this one.
	if ( whichRotHuePtAction_ == ROT_HUE )
	{
	  mapBox.rotateHues( firstRampIndex, rampIndex, 
			     colorMapIndex, rotHueDegrees_ ) ;
	}
	else if ( whichRotHuePtAction_ == MULT_SAT )
	{
	  mapBox.multiplySaturation( firstRampIndex, rampIndex, 
				     colorMapIndex, satBriMult_ ) ;
	}
	else if ( whichRotHuePtAction_ == MULT_BRI )
	{
	  mapBox.multiplyBrightness( firstRampIndex, rampIndex, 
				     colorMapIndex, satBriMult_ ) ;
	}
      }
      else
      {
	firstRampIndex = rampIndex ;
	rotHuePointsNeeded = 1 ;
	parent.message( rampLabels[ 1 ], false ) ;
      }
	
    }
    else if ( copyColorPointsNeeded > 0 )
    {
      int copyIndex = idx - offsetIntoColorMap ;
      if( copyColorPointsNeeded == 1 )
      {
	copyColorPointsNeeded = 0 ;
	mapBox.setColorAt( copyIndex, firstCopyColor ) ;
	// Copy uses the color captured at the first point and writes it to the second point's entry,
	// in both the box and the parent with a canvas update. The color delivered with this second
	// point is ignored.
	parent.setIndexAndColor( copyIndex, firstCopyColor, true ) ;
      }
      else
      {
	firstCopyColor = newColor ;
	copyColorPointsNeeded = 1 ;
	parent.message( copyColorLabels[ 1 ], false ) ;
      }
    }
    else if ( sortPointsNeeded > 0 )
    {
      int sortIndex = idx - offsetIntoColorMap ;
      if( sortPointsNeeded == 1 )
      {
	sortPointsNeeded = 0 ;
	// Uses the three ranked keys as they stand when the second point arrives. The parent then
	// applies the returned old-to-new index map to the image pixels, so the picture is renumbered
	// to match the reordered map.
	Cmp3 compa = new Cmp3( threeSortKeys_[ 0 ], threeSortKeys_[ 1 ],
			       threeSortKeys_[ 2 ] ) ;
	int p2pMap[] = mapBox.sortColors( firstSortIndex, 
					  sortIndex, compa ) ;
	self_.parent.remapPixelIndices( p2pMap ) ;
      }
      else
      {
	firstSortIndex = sortIndex ;
	sortPointsNeeded = 1 ;
	parent.message( rampLabels[ 1 ], false ) ;
      }
    }
    else
    {
      // Plain selection. updateCanvas_p carries the caller's update flag into setColor. It is then
      // reset to true so that later direct calls to setColor always refresh the canvas.
      colorMapIndex = idx ;
      updateCanvas_p = update ;
      setColor( newColor ) ;
      updateCanvas_p = true ;
      if ( update )
      {
	colorEditor.setColor( newColor ) ;
	colorEditor.setLabel( makeLabel( idx ) ) ;
      }
    }
  }

  /**
   * Two hex digits for an index from 0 to 255, for example 200 -> hex[12] + hex[8] = "C8". An
   * index of 256 or more would run past the hex table.
   */
  private String makeLabel( int idx )
  {
    String first, secnd ;
    first = hex[ idx / 16 ] ;
    secnd = hex[ idx % 16 ] ;
    return( new StringBuffer( first ).append( secnd ).toString() ) ; 
  }

  /**
   * Writes newColor at the current colorMapIndex into both the box and the parent, using the
   * canvas flag set by setIndexAndColor. The debug prints bracket the two calls.
   */
  public void setColor( Color newColor )
  {
    if ( parent.debugP() )
      System.out.println( "cMapEd.setColor Entry" ) ;
    mapBox.setColorAt( colorMapIndex - offsetIntoColorMap, newColor ) ;
    if ( parent.debugP() )
      System.out.println( "cMapEd.setColor Mid" ) ;
    parent.setIndexAndColor( colorMapIndex, newColor, updateCanvas_p ) ;
    if ( parent.debugP() )
      System.out.println( "cMapEd.setColor Exit" ) ;
  }

  /**
   * Asks for a file path, decodes the GIF, and copies its global color table into entries 0..n-1
   * through setIndexAndColor. A cancelled or empty path only posts "No action taken." A GIF
   * without a global table changes nothing and posts no message.
   */
  public void loadGIFColorMap()
  {
    InputStream in = null ;
    String colorURLStr = null ;
    boolean urlP = false ;
    JQIO jqIO = new JQIO( parent, this ) ;
    if ( colorURLStr == null )
    {
      if ( urlP )
	colorURLStr = jqIO.urlStringFromDialog() ;
      else
	colorURLStr = jqIO.pathFromDialog( true ) ;
    }
    if ( colorURLStr == null    // if nothing was entered or on Cancel...
	      || colorURLStr.length() == 0 )
    {
      parent.message( "No action taken.", false ) ;
      return ;
    }
    try
    {
      in = jqIO.toInputStream( colorURLStr, urlP, false ) ;
      if ( in == null )
      {
	throw new IOException( new StringBuffer( "NOT FOUND: " ).append
		     ( colorURLStr ).toString() ) ;
      }
      GIFDecoder gifD = new GIFDecoder( in, true ) ;
      RGBxSizeSequence ct = gifD.globalRGBTable() ;
      if ( ct != null ) // If the file contains a global color table...
      {
	// The table is packed as r,g,b bytes, three per color; for example a 768-byte table gives 256
	// colors.
	int numcolors = ct.byteTable.length / 3 ;
	int r, g, b ;
	for ( int i=0, c=0; i<numcolors; ++i, c+=3 )
	{
	  r = ct.byteTable[ c ] ;
	  // Java bytes are signed, so adding 256 restores the 0-255 channel value, for example -1 ->
	  // 255.
	  if ( r < 0 ) r += 256 ;
	  g = ct.byteTable[ c+1 ] ;
	  if ( g < 0 ) g += 256 ;
	  b = ct.byteTable[ c+2 ] ;
	  if ( b < 0 ) b += 256 ;
	  // Only the last entry requests a canvas update, so a full table redraws once instead of once
	  // per color. These calls also pass through any two-point operation that is still pending.
	  setIndexAndColor( i, new Color( r, g, b ), (i == numcolors-1) ) ;
	}
      }     // end if ( ct != null )
    }		// end try
    catch ( Throwable e )
    {
      // Any failure, including the thrown NOT FOUND, is reported as a message. It uses the
      // exception's message, or its toString when the message is null.
      String err = e.getMessage() ;
      if ( err == null )
	err = e.toString() ;
      parent.message( err, false ) ;
    }
    finally
    {
      // Closes the stream whether or not decoding succeeded; errors from close are ignored.
      if ( in != null )
      {
	try { in.close() ; } catch ( Throwable e ) { } ;
      }
    }
    return ;
  }

  /**
   * Stores a new Color built from the red, green and blue of newColor in the given memory slot, so
   * later edits to the map do not affect the saved entry.
   */
  public void receiveMemoryColor( int memIdx, int newIdx, Color newColor )
  {
    savedColors_[ memIdx ][ newIdx ] = new Color( newColor.getRed(),
				    newColor.getGreen(),
				     newColor.getBlue() ) ;
  }

  /**
   * Ties the parent's awaiting-point state to this window. Opening, activating or restoring the
   * window turns it on; closing or minimizing turns it off. Deactivation leaves it unchanged.
   */
  class MyWinLNR implements WindowListener
  {
    /* Invoked the first time a window is made visible. */
    public void windowOpened( WindowEvent e )
    {
      // When we first open windows, the first is activated.  The 2nd buts
      // in behind, and is not allowed clicking (i.e., await point event
      //  notification is blocked) until it's activated.
      parent.setAwaitingPoint( true ) ;
    }

    /* Invoked when the user attempts to close the window from the
       window's system menu.  If the program does not explicitly hide or
       dispose the window while processing this event, the window close
       operation will be cancelled.
       @see WindowAdapter
    */ 
    public void windowClosing( WindowEvent e )
    {
      parent.setAwaitingPoint( false ) ; // now nothing awaits that point.
      ColorMapEditor.this.self_.setVisible( false ) ;
    } 

    /* Invoked when a window has been closed as the result of calling
       dispose on the window.
       @see java.awt.Window#dispose
       @see WindowAdapter
    */ 
    public void windowClosed (WindowEvent e)
    {
      parent.setAwaitingPoint( false ) ;
    } 

    /* Invoked when a window is changed from a normal to a minimized state.
       @see WindowAdapter#windowDeiconified(WindowEvent)
       @see WindowAdapter#windowStateChanged(WindowEvent)
    */ 
    public void windowIconified (WindowEvent e)
    {
      parent.setAwaitingPoint( false ) ;
    } 
      
    /* Invoked when a window is changed from a minimized to a normal state.
       @see WindowAdapter#windowIconified(WindowEvent)
       @see WindowAdapter#windowStateChanged(WindowEvent)
    */ 
    public void windowDeiconified (WindowEvent e)
    {
      parent.setAwaitingPoint( true ) ; // something is again awaiting a point.
    } 

    /* Invoked when a Window is made active.
       @see Window#isActive
       @see WindowAdapter#windowDeactivated(WindowEvent)
    */ 
    public void windowActivated (WindowEvent e)
    {
      parent.setAwaitingPoint( true ) ; // now this window awaits a point from clicks.
    } 

    /* Invoked when a Window is no longer active.
       @see Window#isActive
       @see WindowAdapter#windowActivated(WindowEvent)
    */ 
    public void windowDeactivated (WindowEvent e)
    {
    } 
  }

  /**
   * File > Read GIF Colors.
   */
  class readLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.self_.loadGIFColorMap() ;
    }
  }

  /**
   * Hides the window instead of disposing it, and stops awaiting points so clicks are no longer
   * routed here.
   */
  class closeLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.self_.setVisible( false ) ;
      ColorMapEditor.this.parent.setAwaitingPoint( false ) ;
    }
  }

  /**
   * Arms copy mode (two points: source, then destination) and cancels any other pending two-point
   * operation.
   */
  class copyLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.self_.rampPointsNeeded = 0 ;
      ColorMapEditor.this.self_.sortPointsNeeded = 0 ;
      ColorMapEditor.this.self_.copyColorPointsNeeded = 2 ;
      ColorMapEditor.this.self_.rotHuePointsNeeded = 0 ;
      ColorMapEditor.this.self_.parent.message( ColorMapEditor.this.
					       self_.copyColorLabels[2], false ) ;
    }
  }

  class rampLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.self_.copyColorPointsNeeded = 0 ;
      ColorMapEditor.this.self_.sortPointsNeeded = 0 ;
      ColorMapEditor.this.self_.rampPointsNeeded = 2 ;
      ColorMapEditor.this.self_.rotHuePointsNeeded = 0 ;
      // Ramp Colors and Reverse Ramp Colors arm the same mode and differ only in this flag.
      ColorMapEditor.this.self_.reverseRampP_ = false ;
      ColorMapEditor.this.self_.parent.message( ColorMapEditor.this.
					       self_.rampLabels[2], false ) ;
    }
  }

  class revrampLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.self_.copyColorPointsNeeded = 0 ;
      ColorMapEditor.this.self_.sortPointsNeeded = 0 ;
      ColorMapEditor.this.self_.rampPointsNeeded = 2 ;
      ColorMapEditor.this.self_.rotHuePointsNeeded = 0 ;
      ColorMapEditor.this.self_.reverseRampP_ = true ;
      ColorMapEditor.this.self_.parent.message( ColorMapEditor.this.
					       self_.rampLabels[2], false ) ;
    }
  }

  /**
   * Arms a hue rotation, then asks for the degrees, offering the previous value. On a bad number
   * the mode stays armed and rotHueDegrees_ keeps its old value.
   */
  class rotHueLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.self_.copyColorPointsNeeded = 0 ;
      ColorMapEditor.this.self_.rampPointsNeeded = 0 ;
      ColorMapEditor.this.self_.sortPointsNeeded = 0 ;
      ColorMapEditor.this.self_.rotHuePointsNeeded = 2 ;
      ColorMapEditor.this.whichRotHuePtAction_ = ROT_HUE ;
      // Prompt user for # of degrees to rotate hue.
      IntDialog id = new IntDialog( "Degrees shift:", self_, 
				    String.valueOf( rotHueDegrees_ ) ) ;
      try
      {
	// getValue may throw NumberFormatException, in which case the source prompt below is skipped
	// and "Aborted" is shown instead.
	rotHueDegrees_ = id.getValue() ;
	ColorMapEditor.this.self_.parent.message( ColorMapEditor.this.
						  self_.rampLabels[ 2 ], 
						  false ) ;
      }
      catch ( NumberFormatException n )
      {
	parent.message( "Illegal # of degrees: " 
			+ n, true ) ;
	parent.message( n.getMessage() == null ? n.toString()
			: n.getMessage(), true ) ;
	ColorMapEditor.this.self_.parent.message( "Aborted", true ) ;
      }
    }
  }

  /**
   * Arms a saturation multiply and reads the factor as a double into satBriMult_, the value shared
   * with the brightness multiply.
   */
  class SatLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.self_.copyColorPointsNeeded = 0 ;
      ColorMapEditor.this.self_.rampPointsNeeded = 0 ;
      ColorMapEditor.this.self_.sortPointsNeeded = 0 ;
      ColorMapEditor.this.self_.rotHuePointsNeeded = 2 ;
      ColorMapEditor.this.whichRotHuePtAction_ = MULT_SAT ;
      IntDialog id = new IntDialog( "Saturation Multiplier:", self_, 
				    String.valueOf( satBriMult_ ) ) ;
      try
      {
	// On a parse failure satBriMult_ is left unchanged, but the mode stays armed.
	satBriMult_ = id.getDoubleValue() ;
	ColorMapEditor.this.self_.parent.message( ColorMapEditor.this.
						  self_.rampLabels[ 2 ], 
						  false ) ;
      }
      catch ( NumberFormatException n )
      {
	parent.message( "Illegal # of degrees: " 
			+ n, true ) ;
	parent.message( n.getMessage() == null ? n.toString()
			: n.getMessage(), true ) ;
	ColorMapEditor.this.self_.parent.message( "Aborted", true ) ;
      }
    }
  }

  /**
   * Arms a brightness multiply with the same shared factor and the same failure handling as
   * SatLNR.
   */
  class BriLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.self_.copyColorPointsNeeded = 0 ;
      ColorMapEditor.this.self_.rampPointsNeeded = 0 ;
      ColorMapEditor.this.self_.sortPointsNeeded = 0 ;
      ColorMapEditor.this.self_.rotHuePointsNeeded = 2 ;
      ColorMapEditor.this.whichRotHuePtAction_ = MULT_BRI ;
      // Prompt user for the brightness multiplier.
      IntDialog id = new IntDialog( "Brightness Multiplier::", self_, 
				    String.valueOf( satBriMult_ ) ) ;
      try
      {
	satBriMult_ = id.getDoubleValue() ;
	ColorMapEditor.this.self_.parent.message( ColorMapEditor.this.
						  self_.rampLabels[ 2 ], 
						  false ) ;
      }
      catch ( NumberFormatException n )
      {
	parent.message( "Illegal # of degrees: " 
			+ n, true ) ;
	parent.message( n.getMessage() == null ? n.toString()
			: n.getMessage(), true ) ;
	ColorMapEditor.this.self_.parent.message( "Aborted", true ) ;
      }
    }
  }

  // Base of all Cmp classes. 
  // We need to associate the idNumber (menu position) with the
  // actual Cmp that determines the sort order.
  class CmpBase
  {
    /**
     * idNumber_ is the checkbox position in sortCheckBoxes_; -1 means none.
     */
    protected int idNumber_ = -1 ;
    public CmpBase( int id ) { idNumber_ = id ; }
    public int idNumber() { return( idNumber_ ) ; }
  }

  /**
   * The channel comparators return the plain difference, so the sign gives the order; for example
   * red 200 vs 50 -> 150.
   */
  class RedCmp extends CmpBase implements Cmp
  {
    public RedCmp( int id ) { super( id ) ; }

    public int cmp( Object first, Object second )
    {
      return ( ((Color)first).getRed() - ((Color)second).getRed() ) ;
    }
  }

  class GreenCmp extends CmpBase implements Cmp
  {
    public GreenCmp( int id ) { super( id ) ; }

    public int cmp( Object first, Object second )
    {
      return ( ((Color)first).getGreen() - ((Color)second).getGreen() ) ;
    }
  }

  class BlueCmp extends CmpBase implements Cmp
  {
    public BlueCmp( int id ) { super( id ) ; }
    public int cmp( Object first, Object second )
    {
      return ( ((Color)first).getBlue() - ((Color)second).getBlue() ) ;
    }
  }

  /**
   * Compares hues in tenths of a degree after converting both colors to HSB.
   */
  class HueCmp extends CmpBase implements Cmp
  {
    public HueCmp( int id ) { super( id ) ; }
    public int cmp( Object first, Object second )
    {
      int r1 = ((Color) first).getRed() ;
      int r2 = ((Color) second).getRed() ;
      int g1 = ((Color) first).getGreen() ;
      int g2 = ((Color) second).getGreen() ;
      int b1 = ((Color) first).getBlue() ;
      int b2 = ((Color) second).getBlue() ;
      float hsb1[] = Color.RGBtoHSB( r1, g1, b1, new float[ 3 ] ) ;
      float hsb2[] = Color.RGBtoHSB( r2, g2, b2, new float[ 3 ] ) ;
      // Hue is in [0,1), so 3600 * difference gives tenths of a degree; for example hues 0.5 and
      // 0.25 -> 900. Gaps under a tenth of a degree truncate to 0, so Cmp3 falls through to the
      // next key.
      return( (int) (10 * 360 * (hsb1[ 0 ] - hsb2[ 0 ] )) ) ;
    }
  }

  /**
   * Compares saturation, in [0,1], scaled by 1000 so a difference under 0.001 counts as equal.
   */
  class SatCmp extends CmpBase implements Cmp
  {
    public SatCmp( int id ) { super( id ) ; }
    public int cmp( Object first, Object second )
    {
      int r1 = ((Color) first).getRed() ;
      int r2 = ((Color) second).getRed() ;
      int g1 = ((Color) first).getGreen() ;
      int g2 = ((Color) second).getGreen() ;
      int b1 = ((Color) first).getBlue() ;
      int b2 = ((Color) second).getBlue() ;
      float hsb1[] = Color.RGBtoHSB( r1, g1, b1, new float[ 3 ] ) ;
      float hsb2[] = Color.RGBtoHSB( r2, g2, b2, new float[ 3 ] ) ;
      // For example saturations 0.8 and 0.3 -> 500.
      return( (int) (1000 * (hsb1[ 1 ] - hsb2[ 1 ] )) ) ;
    }
  }

  /**
   * Same as SatCmp, but on HSB brightness.
   */
  class BriCmp extends CmpBase implements Cmp
  {
    public BriCmp( int id ) { super( id ) ; }
    public int cmp( Object first, Object second )
    {
      int r1 = ((Color) first).getRed() ;
      int r2 = ((Color) second).getRed() ;
      int g1 = ((Color) first).getGreen() ;
      int g2 = ((Color) second).getGreen() ;
      int b1 = ((Color) first).getBlue() ;
      int b2 = ((Color) second).getBlue() ;
      float hsb1[] = Color.RGBtoHSB( r1, g1, b1, new float[ 3 ] ) ;
      float hsb2[] = Color.RGBtoHSB( r2, g2, b2, new float[ 3 ] ) ;
      return( (int) (1000 * (hsb1[ 2 ] - hsb2[ 2 ] )) ) ;
    }
  }

  /**
   * Chains three comparators in rank order: each later key is consulted only on an exact tie of
   * the earlier ones.
   */
  class Cmp3 implements Cmp
  {
    Cmp key1_, key2_, key3_ ;
    public Cmp3( Cmp K1, Cmp K2, Cmp K3 )
    {
      key1_ = K1 ;
      key2_ = K2 ;
      key3_ = K3 ;
    }

    public int idNumber() { return( -1 ) ; }

    /**
     * For example, two colors whose hues differ by under a tenth of a degree but whose saturations
     * are 0.6 and 0.4 compare as 200, decided by key 2.
     */
    public int cmp( Object first, Object second )
    {
      int c1 = key1_.cmp( first, second ) ;
      if ( c1 != 0 ) return( c1 ) ;
      int c2 = key2_.cmp( first, second ) ;
      if ( c2 != 0 ) return( c2 ) ;
      return( key3_.cmp( first, second ) ) ; // need not be 0
    }
  }

  /* Class for setting Key # submenu. Sets the menu label and the *
   * SortKey to set to point to correct Key # for sort menu.      */
  class keyNumLNR implements ItemListener
  {
    /**
     * 0-based slot in threeSortKeys_, which is also this box's position in sortCheckBoxes_.
     */
    int key_ ;
    public keyNumLNR( int position ) { key_ = position ; }

    public void itemStateChanged( ItemEvent e )
    {
      // Deselection events are ignored; only choosing a key number changes state.
      if ( e.getStateChange() == ItemEvent.SELECTED )
      {
	setSortMenuCheckboxes( key_ ) ;
	sortKeyMenu_.setLabel( new StringBuffer( "Set Key" )
	 .append( " " ).append( key_+1 ).toString() ) ;
	parent.message( new StringBuffer( "ColorMapEditor$keyNumLNR" )
			.append( " string=" ).append( key_+1 ).toString(), 
			true ) ;
	// Later key-box selections now write into this slot.
	sortKeyToSet_ = key_ ;
      }
    }
  }

  /**
   * Listener for a key checkbox. It builds its comparator once, tagged with the checkbox position,
   * and installs it in the currently chosen slot whenever the box is selected.
   */
  class keyLNR implements ItemListener
  {
    Cmp key_ ;
    int positionInVector_ ;

    public keyLNR( String str, int position )
    {
      positionInVector_ = position ;
      // The name must match one of the six labels exactly; any other name leaves key_ null.
      if ( str.equals( "Hue" ) )
      {
	key_ = new HueCmp( position ) ;
	return ;
      }
      if ( str.equals( "Saturation" ) )
      {
	key_ = new SatCmp( position ) ;
	return ;
      }
      if ( str.equals( "Brightness" ) )
      {
	key_ = new BriCmp( position ) ;
	return ;
      }
      if ( str.equals( "Red" ) )
      {
	key_ = new RedCmp( position ) ;
	return ;
      }
      if ( str.equals( "Green" ) )
      {
	key_ = new GreenCmp( position ) ;
	return ;
      }
      if ( str.equals( "Blue" ) )
      {
	key_ = new BlueCmp( position ) ;
	return ;
      }
      System.err.println( "Error in keyLNR constructor" ) ;
    }

    public void itemStateChanged( ItemEvent e )
    {
      // Replaces whichever comparator held the slot, so the same key can occupy more than one
      // rank.
      if ( e.getStateChange() == ItemEvent.SELECTED )
      {
	threeSortKeys_[ sortKeyToSet_ ] = key_ ;
	setSortMenuCheckboxes( positionInVector_ ) ;
      }
    }
  }

  /**
   * Sorts entries 0-255 at once with the current key ranking. It needs no points and leaves any
   * pending point operation armed.
   */
  class sortLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      // compa handles sorting of three keys. The Cmp ordering is keys 0-2.
      Cmp3 compa = new Cmp3( threeSortKeys_[ 0 ], threeSortKeys_[ 1 ],
			     threeSortKeys_[ 2 ] ) ;
      // The returned map goes to the parent so the image pixels follow their colors to the new
      // indices.
      int p2pMap[] = ColorMapEditor.this.mapBox.sortColors( 0, 255, compa ) ;
      self_.parent.remapPixelIndices( p2pMap ) ;
    }
  }

  /**
   * Arms a range sort: the first and second points give the ends of the range, which
   * setIndexAndColor then sorts with the keys current at that time.
   */
  class ssortLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.self_.copyColorPointsNeeded = 0 ;
      ColorMapEditor.this.self_.sortPointsNeeded = 2 ;
      ColorMapEditor.this.self_.rampPointsNeeded = 0 ;
      ColorMapEditor.this.self_.rotHuePointsNeeded = 0 ;
      ColorMapEditor.this.self_.reverseRampP_ = true ;
      ColorMapEditor.this.self_.parent.message( ColorMapEditor.this.
					       self_.rampLabels[2], false ) ;
    }
  }

  /**
   * Windows > Parameters opens the parent's parameter frame.
   */
  class parmsLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.parent.showParmFrame() ;
    }
  }

  /**
   * One listener per memory menu item. saveP_ chooses saving the current map to slot id_ or
   * restoring slot id_ into the box and parent.
   */
  class memLNR implements ActionListener
  {
    int id_ ;
    boolean saveP_ ;
    memLNR( int id, boolean saveP )
    {
      id_ = id ;
      saveP_ = saveP ;
    }

    public void actionPerformed (ActionEvent ev)
    {
      if ( saveP_ ) /* Then fill the specified memory slot with the current map. */
      {
	ColorMapEditor.this.parent.sendColorMapToMemory( id_ ) ;
	ColorMapEditor.this.parent.
	  message( new StringBuffer( "Color map saved to memory space " ).
		   append( id_ ).toString(), false ) ;
	return ;
      }
      Color newColor ;
      // Restores all 256 entries using fresh Color copies, so the saved slot itself stays
      // unchanged by later edits.
      for ( int i=0; i<256; ++i )
      {
	Color old = ColorMapEditor.this.savedColors_[ id_ ][ i ] ;
	newColor = new Color( old.getRed(), old.getGreen(), old.getBlue() ) ;
	ColorMapEditor.this.mapBox.setColorAt( i, newColor ) ;
	// Only the last entry (255) asks the parent for a canvas update, so the restore redraws once.
	ColorMapEditor.this.parent.setIndexAndColor( i, newColor, i == 255 ) ;
      }
      ColorMapEditor.this.parent.
	  message( new StringBuffer( "Saved color map " ).
		   append( id_ ).append( " retrieved." ).toString(), false ) ;
    }
  }

  /**
   * Windows > Messages sends an empty message with the flag set to true.
   */
  class msgLNR implements ActionListener
  {
    public void actionPerformed (ActionEvent ev)
    {
      ColorMapEditor.this.parent.message( "", true ) ;
      // Let parent handle the logic of opening and closing
      // the message frame.
    }
  }

}
