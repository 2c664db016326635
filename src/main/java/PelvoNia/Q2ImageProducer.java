/*
 * Renders one panel of a quaternion fractal, row by row, by mapping each pixel to a quaternion
 * point, running the inherited loop function on it and handing the result to pixout.
 * call_loop_function and call_big_loop_function may sample several sub-points per pixel and keep
 * the sample nearest their mean. The fast path reuses shared scratch quaternions (coeffFast,
 * xFast, leftFast, pointFast, transFast), so its methods overwrite each other's scratch values.
 * computeLoxEtc must run before any row is drawn, because it sets lox, hiy, incx, incy and their
 * fast copies; scan calls it on the first pass, then resumes from last_row_drawn_ through rowFancy
 * and scan_8.
 */
package PelvoNia;

import java.awt.Image;
import java.util.Vector;

/**
 * Relies on fields and helpers inherited from Q1ImageProducer, such as spec_, loop_function,
 * guide, stop_p_, pixout and the reverseLoops conversions.
 */
class Q2ImageProducer extends Q1ImageProducer {

    Q2ImageProducer(FractalSpec s, JQCanvas p) {
        super(s,p);
    }

    /**
     * Same as the other constructor, but also passes an existing Image up to Q1ImageProducer.
     */
    Q2ImageProducer(Image i, FractalSpec s, JQCanvas p) {
        super(i,s,p);
    }

    /**
     * With one point per pixel the loop runs once. Otherwise it samples a 2-point, 2x2 or 3x3
     * pattern inside the pixel and returns the sample closest to their mean, so the result is
     * always one of the computed values rather than a blend.
     */
    public double call_loop_function(FastQuaternion center,FastQuaternion point,FastQuaternion trans,int depth) {
        if (spec_.pts_per_pixel == 1) {
            return loop_function.loop(center,point,trans,depth);
        } else {
            // The sample position p is moved with plus_equal below, so it is built from point
            // instead of moving point itself.
            FastQuaternion p = new FastQuaternion(point);
            Vector v = new Vector(9);
            double d = 0.0;
            if (spec_.pts_per_pixel == 2) {
                // Two samples: one at the pixel's corner and one half a step along both x and y.
                // For example, an incx step of 0.01 gives qx = 0.005.
                FastQuaternion qx = incxFast.times_scalar(0.5);
                FastQuaternion qy = incyFast.times_scalar(0.5);
                d = loop_function.loop(center,p,trans,depth);
                v.addElement(new Double(d));
                p.plus_equal(qx).plus_equal(qy);
                d = loop_function.loop(center,p,trans,depth);
                v.addElement(new Double(d));
            } else if (spec_.pts_per_pixel <= 4) {
                FastQuaternion qx = incxFast.times_scalar(0.5);
                FastQuaternion qy = incyFast.times_scalar(0.5);
                FastQuaternion q2 = p.plus(qx);
                for (int yi=0; yi<2; ++yi) {
                    d = loop_function.loop(center,p,trans,depth);
                    v.addElement(new Double(d));
                    d = loop_function.loop(center,q2,trans,depth);
                    v.addElement(new Double(d));
                    // The last row of samples needs no further y step.
                    if (yi != 1) {
                        p.plus_equal(qy);
                        q2.plus_equal(qy);
                    }
                }
            } else if (spec_.pts_per_pixel > 4) {
                // A 3x3 grid at offsets 0, 1/3 and 2/3 of a pixel step on each axis, giving nine
                // samples.
                FastQuaternion qx = incxFast.times_scalar(0.333333333333);
                FastQuaternion qy = incyFast.times_scalar(0.333333333333);
                FastQuaternion q2 = p.plus(qx);
                FastQuaternion q3 = q2.plus(qx);
                for (int yi=0; yi<3; ++yi) {
                    d = loop_function.loop(center,p,trans,depth);
                    v.addElement(new Double(d));
                    d = loop_function.loop(center,q2,trans,depth);
                    v.addElement(new Double(d));
                    d = loop_function.loop(center,q3,trans,depth);
                    v.addElement(new Double(d));
                    if (yi != 2) {
                        p.plus_equal(qy);
                        q2.plus_equal(qy);
                        q3.plus_equal(qy);
                    }
                }
            }
            //now find avg then closest to avg
            int size = v.size();
            // Worked example: samples 2, 4 and 9 average to 5; 4 is nearest (distance 1), so 4 is
            // returned. Because of the strict less-than, a tie keeps the earlier sample.
            if (size > 0) {
                double avg = 0.0;
                for (int i=0; i<size; ++i) {
                    avg += ((Double)v.elementAt(i)).doubleValue();
                }
                avg = avg / size;
                double closest = ((Double)v.firstElement()).doubleValue();
                for (int j=1; j<size; ++j) {
                    double v2 = ((Double)v.elementAt(j)).doubleValue();
                    if (java.lang.Math.abs(v2-avg) < java.lang.Math.abs(closest-avg)) {
                        closest = v2;
                    }
                }
                // Math.round returns a long, which is widened back to double on return.
                if (spec_.colorsIs256_p) {
                    //ensure it is a discrete value for use in
                    //packPixels256
                    return java.lang.Math.round(closest);
                } else {
                    return closest;
                }
            } else {
                parent.message("Q2ImageProducer::call_loop_function"+
                               " error: "+spec_.pts_per_pixel,true);
                return loop_function.loop(center,p,trans,depth);
            }
        }
    }

