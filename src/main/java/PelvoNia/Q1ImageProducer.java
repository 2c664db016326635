package PelvoNia;

import PelvoNia.FractalLoops.JQLooper;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;
import java.util.Vector;

// A Q1ImageProducer produces the image of a single fractal panel.  It computes the
// rows on a separate thread, using guide rows to fill runs of equal values, and
// sends the finished pixels to its consumers.

class Q1ImageProducer implements ImageProducer, Runnable {
  static final int bitsPerByte = 8;
  static final int bitsPerInt = 32;

  double NON_BLACKS = 255.0;

  JQCanvas parent;
  Vector consumers = new java.util.Vector(); // to which we send updates
  Hashtable properties = new Hashtable();

  int width;				// width of the image
  int height;			// height of the image
  byte pixels_[];			// the pixels which we, the image, represent
  int intPixels_[];          // RGB pixels, used when the image is not limited to 256 colors

  protected boolean stop_p_ = false; // Signals that no further computation is requested.
  protected boolean draw_in_progress_p_ = false;
  boolean drawingFractalInterlock_p_ = false;
  boolean parameter_change_p_ = false;
  boolean ever_drawn_p = false;
  int last_row_drawn_ = -1; // meaning 'you haven't drawn any stages of this version of the fractal yet'

  // The parameters used to draw the current fractal:
  public FractalSpec spec_;
  FastQuaternion specPoint;		// The center of the image, from the spec.
  FastQuaternion specCoeff;		// The point feeding the loop routine.
  FastQuaternion specTrans;		// "Trans" stands for "Transformation".

  static int min_pix_width_ = 9; // Three times three.
  static int guide_row_count = 5;
  // These next come from computeLoxEtc:
  BigQuaternion lox;		// Leftmost X end of the image.
  BigQuaternion hiy;		// Y offset of the top row of the image.
  BigQuaternion incx;		// The increment amount for one pixel step in X.
  BigQuaternion incy;		// The increment amount for one pixel step in Y.

  
  FastQuaternion loxFast;
  FastQuaternion hiyFast;
  FastQuaternion incxFast;
  FastQuaternion incyFast;

  double clump;
  Array2 guide;
  JQLooper loop_function;
  
  
  FastQuaternion yFast;		
  FastQuaternion xFast;		
  FastQuaternion leftFast;	
  FastQuaternion pointFast;	
  FastQuaternion coeffFast;	
  FastQuaternion transFast;	

  Q1ImageProducer(FractalSpec spec, JQCanvas parent) {
    this.parent = parent;
    this.spec_ = new FractalSpec(spec);

    this.specPoint = this.spec_.center.fastQuaternionValue();
    this.specCoeff = this.spec_.coeff.fastQuaternionValue();
    this.specTrans = this.spec_.trans.fastQuaternionValue();

    // Version 1.4 cycles through one color fewer, matching the 2 to 255 shift in frDrawline.
    if (spec_.version == 1.4) {NON_BLACKS = 254;}

    width = spec_.pix_width;
    height = spec_.pix_height;

    yFast = new FastQuaternion();
    xFast = new FastQuaternion();
    leftFast = new FastQuaternion();
    pointFast = new FastQuaternion();
    coeffFast = new FastQuaternion();
    transFast = new FastQuaternion();

    // Allocate storage for the pixels to come.
    pixels_ = new byte[width * height			       ];
    for(int itr = 0; itr < pixels_.length; itr++) {
      pixels_[itr] = 0;
    }
    // intPixels_ exists only outside 256-color mode. Code that writes it must be reached only in
    // that mode.
    if (!spec_.colorsIs256_p) {
      intPixels_ = new int[width * height			       ];
      for(int itr = 0; itr < intPixels_.length; itr++) {
	intPixels_[itr] = 0;
      }
    }

    // Set up the array of guide pixels.
    guide = new Array2(guide_row_count, width); // 5 rows.

    lox = new BigQuaternion();
    hiy = new BigQuaternion();
    incx = new BigQuaternion();
    incy = new BigQuaternion();

    loxFast = new FastQuaternion();
    hiyFast = new FastQuaternion();
    incxFast = new FastQuaternion();
    incyFast = new FastQuaternion();

  } // end constructor 1.

  // Constructor 2: used to make an ImageProducer out of a pre-existing image.
  // This constructor assumes both passed-in spec and image come with correct whatevers.
  Q1ImageProducer(Image image, FractalSpec spec, JQCanvas parent) {
    this.parent = parent;
    this.spec_ = new FractalSpec(spec);

    this.specPoint = this.spec_.center.fastQuaternionValue();
    this.specCoeff = this.spec_.coeff.fastQuaternionValue();
    this.specTrans = this.spec_.trans.fastQuaternionValue();

    if (spec_.version == 1.4) {NON_BLACKS = 254;}

    width = spec_.pix_width;
    height = spec_.pix_height;

    yFast = new FastQuaternion();
    xFast = new FastQuaternion();
    leftFast = new FastQuaternion();
    pointFast = new FastQuaternion();
    coeffFast = new FastQuaternion();
    transFast = new FastQuaternion();

    // Collect storage for the pixels we're given.
    intPixels_ = new int[width * height			       ];
    try {
      PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, intPixels_, 0, width);
      // Waits at most 10 seconds. On failure or abort, only a message is shown and construction
      // goes on with whatever was grabbed.
      boolean status = grabber.grabPixels(10000); // time limit
      if (!status) {parent.message("Q1ImageProducer failed to grab pixels from image after 10 seconds.",
				   false);}
      if ((grabber.status() & ImageObserver.ABORT) != 0) {parent.message("Error while fetching image", true);}
    } catch (Exception e) {
      parent.message("Error while reading image",true);
      e.printStackTrace();
    } catch (Throwable t) {parent.message("Throw-type Error while reading image",true);}

    if (spec_.colorsIs256_p) {
      // When drawing with 256 colors, discard the raw
      // color information from the image and convert to indices only.
      pixels_ = new byte[width * height			       ];
      // The ARGB values are replaced by color indices, and the int array is dropped.
      parent.colorArrayToIndexArray(intPixels_, pixels_);
      // Get rid of the excess array:
      intPixels_ = null;
      System.gc();
    }

    // Set up the array of guide pixels.
    guide = new Array2(guide_row_count, width); // 5 rows.

