/*
 * Serves a fixed 20 by 20 image of byte pixel indexes to AWT image consumers. The image counts as
 * ready once a pixel and a color model have both been set, in either order, and it stays ready
 * from then on. Consumers that arrive before that are kept in a queue. After that point,
 * addConsumer delivers the whole image to a consumer at once, and a later startProduction call
 * also serves and removes each queued consumer. produce sends dimensions, properties, color model,
 * hints and all pixels in one call, then marks the image complete.
 */
package PelvoNia;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

public class ThumbNailProducer implements ImageProducer
{
    public final static int size = 20;

    private Vector consumers_ = new Vector();

    private boolean hasPixels_p_ = false;
    private boolean hasColorModel_p_ = false;
    private boolean ready_p_ = false;
    private byte[] pixels_;
    private ColorModel colorModel_;
    private Hashtable properties_ = new Hashtable();

    public ThumbNailProducer() 
    {
        // One byte per pixel, stored row after row, all starting at zero.
        pixels_ = new byte[size * size];
        colorModel_ = null;
    }

    public void setPixel(int x, int y, byte pixel) 
    {
        // Row-major index: x = 3, y = 2 gives 3 + 40 = 43. x and y must both stay in 0..19 for the
        // pixel to land where intended.
        pixels_[x + (y * size)] = pixel;
        hasPixels_p_ = true;
        if ( hasColorModel_p_ )
          ready_p_ = true;
    }

    public void setColorModel(ColorModel colorModel)
    {
        colorModel_ = colorModel;
        hasColorModel_p_ = true;
        if ( hasPixels_p_ )
          ready_p_ = true;
    }

    /**
     * Produce the image for the client
     *
     */

    protected void produce(ImageConsumer consumer)
    {
        // A consumer that asks for the image too early gets an error status instead of pixels.
        if ( ! ready_p_ ) {
            System.err.println( "ThumbNailProducer.produce"
                                +" but not ready." );
            consumer.imageComplete(ImageConsumer.IMAGEERROR);
            return;
        }

        consumer.setDimensions( size, size );
        consumer.setProperties( properties_ );
        consumer.setColorModel( colorModel_ );
        consumer.setHints( ImageConsumer.SINGLEPASS 
                           | ImageConsumer.SINGLEFRAME );

        // Offset 0 and scansize 20 match the row-major layout used by setPixel.
        consumer.setPixels( 0, 0, size, size, colorModel_, pixels_, 0, size);  
        consumer.imageComplete( ImageConsumer.STATICIMAGEDONE );
    }

    public synchronized void startProduction( ImageConsumer consumer )
    {
        if ( consumer == null ) {
            return;
        }
        // addConsumer already produces for this consumer once the image is ready. It is queued
        // only before that.
        addConsumer(consumer);
        if ( ! ready_p_ ) {
            System.err.println( "ThumbNailProducer.startProduction" 
                                + " but not ready." );
            return;
        }

        if ( consumers_.size() == 0 ) {
            return;
        }
        // Walks the queue from its end so that removing a served consumer does not shift entries
        // still to be visited. The bound check skips an index the queue no longer reaches if the
        // queue shrank in the meantime.
        for ( int i = consumers_.size(); i > 0; i-- )
          if ( i - 1 < consumers_.size() ) {
              ImageConsumer ic =
                (ImageConsumer)consumers_.elementAt(i-1);
              produce(ic);
              consumers_.removeElement(ic);
          }    
    }


    /**
     * Resend the entire image in top-down, left-right order.
     *
     */
    public void requestTopDownLeftRightResend( ImageConsumer consumer )
    {  
        // Does nothing until the image is ready. Otherwise it repeats the delivery that produce
        // makes, with the top-down hint added, but it sends no completion status.
        if (! ready_p_) {
            return;
        }

        consumer.setDimensions( size, size );
        consumer.setProperties( properties_ );
        consumer.setColorModel( colorModel_ );
        consumer.setHints( ImageConsumer.TOPDOWNLEFTRIGHT 
                           | ImageConsumer.SINGLEPASS 
                           | ImageConsumer.SINGLEFRAME);
        consumer.setPixels( 0, 0, size, size, colorModel_, pixels_, 0, size);
    }

    public 
    synchronized void addConsumer( ImageConsumer consumer )
    {
        if ( ready_p_ ) {
            produce(consumer);
        } else {
            if ( ! consumers_.contains(consumer) ) {
                consumers_.addElement(consumer);
            }
        }
    }

    public synchronized boolean isConsumer( ImageConsumer consumer )
    {
        // Only consumers still waiting in the queue count; a consumer that has already been served
        // was removed or never queued, so it reports false.
        return consumers_.contains(consumer);
    }

    public synchronized void removeConsumer( ImageConsumer consumer )
    {
        consumers_.removeElement(consumer);
    }

}