    /**
     * Mirrors call_loop_function for the arbitrary-precision path, using incx/incy and bigLoop
     * instead of the fast quaternions.
     */
    public double call_big_loop_function(BigQuaternion center,BigQuaternion point,
                                  BigQuaternion trans,int depth) {
        if (spec_.pts_per_pixel == 1) {
            return loop_function.bigLoop(center,point,trans,depth);
        } else {
            BigQuaternion p = new BigQuaternion(point);
            Vector v = new Vector(9);
            double d = 0.0;
            if (spec_.pts_per_pixel == 2) {
                BigQuaternion qx = incx.times_scalar(0.5);
                BigQuaternion qy = incy.times_scalar(0.5);
                d = loop_function.bigLoop(center,p,trans,depth);
                v.addElement(new Double(d));
                p.plus_equal(qx).plus_equal(qy);
                d = loop_function.bigLoop(center,p,trans,depth);
                v.addElement(new Double(d));
            } else if (spec_.pts_per_pixel <= 4) {
                BigQuaternion qx = incx.times_scalar(0.5);
                BigQuaternion qy = incy.times_scalar(0.5);
                BigQuaternion q2 = p.plus(qx);
                for (int yi=0; yi<2; ++yi) {
                    d = loop_function.bigLoop(center,p,trans,depth);
                    v.addElement(new Double(d));
                    d = loop_function.bigLoop(center,q2,trans,depth);
                    v.addElement(new Double(d));
                    if (yi != 1) {
                        p.plus_equal(qy);
                        q2.plus_equal(qy);
                    }
                }
            } else if (spec_.pts_per_pixel > 4) {
                BigQuaternion qx = incx.times_scalar(0.333333333333);
                BigQuaternion qy = incy.times_scalar(0.333333333333);
                BigQuaternion q2 = p.plus(qx);
                BigQuaternion q3 = q2.plus(qx);
                for (int yi=0; yi<3; ++yi) {
                    d = loop_function.bigLoop(center,p,trans,depth);
                    v.addElement(new Double(d));
                    d = loop_function.bigLoop(center,q2,trans,depth);
                    v.addElement(new Double(d));
                    d = loop_function.bigLoop(center,q3,trans,depth);
                    v.addElement(new Double(d));
                    if (yi != 2) {
                        p.plus_equal(qy);
                        q2.plus_equal(qy);
                        q3.plus_equal(qy);
                    }
                }
            }
            //now find avg then closest to avg
            int size = v.size();
            if (size > 0) {
                double avg = 0.0;
                for (int i=0; i<size; ++i) {
                    avg += ((Double)v.elementAt(i)).doubleValue();
                }
                avg = avg / size;
                double closest = ((Double)v.firstElement()).doubleValue();
                for (int j=1; j<size; ++j) {
                    double v2 = ((Double)v.elementAt(j)).doubleValue();
                    if (java.lang.Math.abs(v2-avg) < java.lang.Math.abs(closest-avg)) {
                        closest = v2;
                    }
                }
                if (spec_.colorsIs256_p) {
                    //ensure it is a discrete value for use in
                    //packPixels256
                    return java.lang.Math.round(closest);
                } else {
                    return closest;
                }
            } else {
                parent.message("Q2ImageProducer::call_big_loop_function"+
                               " error: "+spec_.pts_per_pixel,true);
                return loop_function.bigLoop(center,p,trans,depth);
            }
        }
    }