    lox   = new BigQuaternion();
    hiy   = new BigQuaternion();
    incx  = new BigQuaternion();
    incy  = new BigQuaternion();

    loxFast = new FastQuaternion();
    hiyFast = new FastQuaternion();
    incxFast = new FastQuaternion();
    incyFast = new FastQuaternion();

    // Sets up coordinates now, since no scan will run to compute them.
    computeLoxEtc();

    stop_p_ = false;
    draw_in_progress_p_ = false;
    parameter_change_p_ = false;
    // Marks the image as complete, so run does not redraw it unless setParameters requests new
    // parameters.
    ever_drawn_p = true;
    last_row_drawn_ = height - 1;
  } // end constructor 2.

  // Converts a signed byte to its unsigned value.
  int intify(byte v) {
    // For example, (byte) -1 gives 255.
    if (v < 0) {return 256 + v;}
    else	       {return v;	     }
  }

  int reverseLoops256(int depth, double alpha) {
    // With depth 100 and alpha 30, version 1.4 gives 70. Other versions give 30, capped at depth.
    if (spec_.version == 1.4) {return (depth - ((int) alpha));}
    else                      {return Math.min(depth, (int) alpha);}
  }

  double reverseLoopsMillions(int depth, double alpha) {
    if (spec_.version == 1.4) {return (depth - alpha);}
    else                      {return Math.min(depth, alpha);}
  }

  public boolean trapImageProducerP() {return false;}

  public void setDrawingFractalInterlock_p(boolean val) {drawingFractalInterlock_p_ = val;}
  public boolean drawingFractalInterlock_p() {return drawingFractalInterlock_p_;}

  public byte[] pixels(){return pixels_;}

  public int[] intPixels(){return intPixels_;}
  
  public void remapPixelIndices(int[] mapBetweenColorIndices) {
    int tmpPixel;
    for(int itr = 0; itr < pixels_.length; itr++) {
      tmpPixel = pixels_[itr];
      // Stored bytes are signed, so a negative value is lifted into 0 to 255 before indexing. Map
      // entries must lie in 0 to 255; 200 is stored as -56.
      if (tmpPixel < 0) {tmpPixel += 256;}
      tmpPixel = mapBetweenColorIndices[   tmpPixel    ];
      pixels_[itr] = (byte) (tmpPixel > 127 ? tmpPixel - 256 : tmpPixel); // Need to put back in signed notation...
    }
  } // end remapPixelIndices

  // Calls the fractal iteration formula, doing simple antialiasing
  // when called for.  Returns iteration-loop value as double.
  public double call_loop_function(FastQuaternion point, FastQuaternion coeff,
				   FastQuaternion trans, int depth) {
    if (spec_.pts_per_pixel == 1) {
      return loop_function.loop(point, coeff, trans, depth);
    } else {
      FastQuaternion pt = new FastQuaternion(point);
      Vector dvs = new java.util.Vector(3 * 3); // dv = "double value"
      double ret = 0.0;
      FastQuaternion hdx, hdy, pt1; // h = half
      double dv1;

      // Two samples: the pixel's corner, and half a step along both x and y.
      if (spec_.pts_per_pixel == 2) {
	hdx = incxFast.times_scalar(0.5); // h = half
	hdy = incyFast.times_scalar(0.5);
	dv1 = loop_function.loop(pt, coeff, trans, depth);
	dvs.addElement(new Double(dv1));
	pt.plus_equal(hdx).plus_equal(hdy);
	dv1 = loop_function.loop(pt, coeff, trans, depth);
	dvs.addElement(new Double(dv1));
      } else if (spec_.pts_per_pixel <= 4) {
	hdx = incxFast.times_scalar(0.5); // h = half
	hdy = incyFast.times_scalar(0.5);
	pt1 = pt.plus(hdx);
	for(int itr = 0; itr != 2; itr++) {
	  dv1 = loop_function.loop(pt, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  dv1 = loop_function.loop(pt1, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  if (itr == 1) {break;}
	  pt.plus_equal(hdy);
	  pt1.plus_equal(hdy);
	}
      } else if (spec_.pts_per_pixel > 4) {
	hdx = incxFast.times_scalar(0.333333333333); // h = third
	hdy = incyFast.times_scalar(0.333333333333);
	pt1 = pt.plus(hdx);
	FastQuaternion pt2 = pt1.plus(hdx);
	for(int itr = 0; itr != 3; itr++) {
	  dv1 = loop_function.loop(pt, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  dv1 = loop_function.loop(pt1, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  dv1 = loop_function.loop(pt2, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  if (itr == 2) {break;}
	  pt.plus_equal(hdy);
	  pt1.plus_equal(hdy);
	  pt2.plus_equal(hdy);
	}
      };
      int sz = dvs.size();
      if (sz <= 0) {
	parent.message(new StringBuffer("Q1ImageProducer::call_loop_function error: ").append(spec_.pts_per_pixel).toString(),
		       true);
	// Fall back on exact but non-antialiased loop call.
	return loop_function.loop(pt, coeff, trans, depth);
      };

      double mean, nearest;
      mean = 0.0;
      for(int itr = 0; itr < sz; itr++) {
	mean = mean + ((Double) dvs.elementAt(itr)).doubleValue();
      };
      mean = mean / sz;

      // Returns the sample nearest the mean rather than the mean itself. A tie keeps the earlier
      // sample.
      nearest = ((Double) dvs.firstElement()).doubleValue();
      for(int itr = 1; itr < sz; itr++) {
	if (Math.abs(((Double) dvs.elementAt(itr)).doubleValue() - mean)
	    < 
	    Math.abs(nearest - mean)) 
	{nearest = ((Double) dvs.elementAt(itr)).doubleValue();};
      };
      // Rounded so that 256-color mode gets a whole loop count.
      if (spec_.colorsIs256_p) {return Math.round(nearest);}
      else			   {return		    nearest;}
    }
  }

  // Calls the fractal iteration formula, doing simple antialiasing
  // when called for.  Returns iteration-loop value as double.
  public double call_big_loop_function(BigQuaternion point, BigQuaternion coeff,
				       BigQuaternion trans, int depth) {
    if (spec_.pts_per_pixel <= 1) {
      return loop_function.bigLoop(point, coeff, trans, depth);
    } else {
      BigQuaternion pt = new BigQuaternion(point);
      Vector dvs = new java.util.Vector(3 * 3); // dv = "double value"
      double ret = 0.0;
      BigQuaternion hdx, hdy, pt1; // h = half
      double dv1;

      if (spec_.pts_per_pixel == 2) {
	hdx = incx.times_scalar(0.5); // h = half
	hdy = incy.times_scalar(0.5);
	dv1 = loop_function.bigLoop(pt, coeff, trans, depth);
	dvs.addElement(new Double(dv1));
	pt.plus_equal(hdx).plus_equal(hdy);
	dv1 = loop_function.bigLoop(pt, coeff, trans, depth);
	dvs.addElement(new Double(dv1));
      } else if (spec_.pts_per_pixel <= 4) {
	hdx = incx.times_scalar(0.5); // h = half
	hdy = incy.times_scalar(0.5);
	pt1 = pt.plus(hdx);
	for(int itr = 0; itr != 2; itr++) {
	  dv1 = loop_function.bigLoop(pt, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  dv1 = loop_function.bigLoop(pt1, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  if (itr == 1) {break;}
	  pt.plus_equal(hdy);
	  pt1.plus_equal(hdy);
	}
      };
      if (spec_.pts_per_pixel > 4) {
	hdx = incx.times_scalar(0.333333333333); // h = third
	hdy = incy.times_scalar(0.333333333333);
	pt1 = pt.plus(hdx);
	BigQuaternion pt2 = pt1.plus(hdx);
	for(int itr = 0; itr != 3; itr++) {
	  dv1 = loop_function.bigLoop(pt, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  dv1 = loop_function.bigLoop(pt1, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  dv1 = loop_function.bigLoop(pt2, coeff, trans, depth);
	  dvs.addElement(new Double(dv1));
	  if (itr == 2) {break;}
	  pt.plus_equal(hdy);
	  pt1.plus_equal(hdy);
	  pt2.plus_equal(hdy);
	}
      };
      int sz = dvs.size();
      if (sz <= 0) {
	parent.message(new StringBuffer("Q1ImageProducer::call_big_loop_function error: ").append(spec_.pts_per_pixel).toString(),
		       true);
	// Fall back on exact but non-antialiased loop call.
	return loop_function.bigLoop(pt, coeff, trans, depth);
      } else {
	double mean, nearest;
	mean = 0.0;
	for(int itr = 0; itr < sz; itr++) {
	  mean = mean + ((Double) dvs.elementAt(itr)).doubleValue();
	};
	mean = mean / sz;

	nearest = ((Double) dvs.firstElement()).doubleValue();
	for(int itr = 1; itr < sz; itr++) {
	  if (Math.abs(((Double) dvs.elementAt(itr)).doubleValue() - mean)
	      < 
	      Math.abs(nearest - mean)) 
	  {nearest = ((Double) dvs.elementAt(itr)).doubleValue();};
	};
	if (spec_.colorsIs256_p) {return Math.round(nearest);}
	else			     {return nearest;}
      }
    }
  }

  // Set a single pixel in the image and show it through the parent JQCanvas:
  double pixout(int x, int y, int mEr, int guide_row, boolean guide_p) {
    int depth = spec_.depth;
    boolean outputsColorIndexP = loop_function.outputsColorIndexP();
    int clr;
    if (outputsColorIndexP) {
      clr = mEr;
    } else {
      // Scale the loop count into color cycles of NON_BLACKS colors each.
      if (mEr == depth) {clr = depth;}
      else clr = (int) Math.min(((int) NON_BLACKS) * spec_.color_cycles, (int) Math.floor(mEr / clump));
    }

    // The guide holds the scaled clr, not fillc, in the same units as pixout's return value, so
    // the guided fills compare like with like.
    if (guide_p) {guide.aset(guide_row, x, clr);}; // Record for nearby drawLine methods.

    int h2 = 1;
    int fillc, fillx;
    if (outputsColorIndexP) {fillc = Math.min(mEr,255);}
    else if (mEr == depth) {fillc = 255;}
    else fillc = (int) (clr % NON_BLACKS);
    fillx = x + (width * y);
    pixels_[fillx] = (byte) fillc;

    Color ocolor = parent.getColorAt(fillc);
    // A false return also stops the row loops, which check stop_p_ after each pixel.
    if (!parent.keepCurrentDrawLine(x, x, y, ocolor)) {stop_p_ = true;} // This is how the Stop button sets us up to stop.
    // This practice is why we look in several places for 'if we should stop...'.
    return clr;
  } //  end pixout

  void frDrawline(int xlo, int xhi, int y, int mEr) {
    boolean outputsColorIndexP = loop_function.outputsColorIndexP();
    int clr;
    if (outputsColorIndexP) {clr = mEr;}
    else {
      if (spec_.version == 1.4) {
	// Allow for internal black at 0.
	if (mEr == 0) {clr = 1;}
	else clr = (mEr - 1) % (int) NON_BLACKS + 2;
      } else {
	if (mEr == spec_.depth) {clr = 255;}
	else                    {clr = (int) (mEr % NON_BLACKS);}
      };
    };
    int ahi = xhi + (width * y);
    for(int itr = xlo + (width * y); itr <= ahi; itr++) {pixels_[itr] = (byte) clr;};
    Color ocolor = parent.getColorAt(clr);
    parent.keepCurrentDrawLine(xlo, xhi, y, ocolor);
  } // end frDrawline

  private double findFullColorIndex(double mEr) {
    // IEEEremainder returns values in [-NON_BLACKS/2, NON_BLACKS/2]. With 255: 300 gives 45, which
    // becomes 46. 200 gives -55, which is shifted to 200 and becomes 201. The result lies in (1,
    // NON_BLACKS + 1], and 0 maps to 1.0.
    if (mEr != 0) {mEr = Math.IEEEremainder(mEr,NON_BLACKS);
                if (mEr < 0) {mEr = mEr + NON_BLACKS;}
		else if (mEr == -0.0) {mEr = 0.0;};
		
		// A zero remainder maps to the top of the range:
                if (mEr == 0) {mEr = NON_BLACKS;};
               }; // end if (mEr != 0)
    // Shift so that color indices count upward from 1.0.
    return mEr + 1.0;
  } // end findFullColorIndex

  private Color interpolatedColor(double cind) {

    // Determine which pair of colormap entries to interpolate between.
    int fl, cl; // index floor and index ceiling.
    cl = (int) Math.ceil(cind);
    if ((cind <= NON_BLACKS)
	||
	(cl != 2)
	) {
      fl = (int) Math.floor(cind);
    } else {
      // Just to make sure we have some blackness..
      fl = ((int) NON_BLACKS) + 1;
    };

    IndexColorModel cm = parent.colorModel256();

    int flr, flg, flb, clr2, clg2, clb2;

    // Take color components by index pairs from
    // the color map:
    flr = cm.getRed(fl); flg = cm.getGreen(fl); flb = cm.getBlue(fl);
    clr2 = cm.getRed(cl); clg2 = cm.getGreen(cl); clb2 = cm.getBlue(cl);

    // Interpolate in HSB space, which is readily accessible via Java.

    float [] o1 = Color.RGBtoHSB(flr,flg,flb, (new float[3]));
    float [] o2 = Color.RGBtoHSB(clr2,clg2,clb2, (new float[3]));
    // Take the fractional part of the color index, in [0, 1):

    double color_imu = Math.IEEEremainder(cind, 1);
    if (color_imu < 0) {color_imu = color_imu + 1.0;}
    else if (color_imu == -0.0) {color_imu = 0.0;};

    // Slap the floats back in:
    o2[0] = (float) Math.max(0.0, Math.min(1.0, o1[0] + (o2[0] - o1[0]) * color_imu));
    o2[1] = (float) Math.max(0.0, Math.min(1.0, o1[1] + (o2[1] - o1[1]) * color_imu));
    o2[2] = (float) Math.max(0.0, Math.min(1.0, o1[2] + (o2[2] - o1[2]) * color_imu));

    return Color.getHSBColor(o2[0], o2[1], o2[2]);
  } // end interpolatedColor

  double pixout(int x, int y, double alph, int guide_row, boolean guide_p) {
    double clr;

    // In 256-color mode intPixels_ may be null, so this delegates before touching it. The value is
    // truncated.
    if (spec_.colorsIs256_p) {return pixout(x, y, (int) alph, guide_row, guide_p);}
    else {
      clr = 0.0;
      if (alph != 0.0) {clr = Math.min(NON_BLACKS * spec_.color_cycles, alph / clump);};
    };

    if (guide_p) {guide.aset(guide_row, x, clr);}; // Record for nearby drawLine methods.
    double colorIndex;
    colorIndex = findFullColorIndex(clr);

    Color ocolor;
    ocolor = interpolatedColor(colorIndex);

    int rd = ocolor.getRed();
    int gr = ocolor.getGreen();
    int bl = ocolor.getBlue();
    // Packed as 0x00RRGGBB with no alpha bits.
    intPixels_[x + (width * y)] = (rd << 16) + (gr << 8) + bl;

    // And the approx. 8-bit color... rounding here:
    rd = (int) Math.round(colorIndex);
    // The rounded fractional index is stored as a byte, so values above 127 become negative.
    // intify undoes this.
    pixels_[x + (width * y)] = (byte) rd;

    if (!parent.keepCurrentDrawLine(x,x,y,ocolor)) {stop_p_ = true;}; // This is how the Stop button sets us up to stop.

    return clr;
  } //  end pixout, fractal-generation version

  void frDrawline(int xlo, int xhi, int y, double alph) {

    if (spec_.colorsIs256_p) {frDrawline(xlo, xhi, y, (int) alph); return;};

    double clr = findFullColorIndex(alph);

    Color ocolor;
    ocolor = interpolatedColor(clr);

    int  rd = ocolor.getRed();
    int  gr = ocolor.getGreen();
    int  bl = ocolor.getBlue();

    int c1 = (rd << 16) + (gr << 8) + bl;

    int ahi = xhi + (width * y);

    for(int itr = xlo + (width * y); itr <= ahi; itr++) {
      intPixels_[itr] = c1;
      pixels_[itr] = (byte) ((int) Math.round(clr));
    }
    parent.keepCurrentDrawLine(xlo, xhi, y, ocolor);
    return;
  } // end frDrawline

  void rowSimple(int y, int guide_row, boolean guide_p){
    if (loop_function.bigLoop_p()) {
      BigQuaternion pt;
      BigQuaternion dy = hiy.minus(incy.times_scalar(y));
      for(int itr = 0; itr < spec_.pix_width; itr++) {
	pt = lox.plus(incx.times_scalar(itr)).plus(dy);
	double alpha = call_big_loop_function(pt, spec_.coeff, spec_.trans, spec_.depth); 
	if (spec_.colorsIs256_p) {
	  pixout(itr, y, reverseLoops256(spec_.depth, alpha), guide_row, guide_p);
	} else {
	  pixout(itr, y, reverseLoopsMillions(spec_.depth, alpha), guide_row, guide_p);
	}
	if (stop_p_) {return;}; // so we don't spend a row's worth of cycles if asked to halt sooner.
      };
    } else {
      // pointFast briefly holds y * incy, then is reused for each pixel. These scratch fields are
      // shared with the guided fills.
      pointFast.assign_from(incyFast).times_scalar_n(y);
      yFast.assign_from(hiyFast).minus_equal(pointFast);
      leftFast.assign_from(loxFast).plus_equal(yFast);
      coeffFast.assign_from(specCoeff);
      transFast.assign_from(specTrans);
      for(int itr = 0; itr < spec_.pix_width; itr++) {
	xFast.assign_from(incxFast).times_scalar_n(itr);
	pointFast.assign_from(leftFast).plus_equal(xFast);
	double alpha = call_loop_function(pointFast, coeffFast, transFast, spec_.depth); 
	if (spec_.colorsIs256_p) {
	  pixout(itr, y, reverseLoops256(spec_.depth, alpha), guide_row, guide_p);
	} else {
	  pixout(itr, y, reverseLoopsMillions(spec_.depth, alpha), guide_row, guide_p);
	}
	if (stop_p_) {return;}; // so we don't spend a row's worth of cycles if asked to halt sooner.
      };
    };
    // Set only after the whole row is done. A row cut short by stop is redrawn in full on resume.
    last_row_drawn_ = y;
    // A one-nanosecond sleep gives other threads, such as the event thread, a chance to run.
    try {Thread.sleep(0,1);} catch (Throwable t) {return;}; // Allow event processing time.
  } // end rowSimple

  int guidedFillLeft(BigQuaternion orig, int minx, int maxx, int y, int glev1, int glev2) {
    // Midpoint guide row, e.g. glev1 0 and glev2 4 give row 2. Values are recorded only when a
    // guide row lies between the two, so 0 and 1 record nothing.
    int guide_row = (int) Math.floor((glev1 + glev2) / 2);
    boolean guide_p = (glev1 < glev2 - 1);
    // Depends on the enclosing routine having filled guide rows glev1 and glev2.

    maxx++; // To get positioned as needed in the code just following which
    // decrements maxx.

    double alpha;
    if (loop_function.bigLoop_p()) {
      BigQuaternion args;
      args = lox.plus(incx.times_scalar(maxx)).plus(orig);
      // The first pass computes the original maxx, because args starts one step to its right.
      // Stops at the first pixel equal to both guides in its column, or at minx.
      do {
	maxx--;
	args.minus_equal(incx);
	alpha = call_big_loop_function(args, spec_.coeff, spec_.trans, spec_.depth);
	if (spec_.colorsIs256_p) {
	  alpha = pixout(maxx, y, reverseLoops256(spec_.depth, alpha), guide_row, guide_p);
	} else {
	  alpha = pixout(maxx, y, reverseLoopsMillions(spec_.depth, alpha), guide_row, guide_p);
	}
      } while
	  ((maxx > minx) && ((alpha != guide.aref(glev1, maxx)) || (alpha != guide.aref(glev2, maxx))));
    } else {
      leftFast.assign_from(loxFast).plus_equal(orig.fastQuaternionValue());
      coeffFast.assign_from(specCoeff);
      transFast.assign_from(specTrans);
      do {
	maxx--;
	xFast.assign_from(incxFast).times_scalar_n(maxx);
	pointFast.assign_from(leftFast).plus_equal(xFast);
	alpha = call_loop_function(pointFast, coeffFast, transFast, spec_.depth); 
	if (spec_.colorsIs256_p) {
	  alpha = pixout(maxx, y, reverseLoops256(spec_.depth, alpha), guide_row, guide_p);
	} else {
	  alpha = pixout(maxx, y, reverseLoopsMillions(spec_.depth, alpha), guide_row, guide_p);
	}
      } while
	  ((maxx > minx) && ((alpha != guide.aref(glev1, maxx)) || (alpha != guide.aref(glev2, maxx))));
    };
    return maxx;
  }  // end guidedFillLeft

  /**
   * Computes pixels from maxx rightward. It stops at a pixel that equals both guides in its own
   * column and in the columns on each side, or at limit - 1. Image edges count as agreeing.
   */
  int guidedFillRight(BigQuaternion orig, int maxx, int y, int glev1, int glev2, int limit) {
    int guide_row = (int) Math.floor((glev1 + glev2) / 2);
    boolean guide_p = (glev1 < glev2 - 1);
    // Depends on the enclosing routine having filled guide rows glev1 and glev2.

    maxx--; // To get positioned as needed in the code just following which
    // increments maxx.

    double alpha;

    if (loop_function.bigLoop_p()) {
      BigQuaternion args;
      args = lox.plus(incx.times_scalar(maxx)).plus(orig);
      boolean lAgree, rAgree; // Did alpha match guides to the left and right originally?
      do {
	maxx++;
	args.plus_equal(incx);
	alpha = call_big_loop_function(args, spec_.coeff, spec_.trans, spec_.depth);
	if (spec_.colorsIs256_p) {
	  alpha = pixout(maxx, y, reverseLoops256(spec_.depth, alpha), guide_row, guide_p);
	} else {
	  alpha = pixout(maxx, y, reverseLoopsMillions(spec_.depth, alpha), guide_row, guide_p);
	};
	lAgree = (maxx == 0)         ||
	  ((alpha == guide.aref(glev1, maxx - 1)) &&
	   (alpha == guide.aref(glev2, maxx - 1)));
	rAgree = (maxx == limit - 1) ||
	  ((alpha == guide.aref(glev1, maxx + 1)) &&
	   (alpha == guide.aref(glev2, maxx + 1)));
      } while
	  ((maxx < limit - 1) && (!lAgree || (alpha != guide.aref(glev1, maxx)) || (alpha != guide.aref(glev2, maxx)) ||
				  !rAgree));
    } else {
      leftFast.assign_from(loxFast).plus_equal(orig.fastQuaternionValue());
      coeffFast.assign_from(specCoeff);
      transFast.assign_from(specTrans);
      boolean lAgree, rAgree; // Did alpha match guides to the left and right originally?
      do {
	maxx++;
	xFast.assign_from(incxFast).times_scalar_n(maxx);
	pointFast.assign_from(leftFast).plus_equal(xFast);
	alpha = call_loop_function(pointFast, coeffFast, transFast, spec_.depth); 
	if (spec_.colorsIs256_p) {
	  alpha = pixout(maxx, y, reverseLoops256(spec_.depth, alpha), guide_row, guide_p);
	} else {
	  alpha = pixout(maxx, y, reverseLoopsMillions(spec_.depth, alpha), guide_row, guide_p);
	};
	lAgree = (maxx == 0)         ||
	  ((alpha == guide.aref(glev1, maxx - 1)) &&
	   (alpha == guide.aref(glev2, maxx - 1)));
	rAgree = (maxx == limit - 1) ||
	  ((alpha == guide.aref(glev1, maxx + 1)) &&
	   (alpha == guide.aref(glev2, maxx + 1)));
      } while
	  ((maxx < limit - 1) && (!lAgree || (alpha != guide.aref(glev1, maxx)) || (alpha != guide.aref(glev2, maxx)) ||
				  !rAgree));
    };
    // Returns one past the last computed column, which is where the next run begins.
    return (maxx + 1);
  } // end guidedFillRight

  double singlePoint(BigQuaternion orig, int ix, int y, int glev1, int glev2) {
    int guide_row = 0; boolean guide_p = (glev1 < glev2 - 1);
    if (guide_p) {guide_row = (int) Math.floor((glev1 + glev2) / 2);}

    // Depends on the enclosing routine having filled guide rows glev1 and glev2.
    double alpha;
    if (loop_function.bigLoop_p()) {
      alpha = call_big_loop_function(lox.plus(incx.times_scalar(ix)).plus(orig),
				     spec_.coeff, spec_.trans, spec_.depth);
    } else {
      pointFast.assign_from(incxFast).times_scalar_n(ix).plus_equal(loxFast).plus_equal(orig.fastQuaternionValue());
      coeffFast.assign_from(specCoeff);
      transFast.assign_from(specTrans);
      alpha = call_loop_function(pointFast, coeffFast, transFast, spec_.depth); 
    };
    if (spec_.colorsIs256_p) {
      alpha = pixout(ix, y, reverseLoops256(spec_.depth, alpha), guide_row, guide_p);
    } else {
      alpha = pixout(ix, y, reverseLoopsMillions(spec_.depth, alpha), guide_row, guide_p);
    };
    return alpha;
  } // end singlePoint

  // getRightMax returns the last index of the run, starting at p1, in which
  // both guide rows hold the value found in glev1 at p1 - 1.

  int getRightMax(int glev1, int glev2, int p1, int maxx) {
    double alpha = guide.aref(glev1, p1 - 1);
    while ((p1 < maxx) &&
	   (alpha == guide.aref(glev1,p1)) &&
	   (alpha == guide.aref(glev2,p1))
	   ) {p1++;};
    return (p1 - 1);
  } // end getRightMax

  /**
   * Fills columns minx up to maxx (exclusive) of row y, using guide row glev1 above and glev2
   * below. Pixels are computed until they agree with both guides. Runs where the guides agree are
   * then filled without computing each pixel.
   */
  void rowFancy(int y, int glev1, int glev2, int minx, int maxx) {
    if (stop_p_) {return;};
    int glev3;
    boolean guide_p = (glev1 < glev2 - 1);
    glev3 = (int) Math.floor((glev1 + glev2) / 2);
    BigQuaternion orig = hiy.minus(incy.times_scalar(y));
    int p1 = minx;
    int p2 = 0;
    double alpha, beta;
    while (p1 < maxx) {
      p1 = guidedFillRight(orig, p1, y, glev1, glev2, maxx);
      if (p1 < maxx) {
	// Now fill in the background run until there's a change.
	int rightMax = getRightMax(glev1, glev2, p1, maxx);
	// guidedFillLeft computes from rightMax back toward p1 and returns the leftmost column it
	// computed. Columns p1 to p2 - 1 are still uncomputed and are assumed to match the guides.
	p2 = guidedFillLeft(orig, p1, rightMax, y, glev1, glev2);
	alpha = guide.aref(glev1, p1);
	// If guidedFillLeft reached p1, then p2 equals p1 and the fill below draws nothing.
	if (p2 - p1 < 3) { // Short run: fill it directly.
	  frDrawline(p1, p2 - 1, y, alpha);
	  // Filled pixels are also written to the midpoint guide row, so later rows that use glev3 as
	  // a guide see them.
	  if (guide_p)  // for glev3
	    {for(int itr = p1; itr < p2; itr++) {guide.aset(glev3, itr, alpha);};};
	} else {
	  // Spot-checks the first gap pixel. On a mismatch, the gap is split at its midpoint and each
	  // half is filled by recursion against the same guide rows.
	  beta = singlePoint(orig, p1, y, glev1, glev2);
	  if (alpha == beta) {
	    frDrawline(p1, p2 - 1, y, alpha);
	    if (guide_p)  // for glev3
	      {for(int itr = p1; itr < p2; itr++) {guide.aset(glev3, itr, alpha);};};
	  } else {
	    rowFancy(y, glev1, glev2, p1, (int) Math.floor((p1 + p2) / 2));
	    rowFancy(y, glev1, glev2, (int) Math.floor((p1 + p2) / 2), p2);
	  };
	};
	// Columns p2 to rightMax were computed by guidedFillLeft. Scanning restarts at rightMax, which
	// is computed once more.
	p1 = rightMax; // Continue scanning after the run.
      };
    };  // end while
    // A stop skips the recursive fills above, so a row it cuts short is not counted as drawn and a
    // resume draws it again.
    if (!stop_p_) {last_row_drawn_ = y;};
    try {Thread.sleep(0,1);} catch (Throwable t) {return;}; // Allow event processing time.
  }  // end rowFancy

  // Fills rows offset + 1 through offset + 8, using guide rows 0 through 4.

  void doEight(int offset) {
    rowSimple(offset + 8, 4, true);

    rowFancy(offset + 4, 0, 4, 0, spec_.pix_width);

    rowFancy(offset + 2, 0, 2, 0, spec_.pix_width);
    rowFancy(offset + 6, 2, 4, 0, spec_.pix_width);

    rowFancy(offset + 1, 0, 1, 0, spec_.pix_width);
    rowFancy(offset + 3, 1, 2, 0, spec_.pix_width);
    rowFancy(offset + 5, 2, 3, 0, spec_.pix_width);
    rowFancy(offset + 7, 3, 4, 0, spec_.pix_width);
  }  // end doEight

  protected void computeLoxEtc() {
    int offset;
    int pixwid_lessone, pixhi_lessone;
    pixwid_lessone = spec_.pix_width * spec_.panels - 1;
    pixhi_lessone  = spec_.pix_height * spec_.panels - 1;
    // One pixel step spans the whole multi-panel image. With pix_width 100 and panels 3, range is
    // divided by 299. Needs pix_width * panels of at least 2. incy uses the width as well, so
    // pixels step equally in x and y.
    incx.assign_from(spec_.vx.times_scalar(spec_.range / pixwid_lessone).bigQuaternionValue());  // one pixel worth of increment
    incy.assign_from(spec_.vy.times_scalar(spec_.range / pixwid_lessone).bigQuaternionValue());  // one pixel worth of increment
    // -299 / 2 truncates to -149, and panel_x then shifts the origin by whole panel widths.
    offset = pixwid_lessone / (-2) + spec_.panel_x * spec_.pix_width;
    lox.assign_from(spec_.center.plus(incx.times_scalar(offset)));
    offset = pixhi_lessone / 2 - spec_.panel_y * spec_.pix_height;
    // hiy holds only the vertical offset. The center enters through lox, which each row adds to
    // every point.
    hiy.assign_from(incy.times_scalar(offset));

    // Now create the 'fast' equivalents.
    loxFast  = lox.fastQuaternionValue();
    hiyFast  = hiy.fastQuaternionValue();
    incxFast = incx.fastQuaternionValue();
    incyFast = incy.fastQuaternionValue();

    // Loop counts per color step. For example, depth 1020, color_cycles 2 and NON_BLACKS 255 give
    // a clump of 2.0.
    clump = spec_.depth / (spec_.color_cycles * NON_BLACKS);
  } // end computeLoxEtc

  protected void hifiScan() {
    if (draw_in_progress_p_) {return;}; // already busy.
    draw_in_progress_p_ = true;
    if (last_row_drawn_ == -1) { // Haven't been here yet.
      computeLoxEtc();
    };
    for(int itr = last_row_drawn_ + 1; itr < spec_.pix_height; itr++) {
      rowSimple(itr, 0, false);
      // Records the last fully drawn row, so the next run restarts at the interrupted one.
      if (stop_p_) {last_row_drawn_ = itr - 1;
    	parent.set_stop_requires_new_image(true);
    	return;};
    };
  } // end hifiScan

  protected void scan() {
    if (draw_in_progress_p_) {return;}; // already busy.
    draw_in_progress_p_ = true;
    int doffs;
    if (last_row_drawn_ == -1) { // Haven't been here yet.
      computeLoxEtc();
      rowSimple(0, 0, true);
      doffs = 0;
    } else {
      // Resume inside the block of eight rows where drawing stopped.
      doffs = (int) Math.floor((last_row_drawn_ - 1) / 8);
      // Integer division, so the floor changes nothing. A last row of 8d+8 gives doffs d and offt
      // 0, and rows 8d+1 to 8d+7 also give d. Resuming relies on the guide rows still holding the
      // values from the interrupted pass.
      int doffs_times8 = 8 * doffs;
      int offt = last_row_drawn_ % 8;
      // Returns without drawing if the last row drawn is second from the bottom, or if a stop is
      // pending.
      if (((last_row_drawn_ >= spec_.pix_height - 2) &&
	   (last_row_drawn_ != spec_.pix_height - 1))
	  ||
	  stop_p_)         {
	return;
      } else if (doffs_times8 + 8 <= spec_.pix_height) {
	// The cases fall through on purpose. Resuming after row offt runs every later row of the block
	// in doEight's order. For example, offt 4 goes on with rows 2, 6, 1, 3, 5 and 7. An offt of 7
	// matches no case, because row 7 is the last one drawn in a block.
	switch (offt) {
	case 0: rowFancy(doffs_times8 + 4, 0, 4, 0, spec_.pix_width);
	case 4: rowFancy(doffs_times8 + 2, 0, 2, 0, spec_.pix_width);
	case 2: rowFancy(doffs_times8 + 6, 2, 4, 0, spec_.pix_width);
	case 6: rowFancy(doffs_times8 + 1, 0, 1, 0, spec_.pix_width);
	case 1: rowFancy(doffs_times8 + 3, 1, 2, 0, spec_.pix_width);
	case 3: rowFancy(doffs_times8 + 5, 2, 3, 0, spec_.pix_width);
	case 5: rowFancy(doffs_times8 + 7, 3, 4, 0, spec_.pix_width);
	};
	// Carry the bottom guide row over to the top for the next block, as scan_8 does. After an
	// offt of 7, scan_8 has done so already: a stop inside row 7 leaves offt at 5.
	if (!stop_p_ && offt != 7) {guide.copy_row(4, 0, spec_.pix_width);};
	// Move on to the next octet.
	doffs++;
      }
    };
    if (!stop_p_) {scan_8(doffs);};
    if (stop_p_) {
    	parent.set_stop_requires_new_image(true);
    }
  } // end scan

  void scan_8(int doffs) {
    // Counts full blocks of eight. For height 20: (20 - 1) / 8 = 2 blocks cover rows 1 to 16, and
    // the switch below gets 20 - 16 - 1 = 3.
    while (doffs < (int) Math.floor((spec_.pix_height - 1) / 8)) {
      doEight(doffs * 8);
      if (stop_p_) {return;};
      // Carry the bottom guide row over to the top for the next block.
      guide.copy_row(4, 0, spec_.pix_width);
      doffs++;
    };
    // Finish the rows left below the last full block of eight.
    switch (spec_.pix_height - doffs * 8 - 1) {
    case 1: rowSimple(doffs * 8 + 1, 0, false);
      break; // That's all!
    case 2: rowSimple(doffs * 8 + 2, 1, true);
      rowFancy(doffs * 8 + 1, 0, 1, 0, spec_.pix_width);
      break; // That's all!
    case 3: rowSimple(doffs * 8 + 2, 1, true);
      rowFancy(doffs * 8 + 1, 0, 1, 0, spec_.pix_width);
      rowSimple(doffs * 8 + 3, 0, false);
      break; // That's all!
    case 4: rowSimple(doffs * 8 + 4, 2, true);
      rowFancy(doffs * 8 + 2, 0, 2, 0, spec_.pix_width);
      rowFancy(doffs * 8 + 1, 0, 1, 0, spec_.pix_width);
      rowFancy(doffs * 8 + 3, 1, 2, 0, spec_.pix_width);
      break; // that's all!
    case 5: rowSimple(doffs * 8 + 4, 2, true);
      rowFancy(doffs * 8 + 2, 0, 2, 0, spec_.pix_width);
      rowFancy(doffs * 8 + 1, 0, 1, 0, spec_.pix_width);
      rowFancy(doffs * 8 + 3, 1, 2, 0, spec_.pix_width);
      rowSimple(doffs * 8 + 5, 0, false);
      break; // that's all!
    case 6: rowSimple(doffs * 8 + 4, 2, true);
      rowFancy(doffs * 8 + 2, 0, 2, 0, spec_.pix_width);
      rowFancy(doffs * 8 + 1, 0, 1, 0, spec_.pix_width);
      rowFancy(doffs * 8 + 3, 1, 2, 0, spec_.pix_width);
      rowSimple(doffs * 8 + 6, 3, true);
      rowFancy(doffs * 8 + 5, 2, 3, 0, spec_.pix_width);
      break; // that's all!
    case 7: rowSimple(doffs * 8 + 4, 2, true);
      rowFancy(doffs * 8 + 2, 0, 2, 0, spec_.pix_width);
      rowFancy(doffs * 8 + 1, 0, 1, 0, spec_.pix_width);
      rowFancy(doffs * 8 + 3, 1, 2, 0, spec_.pix_width);
      rowSimple(doffs * 8 + 6, 3, true);
      rowFancy(doffs * 8 + 5, 2, 3, 0, spec_.pix_width);
      rowSimple(doffs * 8 + 7, 0, false);
      break; // that's all!
    };
  }  // end scan_8

  public boolean lastRowDrawnP() {
    // Also answers true before anything has been drawn.
    if (last_row_drawn_ == -1) {
      return true;
    } else if (spec_.hifi_p || (spec_.pix_height % 2 == 0)) {
      // In hifi or even-row-count mode, the last row is the bottom row.
      if (last_row_drawn_ == spec_.pix_height - 1) {
	return true;
      } else {
	return false;
      }
    } else if (last_row_drawn_ == spec_.pix_height - 2) {
      // With an odd row count in standard mode, the last row is the one above the bottom.
      return true;
    } else {
      return false;
    }
  } // end lastRowDrawnP

  /**
   * Starts a new thread on every call. A second thread returns at once from scan or hifiScan while
   * draw_in_progress_p_ is set.
   */
  protected synchronized void drawTheFractal() {
    // starts self in a separate thread.
    Thread t1 = new Thread(this, new StringBuffer("FIP ").append(parent.who_are_you()).toString());
    t1.setPriority(Thread.MIN_PRIORITY);
    t1.start();
  } // end drawTheFractal

  public void run() {
    // Does nothing until the image has been drawn or a parameter change has been requested.
    if (!ever_drawn_p && !parameter_change_p_) {
      return;
    }

    if (parameter_change_p_) {
      // Forces computeLoxEtc and a restart from row 0. Otherwise drawing resumes after
      // last_row_drawn_.
      last_row_drawn_ = -1;
    }
    parameter_change_p_ = false;
    stop_p_ = false;
    if  (spec_.hifi_p) {hifiScan();}
    else {scan();};
    ever_drawn_p = true;
    stop_p_ = false;
    draw_in_progress_p_ = false;
    // Release the interlock.
    setDrawingFractalInterlock_p(false);
  } // end run

  public int colorIndexAt(int x, int y) {return intify(pixels_[x + (width * y)]);}

  public void stop() {stop_p_ = true;}

  public void setParameters(FractalSpec spec, boolean shiftOres) {
    // Second parameter allows implicit enabling of 'ever_drawn_p'-- for public consumers of interface.
    // Use parameter_change_p_ to request a full recomputation rather than a redisplay.
    spec_ = spec;
    this.specPoint = spec_.center.fastQuaternionValue();
    this.specCoeff = spec_.coeff.fastQuaternionValue();
    this.specTrans = spec_.trans.fastQuaternionValue();
    // true requests a full recomputation. false marks the image as displayable and lets drawing
    // resume where it stopped.
    parameter_change_p_ = shiftOres;
    ever_drawn_p = !shiftOres;	// Implicit enabling of display routine,
                                // depending upon the asymmetric sense of
                                // this 'shiftOres' option.
    loop_function = parent.jQCentral().findLoopObject(spec_.which); // 'which' function to use
  } // end setParameters

  // methods from the ImageProducer interface

  protected void produce(ImageConsumer consumer) {
    // The whole image is sent in a single setPixels call.
    if (width < 0) {
      consumer.imageComplete(ImageConsumer.IMAGEERROR);
      return;
    };
    consumer.setDimensions(width, height);
    consumer.setProperties(properties);
    consumer.setColorModel(parent.colorModel);
    consumer.setHints(ImageConsumer.SINGLEPASS
                      |ImageConsumer.SINGLEFRAME 
		      );
    if (spec_.colorsIs256_p) {consumer.setPixels(0, 0, width, height, parent.colorModel, pixels_, 0, width);}
    else {consumer.setPixels(0, 0, width, height, parent.colorModel, intPixels_, 0, width);};

    consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
  }

  public synchronized void startProduction(ImageConsumer consumer) {
    if (consumer != null) {
      addConsumer(consumer);
      int ctid;
      // When addConsumer has already served the consumer, the list can be empty. Then
      // startProductionFinished is skipped.
      if ((ctid = consumers.size()) == 0) { // no changes
	return;
      }
      // Scan the list backwards, producing the image for each consumer
      // and removing it once served:
      ImageConsumer curr_consumer;
      // Walking backward means removals do not shift entries that are still to be visited. Every
      // queued consumer is served and dropped.
      for(int itr = consumers.size(); itr > 0; itr--) {
        // Guard against the list having shrunk meanwhile.
	if ((itr - 1) < consumers.size()) {
	  curr_consumer = (ImageConsumer) consumers.elementAt(itr - 1);
	  produce(curr_consumer); // heart of the method, supplying raw image into pipe.
          consumers.removeElement(curr_consumer);
	};
      };
    };
    parent.startProductionFinished();
  } // end startProduction

  public void requestTopDownLeftRightResend(ImageConsumer consumer) {
    // We need either the bytes or the ints here; assume only one can be non-null...
    boolean ok;
    if (spec_.colorsIs256_p) {ok = (pixels_ != null);}
    else {ok = (intPixels_ != null);};
    if (!ok) {
      return;
    };
    consumer.setDimensions(width, height);
    consumer.setProperties(properties);
    consumer.setColorModel(parent.colorModel());
    consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT
                      |ImageConsumer.SINGLEPASS
                      |ImageConsumer.SINGLEFRAME 
                      );
    if (spec_.colorsIs256_p) {consumer.setPixels(0, 0, width, height, parent.colorModel, pixels_, 0, width);}
    else {consumer.setPixels(0, 0, width, height, parent.colorModel, intPixels_, 0, width);};
  }

  public synchronized void addConsumer(ImageConsumer consumer) {
    // Once the image has been drawn, the consumer is served at once and not kept. Otherwise it is
    // queued, and duplicates are ignored.
    if (ever_drawn_p) {
      produce(consumer);
      // Do not save the consumer away, since it's been serviced.
    } else if (!consumers.contains(consumer)) {
      consumers.addElement(consumer);
    };
  }

  public synchronized boolean isConsumer(ImageConsumer consumer) {
    return consumers.contains(consumer);
  }

  public synchronized void removeConsumer(ImageConsumer consumer) {
    consumers.removeElement(consumer);
  }
} // end class Q1ImageProducer
