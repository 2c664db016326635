/*
 * Loads a 256-colour GIF, shows it scaled down in a resizable window, lets a click on the image
 * pick a palette entry for the colour map editor, and answers point hit tests against the image.
 * openGIFImage reads the file through JQIO and GIFDecoder, fills reds_/greens_/blues_, moves a
 * transparent index to 0, builds colorModel256_, and passes the pixels to TrapCanvas. TrapCanvas
 * wraps them in a TpShowProd, which samples them down to showWidth x showHeight. After a
 * successful load, setCenter, setRange and setRotation set up the complex-plane-to-pixel mapping
 * that hitP uses, and hitP records the index it lands on. Palette edits, index remaps and saving
 * with GIFEncoder all work on the same pixel and palette arrays.
 */
package PelvoNia;

import PelvoNia.GIFDecoderPkg.GIFDecoder;
import PelvoNia.GIFDecoderPkg.RGBxSizeSequence;
import PelvoNia.GIFEncoderPkg.GIFEncoder;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  TrapFrame
 *
 *  Frame for displaying the trap
 */

public class TrapFrame
   extends Frame
   implements TransferCMap
{
   /**
    *  ImageProducer that delivers the trap image scaled to the display size.
    */
   class TpShowProd
      implements ImageProducer
   {
      /**
       * Builds localPixelSet by nearest-neighbour sampling of the row-major source. Field
       * initialisers run before this body, so width_ and height_ already hold the display size
       * here. Example: a source 1200 wide shown 600 wide gives widthRatio 2.0, so display column j
       * reads source column 2j.
       */
      TpShowProd(byte[] pixels, int pixelWidth, int pixelHeight,
         ColorModel colorModel)
      {  // Convert to local width
         // openGIFImage never makes the display larger than the source, so both ratios are at
         // least 1 and sampled indices stay inside the source.
         double widthRatio   = (double)pixelWidth  / (double)width_;
         double heightRatio  = (double)pixelHeight / (double)height_;
         localPixelSet       = new byte[ width_ * height_ ];
         pixels_             = pixels;
         colorModel_         = colorModel;
         int k = 0;
         for (int i = 0 ; i < height_ ; i++) 
         {
            // Start of the sampled source row in the flat array, where a row has pixelWidth
            // entries.
            int yOffset = (int)(i * heightRatio) * pixelWidth;
            for (int j = 0 ; j < width_ ; j++) 
               localPixelSet[ k++ ] = pixels[ yOffset + (int)(j * widthRatio) ];
         }
      }

      Vector       consumers   = new Vector();
      Hashtable    properties  = new Hashtable();
      /**
       * The display size is captured once per producer, so a later change to the static
       * showWidth/showHeight affects only producers built after it.
       */
      int          width_      = TrapFrame.showWidth;
      int          height_     = TrapFrame.showHeight;
      byte[]       localPixelSet;
      byte[]       pixels_;
      ColorModel   colorModel_;

      /**
       * Sends the whole frame in one setPixels call with scansize width_, then STATICIMAGEDONE so
       * the consumer treats the image as complete.
       */
      protected void produce( ImageConsumer consumer )
      {
         consumer.setDimensions(          width_,   height_        );
         consumer.setProperties(          properties               );
         consumer.setColorModel(          colorModel_              );   // Single
         consumer.setHints( (ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME) );
         consumer.setPixels(0, 0,         // upper left, 
            width_,        height_,       // pixel width x height
            colorModel_,   localPixelSet, // the data
            0,                            // off set
            width_                        // bytes per row
         );
         consumer.imageComplete( ImageConsumer.STATICIMAGEDONE );
      }

      public synchronized void startProduction(
         ImageConsumer consumer
      )
      {  if (consumer == null)
            return; 
         addConsumer( consumer );
         int size;
         ImageConsumer prev;
         // Serves whatever the vector still holds, from the last entry backwards, and removes each
         // consumer once its frame is sent.
         while ( (size = consumers.size()) > 0 )
         {  prev = (ImageConsumer)consumers.elementAt( size - 1 );
            produce( prev );
            consumers.removeElement( prev );
         }
      }

      /**
       * Resends only while the outer frame's colorsIs256p_ is set and source pixels exist. This
       * time it adds the TOPDOWNLEFTRIGHT hint, because the data goes out in row order.
       */
      public void requestTopDownLeftRightResend(
         ImageConsumer consumer
      )
      {  if (colorsIs256p_ && (pixels_ != null))
         {  consumer.setDimensions(       width_,  height_         );
            consumer.setProperties(       properties               );
            consumer.setColorModel(       colorModel_              );
            consumer.setHints( (  ImageConsumer.TOPDOWNLEFTRIGHT
                                | ImageConsumer.SINGLEPASS
                                | ImageConsumer.SINGLEFRAME )      );
            if (colorsIs256p_)   // Resend byte pixels
               consumer.setPixels(        0, 0,    width_,  height_, colorModel_,
                                          localPixelSet, 0, width_
               );
            consumer.imageComplete( ImageConsumer.STATICIMAGEDONE );
         }
      }

      /**
       * Delivers the image at once instead of keeping the consumer, so isConsumer and
       * removeConsumer act only on the vector's current contents.
       */
      public synchronized void addConsumer(
         ImageConsumer consumer
      )
      {  produce( consumer );
      }

      public synchronized boolean isConsumer(
         ImageConsumer consumer
      )
      {  return consumers.contains( consumer );
      }

      public synchronized void removeConsumer(
         ImageConsumer consumer
      )
      {  consumers.removeElement( consumer );
      }
   } // end TpShowProd

   /**
    *  Activity in Canvas
    */
   static class TrapCanvas
      extends Canvas
      implements ImageObserver
               , MouseListener
   {  TrapCanvas(TrapFrame trapFrame)
      {  super();
         // The class is static, so it holds its frame explicitly to build the frame's inner
         // producer and to set and read refresher_.
         this.trapFrame = trapFrame;
         addMouseListener( this );
      }

      private TrapFrame trapFrame;

      /**
       * Source image dimensions, not display ones. mouseReleased uses them to scale a click back
       * to a source pixel.
       */
      private int width_;
      private int height_;
      private byte[] pixels_;  // for pick color

      /**
       *  Create Image from byte stream and display
       */
      public void showImage(
         byte[]         pixels,
         int            pixelWidth,
         int            pixelHeight,
         ColorModel     cm
      )
      {  width_ = pixelWidth; height_ = pixelHeight;
         pixels_ = pixels;
         // TpShowProd is a non-static inner class of TrapFrame, so it must be created through a
         // TrapFrame instance.
         TpShowProd prod = trapFrame               /* nonstatic */
                                    .new TpShowProd( pixels,
                                       pixelWidth,      pixelHeight,      cm );
         trapFrame.refresher_ = this.createImage( prod);
         // prepareImage returns true when the image is already fully built, so repaint now.
         // Otherwise imageUpdate repaints once ALLBITS arrives.
         if ( trapFrame.canvas_.prepareImage( trapFrame.refresher_, this ) ) repaint();
      }

      public boolean imageUpdate(
         Image image
       , int               infoflags
       , int x, int y, int width, int height
      )
      {  super.imageUpdate( image, infoflags, x, y, width, height );
         // Returning false tells AWT no more updates are needed for this image. True keeps the
         // updates coming until loading finishes.
         if ((infoflags & ImageObserver.ALLBITS) > 0)
         {  repaint();
            return false;
         }
         return true;
      }

      /**
       * Draws without scaling, because the producer already made the image display-sized.
       */
      public void paint( Graphics g )
      {  g.drawImage( trapFrame.refresher_, 0, 0, this );
      }

      /** implements MouseListener
       */
      public void mouseClicked( MouseEvent e )
      {}
      public void mouseEntered( MouseEvent e )
      {}
      public void mouseExited( MouseEvent e )
      {}
      public void mousePressed( MouseEvent e )
      {}
      /**
       * Example: a 1200x800 source shown at 600x400 gives xScale 2 and yScale 2. A release at
       * (100, 50) maps to ix 200, iy 100 and index 100*1200+200 = 120200.
       */
      public void mouseReleased( MouseEvent e )
      {  // Map displayed coordinates to trap image coordinates
         double xScale = width_/(double)showWidth;
         double yScale = height_/(double)showHeight;
         int ix = (int)(e.getX() * xScale);
         int iy = (int)(e.getY() * yScale);
         int index = iy * width_ + ix; // Row-wise X first, then Y
         // A click beside or below the shown image, in a window made larger, picks nothing.
         if (ix < width_ && iy < height_ && index >= 0 && index < pixels_.length)
         {  int ci = pixels_[ index ];
            // Java bytes are signed, so palette indices 128-255 are stored as -128 to -1. For
            // example, -1 becomes 255.
            if ( ci < 0) ci += 256;    // Convert to 0 to 255
            Color color = trapFrame.getColorAt( ci );
            trapFrame.jQCentral_          /* nonstatic */
               .setFocusOfColorMapEditor( ci, color, true );
         }
         else
         {  trapFrame.jQCentral_          /* nonstatic */
            .message( "Illegal pixel index into trap image: " + index, true );
            // The second message reports the valid index range of the source array.
            trapFrame.jQCentral_          /* nonstatic */
            .message( "  Legal values are [0, "
                      + (pixels_.length - 1) + "].", false );
         }
      }
   }

   /**
    * Builds the canvas, the 256-entry palette arrays and the File menu. Listeners are inner
    * classes that act on this frame's state.
    */
   public TrapFrame( JQCentral jQCentral )
   {  super();
      // Inner listener classes pass self_ to JQCentral to identify this frame.
      self_ = this;
      jQCentral_  = jQCentral;

      canvas_     = new TrapCanvas( this );
 
      setLayout( new BorderLayout( 0, 0 ) );
      add("Center", canvas_);
      addWindowListener( new MyWindowLNR() );
      setResizable( true );
      reds_       = new byte[       indexedColors ];
      greens_     = new byte[       indexedColors ];
      blues_      = new byte[       indexedColors ];
      setMenuBar(   new MenuBar()          );
      // In applet mode the menu is labelled differently and saving is disabled below.
      String mlbl = jQCentral_.asAppletP() ? "JQFile" : "File";
      Menu menu   = new Menu( mlbl, true    );
      MenuItem mi;
      getMenuBar().add(          menu        );

      menu.add(                  mi=new MenuItem( "Open ..." )                );
      mi.addActionListener(      new trapFileLNR()                            );
      mi.setShortcut(            new MenuShortcut( KeyEvent.VK_T )            );

      menu.add(            mi = new MenuItem( "Save As..."  )                 );
         mi.addActionListener(   new saveLNR()                                 );
      mi.setShortcut(            new MenuShortcut(KeyEvent.VK_S)              );
      mi.setEnabled(!jQCentral_.asAppletP()                                   );
      menu.addSeparator();

      menu.add(                  mi=new MenuItem( "Edit Color Map")           );
      mi.addActionListener(      new cMapLNR()                                );
      mi.setShortcut(            new MenuShortcut( KeyEvent.VK_E )            );

      // Kept as a field so loadGIFColorMap can enable it only when the loaded GIF has a
      // transparent index.
      menu.add(            trans0MI_ = new MenuItem("Move Transp. to 0" )     );
      trans0MI_.addActionListener(      new trans0LNR()                       );
      trans0MI_.setShortcut(            new MenuShortcut( KeyEvent.VK_0 )     );

      menu.addSeparator();
      menu.add(                  mi=new MenuItem( "Close" )                     );
         mi.addActionListener(      new closeLNR()                               );
      mi.setShortcut(               new MenuShortcut(KeyEvent.VK_W)              );
   }

   /**
    * Static display size. openGIFImage overwrites it for each image, and TpShowProd and
    * mouseReleased read it, so all frames share it.
    */
   static int        showWidth           =  600; // Displayed screen  width
   static int        showHeight          =  400; // Displayed screen  height
 
   private JQCentral jQCentral_;

   private TrapCanvas canvas_;

   /**
    * Display-sized image built by TrapCanvas.showImage and drawn by TrapCanvas.paint.
    */
   private Image     refresher_;


   private TrapFrame
                     self_;

   private int       width_;
   private int       height_;
   /**
    * Zero means not yet computed. radius() fills it in lazily, and openGIFImage resets it.
    */
   private double    radius_;

   /**
    * Row-major: the index of pixel (x, y) is y*width_+x, as hitP uses.
    */
   private byte[]    pixels_;                // Color map indices of the trap image

   private int       colorMapSize_;          // as read in
   private byte[]    reds_;                  // Color Map Up to 256 colors
   private byte[]    greens_;
   private byte[]    blues_;
   private IndexColorModel
                     colorModel256_;

   /**
    * Held as a signed byte so it can be compared directly with entries of pixels_.
    */
   private byte      transparentPixel_;      // position in color map
   private boolean   transparentPixelP_   = true;

   private boolean   ready_            = false; // Set to true in openGIFImage()
   private boolean   colorsIs256p_     = true;

   private String    pathname_;

   private MenuItem  trans0MI_;

   /**
    * Raw signed byte; hitColorMapIndex converts it to 0-255.
    */
   private byte      colorMapHit_;             // Last indexed color hit

   /**
    * Pixel coordinates that the complex centre maps to, set by setCenter.
    */
   private int       realCenterPix_,
                     imagCenterPix_;

   /**
    * rangePerPixel_ is the complex distance covered by one pixel. It stays 1 until setRange
    * succeeds.
    */
   private double    realCenter_,
                     imagCenter_,
                     rangePerPixel_   = 1;

   /**
    * Rotation matrix entries for hitP. They start as the identity and are filled by setRotation.
    */
   private double    rotation_,                // Transform constants
                     real2real_     = 1,
                     imag2real_,
                     real2imag_,
                     imag2imag_     = 1;


   /** Indexed color model constants
    */
   static final int
                     bitsPerByte    = 8,
                     indexedColors  = 256;

   // ------------  Bookkeeping methods ---------------------------
   public boolean       readyP()
   {  return         ready_;
   }

   public int           width()
   {  return         width_;
   }

   public int           height()
   {  return         height_;
   }

   /**
    *  Diagonal radius used for trap rendering algorithm
    */
   public double        radius()
   {  if (radius_ == 0)
         radius_  =  Math.sqrt(  width_*width_ + height_*height_ ) / 2.0;
      return               radius_;
   }

   public String        pathname()
   {  return               pathname_;
   }

   /**
    * Ignores n of 256 or more. Passing usep false lets a caller set several entries before one
    * model rebuild and repaint.
    */
   public void setColorAtIndex(
      int      n
    , Color    c
    , boolean  usep   // Use
   )
   {  if (n < indexedColors)
      {  reds_[    n ] = (byte)c.getRed();
         greens_[  n ] = (byte)c.getGreen();
         blues_[   n ] = (byte)c.getBlue();
         if (usep)
         {  updateColorModel();
            repaint();
         }
      }
   }

   /**
    * Converts the signed stored bytes to 0-255 components. n must be 0-255, or the array access
    * throws.
    */
   public Color getColorAt(
      int n
   )
   {  int r = reds_[n];    if (r < 0) r += 256;
      int g = greens_[n];  if (g < 0) g += 256;
      int b = blues_[n];   if (b < 0) b += 256;
      return new Color( r, g, b );
   }

   /**
    * Pushes all 256 entries. The flag is true only for the last, so the receiver can tell the
    * batch is complete.
    */
   public void transferColorMapTo(
     ColorMapOwner cmo
   )
   {  for (int i = 0; i < reds_.length; i++)
         cmo.setIndexAndColor(  i
                              , getColorAt( i )
                              , i == reds_.length - 1 );
   }

   /**
    * An IndexColorModel keeps the colours it was created with, so palette edits appear only after
    * this rebuild.
    */
   private void updateColorModel()
   {  colorModel256_ = new IndexColorModel(
                              bitsPerByte  // 256 colors
                            , indexedColors
                            , reds_        
                            , greens_      
                            , blues_       
      );
   }

   /**
    * Builds a fresh producer and image on each paint, so the current colour model is always the
    * one shown.
    */
   public void paint( Graphics g )
   {  if (pixels_ != null && colorModel256_ != null)
         canvas_.showImage(   pixels_, width_,   height_,   colorModel256_ );
   }

   /**
    * One pass exchanges every c1 with c2 and every c2 with c1. When c1 equals c2, nothing changes.
    */
   private void swapPixelIndices(
     byte c1
    ,byte c2
   )
   {  for (int i = 0; i < pixels_.length; i++)
      {  if      (pixels_[i] == c2)  pixels_[i] = c1;
         else if (pixels_[i] == c1)  pixels_[i] = c2;
      }
   }

   /**
    * Swaps the two palette entries. Together with swapPixelIndices on the same pair, the image
    * looks the same while the indices trade places.
    */
   private void swapRGBs(
     int i
    ,int j
   )
   {  byte t = reds_[i];
      reds_[i] = reds_[j];
      reds_[j] = t;
      t = greens_[i];
      greens_[i]  = greens_[j];
      greens_[j]  = t;
      t = blues_[i];
      blues_[i]  = blues_[j];
      blues_[j]  = t;
   }

   /**
    *  Read a 256 color GIF file
    */
   @SuppressWarnings("deprecation")
public void openGIFImage(
         String    pathname 
       , boolean   useUrl
       , boolean   workbenchColorScheme
   )
   {  Object o = null;
      InputStream     istream    = null; // http URLs need closing

      JQIO           jqio        = new JQIO( jQCentral_, this );
      if (jQCentral_.debugP())
         System.out.println( "TrapFrame.openGIFImage (byte)255=" + ((byte)255) );

      if (pathname == null || pathname.length() == 0)
      {  if (useUrl)
         {                                                        // path,  callingFrame
            pathname                = jqio.urlStringFromDialog( pathname_           );
         } else
            pathname                = jqio.pathFromDialog( true                     );
      }
      // Checked again because the dialog can return nothing when cancelled.
      if (pathname == null || pathname.length() == 0)
      {  jQCentral_.message( "No action taken.", false );
         return;
      }
      // State is reset before reading, so a failed load leaves width_ and height_ at -1 and the
      // frame not ready.
      pathname_      = pathname;
      ready_         = false;
      width_         = height_ = -1;
      radius_        = 0; // radius() works it out again for the new size

      boolean VERBOSE             = false;
      try
      {
         if (istream == null)
         {  istream = jqio.toInputStream( pathname,        useUrl, false );
         }
         if (istream == null)
            throw( new IOException( "NOT FOUND: " + pathname ) );

         GIFDecoder decoder  = new GIFDecoder(istream, VERBOSE);
         height_     = decoder.getHeight();
         width_      = decoder.getWidth();
         if (width_ < 0 || height_ < 0)
         {  throw( new IOException( "ZERO SIZE: " + pathname ) );
         }
         // Fits the image inside 600x400 while keeping its aspect ratio, and never enlarges it.
         // Example: 1200x600 gives scale min(0.5, 0.667) = 0.5 and a 600x300 display. A 300x200
         // image gives scale 2, but min keeps 300x200.
         double scale = Math.min(600.0/(double)width_,
                                 400.0/(double)height_);
         showWidth     = Math.min(width_, (int)(scale * width_));
         showHeight    = Math.min(height_, (int)(scale * height_));
                                                /* scale             */
         if ( scale < 1 )
            jQCentral_.message( "Trap displayed at reduced size: "
                                         + (float)scale
              ,                                  false );
         this.setSize( showWidth,  showHeight );

         // Pixels are read before the palette is loaded, because loadGIFColorMap may rewrite pixel
         // indices when it moves the transparent index.
         pixels_        = decoder.pixelsAsIndices();
         loadGIFColorMap( decoder, workbenchColorScheme );
          canvas_.showImage(   pixels_, width_,   height_,   colorModel256_ );

         this.show();

         // Set only after decoding, palette setup and display all succeed.
         ready_      = true;
      }
      catch (Throwable e)
      {  jQCentral_.message("TrapFrame.openGIFImage"
                            + ((e.getMessage() == null) ? e.toString() : e.getMessage()), true);
      }
      finally
      {  try { if (istream != null) istream.close(); } catch (Throwable e) {}
      }
   }
   /**
    *  Use the same remapping being applied to the JQCentral.graphics_ array.
    *  - i.e., map original color array positions into new color array
    *         position.
    */
   public void remapPixelIndices(
      int[]        old2newpos
   )
   {  int idx;
      // Each stored index is looked up as 0-255 in old2newpos and written back as a signed byte.
      // Example: byte -56 is index 200; if old2newpos[200] is 5, the pixel becomes 5.
      for      (int i = 0; i < pixels_.length; i++)
      {  idx     =  pixels_[i];   if (idx < 0) idx    += 256;
         idx     = old2newpos[    idx    ];
         pixels_[i]  = (byte) (idx > 127 ? idx-256 : idx);
      }
      // The transparent index is remapped too, so hitP keeps treating the same colour as
      // transparent.
      if (transparentPixelP_)
      {  idx     =  transparentPixel_;   if (idx < 0) idx  += 256;
         transparentPixel_ = (byte)old2newpos[    idx    ];
      }
   }

   /**
    * Copies the GIF's global palette into the 256-entry arrays, zeroes the unused tail, and moves
    * any transparent index to slot 0. It then builds colorModel256_ and can push the palette to
    * JQCentral.
    */
   private void loadGIFColorMap(
      GIFDecoder  gd
    , boolean     workbenchColorScheme
   )
   {  byte[]            table;
      RGBxSizeSequence tableRGB;
      int               tpi = -1;
      tableRGB    = gd.globalRGBTable();
      // The assignment records whether this GIF has a transparent index. That also decides whether
      // the move-to-0 menu item is enabled.
      if (transparentPixelP_   = gd.transparentPixelP())
      {  tpi                  = gd.transparentPixelIndex();
         transparentPixel_    = (byte)tpi;
         trans0MI_.setEnabled( true );
      }
      else
      {
         trans0MI_.setEnabled(   false   );
      }
      if (tableRGB != null)
      {  table                = tableRGB.byteTable;
         // The table holds RGB triples, so 768 bytes give 256 colours.
         colorMapSize_        = table.length / 3;
         int i               = 0;
         for (int c = 0 ; c < colorMapSize_; c++)
         {  reds_[    c ] = table[ i++ ];
            greens_[  c ] = table[ i++ ];
            blues_[   c ] = table[ i++ ];
         }
         jQCentral_.message(  "Trap GIF contains "
                           + colorMapSize_   + " colors.  "
                           + (transparentPixelP_
                              ? ("Transparent index = " + tpi)
                              : "There is no transparent pixel."
                             )                             , false );

         // Clear remaining
         for (int c = colorMapSize_; c < indexedColors; c++)
         {  reds_[   c ] = greens_[   c ] = blues_[   c ]  = 0;
         }

         // Nothing moves when the transparent index is already 0. Otherwise the palette entries
         // and pixel indices are swapped together, so the image looks the same.
         if (transparentPixelP_ && tpi > 0)
         {  jQCentral_.message(
               "Transparent index is being moved to 0."
               ,                                  false
            );
            swapRGBs(        0, tpi   );
            swapPixelIndices( transparentPixel_, (byte)0    );
            transparentPixel_ = 0;
         }

         colorModel256_ =new IndexColorModel(
                              bitsPerByte  // 256 colors
                            , indexedColors
                            , reds_        
                            , greens_      
                            , blues_       
         );
         // Sends all 256 colours to JQCentral, marking index 255 as the last, and then refreshes
         // the colour map editor.
         if (workbenchColorScheme )
         {  for (int index = 0; index < 256; index++)
                jQCentral_.setIndexAndColor(
                     index
                   , getColorAt( index )
                   , index == 255
               );
            // Update color map editor
            jQCentral_.updateColorMapEd( false, this );
         }
      }
   }


   /**
    * Asks for a path, records it with JQCentral, and encodes the current pixels and colour model,
    * including any transparent index. Returns true only when encoding and writing succeed.
    */
   private boolean writeGIF(
   )
   {  GIFEncoder ge;
      JQIO  jqio        = new JQIO( jQCentral_, this );
      String pathname;
      OutputStream os   = null;

      String         comment     = "";
      double         timeStamp   =   2;
      pathname = jqio.pathFromDialog( false );
      if (pathname == null || pathname.length() == 0)
      {  jQCentral_.message( "Write Trap GIF image - No action taken.", false );
         return false;
      }
      // The path is recorded before the write is attempted.
      jQCentral_.setTrapPathname( pathname );
   
      try
      {
         os             = jqio.toOutputStream( pathname, false,  false  );
         if (os == null)
            throw( new IOException( "NOT FOUND: " + pathname            ) );
         ge             =
            new GIFEncoder( width_, height_, pixels_, colorModel256_ );
         if (transparentPixelP_)
            ge.setTransparentPixel( transparentPixel_ );
         ge.JavaQuatWrite( os, comment, false, timeStamp );
         jQCentral_.message( "Trap Image Saved.", false );
         return true;
      }
      catch (Throwable e)
      {  jQCentral_.message(
            "Error on stream or encode: " + e, true );
         jQCentral_.message(
            (   (e.getMessage() == null)
              ? e.toString() : e.getMessage()                      ), true );
      }
      finally
      {  try {  if ( os != null )  os.flush(); os.close(); } catch (Throwable e) {};
      }
      return false;
   }

   /**
    * The complex centre maps to the middle pixel. Example: a width of 301 gives realCenterPix_
    * 150.
    */
   public void setCenter(
      double real
    , double imag
   )
   {  realCenter_     = real;
      imagCenter_     = imag;
      realCenterPix_  = (int)(width_/2.0);
      imagCenterPix_  = (int)(height_/2.0);}

   /**
    * range spans the full image width. Example: 4.0 over 400 pixels gives 0.01 per pixel. Refused,
    * with a message for each cause, when range is zero or no image is loaded.
    */
   public boolean setRange(
      double     range
   )
   {
      if (range == 0 || (!ready_) || width_ <= 0)
      {
         if (range == 0)
            jQCentral_.message("Error setting range for trap GIF."
                                 + "  Given range is 0.", true);
         if (!ready_)
            jQCentral_.message("Error setting range for trap GIF."
                                 + "  Trap GIF not ready.", true);
         if (width_ <= 0)
            jQCentral_.message("Error setting range for trap GIF."
                                 + "  Trap GIF width is " + width_, true);
         return    false;
      }
      rangePerPixel_ = range/width_;
      return true;
   }
   /**
    *  Transformation constants
    */
   public void setRotation(
     double xform
   )
   {  rotation_             = xform;
      if              (xform   != 0)
      {  double       r        =  xform * Math.PI / 180.0;
         real2real_   =  Math.cos( r );
         imag2real_   = -Math.sin( r );
         real2imag_   =  Math.sin( r );
         imag2imag_   =  Math.cos( r );
      }
   }

   /**
    *  Return whether the point hits a non-transparent trap pixel;
    *  the hit color index is kept for hitColorMapIndex()
    */
   public boolean hitP(
      double real
    , double imag
   )
   {  int xO  =  0;
      int yO  =  0;
      if              (rotation_  ==  0)
      {  xO                            =
            (int)Math.floor( ( real   -   realCenter_ ) / rangePerPixel_ );
         yO                            =
            (int)Math.floor( ( imagCenter_   -   imag ) / rangePerPixel_ );
      } else
      {  double r1                     =  real   -   realCenter_;
         double i1                     =  imagCenter_  - imag;
         xO                            = 
            (int)Math.floor(   (   r1 *  real2real_
                        +i1 *  imag2real_) / rangePerPixel_);
         yO                            = 
            (int)Math.floor(   (   r1 *  real2imag_
                        +i1 *  imag2imag_) / rangePerPixel_);
      }
      xO             +=  realCenterPix_;
      if (xO < 0 || xO >= width_)
      {  return        false;
      }
      yO             +=  imagCenterPix_;
      if (yO < 0 || yO >= height_)
         return        false;

      int offset = yO * width_ + xO;
      colorMapHit_  = pixels_[ offset ];
      // colorMapHit_ is updated even when the pixel is transparent and counts as a miss.
      return !(transparentPixelP_ && colorMapHit_ == transparentPixel_);
   }

   /**
    *  Last color hit
    */
   public int hitColorMapIndex()
   {  return colorMapHit_ < 0 ? (int)colorMapHit_ + 256 : colorMapHit_;
   }


   /**
    * Keeps JQCentral told whether this frame is the active target. Opening, restoring or
    * activating also refreshes the colour map editor for this frame.
    */
   class MyWindowLNR
      implements WindowListener
   {
      public void windowOpened(
         WindowEvent e
      )
      {  jQCentral_.setTrapFrameIsTargetP(   true  );
         jQCentral_.updateColorMapEd(        false, self_ );
      }
      /**
       * Hides the frame rather than disposing it, so it can be shown again with its state intact.
       */
      public void windowClosing(
         WindowEvent e
      )
      {  self_.setVisible(     false );
         jQCentral_.setTrapFrameIsTargetP(   false );
      }
      public void windowClosed(
         WindowEvent e
      )
      {  jQCentral_.setTrapFrameIsTargetP(   false );
      }
      public void windowIconified(
         WindowEvent e
      )
      {  jQCentral_.setTrapFrameIsTargetP(   false );
      }
      public void windowDeiconified(
         WindowEvent e
      )
      {  jQCentral_.setTrapFrameIsTargetP(   true  );
         jQCentral_.updateColorMapEd(        false, self_ );
      }
      public void windowActivated(
         WindowEvent e
      )
      {  jQCentral_.setTrapFrameIsTargetP(   true  );
         jQCentral_.updateColorMapEd(        false, self_ );
      }
      public void windowDeactivated(
         WindowEvent e
      )
      {  jQCentral_.setTrapFrameIsTargetP(   false );
      }
   }

   /**
    * Opening goes through JQCentral rather than calling openGIFImage directly.
    */
   class  trapFileLNR
      implements ActionListener
   {  public void actionPerformed(
         ActionEvent e
      )
      {  jQCentral_.openTrapImage();
      }
   }

   /**
    * Asks JQCentral to update the colour map editor for this frame, passing true where the window
    * listener passes false.
    */
   class  cMapLNR
      implements ActionListener
   {  public void actionPerformed(
         ActionEvent e
      )
      { jQCentral_.updateColorMapEd( true, self_ );
      }
   }


   /**
    * Repeats the move-to-0 done at load time, for a frame already shown. It therefore rebuilds the
    * model and reports both changed palette entries, flagging the second as the last.
    */
   class  trans0LNR
      implements ActionListener
   {  public void actionPerformed(
         ActionEvent e
      )
      { jQCentral_.message( "Transparent index is being moved to 0.", false );
            int tri                       //  Entry to be displaced
                    = (int)transparentPixel_
               ,position              = 0;
                     // Converts the signed byte to an index from 0 to 255 before it is used for
                     // palette access.
                     if ( tri < 0 )
                  tri += 256 ;
            swapRGBs(          position, tri   );
            swapPixelIndices( transparentPixel_, (byte)position);
            transparentPixel_ = (byte)position;
            updateColorModel();
            jQCentral_.setIndexAndColor(        position,    getColorAt( position ),   false );
            jQCentral_.setIndexAndColor(        tri,         getColorAt( tri      ),    true );
      }
   }

   /**
    * Saving result messages come from writeGIF itself.
    */
   class  saveLNR
      implements ActionListener
   {  public void actionPerformed( ActionEvent e )
      { writeGIF();
      }
   }

   /**
    * Only hides the frame. The loaded image and palette stay in place.
    */
   class  closeLNR
      implements ActionListener
   {  public void actionPerformed(
         ActionEvent e
      )
      {  setVisible( false );
      }
   }

}