    //--------------------
    //these routine do a small portion of the
    //work of scan prepare the way so to speak:

    void rowSimple(int y,int level,boolean parent_not_yet_finished) {
        // Computes every pixel of row y with no guide rows. If stop_p_ is set mid-row, it returns
        // before last_row_drawn_ is updated, so the row counts as not drawn.
        if (loop_function.bigLoop_p()) {
            // b = hiy - y*incy is this row's vertical offset; each pixel point is lox + x*incx +
            // b.
            BigQuaternion b = hiy.minus(incy.times_scalar(y));
            for (int x=0; x<spec_.pix_width; ++x) {
                BigQuaternion p = lox.plus(incx.times_scalar(x)).plus(b);
                double d = call_big_loop_function(spec_.center,p,spec_.trans,
                                                  spec_.depth);
                if (spec_.colorsIs256_p) {
                    pixout(x,y,reverseLoops256(spec_.depth,d),
                           level,parent_not_yet_finished);
                } else {
                    pixout(x,y,reverseLoopsMillions(spec_.depth,d),
                           level,parent_not_yet_finished);
                }
                if (stop_p_) {
                    return;
                }
            }
        } else {
            //b= high_y - y_z * incy_z

            coeffFast.assign_from(incyFast).times_scalar_n(y);
            // coeffFast holds y*incyFast at this point, so yFast becomes the row offset, and
            // leftFast = lox + offset is the point of pixel 0 in this row.
            yFast.assign_from(hiyFast).minus_equal(coeffFast);
            leftFast.assign_from(loxFast).plus_equal(yFast);
            coeffFast.assign_from(leftFast);
            // The centre and trans quaternions do not change across the row, so they are copied
            // into scratch once, before the loop.
            pointFast.assign_from(specPoint);
            transFast.assign_from(specTrans);
            for (int xi=0; xi<spec_.pix_width; ++xi) {
                //p= lox + x_z * incx_z;
                xFast.assign_from(incxFast).times_scalar_n(xi);
                // coeffFast is rebuilt from leftFast plus xi*incxFast for every pixel, rather than
                // being stepped from the previous pixel.
                coeffFast.assign_from(leftFast).plus_equal(xFast);
                double d = call_loop_function(pointFast,coeffFast,transFast,
                                              spec_.depth);
                if (spec_.colorsIs256_p) {
                    pixout(xi,y,reverseLoops256(spec_.depth,d),
                           level,parent_not_yet_finished);
                } else {
                    pixout(xi,y,reverseLoopsMillions(spec_.depth,d),
                           level,parent_not_yet_finished);
                }
                if (stop_p_) {
                    return;
                }
            }
        }
        // Only set after the whole row is done; scan reads it to decide where the next pass
        // resumes.
        last_row_drawn_ = y;
        try {
            // A one-nanosecond sleep gives other threads a chance to run between rows; any
            // throwable from it is ignored.
            Thread.sleep(0,1);
        } catch (Throwable e) {}
    }

    //the following routines should only be called behind the scenes
    //of rowFancy so that where_not_yet_finished remains one step
    //ahead of pixout's.

