package PelvoNia;

import java.awt.Color;

/*	Wraps a set of three scrollbar controls so that a ColorEditor can
	read a color from them and set them from a color, in either RGB
	or HSB terms, without referring to the scrollbars directly. */

class SliderColorControls implements ColorProducer {

ColorEditor				parent;
FlickerlessScrollbar	firstBar,
						secondBar,
						thirdBar;

	
	/**
	 * slidersArray must hold at least three scrollbars, and only the first three are used.
	 */
	SliderColorControls(
				ColorEditor				parent,
				FlickerlessScrollbar[]	slidersArray,
				Color					initialColor) {
		this.parent = parent;
		firstBar = slidersArray[0];
		secondBar = slidersArray[1];
		thirdBar = slidersArray[2];
		setColor(initialColor);
		}


	public Color getColor() {
		int		first = firstBar.getValue(),
				second = secondBar.getValue(),
				third = thirdBar.getValue();
		Color	result;
		if (parent.RGB_p) {
			result = new Color(first, second, third);
			}
		else {
			// Hue is in degrees, saturation and brightness in percent
			float	normFirst = first / (float) 360,
					normSecond = second / (float) 100,
					normThird = third / (float) 100;
			// Color.getHSBColor takes all three values as fractions, so a hue slider at 180 gives
			// 0.5.
			result = Color.getHSBColor(normFirst, normSecond, normThird);
			}
		return result;
		}


	public void setColor(Color color) {
		if (parent.RGB_p) {	// Destination is standard RGB sliders
			// A maximum of 225 marks the plain sliders, which only receive a value. Any other
			// slider is reset through setValues, with values 0 to 255: a scrollbar's value reaches
			// only its maximum less the visible amount, so the maximum adds that amount.
			if (firstBar.getMaximum() == 225) {	// Plain sliders
				firstBar.setValue(color.getRed());
				secondBar.setValue(color.getGreen());	
				thirdBar.setValue(color.getBlue());
				}
			else {	// Has a big increment - i.e., advanced sliders
				firstBar.setValues(color.getRed(), 5, 0, 255 + 5);
				secondBar.setValues(color.getGreen(), 5, 0, 255 + 5);	
				thirdBar.setValues(color.getBlue(), 5, 0, 255 + 5);
				}
			}
		else {	// Destination is HSB sliders
			float[]	HSBValues = null;
			HSBValues = Color.RGBtoHSB(	color.getRed(),
											color.getGreen(),
											color.getBlue(),
											new float[3]);
			// Color.RGBtoHSB gives fractions from 0 to 1. They are scaled to slider units and
			// truncated, so hue 0.5 becomes 180, read back over 360 as getColor does.
			if (firstBar.getMaximum() == 359) {	// Plain sliders
				firstBar.setValue((int) (HSBValues[0] * 360));
				secondBar.setValue((int) (HSBValues[1] * 100));	
				thirdBar.setValue((int) (HSBValues[2] * 100));
				}
			else {	// Advanced sliders, their maxima again adding the visible amount
				firstBar.setValues((int) (HSBValues[0] * 360),
									18,
									0,
									359 + 18);
				secondBar.setValues((int) (HSBValues[1] * 100),	5, 0, 100 + 5);
				thirdBar.setValues((int) (HSBValues[2] * 100), 5, 0, 100 + 5);
				}
			}
		}
		
		
	// Update the slider bars to correspond to a different set
	// of them with the same ancestor.

	void setBars(FlickerlessScrollbar[] controls) {
		// Switching bars leaves their values unchanged. Each new bar is pointed back at this
		// object and the parent.
		firstBar = controls[0];
		secondBar = controls[1];
		thirdBar = controls[2];
		firstBar.setWatcherAndParent(this, parent);
		secondBar.setWatcherAndParent(this, parent);
		thirdBar.setWatcherAndParent(this, parent);
		}


	}
