/*
 * Renders a fractal image in rows, supersampling each pixel. call_loop_function and
 * call_big_loop_function evaluate the loop function at 1, 2, 4 or 9 offsets inside a pixel and
 * return the sample nearest their mean. rowSimple, guidedFillLeft, guidedFillRight and singlePoint
 * turn pixel coordinates into quaternion offsets from lox, hiy, incx and incy, or from their Fast
 * copies. They then pass each result to pixout; loop_function.bigLoop_p() chooses the
 * BigQuaternion or the FastQuaternion path. scan must run computeLoxEtc before any row is drawn;
 * it draws row 0, then resumes interleaved rows through rowFancy and scan_8, guarded by
 * draw_in_progress_p_ and stop_p_.
 */
package PelvoNia;

import java.awt.Image;
import java.util.Vector;

class Q3ImageProducer extends Q1ImageProducer {

Q3ImageProducer(FractalSpec spec, JQCanvas parent){
  super(spec, parent);
}
//----------------------------------------------------------------------
Q3ImageProducer(Image target_image, FractalSpec spec, JQCanvas parent){
  super(target_image, spec, parent);
}
//----------------------------------------------------------------------
public double call_loop_function(FastQuaternion point,
			      FastQuaternion coeff,
                   FastQuaternion transQ,
			      int depth){
  // A pts_per_pixel of 1 or less means one sample at transQ with no averaging.
  if(spec_.pts_per_pixel <= 1)
    return loop_function.loop(point, coeff, transQ, depth);
  // Works on a new quaternion built from transQ, so the plus_equal steps below move newTrans and
  // not the caller's transQ, which the Fast callers pass in as the shared transFast.
  FastQuaternion newTrans = new FastQuaternion(transQ);
  FastQuaternion xVectorFrac, yVectorFrac, prevStart;
  double result;
  Vector results = new Vector(9);
  // Two samples: the pixel origin and the point half a step along both x and y, on the diagonal.
  if(spec_.pts_per_pixel == 2){
    xVectorFrac = incxFast.times_scalar(.5);
    yVectorFrac = incyFast.times_scalar(.5);
    result = loop_function.loop(point, coeff, newTrans, depth);
    results.addElement(new Double(result));
    newTrans.plus_equal(xVectorFrac).plus_equal(yVectorFrac);
    result = loop_function.loop(point, coeff, newTrans, depth);
    results.addElement(new Double(result));
  }
  else if(spec_.pts_per_pixel <= 4){
    xVectorFrac = incxFast.times_scalar(.5);
    yVectorFrac = incyFast.times_scalar(.5);
    prevStart = newTrans;
    // prevStart walks the left column and newTrans the right column, half an x step over.
    newTrans = prevStart.plus(xVectorFrac);
    for(int row = 0; row < 2; row++){
	 result = loop_function.loop(point, coeff, prevStart, depth);
	 results.addElement(new Double(result));
	 result = loop_function.loop(point, coeff, newTrans, depth);
	 results.addElement(new Double(result));
	 // The break skips the y step after the last row, so only two rows are sampled.
	 if(row == 1)
	   break;
	 prevStart.plus_equal(yVectorFrac);
	 newTrans.plus_equal(yVectorFrac);
    }
  }
  else if(spec_.pts_per_pixel > 4){
    // More than 4 points per pixel always gives a 3x3 grid at offsets 0, 1/3 and 2/3 of a pixel
    // step.
    FastQuaternion oneThirdX = incxFast.times_scalar(.333333333333);
    FastQuaternion oneThirdY = incyFast.times_scalar(.333333333333);
    prevStart = newTrans;
    newTrans = prevStart.plus(oneThirdX);
    FastQuaternion thirdTrans = newTrans.plus(oneThirdX);
    for(int row = 0; row < 3; row++){
	 result = loop_function.loop(point, coeff, prevStart, depth);
	 results.addElement(new Double(result));
	 result = loop_function.loop(point, coeff, newTrans, depth);
	 results.addElement(new Double(result));
	 result = loop_function.loop(point, coeff, thirdTrans, depth);
	 results.addElement(new Double(result));
	 if(row == 2)
	   break;
	 prevStart.plus_equal(oneThirdY);
	 newTrans.plus_equal(oneThirdY);
	 thirdTrans.plus_equal(oneThirdY);
    }
  }

  int resultsSize = results.size();
  // Reports the pts_per_pixel value and falls back to one sample at newTrans.
  if(resultsSize <= 0){
    parent.message("Q3ImageProducer::call_loop_function error: " +
				   spec_.pts_per_pixel, true);
    return loop_function.loop(point, coeff, newTrans, depth);
  }
  // Return the result closest to the average value
  double sum = 0;
  for(int i = 0; i < resultsSize; i++)
    sum+=((Double)results.elementAt(i)).doubleValue();
  double avg = (sum/(double)resultsSize);
  // Ties keep the earlier sample because the test is a strict <. For example, samples 10, 12, 30,
  // 12 give a mean of 16 and distances 6, 4, 14, 4, so the 12 at index 1 is returned.
  double closestToAvg = ((Double)results.firstElement()).doubleValue();
  for(int i = 1; i < resultsSize; i++)
    if(Math.abs(((Double)results.elementAt(i)).doubleValue() - avg) <
	  Math.abs(closestToAvg - avg))
	 closestToAvg = ((Double)results.elementAt(i)).doubleValue();

  // In 256-color mode the pick is rounded to a whole number, since Math.round yields a long that
  // widens back to double.
  if(spec_.colorsIs256_p)
	return Math.round(closestToAvg);
  return closestToAvg;
}
//----------------------------------------------------------------------
public double call_big_loop_function(BigQuaternion point,
			      BigQuaternion coeff, 
                   BigQuaternion transQ,
			      int depth){
  // Same sampling as call_loop_function, but on BigQuaternion values with incx and incy in place
  // of the Fast copies.
  if(spec_.pts_per_pixel <= 1)
    return loop_function.bigLoop(point, coeff, transQ, depth);
  BigQuaternion newTrans = new BigQuaternion(transQ);
  BigQuaternion xVectorFrac, yVectorFrac, prevStart;
  double result;
  Vector results = new Vector(9);
  if(spec_.pts_per_pixel == 2){
    xVectorFrac = incx.times_scalar(.5);
    yVectorFrac = incy.times_scalar(.5);
    result = loop_function.bigLoop(point, coeff, newTrans, depth);
    results.addElement(new Double(result));
    newTrans.plus_equal(xVectorFrac).plus_equal(yVectorFrac);
    result = loop_function.bigLoop(point, coeff, newTrans, depth);
    results.addElement(new Double(result));
  }
  else if(spec_.pts_per_pixel <= 4){
    xVectorFrac = incx.times_scalar(.5);
    yVectorFrac = incy.times_scalar(.5);
    prevStart = newTrans;
    newTrans = prevStart.plus(xVectorFrac);
    for(int row = 0; row < 2; row++){
	 result = loop_function.bigLoop(point, coeff, prevStart, depth);
	 results.addElement(new Double(result));
	 result = loop_function.bigLoop(point, coeff, newTrans, depth);
	 results.addElement(new Double(result));
	 if(row == 1)
	   break;
	 prevStart.plus_equal(yVectorFrac);
	 newTrans.plus_equal(yVectorFrac);
    }
  }
  else if(spec_.pts_per_pixel > 4){
    BigQuaternion oneThirdX = incx.times_scalar(.333333333333);
    BigQuaternion oneThirdY = incy.times_scalar(.333333333333);
    prevStart = newTrans;
    newTrans = prevStart.plus(oneThirdX);
    BigQuaternion thirdTrans = newTrans.plus(oneThirdX);
    for(int row = 0; row < 3; row++){
	 result = loop_function.bigLoop(point, coeff, prevStart, depth);
	 results.addElement(new Double(result));
	 result = loop_function.bigLoop(point, coeff, newTrans, depth);
	 results.addElement(new Double(result));
	 result = loop_function.bigLoop(point, coeff, thirdTrans, depth);
	 results.addElement(new Double(result));
	 if(row == 2)
	   break;
	 prevStart.plus_equal(oneThirdY);
	 newTrans.plus_equal(oneThirdY);
	 thirdTrans.plus_equal(oneThirdY);
    }
  }

  int resultsSize = results.size();
  if(resultsSize <= 0){
    parent.message("Q3ImageProducer::call_big_loop_function error: "
				+spec_.pts_per_pixel, true);
    // Falls back to a single bigLoop sample and reports pts_per_pixel.
    return loop_function.bigLoop(point, coeff, newTrans, depth);
  }
  // Return the result closest to the average value
  double sum = 0;
  for(int i = 0; i < resultsSize; i++)
    sum+=((Double)results.elementAt(i)).doubleValue();
  double avg = (sum/(double)resultsSize);
  double closestToAvg = ((Double)results.firstElement()).doubleValue();
  for(int i = 1; i < resultsSize; i++)
    if(Math.abs(((Double)results.elementAt(i)).doubleValue() - avg) <
	  Math.abs(closestToAvg - avg))
	 closestToAvg = ((Double)results.elementAt(i)).doubleValue();

  if(spec_.colorsIs256_p)
	return Math.round(closestToAvg);
  return closestToAvg;
}
//----------------------------------------------------------------------
void rowSimple(int y, int pass, boolean reverse) {
// Selects the BigQuaternion path or the FastQuaternion path for the whole row.
boolean bigP = loop_function.bigLoop_p();
if(bigP){
  // Row offset is hiy minus y steps of incy, so row 0 is the top and y grows downward.
  BigQuaternion newTrans = hiy.minus(incy.times_scalar(y));
  for(int x = 0; x < spec_.pix_width; x++) {
	// Each pixel gets lox plus x steps of incx plus the row offset, built fresh so no error builds
	// up along the row.
	BigQuaternion transQ = lox.plus(incx.times_scalar(x)).plus(newTrans);
	double result = call_big_loop_function(spec_.center, spec_.coeff,
							  transQ, spec_.depth);
	if(spec_.colorsIs256_p)
	  pixout(x, y, reverseLoops256(spec_.depth, result),
		    pass, reverse);
	else
	  pixout(x, y, reverseLoopsMillions(spec_.depth, result),
		    pass, reverse);
	// Returning on stop leaves last_row_drawn_ unchanged, so the row counts as not drawn.
	if(stop_p_)
	  return;
  }
}
else{
  // The Fast path reuses shared scratch quaternions. transFast is first a temporary for y times
  // incyFast, and is then overwritten per pixel, so the order of these assignments matters.
  transFast.assign_from(incyFast).times_scalar_n(y);
  yFast.assign_from(hiyFast).minus_equal(transFast);
  leftFast.assign_from(loxFast).plus_equal(yFast);
  transFast.assign_from(leftFast);
  pointFast.assign_from(specPoint);
  coeffFast.assign_from(specCoeff);
  for(int x = 0; x < spec_.pix_width; x++) {
    // The x offset is rebuilt from incxFast each pixel rather than added on, matching the Big
    // path.
    xFast.assign_from(incxFast).times_scalar_n(x);
    transFast.assign_from(leftFast).plus_equal(xFast);
    double result = call_loop_function(pointFast, coeffFast, transFast,
						     spec_.depth);
    if(spec_.colorsIs256_p)
	 pixout(x, y, reverseLoops256(spec_.depth, result),
		   pass, reverse);
    else 
	 pixout(x, y, reverseLoopsMillions(spec_.depth, result),
		   pass, reverse);
    if(stop_p_)
	 return;
    }
  }
	 
  // scan reads this to decide where to resume.
  last_row_drawn_ = y;
  // A near-zero sleep lets other threads run between rows; any exception from it is ignored.
  try{ Thread.sleep(0L, 1); }
  catch(Throwable t){};
}
//----------------------------------------------------------------------
int guidedFillLeft(BigQuaternion leftVal, int left_origin, int left_x,
				int row_y, int guide_x, int guide_x2) {
// The colour pass is the middle of the two guide indices; with integer division the floor has no
// effect. Colour reversal is on when the guides are more than one apart.
int guide_pass = (int)Math.floor((guide_x + guide_x2) / 2);
boolean reverse = (guide_x < (guide_x2 - 1));
// The pre-increment makes up for the decrement at the top of the loop, so the first pixel drawn is
// the given left_x.
left_x++;
if(loop_function.bigLoop_p()){
  // transQ starts one column right of left_x and drops incx each step, tracking left_x.
  BigQuaternion transQ = lox.plus(incx.times_scalar(left_x)).plus(leftVal);
  double result;
  do{
    left_x--;
    transQ.minus_equal(incx);
    result = call_big_loop_function(spec_.center, spec_.coeff,
							     transQ, spec_.depth);
    if(spec_.colorsIs256_p) {
	 result = pixout(left_x, row_y,
			     reverseLoops256(spec_.depth, result),
			     guide_pass, reverse);
    } else {
      result = pixout(left_x, row_y, reverseLoopsMillions(spec_.depth, result),
			     guide_pass, reverse);
    }
  } while((left_x > left_origin) && ((result != guide.aref(guide_x, left_x)) ||
		   (result != guide.aref(guide_x2, left_x))));
  return left_x;
}
else{
  pointFast.assign_from(specPoint);
  coeffFast.assign_from(specCoeff);
  // leftFast is the row's left edge: loxFast plus the row offset leftVal. Each column then adds
  // left_x steps of incxFast.
  leftFast.assign_from(loxFast).plus_equal(leftVal.fastQuaternionValue());
  double result;
  do{
    left_x--;
    xFast.assign_from(incxFast).times_scalar_n(left_x);
    transFast.assign_from(leftFast).plus_equal(xFast);
    result = call_loop_function(pointFast, coeffFast, transFast,
						     spec_.depth);
    if(spec_.colorsIs256_p) {
	 result = pixout(left_x, row_y,
			     reverseLoops256(spec_.depth, result),
			     guide_pass, reverse);
    } else {
      result = pixout(left_x, row_y, reverseLoopsMillions(spec_.depth, result),
			     guide_pass, reverse);
    }
  } while((left_x > left_origin) && ((result != guide.aref(guide_x, left_x)) ||
			  (result != guide.aref(guide_x2, left_x))));
  return left_x;
}
}
//----------------------------------------------------------------------
int guidedFillRight(BigQuaternion leftVal, int right_x, int row_y,
			     int guide_x, int guide_x2, int right_origin) {
boolean leftDone, rightDone;
int guide_pass = (int)Math.floor((guide_x + guide_x2) / 2);
boolean reverse = (guide_x < (guide_x2 - 1));
// Pre-decrement so the loop's first increment draws the given right_x.
right_x--;
if(loop_function.bigLoop_p()){
  BigQuaternion transQ = lox.plus(incx.times_scalar(right_x)).plus(leftVal);
  double result;
  do{
    right_x++;
    transQ.plus_equal(incx);
    result = call_big_loop_function(spec_.center, spec_.coeff,
							transQ, spec_.depth);
    if(spec_.colorsIs256_p) {
	 result = pixout(right_x, row_y,
			     reverseLoops256(spec_.depth, result),
			     guide_pass, reverse);
    } else {
      result = pixout(right_x, row_y,
			     reverseLoopsMillions(spec_.depth, result),
			     guide_pass, reverse);
    }
    // leftDone holds at column 0, or when the value matches both guide entries one column to the
    // left.
    leftDone =
	 right_x == 0
	 || (result == guide.aref(guide_x, right_x - 1)
	     && result == guide.aref(guide_x2, right_x - 1));
    // rightDone holds at the last column, right_origin - 1, or when the value matches both guide
    // entries one column to the right.
    rightDone =
	 right_x == (right_origin - 1)
	 || (result == guide.aref(guide_x, right_x + 1)
	     && result == guide.aref(guide_x2, right_x + 1));
  } while((right_x < (right_origin - 1))
			    &&
	       !(leftDone
		&& (result == guide.aref(guide_x, right_x) &&
		    (result == guide.aref(guide_x2, right_x)
		     && rightDone))));
}
else{
  pointFast.assign_from(specPoint);
  coeffFast.assign_from(specCoeff);
  leftFast.assign_from(loxFast).plus_equal(leftVal.fastQuaternionValue());
  double result;
  do{
    right_x++;
    xFast.assign_from(incxFast).times_scalar_n(right_x);
    transFast.assign_from(leftFast).plus_equal(xFast);
    result = call_loop_function(pointFast, coeffFast, transFast,
                             spec_.depth);

    if(spec_.colorsIs256_p) {
	 result = pixout(right_x, row_y,
			     reverseLoops256(spec_.depth, result),
			     guide_pass, reverse);
    } else {
      result = pixout(right_x, row_y,
			     reverseLoopsMillions(spec_.depth, result),
			     guide_pass, reverse);
    }
    leftDone =
	 right_x == 0
	 || (result == guide.aref(guide_x, right_x - 1)
	     && result == guide.aref(guide_x2, right_x - 1));
    rightDone =
	 right_x == (right_origin - 1)
	 || (result == guide.aref(guide_x, right_x + 1)
	     && result == guide.aref(guide_x2, right_x + 1));
  } while((right_x < (right_origin - 1))
		&& !(leftDone
		    && (result == guide.aref(guide_x, right_x)
			&& (result == guide.aref(guide_x2, right_x)
			    && rightDone))));
}
// Returns one past the last column drawn, for either path.
return right_x + 1;
}
//----------------------------------------------------------------------
// Computes and draws a single pixel; returns the value drawn.
double singlePoint(BigQuaternion transQ,
		      int next_row, int rightBoundX, int leftPixCount, int rightPixCount){
double result;
int midPoint = 0;
// midPoint stays 0 unless reverse colouring is on, when the two counts differ by more than one.
boolean reverseColorP = (leftPixCount < (rightPixCount - 1));
if(reverseColorP)
  midPoint = (int)Math.floor((leftPixCount + rightPixCount ) / 2);
if(loop_function.bigLoop_p()){
  // next_row scales incx and, like an x coordinate, is also the first coordinate passed to pixout;
  // rightBoundX is the second.
  BigQuaternion newTrans = lox.plus(incx.times_scalar(next_row)).plus(transQ);
  result = call_big_loop_function(spec_.center, spec_.coeff, newTrans, spec_.depth);
}
else{
  pointFast.assign_from(specPoint);
  coeffFast.assign_from(specCoeff);
  // Builds the Fast point as next_row steps of incxFast plus loxFast plus the given offset, in the
  // shared transFast.
  transFast.assign_from(incxFast).times_scalar_n(next_row).plus_equal(loxFast)
	 .plus_equal(transQ.fastQuaternionValue());
  result = call_loop_function(pointFast, coeffFast, transFast, spec_.depth);
}
if(spec_.colorsIs256_p)
  return pixout(next_row, rightBoundX, 
		    reverseLoops256(spec_.depth, result), midPoint, reverseColorP);
else
  return pixout(next_row, rightBoundX,
		    reverseLoopsMillions(spec_.depth, result),
		    midPoint, reverseColorP);
}
//----------------------------------------------------------------------
protected void computeLoxEtc(){
// Spans all panels: with pix_width 100 and panels 2, lastCol is 199, and incx = vx * range / 199.
int lastCol = (spec_.pix_width * spec_.panels - 1);
int lastRow = (spec_.pix_height * spec_.panels - 1);
incx.assign_from(spec_.vx.times_scalar((spec_.range)/(lastCol)).bigQuaternionValue());
// incy is divided by the column count too, so x and y use the same scale per pixel.
incy.assign_from(spec_.vy.times_scalar((spec_.range)/(lastCol)).bigQuaternionValue());
// Integer division truncates toward zero. For lastCol 199 this gives -99; with panel_x 1 and
// pix_width 100 the panel starts at column offset 1.
int panel_x_center = lastCol / -2;
panel_x_center += (spec_.panel_x * spec_.pix_width);
// lox holds spec_.trans while hiy does not; rows add hiy's offset to lox.
lox.assign_from(spec_.trans.plus(incx.times_scalar(panel_x_center)));
int panel_y_center = lastRow / 2;
panel_y_center -= (spec_.panel_y * spec_.pix_height);
hiy.assign_from(incy.times_scalar(panel_y_center));

// The Fast copies must be refreshed here after the Big values, since the Fast path reads only
// them.
loxFast = lox.fastQuaternionValue();
hiyFast = hiy.fastQuaternionValue();
incxFast = incx.fastQuaternionValue();
incyFast = incy.fastQuaternionValue();
// Number of iterations per color step
clump = spec_.depth / (spec_.color_cycles * NON_BLACKS);
}
//----------------------------------------------------------------------
protected void scan () {
// Keeps a second call from starting a draw while one is in progress.
if(draw_in_progress_p_)
  return;
draw_in_progress_p_ = true;
int pass;
// A value of -1 means a fresh image: set up the geometry, then draw row 0 with pass 0 and reverse
// on.
if(last_row_drawn_ == -1) {
  computeLoxEtc();
  rowSimple(0, 0, true);
  pass = 0;
}
else {
  // With last_row_drawn_ 8, pass is 7/8 = 0, the block starts at 0 and row is 0.
  pass = ((int)Math.floor((last_row_drawn_ - 1)/8));
  int block_row_index = 8*pass;
  int row = last_row_drawn_ % 8;

  // Ends without drawing when stopped, or when the last row drawn is at or beyond pix_height - 2
  // but is not the final row.
  if(((last_row_drawn_ >= (spec_.pix_height - 2))
	 && (last_row_drawn_ != (spec_.pix_height - 1)))
	|| stop_p_){
    draw_in_progress_p_ = false;
    return;
  }

  if((block_row_index + 8) <= spec_.pix_height) {
    // Cases fall through with no break, resuming the block's remaining rows in the order 4, 2, 6,
    // 1, 3, 5, 7. A row value of 0 draws all seven, and 4 starts from row 2.
    switch(row) {
    case 0:
	 rowFancy(block_row_index + 4, 0, 4, 0, spec_.pix_width);
    case 4:
	 rowFancy(block_row_index + 2, 0, 2, 0, spec_.pix_width);
    case 2:
	 rowFancy(block_row_index + 6, 2, 4, 0, spec_.pix_width);
    case 6:
	 rowFancy(block_row_index + 1, 0, 1, 0, spec_.pix_width);
    case 1:
	 rowFancy(block_row_index + 3, 1, 2, 0, spec_.pix_width);
    case 3:
	 rowFancy(block_row_index + 5, 2, 3, 0, spec_.pix_width);
    case 5:
	 rowFancy(block_row_index + 7, 3, 4, 0, spec_.pix_width);
    }
    // The block is finished, so scan_8 goes on from the next pass.
    pass++;
  }
}
if(!stop_p_)
  scan_8(pass);
// A stop during drawing tells the parent that a new image is needed.
if(stop_p_)
  parent.set_stop_requires_new_image(true);
draw_in_progress_p_ = false;
}
}