    int guidedFillLeft(BigQuaternion b,int edge,int x,int y,
                                     int guide1,int guide2) {
        // Walks left from x, computing pixels, until a pixel's value equals the values of both
        // guide rows guide1 and guide2 at that column, or x reaches edge. Returns the last column
        // computed.
        double min;
        // Midpoint row between the guides; for example, guide1=2 and guide2=4 give 3. The guides
        // count as unfinished only when a row lies between them (2 < 3 here). With guide1=0 and
        // guide2=1 the flag is false.
        int where_not_yet_finished = (int)java.lang.Math.floor((guide1+guide2) / 2);
        boolean parent_not_yet_finished = (guide1 < guide2-1);
        // x is bumped first so the pre-decrement in the do loop makes the first computed pixel the
        // original x.
        x++;
        if (loop_function.bigLoop_p()) {
            // p starts one incx step right of the original x, and minus_equal moves it back before
            // each sample, keeping p in step with x.
            BigQuaternion p = lox.plus(incx.times_scalar(x)).plus(b);
            do {
                --x;
                p.minus_equal(incx);
                double d = call_big_loop_function(spec_.center,p,spec_.trans,
                                                  spec_.depth);
                if (spec_.colorsIs256_p) {
                    min = pixout(x,y,reverseLoops256(spec_.depth,d),
                                 where_not_yet_finished,
                                 parent_not_yet_finished);
                } else {
                    min = pixout(x,y,reverseLoopsMillions(spec_.depth,d),
                                 where_not_yet_finished,
                                 parent_not_yet_finished);
                }
            }
            // Stops at the first pixel that matches both guides at the same column. Columns down
            // to edge are always computed if no match occurs.
            while ((x > edge) && (min != guide.aref(guide1,x) ||
                                  min != guide.aref(guide2,x)));
        } else {
            //b= high_y - y_z * incy_z
            //leftFast= lox + b
            pointFast.assign_from(specPoint);
            // The big row offset b is converted to a fast quaternion once per call, not once per
            // pixel.
            leftFast.assign_from(loxFast).plus_equal(b.fastQuaternionValue());
            transFast.assign_from(specTrans);
            do {
                --x;
                //p= lox + x_z * incx_z + b
                xFast.assign_from(incxFast).times_scalar_n(x);
                coeffFast.assign_from(leftFast).plus_equal(xFast);
                double d = call_loop_function(pointFast,coeffFast,transFast,
                                              spec_.depth);
                if (spec_.colorsIs256_p) {
                    min = pixout(x,y,reverseLoops256(spec_.depth,d),
                                 where_not_yet_finished,
                                 parent_not_yet_finished);
                } else {
                    min = pixout(x,y,reverseLoopsMillions(spec_.depth,d),
                                 where_not_yet_finished,
                                 parent_not_yet_finished);
                }
            }
            while ((x > edge) && (min != guide.aref(guide1,x) ||
                                  min != guide.aref(guide2,x)));
        }
        return x;
    }

    /**
     * Walks right from x until a pixel matches both guides at its own column and at both
     * neighbours, or x reaches edge-1. Returns one past the last computed column; stopping at once
     * on x=5 returns 6.
     */
    int guidedFillRight(BigQuaternion b,int x,int y,
                                      int guide1,int guide2,int edge) {
        double min;
        int where_not_yet_finished = (int)java.lang.Math.floor((guide1+guide2) / 2);
        boolean parent_not_yet_finished = (guide1 < guide2-1);
        boolean guard1,guard2;
        // Pre-decremented so the loop's first x++ computes the original x.
        x--;
        if (loop_function.bigLoop_p()) {
            BigQuaternion p = lox.plus(incx.times_scalar(x)).plus(b);
            do {
                x++;
                p.plus_equal(incx);
                double d = call_big_loop_function(spec_.center,p,spec_.trans,
                                                  spec_.depth);
                if (spec_.colorsIs256_p) {
                    min = pixout(x,y,reverseLoops256(spec_.depth,d),
                                 where_not_yet_finished,
                                 parent_not_yet_finished);
                } else {
                    min = pixout(x,y,reverseLoopsMillions(spec_.depth,d),
                                 where_not_yet_finished,
                                 parent_not_yet_finished);
                }
                // guard1 tests the left neighbour against both guides; x == 0 counts as matching
                // and keeps aref from being asked for column -1.
                guard1 = (x == 0 || (min == guide.aref(guide1,x-1) &&
                                     min == guide.aref(guide2,x-1)));
                // guard2 does the same for the right neighbour, treating column edge-1 as
                // matching.
                guard2 = (x == edge-1 || (min == guide.aref(guide1,x+1) &&
                                          min == guide.aref(guide2,x+1)));
            }
            // The walk continues while any of the four conditions fails; edge-1 is the last column
            // it can reach.
            while ((x < edge-1) && (!guard1 || min != guide.aref(guide1,x) ||
                                    min != guide.aref(guide2,x) || !guard2));
        } else {
            //b= high_y - y_z * incy_z
            //leftFast= lox + b
            pointFast.assign_from(specPoint);
            leftFast.assign_from(loxFast).plus_equal(b.fastQuaternionValue());
            transFast.assign_from(specTrans);
            do {
                x++;
                //p= lox + x_z * incx_z + b
                xFast.assign_from(incxFast).times_scalar_n(x);
                coeffFast.assign_from(leftFast).plus_equal(xFast);
                double d = call_loop_function(pointFast,coeffFast,transFast,
                                              spec_.depth);
                if (spec_.colorsIs256_p) {
                    min = pixout(x,y,reverseLoops256(spec_.depth,d),
                                 where_not_yet_finished,
                                 parent_not_yet_finished);
                } else {
                    min = pixout(x,y,reverseLoopsMillions(spec_.depth,d),
                                 where_not_yet_finished,
                                 parent_not_yet_finished);
                }
                guard1 = (x == 0 || (min == guide.aref(guide1,x-1) &&
                                     min == guide.aref(guide2,x-1)));
                guard2 = (x == edge-1 || (min == guide.aref(guide1,x+1) &&
                                          min == guide.aref(guide2,x+1)));
            }
            while ((x < edge-1) && (!guard1 || min != guide.aref(guide1,x) ||
                                    min != guide.aref(guide2,x) || !guard2));
        }
        // Returning x + 1 tells the caller where the uncomputed span starts.
        return x + 1;
    }

