package PelvoNia;

import java.awt.Image;

/**
 * Draws a trap loop: each pixel gets the colour map index that loop_function.trapLoop returns for
 * the trap image of trapFrame_. Indices are used as they are, one sample a pixel.
 */
class TrapImageProducer extends Q1ImageProducer {
  TrapFrame trapFrame_;

  TrapImageProducer(FractalSpec spec, JQCanvas parent, TrapFrame trapFrame) {
    super(spec, parent);
    trapFrame_ = trapFrame;
  }

  TrapImageProducer(Image image, FractalSpec spec, JQCanvas parent, TrapFrame trapFrame) {
    super(image, spec, parent);
    trapFrame_ = trapFrame;
  }

  public boolean trapImageProducerP() {return true;}

  // A colour index is not an iteration count, so it is neither reversed nor capped by depth.
  int reverseLoops256(int depth, double alpha) {return (int) alpha;}

  public double call_loop_function(FastQuaternion point, FastQuaternion coeff,
				   FastQuaternion trans, int depth) {
    // trapLoop sets the trap frame's centre, rotation and range for each point, and every canvas
    // shares the one trap frame.
    synchronized (trapFrame_) {
      return loop_function.trapLoop(point, coeff, trans, depth, trapFrame_);
    }
  }

  public double call_big_loop_function(BigQuaternion point, BigQuaternion coeff,
				       BigQuaternion trans, int depth) {
    return call_loop_function(point.fastQuaternionValue(), coeff.fastQuaternionValue(),
			      trans.fastQuaternionValue(), depth);
  }
}
