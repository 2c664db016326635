/*
 * An AWT canvas that shows one fractal picture, either computed by an image producer or loaded
 * from a GIF, and turns mouse drags and clicks into zoom or point requests for the central
 * controller. setParameters copies a new spec into spec_, decides whether the current producer can
 * be reused, and hands it the spec. threaded_paint_fractal then starts a low-priority thread whose
 * run() drives the producer, waits on its interlock and caches the result in refresher_ for paint
 * to draw, centered. A 256-entry color map is kept both as Color objects and as parallel byte
 * arrays, from which the index or direct color model is rebuilt.
 */
package PelvoNia;

import PelvoNia.FractalLoops.JQLooper;
import PelvoNia.GIFDecoderPkg.RGBxSizeSequence;
import PelvoNia.GIFEncoderPkg.GIFEncoder;

import java.awt.AWTException;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.net.URL;

class JQCanvas extends Canvas implements Runnable, MouseListener,
										 ClipboardOwner,
										 TransferCMap {
	final static int bitsPerByte = 8;
	final static int bitsPerInt = 32;
	/**
	 * Values of typeOfImagePreparation_; imageUpdate uses them to decide whether an ALLBITS notice
	 * should complete a GIF load.
	 */
	final static int COMPUTED = 1;
	final static int LOADgIF = 2;
	final static int LOADpNG = 3;
	private JQCentral jQCentral_;
	private JQFrame jQFrame_;
	/**
	 * Values 1 to 6 pick a preset view in the constructor; the value also names the drawing
	 * thread.
	 */
	int who_am_i_; //which canvas of this JQFrame this is
	Thread runner_;
	
	/**
	 * Clipboard payload that lists no flavors and supports none, yet hands back the cached
	 * refresher_ image for any requested flavor.
	 */
	class TransImage implements Transferable { 
		public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[0]; }
		public boolean isDataFlavorSupported(DataFlavor flavor) { return false; }; 
		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException { return refresher_; }; 
	}; 
	private int typeOfImagePreparation_ = COMPUTED;
	/**
	 * Set by setParameters; paint does nothing until this or ever_drawn_p is true.
	 */
	private boolean parameter_change_p_ = false;
	/**
	 * Becomes true once paint draws a cached image or a GIF load succeeds; it gates mouse zooming
	 * and enables the save menu.
	 */
	private boolean ever_drawn_p = false;
	/**
	 * Forces the next setParameters call to count as a change even when the specs compare equal;
	 * every setParameters call clears it.
	 */
	private boolean other_change_requires_redraw_p_ = false;
	public void set_other_change_requires_redraw_p(boolean b) { other_change_requires_redraw_p_ = b; }
	public FractalSpec spec_;
	/**
	 * Lower bound applied to both the pixel width and the pixel height in setParameters.
	 */
	static int min_pix_width_ = 9;
	/**
	 * Offsets that center the image in the canvas; mouse and overlay code add or subtract them to
	 * convert between image and canvas coordinates.
	 */
	int h_offset_, v_offset_;
	/**
	 * When set, and the producer has drawn its last row, paint rebuilds refresher_ from the
	 * producer once and clears the flag.
	 */
	private boolean stop_requires_new_image = false;
	public void set_stop_requires_new_image(boolean b) { stop_requires_new_image = b; }
	int drag_anchor_x = -1; // negative drag_anchor_x means mouse has not been pressed
	int drag_anchor_y = -1; // on canvas and not yet released.
	/**
	 * One-shot overlay flags: the next paint draws the box or the cross and clears the flag. The
	 * box corners are canvas coordinates; the cross uses only the low pair.
	 */
	boolean drawBox_p = false;
	boolean drawCross_p = false;
	int box_low_x, box_low_y, box_hi_x, box_hi_y;
	int colors = 256;	//number of colors in the color map
	public Color[] color_map_ = new Color[colors];
	public byte[] reds = new byte[colors];
	byte[] greens = new byte[colors];
	byte[] blues = new byte[colors];
	/**
	 * Either the very same object as colorModel256 or a separate DirectColorModel; colorModelFull
	 * tests this identity.
	 */
	ColorModel colorModel;
	IndexColorModel colorModel256;
	/**
	 * Null before the first setParameters call, and again after a GIF load until paint builds a
	 * producer from the loaded image.
	 */
	Q1ImageProducer fractalProducer_;
	Image refresher_; // image memorized to minimize calls to producer.
	// Used also in the copyImageToSystemClipboard methods
	TransImage clipBoardFlavor_;
	
	/**
	 * The color map and color model are built from the incoming spec before the presets below
	 * overwrite its fields.
	 */
	JQCanvas(JQCentral par, JQFrame fr, int who_am_i, FractalSpec arg) {
		jQCentral_ = par;
		jQFrame_ = fr;
		who_am_i_ = who_am_i;
		spec_ = arg;
		SetUpColorMap();
		updateColorModel();
		// Every canvas starts on Loop22; presets 2, 4, 5 and 6 replace it, and canvas numbers
		// outside 1 to 6 keep the incoming spec apart from this loop name.
		spec_.which = "Loop22";
		if (who_am_i_ == 1) {
			spec_.center.setR(-0.75);//some nice suggested coords
			spec_.range = 2.5;
			spec_.pix_width = 100;
			spec_.pix_height = 100;
			spec_.depth = 255;
			spec_.panels = 1;
		} else {
			if (who_am_i_ == 2) {
				spec_.center.setR(0.3587762);
				spec_.center.setI(0.26421307);
				spec_.coeff.setR(2.);
				spec_.range = 0.003054;
				spec_.pix_width = 600;
				spec_.pix_height = 600;
				spec_.which = "Loop25";
				spec_.depth = 510;
				spec_.panels = 1;
			} else {
				if (who_am_i_ == 3)	{
					spec_.panels = 1;
					spec_.depth = colors;
					spec_.center.setR(-0.75);
					spec_.range = 3.;
				} else {
					if (who_am_i_ == 4) {
						spec_.center.setR(0.18535);
						spec_.center.setI(0.202147);
						spec_.range = 0.00822;
						spec_.depth = 1024;
						spec_.which = "Loop23";
						spec_.coeff.setR(3.000);
						spec_.pix_width = 300;
						spec_.pix_height = 300;
						spec_.colorsIs256_p = true;
						spec_.color_cycles = 4;
						spec_.panels = 1;
					} else {
						if (who_am_i_ == 5) {
							spec_.center.setR(0.16022);
							spec_.center.setI(0.37655);
							spec_.range = 0.00025;
							spec_.depth = 512;
							spec_.which = "Loop25";
							spec_.coeff.setR(2.);
							spec_.pix_width = 300;
							spec_.pix_height = 300;
							spec_.colorsIs256_p = true;
							spec_.color_cycles = 1;
							spec_.panels = 1;
						} else {
							if (who_am_i_ == 6) {
								spec_.hifi_p = true;
								spec_.center.setR(0.246373);
								spec_.center.setI(0.275996);
								spec_.range = 0.0003;
								spec_.depth = 5250;
								spec_.which = "Loop24";
								spec_.coeff.setR(2.5);
								spec_.pix_width = 300;
								spec_.pix_height = 300;
								spec_.colorsIs256_p = true;
								spec_.color_cycles = 1;
								spec_.panels = 1;
							}
						}
					}
				}
			}
		}
		addMouseListener(this); // we need to know when you release on us.
	};
	public int who_are_you() { return who_am_i_; }
	public FractalSpec spec() { return spec_; }
	public JQFrame parent() { return jQFrame_; }
	public void message(final String msg, final boolean throw_up_p) {
		jQCentral_.message(msg,throw_up_p);
	}
	public boolean debugP() { return jQCentral_.debugP(); }
	/**
	 * Creates the TransImage once, reads the current system clipboard contents and prints each
	 * flavor's MIME type and representation class. It returns false only when the contents are
	 * null, and true otherwise.
	 */
	public boolean copyImageToSystemClipboard() {
		// Nonzero turns on the numbered progress prints.
		final int debug = 0; //Zero for production code, 1 for debugging this method.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		if (debug != 0) System.out.println("JQCanval.copyImageToSystemClipboard pt1");
		Clipboard clipboard = toolkit.getSystemClipboard();
		if (debug != 0) System.out.println("JQCanval.copyImageToSystemClipboard pt2");			
		if (clipBoardFlavor_ == null) clipBoardFlavor_ = new TransImage();
		if (debug != 0) System.out.println("JQCanval.copyImageToSystemClipboard pt3");			
		Transferable contents = clipboard.getContents(this);
		if (debug != 0) System.out.println("JQCanval.copyImageToSystemClipboard pt4");			
		if ((contents == null)) {
			System.out.println("JQCanval.copyImageToSystemClipboard Clipboard data was null.");
			return false;
		}
		DataFlavor[] dataFlavor = contents.getTransferDataFlavors();
		if (debug != 0) System.out.println("JQCanval.copyImageToSystemClipboard pt5");			
		for (int y = 0; y < dataFlavor.length; y++) {
			System.out.println("Clipboard supports "
							   + dataFlavor[y].getMimeType()
							   + " which is "
							   + dataFlavor[y].getRepresentationClass());
		}
		if (debug != 0) System.out.println("JQCanval.copyImageToSystemClipboard pt6");			
		return true;
	}
	public void lostOwnership(Clipboard clipboard, Transferable contents) { }
	
	public ColorModel colorModel() { return colorModel; }
	public IndexColorModel colorModel256() { return colorModel256; }
	/**
	 * Returns null in 256-color mode, when colorModel is the same object as colorModel256;
	 * otherwise colorModel is the 24-bit direct model built in updateColorModel.
	 */
	public DirectColorModel colorModelFull() {
		if (colorModel == colorModel256) return null; else return (DirectColorModel)colorModel;
	}
	public byte[] pixels() { if (fractalProducer_ == null) return null; else return fractalProducer_.pixels(); }
	public int[] intPixels() { if (fractalProducer_ == null) return null; else return fractalProducer_.intPixels(); }
	/**
	 * The cached image is rebuilt from the producer after remapping, so the next repaint shows the
	 * new indices.
	 */
	public void remapPixelIndices(int[] indices) {
		if (fractalProducer_ == null) return;
		fractalProducer_.remapPixelIndices(indices);
		refresher_ = createImage(fractalProducer_);
		repaint();
	}
 	/**
 	 * Indices at or beyond the map size give null; a negative index throws
 	 * ArrayIndexOutOfBoundsException.
 	 */
 	public Color getColorAt(int i) {
		if (i < color_map_.length) return color_map_[i]; else return null; 
	}
	/**
	 * Sends every entry in index order; the third argument is true only on the final call, index
	 * 255.
	 */
	public void transferColorMapTo(ColorMapOwner cmo) {
		int i;
		for (i = 0; i < color_map_.length; i++)
			cmo.setIndexAndColor(i,getColorAt(i),i == color_map_.length - 1);
	}
	/**
	 * Always rebuilds the 8-bit index model from the byte arrays. The direct model reads packed
	 * ints with red in bits 16 to 23, green in 8 to 15 and blue in 0 to 7.
	 */
	void updateColorModel() {
		colorModel256 = new IndexColorModel(8, colors, reds, greens, blues);
		if (spec_.colorsIs256_p)
			colorModel = colorModel256;
		else
			colorModel = new DirectColorModel(24, 0x0ff << 16, 0x0ff << 8, 0x0ff);
	}
	/**
	 * Returns false for an index beyond the map. Passing false for the refresh flag lets a caller
	 * change many entries and rebuild the model and image only on the last call.
	 */
	boolean setColorAtIndex(int i, Color c, boolean refresh_color_model_p) {
		if (i < color_map_.length) {
			color_map_[i] = c;
			reds[i] = (byte)c.getRed();
			greens[i] = (byte)c.getGreen();
			blues[i] = (byte)c.getBlue();
			if (refresh_color_model_p) updateColorModel();
			if ((fractalProducer_ != null) && (refresh_color_model_p)) {
				refresher_ = createImage(fractalProducer_);
				repaint();
			}
			return true;
		} else {
			return false;
		}
	}
	void SetUpColorMap() {
		int index;
		// With 256 colors this is (int)(1280/6.) + 12 = 213 + 12 = 225, so map index 0 takes the
		// hue of position 225.
		int shift = (int)(5*colors/6.) + 12; // hue offset of the first map entry
		float color_float = (float)colors;
		float color_float_less;
		// Version 1.4 map: hue = ((index + 225) mod 256) / 256; for example, index 0 gets hue
		// 225/256, about 0.879, and index 31 wraps to hue 0. Entries 0 and 1 are overwritten
		// below.
		if (spec_.version == 1.4)
			for (index = 0; index < colors; index++) {
				int tmp_id = index+shift;
				if (tmp_id >= colors) tmp_id -= colors;
				color_map_[index] = Color.getHSBColor(tmp_id/( color_float), 1, 1);
				reds[index] = (byte)color_map_[index].getRed();
				greens[index] = (byte)color_map_[index].getGreen();
				blues[index] = (byte)color_map_[index].getBlue();
			}
		else {
			// Fill the map in reverse order, leaving the last entry for black.
			int color_float_less_less;
			color_float_less = color_float - 1;
			color_float_less_less =  (int)color_float_less - 1;
			// Fills slots 254 down to 0 with divisor 255. Index 0 gives tmp_id 225 into slot 254,
			// and index 30 gives 255, hue 1.0, which is the same red as hue 0. Slot 255 is left
			// for black.
			for (index = 0; index < colors - 1; index++) {
				int tmp_id = index+shift;
				if (tmp_id >= colors) tmp_id -= colors;
				color_map_[color_float_less_less - index] = Color.getHSBColor(tmp_id/( color_float_less), 1, 1);
				reds[color_float_less_less - index]   = (byte)color_map_[color_float_less_less - index].getRed();
				greens[color_float_less_less - index] = (byte)color_map_[color_float_less_less - index].getGreen();
				blues[color_float_less_less - index]  = (byte)color_map_[color_float_less_less - index].getBlue();
			}
		}
		// Version 1.4 reserves entry 0 as (1,1,1) and entry 1 as pure black, so the two entries
		// still differ in RGB for exact-match lookups; other versions make only entry 255 black.
		if (spec_.version == 1.4)	{
			color_map_[0] = new Color(1,1,1);
			reds[0] = 1;
			greens[0] = 1;
			blues[0] = 1;
			color_map_[1] = new Color(0,0,0);
			reds[1] = 0;
			greens[1] = 0;
			blues[1] = 0;
		} else {
			color_map_[255] = new Color(0,0,0);
			reds[255] = 0;
			greens[255] = 0;
			blues[255] = 0;
		}
	}
	/**
	 * Only the Color objects are rebuilt here, converting each byte with PosByte.asInt.
	 * updateColorModel reads the reds, greens and blues fields, so callers must have written those
	 * fields first; every caller here passes them in. The loop runs over r.length, so a longer
	 * array would overrun color_map_.
	 */
	private void setColorMapFromRGB(byte[] r, byte[] g, byte[] b) {
		int i;
		for (i = 0; i < r.length; i++) {
			color_map_[i] = new Color(PosByte.asInt(r[i]), PosByte.asInt(g[i]), PosByte.asInt(b[ i]));
		}
		updateColorModel();
	}
    /**
     * Copies another canvas's 256-entry index model into this canvas's byte arrays, then rebuilds
     * the Color objects and the color models.
     */
    public void set256ColorMapFromCanvas(JQCanvas owner) {
		IndexColorModel owner_color_model_256 = owner.colorModel256();
		owner_color_model_256.getReds(reds);
		owner_color_model_256.getGreens(greens);
		owner_color_model_256.getBlues(blues);
		setColorMapFromRGB(reds, greens, blues);
    }
	public boolean imageExistsP() {
		if (refresher_ == null) return false;
		else return true;
	}
	/**
	 * Always encodes the byte pixel array with the index model, whatever colorsIs256_p is.
	 * pixels() is null while no producer exists.
	 */
	public GIFEncoder createGIFEncoder() throws AWTException {
		return( new GIFEncoder(spec_.pix_width,spec_.pix_height,pixels(),colorModel256()));
	} 
	/**
	 * Resetting the preparation type means a later ALLBITS notice for a pending GIF load no longer
	 * calls finishLoadGIF.
	 */
	public void stop() {
		typeOfImagePreparation_ = COMPUTED;
		if (fractalProducer_ != null) fractalProducer_.stop(); 
	}
	
	public boolean everDrawnP() { return ever_drawn_p; }
	public void setEverDrawnPFalse() { ever_drawn_p = false; }
	
	/**
	 * True only when the loop name is known, a trap frame is open and that loop accepts a trap
	 * GIF.
	 */
	private boolean trapImageProducerP(String whichLoop) {
		JQLooper loopObject = jQCentral_.findLoopObject(whichLoop);
		
		if (loopObject != null && jQCentral_.getTrapFrame() != null)
			return loopObject.acceptsTrapGif();
		return false;
	}
	
	/**
	 * The trap check comes first, so a trap producer is chosen regardless of rangeOver. An unknown
	 * rangeOver is reported and the spec is reset to CENTER before a plain producer is built.
	 */
	private Q1ImageProducer createImageProducer(FractalSpec arg) {
		if (trapImageProducerP(arg.which)) return new TrapImageProducer(arg, this, jQCentral_.getTrapFrame());
		else if (arg.rangeOver == FractalSpec.CENTER) return new Q1ImageProducer(arg, this);
		else if (arg.rangeOver == FractalSpec.COEFF) return new Q2ImageProducer(arg, this);
		else if (arg.rangeOver == FractalSpec.TRANS) return new Q3ImageProducer(arg, this);
		else {			   // error. Recover:
			message("JQCanvas:: specArg.rangeOver had illegal value" + arg.rangeOver, true);
			arg.rangeOver = FractalSpec.CENTER;
			return new Q1ImageProducer(arg, this);
		}
	}

	/**
	 * Same choice as above, but the producer is built around an existing image;
	 * createDummyProducer uses it after a GIF load.
	 */
	private Q1ImageProducer createImageProducer(Image rf,FractalSpec arg) {
		if (trapImageProducerP(arg.which)) return new TrapImageProducer(rf, arg, this, jQCentral_.getTrapFrame());
		else if (arg.rangeOver == FractalSpec.CENTER) return new Q1ImageProducer(rf, arg, this);
		else if (arg.rangeOver == FractalSpec.COEFF) return new Q2ImageProducer(rf, arg, this);
		else if (arg.rangeOver == FractalSpec.TRANS) return new Q3ImageProducer(rf, arg, this);
		else {
			message("JQCanvas:: specArg.rangeOver had illegal value" + arg.rangeOver, true);
			arg.rangeOver = FractalSpec.CENTER;
			return new Q1ImageProducer(rf, arg, this);
		}
	}

	public void setParameters(FractalSpec arg) {
		int osw = spec_.pix_width;
		int osh = spec_.pix_height;
		int oor = spec_.rangeOver; //old size width, old size height, old range over
		boolean oe255 = spec_.colorsIs256_p;
		
		// A redraw is needed when the spec differs, nothing has been drawn yet, or a redraw was
		// forced; the forcing flag is consumed here in every case.
		parameter_change_p_ = (!spec_.equal_p(arg)) || (!ever_drawn_p) || other_change_requires_redraw_p_;
		other_change_requires_redraw_p_ = false;
		
		if (parameter_change_p_) {
			spec_.assign_from(arg);
			refresher_ = null; // the image is recreated when the drawing finishes
			// Clamps both sides to at least 9 pixels; a requested 4x4 becomes 9x9.
			if (spec_.pix_width < min_pix_width_) spec_.pix_width = min_pix_width_;
			if (spec_.pix_height < min_pix_width_) spec_.pix_height = min_pix_width_;
			// The bounds are read now for the centering offsets at the end of this block.
			Rectangle r = getBounds();
			// The old producer is kept only while the size, rangeOver, color mode and trap status
			// all stay the same; any change drops it so a new one is created below.
			if ((osw != spec_.pix_width) || (osh != spec_.pix_height)
				|| oor != spec_.rangeOver)
				fractalProducer_ = null;
			if (jQCentral_.findLoopObject(spec_.which)==null) spec_.which = "Loop22"; //default loop
			if (jQCentral_.findLoopObject(spec_.which).acceptsTrapGif() && jQCentral_.getTrapFrame() == null)
				message(spec_.which + " needs a trap GIF (File > Open Trap GIF...); without one it draws a plain picture.", false);
			if (oe255 != spec_.colorsIs256_p) { //have to dump producer for color stuff etc.
				updateColorModel();
				fractalProducer_ = null;
			}
			if (fractalProducer_!=null && (fractalProducer_.trapImageProducerP()!=trapImageProducerP(spec_.which)))
				fractalProducer_ = null;
			if (fractalProducer_==null) {
				// Asks for a collection before a replacement producer and its pixel buffers are
				// allocated.
				System.gc();
				fractalProducer_= createImageProducer(spec_);
			}
			// Snaps the sample count down to 1, 2, 4 or 9; for example 5 becomes 4, 12 becomes 9
			// and 0 becomes 1.
			if (spec_.pts_per_pixel >= 9) spec_.pts_per_pixel = 9;
			else if (spec_.pts_per_pixel >= 4) spec_.pts_per_pixel = 4;
			else if (spec_.pts_per_pixel >= 2) spec_.pts_per_pixel = 2;
			else spec_.pts_per_pixel = 1;
			// A 700-pixel-wide canvas holding a 600-pixel image gives an offset of 50; a canvas
			// narrower than the image gives 0.
			h_offset_ = Math.max(0,(r.width - spec_.pix_width)/2);
			v_offset_ = Math.max(0,(r.height - spec_.pix_height)/2);
		}//The image is centered in the canvas; the offset never goes negative.
		
		// Runs even when nothing changed, so the producer always receives the current,
		// scale-corrected spec.
		spec_.correctScale();
		fractalProducer_.setParameters(spec_, parameter_change_p_);
	}
	public JQCentral jQCentral() { return jQCentral_; }
	/**
	 * Synchronized on the canvas, the same monitor that run() uses around the interlock. Setting
	 * version 2.0 steers later color-map and index lookups away from their 1.4 branches.
	 */
	public synchronized void threaded_paint_fractal() {
		if (drawing_p()) {
			message("Draw on this canvas already in progress.", false);
				return;
		}
		spec_.version = 2.0;
		runner_ = new Thread(this,
							 new String("image process " + who_am_i_));
		runner_.setPriority(Thread.MIN_PRIORITY); //keep the gui thread responsive
		runner_.start();
	}

	public boolean drawing_p() {
		if (fractalProducer_ != null && fractalProducer_.drawingFractalInterlock_p()) return true; else return false;
	}
	/**
	 * Clears the whole canvas first. The last expected row is pix_height - 2, or pix_height - 1
	 * when hifi_p is set; a 300-row image without hifi is complete at row 298.
	 */
	public void run() {
		Graphics g = getGraphics();
		if (g != null) {
			Dimension s = getSize();
			g.clearRect(0,0,s.width,s.height);
		}
		int last_row = fractalProducer_.spec_.pix_height - 1 - (fractalProducer_.spec_.hifi_p ? 0 : 1);
		// Draws only when there is no cached image or the producer stopped short of the last row;
		// otherwise the sequence just advances.
		if ((refresher_ == null) || (fractalProducer_.last_row_drawn_ < last_row)) {
			if (jQCentral_.loggingP()) jQCentral_.writeToLog(spec_);
			// Checking and setting the interlock under one lock keeps two threads from starting
			// the same producer.
			synchronized (this) {
				if (drawing_p()) {
					message("Draw on this canvas already in progress..", false);
					return;
				}
				fractalProducer_.setDrawingFractalInterlock_p(true);
			}
			// Polls every two seconds until the producer clears its interlock, so refresher_ is
			// built only after drawing has ended.
			fractalProducer_.drawTheFractal();
			while (fractalProducer_.drawingFractalInterlock_p()) {
				try {
					Thread.sleep(2000L);
				} catch(Throwable t) { }
			}
			refresher_ = createImage(fractalProducer_);
			// A finished picture advances a sequence and says "Image complete.".
			if (fractalProducer_.lastRowDrawnP()) startProductionFinished();
		} else {
			jQFrame_.autoAdvance(spec_);//image was already complete
		}
		repaint();
	}
	/**
	 * Offsets are recomputed on every paint, so a resized canvas re-centers the image. With no
	 * producer, as after a GIF load, the loaded image is drawn and a producer is then built from
	 * it.
	 */
	public void paint(Graphics g) {
		if (! (ever_drawn_p || parameter_change_p_)) return;
		Rectangle r = getBounds();
		h_offset_ = Math.max(0,(r.width - spec_.pix_width)/2);
		v_offset_ = Math.max(0,(r.height - spec_.pix_height)/2);
		if (refresher_ != null) {
			if (fractalProducer_ != null) {
				int lasr = fractalProducer_.spec_.pix_height - 1 - (fractalProducer_.spec_.hifi_p ? 0 : 1);
				if (fractalProducer_.last_row_drawn_ == lasr && stop_requires_new_image) {
					stop_requires_new_image = false;
					refresher_ = createImage(fractalProducer_);
				}
				g.drawImage(refresher_, h_offset_, v_offset_, this);
			}
			ever_drawn_p = true;
			jQFrame_.setEnableSaveMenu(ever_drawn_p);
			if (fractalProducer_ == null) {
				g.drawImage(refresher_, h_offset_, v_offset_, this);
				createDummyProducer();
			}
		}
		// Overlays are drawn after the image so they stay on top; each one lasts for a single
		// paint.
		if (drawBox_p) drawBox(g); else if (drawCross_p) drawCross(g);
	}
	/**
	 * Takes image coordinates and stores them as canvas coordinates by adding the centering
	 * offsets.
	 */
	public void drawBoxFlag(int x1, int y1, int x2, int y2) {
		drawBox_p = true;
		box_low_x = x1+h_offset_;
		box_low_y = y1+v_offset_;
		box_hi_x = x2+h_offset_;
		box_hi_y = y2+v_offset_;
		repaint();
	}
	private void drawBox(Graphics g) {
		g.setColor(Color.white);
		g.drawLine(box_low_x, box_low_y,box_hi_x,box_low_y);
		g.drawLine(box_low_x,box_hi_y,box_hi_x,box_hi_y);
		g.drawLine(box_low_x,box_low_y,box_low_x,box_hi_y);
		g.drawLine(box_hi_x,box_low_y,box_hi_x,box_hi_y);
		drawBox_p = false;
	}
	public void drawCrossFlag(int x1, int y1) {
		drawCross_p = true;
		box_low_x = x1+h_offset_;
		box_low_y = y1+v_offset_;
		repaint();
	}
	/**
	 * Draws four 2-pixel arms with a 2-pixel gap around the point, clipped to 0 and to the image's
	 * far edges; a point at (50,50) gets vertical arms over y 46 to 48 and 52 to 54.
	 */
	private void drawCross(Graphics g) {
		g.setColor(Color.white);
		int offset = 2;
		int h_edge = spec_.pix_width + h_offset_;
		int v_edge = spec_.pix_height + v_offset_;
		g.drawLine(box_low_x, Math.max(0, box_low_y-2*offset),box_low_x,Math.max(0,box_low_y-offset));
		g.drawLine(box_low_x, Math.min(v_edge, box_low_y+2*offset),box_low_x,Math.min(v_edge,box_low_y+offset));
		g.drawLine(Math.max(0, box_low_x-2*offset), box_low_y,Math.max(0,box_low_x-offset),box_low_y);
		g.drawLine(Math.min(h_edge, box_low_x+2*offset), box_low_y,Math.min(h_edge,box_low_x+offset),box_low_y);
		drawCross_p = false;
	}
	/**
	 * Draws one horizontal span straight onto the screen in image coordinates; returns false when
	 * the canvas has no graphics context.
	 */
	public boolean keepCurrentDrawLine(int x1, int x2, int y, final Color color) {
		Graphics g = getGraphics();
		if (g == null) return false;
		g.setColor(color);
		g.drawLine(h_offset_+x1, v_offset_+y, h_offset_+x2, v_offset_+y);
		return true;
	}
	public Image refresher() { return refresher_; }
	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	/**
	 * Anchors are canvas coordinates; mouseReleased treats a negative value as a press made
	 * elsewhere.
	 */
	public void mousePressed(MouseEvent e) {
		drag_anchor_x = e.getX();
		drag_anchor_y = e.getY();
	}
	/**
	 * Releases are ignored while the frame runs a sequence, when the press was not on this canvas,
	 * or before anything is drawn. Both drag lengths above 2 pixels mean a box zoom; anything else
	 * is a click.
	 */
	public void mouseReleased(MouseEvent e) {
		if (jQFrame_.doingSequenceP()) return;
		jQCentral_.setActiveCanvas(this);
		int x = e.getX();
		int y = e.getY();
		if (drag_anchor_x < 0) {
			drag_anchor_x = -1;
			return;
		} //the press did not happen on this canvas
		if (!ever_drawn_p) {
			drag_anchor_x = -1;
			return;
		} // cant drag until you draw. spec must be valid
		FractalSpec new_spec = new FractalSpec(spec_);
		int drag_len_x = Math.abs(x-drag_anchor_x);
		int drag_len_y = Math.abs(y-drag_anchor_y);
		boolean dragging = (drag_len_x > 2 && drag_len_y > 2);
		// "new spec" is the specification of the "zoomed in" image
		Dimension hv_r = jQCentral_.getHVRatio();
		// Starting at minus offset minus one means adding canvas coordinates yields image
		// coordinates less one.
		int xc = -h_offset_-1;
		int yc = -v_offset_-1;
		// With a ratio in force, the box is a whole multiple of the ratio: a 4:3 ratio and a
		// 100x30 drag give max(25,10) = 25, so the box is 100x75, centered from the anchor toward
		// the release point.
		if (! RatioDialog.offP(hv_r)) {
			// force the box to the chosen width/height ratio
			int spd = Math.max(Math.round((float)drag_len_x/hv_r.width),
						  Math.round((float)drag_len_y/hv_r.height));
			drag_len_x = spd*hv_r.width;
			drag_len_y = spd*hv_r.height;
			if (x>drag_anchor_x)
				xc += (drag_anchor_x + drag_len_x/2); else xc += (drag_anchor_x - drag_len_x/2);
			if (y>drag_anchor_y) 
				yc += (drag_anchor_y + drag_len_y/2); else yc += (drag_anchor_y - drag_len_y/2);
		} else { /* off */
			// With no ratio, the box center is the midpoint of press and release.
			xc += (x + drag_anchor_x)/2;
			yc += (y + drag_anchor_y)/2;
		}
		int xe = spec_.pix_width*spec_.panels-1;
		int ye = spec_.pix_height*spec_.panels-1;
		// dx and dy are the box center's pixel offset from the middle of the whole panel grid,
		// with y flipped so up is positive. For width 300 and one panel, xe/-2 is -149, so xc =
		// 200 gives dx = 51.
		int dx = xc+xe/-2+spec_.panel_x*spec_.pix_width;
		int dy = -yc+ye/2-spec_.panel_y*spec_.pix_height;
		// The shifted complex value depends on rangeOver; incx and incy are the producer's
		// per-pixel steps.
		if (new_spec.rangeOver == FractalSpec.COEFF) {//incx and incy are computed when the producer is created.
			new_spec.coeff.plus_equal(fractalProducer_.incx.times_scalar(dx));
			new_spec.coeff.plus_equal(fractalProducer_.incy.times_scalar(dy));
		} else if (new_spec.rangeOver == FractalSpec.TRANS) {
			new_spec.trans.plus_equal(fractalProducer_.incx.times_scalar(dx));
			new_spec.trans.plus_equal(fractalProducer_.incy.times_scalar(dy));
		} else {
			new_spec.center.plus_equal(fractalProducer_.incx.times_scalar(dx));
			new_spec.center.plus_equal(fractalProducer_.incy.times_scalar(dy));
		}
		new_spec.correctScale();
		drag_anchor_x = -1;
		if (dragging) {
			// Pixel size comes from the parameter frame, or from the current spec when the frame
			// reports zero or less.
			double fp_width = jQCentral_.parmFramePixelsWide();
			double fp_height = jQCentral_.parmFramePixelsHigh();
			if (fp_width <= 0. || fp_height <= 0.) {
				fp_width = spec_.pix_width;
				fp_height = spec_.pix_height;
			}
			if (! RatioDialog.offP(hv_r)) {
				// A 300x300 frame with a 4:3 ratio gives sqrt(90000/12), about 86.6, which rounds
				// to 87, so the new image is 348x261.
				double scale_factor = Math.sqrt(((fp_width*fp_height) /((float)hv_r.width*hv_r.height)));
				new_spec.pix_width = hv_r.width*(int)Math.round(scale_factor);
				new_spec.pix_height = hv_r.height*(int)Math.round(scale_factor);
			} else {
				// keep the pixel area of the parameter frame, with the proportions of the box
				double scale_factor = Math.sqrt(((fp_width*fp_height) /((float)drag_len_x*drag_len_y)));
				// A 300x300 frame and a 100x50 box give a factor of about 4.243, so the new image
				// is 424x212.
				new_spec.pix_width = (int) Math.round(drag_len_x*scale_factor);
				new_spec.pix_height = (int) Math.round(drag_len_y*scale_factor);
			}
			
			drawBoxFlag(xc-drag_len_x/2, yc-drag_len_y/2, xc+drag_len_x/2, yc+drag_len_y/2);
			// The range shrinks by box width over image width: range 2.5, a 100-pixel box and xe =
			// 299 give about 0.836.
			new_spec.range = new_spec.range*drag_len_x/xe;
			jQCentral_.setParameters(new_spec);
			jQCentral_.setParmFramePanelFields(1,0,0);
		} else {
			drawCrossFlag(xc, yc);
			int panels0 = jQCentral_.parmFramePanels();
			// If the central object consumes the point, the panel fields are updated. With an
			// unchanged panel count they reset to a single panel at the per-panel range.
			// Otherwise, with more than one panel, the current spec is resent and the clicked
			// panel is derived: three panels and dx = 51 at width 300 give fx = 0.67, so panel 2.
			if (jQCentral_.receivePoint(this,new_spec)) {
				jQCentral_.message("JQCanvas.mouseReleased pointUsed_p", false);
				if (panels0 == spec_.panels) {
					jQCentral_.setParmFramePanelFields(1,0,0);
					jQCentral_.setParmFrameRange(spec_.range/spec_.panels);
				} else if (panels0 > 1) {
					jQCentral_.receivePoint(this,spec_);
					double fx = (0.5+((double)dx/(spec_.pix_width*spec_.panels)));
					double fy = (0.5-((double)dy/(spec_.pix_height*spec_.panels)));
					jQCentral_.setParmFramePanelFields(panels0,(int)(fx*panels0),(int)(fy*panels0));
				}
			} else if (jQCentral_.activeCanvasP(this)) { //mouse was clicked for this canvas.
				jQCentral_.message("JQCanvas.mouseReleased pointUsed_p FALSE", false);
				int loc_x = xc;
				int loc_y = yc;
				if (loc_x < 0) loc_x = 0;
				if (loc_y < 0) loc_y = 0;
				if (loc_x >= spec_.pix_width) loc_x = spec_.pix_width-1;
				if (loc_y >= spec_.pix_height) loc_y = spec_.pix_height-1;
				int color_index = fractalProducer_.colorIndexAt(loc_x, loc_y);
				if (color_index >= 0 && color_index <= colors-1) {
					Color rc = getColorAt(color_index);
					jQCentral_.setFocusOfColorMapEditor(color_index,rc,true);
				}
			}
		}
	} 
	public void startProductionFinished() {
		jQFrame_.autoAdvance(spec_);
		jQCentral_.message("Image complete.",false);
	}
	
    /**
     * Prints the name of each ImageObserver flag set in infor.
     */
    public void whichBits(int infor) {
		String abort = (infor & ImageObserver.ABORT) != 0 ? " ABORT" : "";
		String allbits = (infor & ImageObserver.ALLBITS) != 0 ? " ALLBITS" : "";
		String error = (infor & ImageObserver.ERROR) != 0 ? " ERROR" : "";
		String framebits = (infor & ImageObserver.FRAMEBITS) != 0 ? " FRAMEBITS" : "";
		String height = (infor & ImageObserver.HEIGHT) != 0 ? " HEIGHT" : "";
		String props = (infor & ImageObserver.PROPERTIES) != 0 ? " PROPERTIES" : "";
		String sbits = (infor & ImageObserver.SOMEBITS) != 0 ? " SOMEBITS" : "";
		String width = (infor & ImageObserver.WIDTH) != 0 ? " WIDTH" : "";
		System.out.println("JQCanvas::whichBits on update:" + abort + allbits + error + framebits
						   + height + props + sbits + width);
	}
  /**
   * Once ALLBITS arrives, a pending GIF load is completed, and false is returned so no further
   * updates are requested; until then it returns true.
   */
  public boolean imageUpdate(Image img, int infor, int x, int y, int hght, int wdth) {
		super.imageUpdate(img,infor,x,y,hght,wdth);
		if ((infor & ImageObserver.ALLBITS)>0) {
			switch (typeOfImagePreparation_) {
				case COMPUTED: break;
				case LOADgIF:
				finishLoadGIF(); break;
				case LOADpNG: break;
			}
			return false;
		}
		else return true;
	}
	/**
	 * Keeps a reference to the given spec. The color count is the table length over 3; fewer than
	 * 256 colors are reported but still loaded, and higher entries keep their old values. If the
	 * image is already prepared the load finishes here; otherwise imageUpdate finishes it. The
	 * result is always true.
	 */
	public boolean loadGIF(String gif_filename, FractalSpec spec, RGBxSizeSequence rgbXSSeq) {
		spec_ = spec;
		int itsColors = rgbXSSeq.byteTable.length/3;
		if (itsColors < colors)
			message("JQCanvas::loadGIF only got " + itsColors + " colors.", true);
		int xx;
		for (xx = 0; xx < itsColors; xx++) {
			int where = xx*3;
			reds[xx] = rgbXSSeq.byteTable[where];
			greens[xx] = rgbXSSeq.byteTable[where+1];
			blues[xx] = rgbXSSeq.byteTable[where+2];
		}
		setColorMapFromRGB(reds,greens,blues);
		updateColorModel();
		typeOfImagePreparation_ = LOADgIF;
		refresher_ = getToolkit().getImage(gif_filename);
		if (prepareImage(refresher_, this))
			finishLoadGIF();
		return true;	//otherwise imageUpdate finishes the load
	}
  /**
   * Same steps as the file-name version, loading the image from a URL.
   */
  public boolean loadGIF(URL gif_url, FractalSpec spec, RGBxSizeSequence rgbXSSeq) {
	  spec_ = spec;
		int itsColors = rgbXSSeq.byteTable.length/3;
		if (itsColors < colors)
			message("JQCanvas::loadGIF only got " + itsColors + " colors.", true);
		int xx;
		for (xx = 0; xx < itsColors; xx++) {
			int where = xx*3;
			reds[xx] = rgbXSSeq.byteTable[where];
			greens[xx] = rgbXSSeq.byteTable[where+1];
			blues[xx] = rgbXSSeq.byteTable[where+2];
		}
		setColorMapFromRGB(reds,greens,blues);
		updateColorModel();
		typeOfImagePreparation_ = LOADgIF;
		refresher_ = getToolkit().getImage(gif_url);
		if (prepareImage(refresher_, this))
			finishLoadGIF();
		return true;	//otherwise imageUpdate finishes the load
	}
	/**
	 * The preparation type is reset first, so a later ALLBITS notice cannot finish the load twice.
	 * A size that differs from the spec is reported, and the canvas is marked undrawn with its
	 * producer dropped.
	 */
	private void finishLoadGIF() {
		int h, w;
		typeOfImagePreparation_ = COMPUTED;
		parameter_change_p_ = false;
		ever_drawn_p = true;
		jQFrame_.setEnableSaveMenu(ever_drawn_p);
		stop_requires_new_image = false;
		w = refresher_.getWidth(this);
		h = refresher_.getHeight(this);
		if (h != spec_.pix_height || w != spec_.pix_width) {
			message("JQCanvas quitting: h = " + h + ", w = " + w + ", arg.pix_width = " + spec_.pix_width
						+ ", arg.pix_height = " + spec_.pix_height, true);
			ever_drawn_p = false;
			jQFrame_.setEnableSaveMenu(ever_drawn_p);
			fractalProducer_=null;
			return;
		}
		jQCentral_.updateColorMapEd(false, this);
		updateColorModel();
		fractalProducer_=null; //paint() creates a producer for the loaded image
		this.repaint();
	}
	// Creates a producer from the loaded image, since none computed it.
	private void createDummyProducer() {
		System.gc();
		Image rf = refresher_;
		fractalProducer_=createImageProducer(rf, spec_);
		// Version 1.4 maps keep entry 0 at (1,1,1), matching SetUpColorMap, before the Color
		// objects and the color model are rebuilt.
		if (spec_.version == 1.4) {
			reds[0] = 1;
			greens[0] = 1;
			blues[0] = 1;
		}
		setColorMapFromRGB(reds,greens,blues);
		updateColorModel();
		typeOfImagePreparation_ = COMPUTED;
	}
	/**
	 * Each packed RGB pixel is matched to the first map entry with exactly equal bytes, a linear
	 * search of up to 256 entries per pixel. index_array must be at least as long as color_array.
	 * Indices are stored as signed bytes, so index 200 is held as -56.
	 */
	public void colorArrayToIndexArray(int[] color_array, byte[] index_array) {
		int pix_indx, clrmap_indx, fail_ct = 0;
		// In version 1.4 the first pixel is forced to index 0 and the search starts at entry 1,
		// skipping the reserved entry.
		if (spec_.version == 1.4) {
			pix_indx = 1;
			index_array[0] = 0;
			clrmap_indx = 1;
		} else {
			pix_indx = 0;
			clrmap_indx = 0;
		}
		for (; pix_indx < color_array.length; pix_indx++) {
			byte r = (byte) ((color_array[pix_indx] >> 16) & 0x0ff);
			byte g = (byte) ((color_array[pix_indx] >> 8) & 0x0ff);
			byte b = (byte) (color_array[pix_indx] & 0x0ff);
			int tmp_color_indx;
			for (tmp_color_indx = clrmap_indx; tmp_color_indx < reds.length; tmp_color_indx++) {
				if (reds[tmp_color_indx] == r && greens[tmp_color_indx] == g && blues[tmp_color_indx] == b) {
					index_array[pix_indx] = (byte)tmp_color_indx;
					break;
				}
			}
			// An unmatched pixel gets index 1 in version 1.4 and -1 otherwise, which reads as 255
			// when masked unsigned. Only the first 30 misses are reported one by one, followed by
			// a single count of the rest.
			if (tmp_color_indx >= reds.length) {
				fail_ct++;
				if (fail_ct <= 30) //report only the first 30 failures
				message("JQCanvas::colorArrayToIndexArray failed to find (" + (int)r + ", "
							+ (int)g + ", " + (int)b + ") at index=" + pix_indx, true);
				if (spec_.version == 1.4) index_array[pix_indx] = 1;
				else index_array[pix_indx] = -1;
			}
		}
		if (fail_ct > 30)
			message("JQCanvas::colorArrayToIndexArray failed... suppressed " + (fail_ct - 30)
						+ " times.", true);
	}
}