    /**
     * Computes the single pixel (x, y) and returns pixout's value. Unlike the fill methods, it
     * leaves where_not_yet_finished at 0 when the guide rows are adjacent.
     */
    double singlePoint(BigQuaternion b,int x,int y,int guide1,int guide2) {
        double min = 0.0;
        boolean parent_not_yet_finished = (guide1 < guide2-1);
        int where_not_yet_finished = 0;
        if (parent_not_yet_finished) {
            where_not_yet_finished = (int)java.lang.Math.floor((guide1+guide2) / 2);
        }
        if (loop_function.bigLoop_p()) {
            BigQuaternion p = lox.plus(incx.times_scalar(x)).plus(b);
            double d = call_big_loop_function(spec_.center,p,spec_.trans,
                                              spec_.depth);
            if (spec_.colorsIs256_p) {
                min = pixout(x,y,reverseLoops256(spec_.depth,d),
                             where_not_yet_finished,parent_not_yet_finished);
            } else {
                min = pixout(x,y,reverseLoopsMillions(spec_.depth,d),
                             where_not_yet_finished,parent_not_yet_finished);
            }
        } else {
            pointFast.assign_from(specPoint);
            //p= lox + x_z * incx_z + b
            coeffFast.assign_from(incxFast).times_scalar_n(x).plus_equal(loxFast).plus_equal(b.fastQuaternionValue());
            transFast.assign_from(specTrans);
            double d = call_loop_function(pointFast,coeffFast,transFast,spec_.depth);
            if (spec_.colorsIs256_p) {
                min = pixout(x,y,reverseLoops256(spec_.depth,d),
                             where_not_yet_finished,parent_not_yet_finished);
            } else {
                min = pixout(x,y,reverseLoopsMillions(spec_.depth,d),
                             where_not_yet_finished,parent_not_yet_finished);
            }
        }
        return min;
    }

    /**
     * Derives pixel geometry for the current panel from spec_. width and height span all panels,
     * minus one. Both incx and incy divide range by width, so x and y use the same step size. For
     * example, pix_width 100 and 2 panels give width 199; with range 2 each step is 2/199 along
     * vx.
     */
    protected void computeLoxEtc() {
        int width =  spec_.pix_width*spec_.panels - 1;
        int height = spec_.pix_height*spec_.panels - 1;
        incx.assign_from(spec_.vx.times_scalar(spec_.range / width).bigQuaternionValue());
        incy.assign_from(spec_.vy.times_scalar(spec_.range / width).bigQuaternionValue());
        //upper left corner of upper left pixel in whole
        //fractal image.
        //coeff is the center of the fractal
        //incx is the step to move WITHIN THE FRACTAL from pixel to pixel
        //focal_x is a multiple of incx used for moving between panels.
        //focal_y*incy will be the coordinate at the top-left
        //corner of the pixel array for this panel
        int focal_x = width/-2 + spec_.panel_x*spec_.pix_width;
        // lox = coeff + focal_x*incx is the point of column 0 in this panel. With width 199 and
        // pix_width 100, 199/-2 truncates to -99, so panel_x 0 gives -99 and panel_x 1 gives 1.
        lox.assign_from(spec_.coeff.plus(incx.times_scalar(focal_x)));
        // With height 199, 199/2 is 99; panel_y 0 gives 99 and panel_y 1 gives -1. hiy does not
        // include coeff; that enters through lox when a point is summed.
        int focal_y = height/2 - spec_.panel_y*spec_.pix_height;
        hiy.assign_from(incy.times_scalar(focal_y));
        // The fast copies feed the fast-quaternion path, so they are refreshed here whenever the
        // big values change.
        loxFast = lox.fastQuaternionValue();
        hiyFast = hiy.fastQuaternionValue();
        incxFast = incx.fastQuaternionValue();
        incyFast = incy.fastQuaternionValue();
        // clump is recomputed along with the geometry, so it follows the current depth and
        // color_cycles.
        clump =  spec_.depth / (spec_.color_cycles * NON_BLACKS);
    }

    /**
     * Draws the next part of the image. The first call sets up geometry and draws row 0; later
     * calls finish the current 8-row block from last_row_drawn_ and then hand over to scan_8.
     */
    protected void scan() {
        // A call made while a draw is under way returns at once and draws nothing.
        if (draw_in_progress_p_) {
            return;
        }
        //draw_in_progress_p_ built like semaphore:
        draw_in_progress_p_ = true;
        int maxy = 0;
        int last_scan_level = 0;
        if (last_row_drawn_ == -1) {
            computeLoxEtc();
            rowSimple(0,0,true);
        } else {
            // Integer division picks the 8-row block of the last drawn row. For example,
            // last_row_drawn_ 13 gives 12/8 = 1, so min = 8 and s_y = 5. For row 0, -1/8 truncates
            // to 0.
            last_scan_level = (int)java.lang.Math.floor((last_row_drawn_ - 1) / 8);
            final int min = 8 * last_scan_level;
            final int s_y = last_row_drawn_ % 8;
            // Continues only if rows remain and no stop was requested; otherwise the flag is
            // cleared and scan returns.
            if (((last_row_drawn_ < spec_.pix_height - 2) || (spec_.pix_height == last_row_drawn_ + 1)) && !stop_p_) {
                // The block is finished here only if all 8 of its rows fit within pix_height.
                if (min + 8 <= spec_.pix_height) {
                    // The cases have no breaks on purpose: entry at s_y runs every later case,
                    // drawing the block's rows in the order 4, 2, 6, 1, 3, 5, 7 from wherever the
                    // last pass stopped. For example, last_row_drawn_ 12 gives min 8 and s_y 4, so
                    // rows 10, 14, 9, 11, 13 and 15 follow. An s_y of 7 matches only default and
                    // draws nothing.
                    switch (s_y) {
                    case 0:
                        maxy = min + 4;
                        rowFancy(maxy,0,4,0,spec_.pix_width);
                    case 4:
                        maxy = min + 2;
                        rowFancy(maxy,0,2,0,spec_.pix_width);
                    case 2:
                        maxy = min + 6;
                        rowFancy(maxy,2,4,0,spec_.pix_width);
                    case 6:
                        maxy = min + 1;
                        rowFancy(maxy,0,1,0,spec_.pix_width);
                    case 1:
                        maxy = min + 3;
                        rowFancy(maxy,1,2,0,spec_.pix_width);
                    case 3:
                        maxy = min + 5;
                        rowFancy(maxy,2,3,0,spec_.pix_width);
                    case 5:
                        maxy = min + 7;
                        rowFancy(maxy,3,4,0,spec_.pix_width);
                    default:
                    }
                    // The block is now complete, so scan_8 starts from the next level.
                    last_scan_level++;
                }
            } else {
                draw_in_progress_p_ = false;
                return;
            }
        }
        if (!stop_p_) {
            // scan_8 is called only when no stop is pending.
            scan_8(last_scan_level);
        }
        if (stop_p_) {
            // Tells the parent that a stopped draw needs a new image.
            parent.set_stop_requires_new_image(true);
        }
        // Cleared on every path that reaches the end, so the next scan call is allowed to run.
        draw_in_progress_p_ = false;
    }

}
