/*
 * Holds the settings for a sequence of fractal images and computes each image's view from them.
 * The caller stores a start FractalSpec (and an end one for ZOOM), sets enabled_p, checks readyP,
 * and then calls advance repeatedly. Each call writes the next panel or frame into a
 * caller-supplied FractalSpec. Panels of the start spec are stepped through before the frame
 * number moves, and frameNumber_ plus the ZOOM, PIVOT or SHIFT choice decide how the view is
 * derived from the start spec. pathname names the output file for the current panel and frame, and
 * manualStep jumps straight to one frame.
 */
package PelvoNia;

public class SeqSpec {

	public static final int ZOOM = 0;
	public static final int PIVOT = 1;
	public static final int SHIFT = 2;
	/**
	 * Divisor that caps color_cycles by depth in advanceTheZoom, so depth 600 allows at most 2
	 * cycles.
	 */
	public static final int NON_BLACKS = 254;
	
	/**
	 * Picks which of the three per-frame computations advance and manualStep apply; any other
	 * value is reported as an internal error.
	 */
	public int choice = ZOOM;
	/**
	 * readyP demands it, advance and manualStep are gated by it, and advance clears it once the
	 * last frame has been passed.
	 */
	public boolean enabled_p = false;
	/**
	 * When set, readyP no longer requires a destination, and progress messages report the finished
	 * frame instead of the one being drawn.
	 */
	public boolean pause_p = false;
	public boolean xFirstInPathname_p = false;
	public boolean advancePanelsBackwards_p = false;
	public boolean advanceRowByRow_p = true;	// Otherwise column by column
	/**
	 * Prefix prepended by pathname; unless paused, readyP wants at least two characters.
	 */
	public String destination = "";
	public int frames = 1;
	/**
	 * Total pivot; frame n turns by n * degrees / frames, so 180 over 4 frames gives 0, 45, 90 and
	 * 135, never the full amount.
	 */
	public double degrees = 180;
	/**
	 * Per-frame distance along the start spec's vz used by SHIFT: frame n is offset by n * shift.
	 */
	public double shift;
	
	/**
	 * Zero-based index of the current frame; it feeds the interpolation fractions, the messages
	 * and pathname.
	 */
	private int frameNumber_;
	/**
	 * Selects pivoting vy instead of vx.
	 */
	private boolean horiz_p_ = false;
	/**
	 * Start and end specs are filled through assignFrom into instances this object creates on
	 * first use, not stored as the caller's references.
	 */
	private FractalSpec startSpec_;
	private FractalSpec endSpec_;
	
	public SeqSpec() {
		}


	/**
	 * Copies the sequence settings. Start and end specs are copied only when their flag is set,
	 * and a null source spec leaves the new one null.
	 */
	public SeqSpec(SeqSpec other, boolean start_too, boolean end_too) {
		choice = other.choice;
		enabled_p = other.enabled_p;
		pause_p = other.pause_p;
		destination = other.destination;
		frames = other.frames;
		degrees = other.degrees;
		shift = other.shift;
		if (start_too) {
			if (other.startSpec() == null) {
				startSpec_ = null;
				}
			else {
				if (startSpec_ == null) {
					startSpec_ = new FractalSpec();
					}
				startSpec_.assignFrom(other.startSpec());
				}
			}
		if (end_too) {
			if (other.endSpec() == null) {
				endSpec_ = null;
				}
			else {
				if (endSpec_ == null) {
					endSpec_ = new FractalSpec();
					}
				endSpec_.assignFrom(other.endSpec());
				}
			}
		}


	/**
	 * Like the copy constructor but also copies the pivot direction and frame number. Existing
	 * spec instances are reused, and an unset flag keeps this object's own spec.
	 */
	public void assignFrom(SeqSpec other, boolean start_too, boolean end_too) {
		choice = other.choice;
		enabled_p = other.enabled_p;
		pause_p = other.pause_p;
		destination = other.destination;
		frames = other.frames;
		degrees = other.degrees;
		shift = other.shift;
		horiz_p_ = other.horiz_p_;
		frameNumber_ = other.frameNumber_;
		if (start_too) {
			if (other.startSpec() == null) {
				startSpec_ = null;
				}
			else {
				if (startSpec_ == null) {
					startSpec_ = new FractalSpec();
					}
				startSpec_.assignFrom(other.startSpec());
				}
			}
		if (end_too) {
			if (other.endSpec() == null) {
				endSpec_ = null;
				}
			else {
				if (endSpec_ == null) {
					endSpec_ = new FractalSpec();
					}
				endSpec_.assignFrom(other.endSpec());
				}
			}
		}


	public boolean horizontalPivotP() {return horiz_p_;}
	public FractalSpec startSpec() {return startSpec_;}
	public FractalSpec endSpec() {return endSpec_;}
	public void setHorizontalPivotP(boolean flag) {horiz_p_ = flag;}


	/**
	 * Null drops the start spec; otherwise values go through assignFrom into the owned instance,
	 * creating it if absent.
	 */
	public void setStartSpec(FractalSpec spec) {
		if (spec == null) {
			startSpec_ = null;
			}
		else {
			if (startSpec_ == null) {
				startSpec_ = new FractalSpec();
				}
			startSpec_.assignFrom(spec);
			}
		}


	public void setEndSpec(FractalSpec spec) {
		if (spec == null) {
			endSpec_ = null;
			}
		else {
			if (endSpec_ == null) {
				endSpec_ = new FractalSpec();
				}
			endSpec_.assignFrom(spec);
			}
		}

	
	/**
	 * Runs the checks in order and returns false at the first one that fails, messaging only when
	 * complain_p is set. A single frame with several panels passes at the frames == 1 test without
	 * any kind-specific check.
	 */
	public boolean readyP(Messenger messenger, boolean complain_p) {
		// SeqDialog leaves a destination of null when its path field is empty.
		if (pause_p == false && (destination == null || destination.length() < 2)) {
			if (complain_p) {
				messenger.message("Need to specify destination pathname.",
									false);
				}
			return false;
			}
		if (enabled_p == false) {
			if (complain_p) {
				messenger.message("Sequence is not initialized.",
									false);
				}
			return false;
			}
		if (startSpec_ == null) {
			if (complain_p) {
				messenger.message("First frame is not initialized.",
									false);
				}
			return false;
			}
		// For example, frames 1 and panels 3 continue and return true just below.
		if (frames <= 1 && startSpec_.panels <= 1) {
			if (complain_p) {
				messenger.message("One sequence frame and one panel " +
									"is not a sequence.", false);
				}
			return false;
			}
		if (frames == 1) {
			return true;
			}
		if (choice == ZOOM) {
			if (endSpec_ == null && complain_p) {
				messenger.message("No final frame chosen for " +
									"ZOOM sequence.", false);
				}
			if (endSpec_ == null) {
				return false;
				}
			return true;
			}
		else if (choice == PIVOT) {
			if (degrees == 0 && complain_p) {
				messenger.message("Total degrees of PIVOT = 0, " +
									"so no sequence.", false);
				}
			if (degrees == 0) {
				return false;
				}
			return true;
			}
		else if (choice == SHIFT) {
			if (shift == 0 && complain_p) {
				messenger.message("Total SHIFT = 0, " +
									"so no sequence.", false);
				}
			if (shift == 0) {
				return false;
				}
			return true;
			}
		else {
			if (complain_p) {
				messenger.message("Internal error in sequence type choice.",
									false);
				}
			return false;
			}
		}


	public void setToFrame(int number) {frameNumber_ = number;}
	
	
	/**
	 * Case-insensitive prefix test; destination must not be null here, since toLowerCase would
	 * throw.
	 */
	public boolean destinationURLP() {
		String pathname = destination.toLowerCase();
		if (pathname.startsWith("http://") ||
			pathname.startsWith("ftp://") ||
			pathname.startsWith("file://")) {
			return true;
			}
		return false;
		}
	
	
	/**
	 * Pads i with zeros to the digit count of maximum: floor(log10) gives digits minus one for
	 * both. Maximum 21 and i 5 gives one zero, "05"; i 0 is treated as one digit, giving "00". A
	 * negative i counts its sign as a character, and a too-wide i gets no padding.
	 */
	private String ZeroPaddedIntString(int i, int maximum) {
		StringBuffer stringBuffer = new StringBuffer(8);
		int maximum_num_chars = (int) Math.floor(Math.log(maximum) /
									Math.log(10.0));
		int num_chars;
		if (i == 0) {
			num_chars = 0;
			}
		else if (i < 0) {
			num_chars = 1 + (int) Math.floor(Math.log(-i) / Math.log(10.0));
			}
		else {
			num_chars = (int) Math.floor(Math.log(i) / Math.log(10.0));
			}
		int num_zeros = maximum_num_chars - num_chars;
		int count;
		for (count = 0; count < num_zeros; count++) {
			stringBuffer.append('0');
			}
		stringBuffer.append(i);
		return stringBuffer.toString();
		}
	
	
	/**
	 * With destination "out/", 3 panels at panel_y 1 and panel_x 2, and ZOOM frame 5 of 21, the
	 * result is "out/y1-x2z05.gif". Panel parts appear only for more than one panel, and frame
	 * parts only for more than one frame.
	 */
	public String pathname(FractalSpec specific) {
		StringBuffer string_buffer = new StringBuffer(8);
		if (specific.panels > 1) {
			if (xFirstInPathname_p) {
				string_buffer.append("x");
				string_buffer.append(ZeroPaddedIntString(
					specific.panel_x, specific.panels));
				string_buffer.append("-");
				}
			string_buffer.append("y");
			string_buffer.append(ZeroPaddedIntString(
				specific.panel_y, specific.panels));
			if (!xFirstInPathname_p) {
				string_buffer.append("-x");
				string_buffer.append(ZeroPaddedIntString(
					specific.panel_x, specific.panels));
				}
			}
		if (frames > 1) {
			if (choice == ZOOM) {
				string_buffer.append("z");
				}
			else if (choice == PIVOT) {
				string_buffer.append("p");
				}
			else if (choice == SHIFT) {
				string_buffer.append("s");
				}
			string_buffer.append(ZeroPaddedIntString(
				frameNumber_, frames));
			}
		string_buffer.append(".gif");
		return destination + string_buffer.toString();
		}


	/**
	 * Returns true when specific holds a new view to draw. Panels are stepped first, and only when
	 * they wrap does the frame number move and the chosen kind recompute the view. Returns false
	 * at the end of the sequence or on error. startSpec_ must be non-null, since it is
	 * dereferenced at once.
	 */
	public boolean advance(
			FractalSpec specific,
			Messenger messenger) {

		final int debug_level = 0;	// Nonzero prints trace messages

		if (startSpec_.panels <= 1 && enabled_p == false) {
			if (debug_level != 0) {
				System.out.println("SeqSpec.advance exit 1f");
				}
			return false;
			}
		if (advanceThePanel(specific, messenger)) {
			if (debug_level != 0) {
				System.out.println("SeqSpec.advance exit 2t");
				}
			return true;
			}
		// With frames 3, after frames 0, 1 and 2 the increment reaches 3, ends the sequence and
		// clears enabled_p.
		frameNumber_++;
		if (frameNumber_ >= frames) {
			if (debug_level != 0) {
				System.out.println("SeqSpec.advance exit 3f");
				}
			enabled_p = false;
			return false;
			}
		if (choice == ZOOM) {
			if (endSpec_ != null) {
				if (debug_level != 0) {
					System.out.println("SeqSpec.advance exit 4");
					}
				return advanceTheZoom(specific, messenger);
				}
			else {
				System.err.println("No final frame given for zoom sequence.");
				return false;
				}
			}
		else if (choice == PIVOT) {
			if (degrees != 0) {
				if (debug_level != 0) {
					System.out.println("SeqSpec.advance exit 5");
					}
				return advanceThePivot(specific, messenger);
				}
			else {
				System.err.println("Zero degrees given for pivot, stopping.");
				return false;
				}
			}
		else if (choice == SHIFT) {
			if (shift != 0) {
				if (debug_level != 0) {
					System.out.println("SeqSpec.advance exit 6");
					}
				return advanceTheShift(specific, messenger);
				}
			else {
				System.err.println("Zero increment given for shift, stopping.");
				return false;
				}
			}
		else {
			messenger.message(
				"Internal error in SeqSpec.advance: choice = " + choice,
				true);
			}
		return false;
		}
	
	
	/**
	 * Sets the frame number to number as given, resets specific from the start spec, then applies
	 * the chosen kind. Proceeds when the start spec has several panels or the sequence is enabled.
	 */
	public boolean manualStep(
				FractalSpec specific,
				int number,
				Messenger messenger) {
		if ((startSpec_ != null && startSpec_.panels > 1) || enabled_p) {
			frameNumber_ = number;
			specific.assign_from(startSpec_);
			if (choice == ZOOM) {
				if (endSpec_ != null) {
					return advanceTheZoom(specific, messenger);
					}
				else {
					System.err.println(
						"No final frame given for zoom sequence.");
					return false;
					}
				}
			else if (choice == PIVOT) {
				if (degrees != 0) {
					return advanceThePivot(specific, messenger);
					}
				else {
					System.err.println(
						"Zero degrees given for pivot, stopping sequence.");
					return false;
					}
				}
			else if (choice == SHIFT) {
				if (shift != 0) {
					return advanceTheShift(specific, messenger);
					}
				else {
					System.err.println(
						"Zero increment given for shift, stopping sequence.");
					return false;
					}
				}
			else {
				messenger.message(
					"Internal error in SeqSpec.advance: choice = " + choice,
					true);
				}
			}
		return false;
		}
	
	
	/**
	 * Walks a panels-by-panels grid and returns false once it has passed the last cell, so the
	 * caller moves to the next frame. Row by row forwards with 2 panels, (x, y) goes (0,0), (1,0),
	 * (0,1), (1,1), then resets to (0,0) and returns false. Backwards mirrors this and resets to
	 * (panels-1, panels-1); column mode swaps the roles of x and y.
	 */
	private boolean advanceThePanel(
			FractalSpec specific,
			Messenger messenger) {
		
		if (startSpec_ == null || startSpec_.panels <= 1) {
			return false;
			}
		if (advanceRowByRow_p) {
			if (advancePanelsBackwards_p) {
				if (specific.panel_x > 0) {
					specific.panel_x--;
					}
				else if (specific.panel_y > 0) {
					specific.panel_y--;
					specific.panel_x = startSpec_.panels - 1;
					}
				else {
					specific.panel_y = startSpec_.panels - 1;
					specific.panel_x = startSpec_.panels - 1;
					return false;
					}
				}
			else {
				if (specific.panel_x < startSpec_.panels - 1) {
					specific.panel_x++;
					}
				else if (specific.panel_y < startSpec_.panels - 1) {
					specific.panel_y++;
					specific.panel_x = 0;
					}
				else {
					specific.panel_y = 0;
					specific.panel_x = 0;
					return false;
					}
				}
			}
		else {
			if (advancePanelsBackwards_p) {
				if (specific.panel_y > 0) {
					specific.panel_y--;
					}
				else if (specific.panel_x > 0) {
					specific.panel_x--;
					specific.panel_y = startSpec_.panels - 1;
					}
				else {
					specific.panel_x = startSpec_.panels - 1;
					specific.panel_y = startSpec_.panels - 1;
					return false;
					}
				}
			else {
				if (specific.panel_y < startSpec_.panels - 1) {
					specific.panel_y++;
					}
				else if (specific.panel_x < startSpec_.panels - 1) {
					specific.panel_x++;
					specific.panel_y = 0;
					}
				else {
					specific.panel_x = 0;
					specific.panel_y = 0;
					return false;
					}
				}
			}
		// Only reached when a new panel was chosen; a wrap returns before this message.
		messenger.message(
			"Beginning panel: vert = " + specific.panel_y
			+ " horiz = " + specific.panel_x,
			false);
		return true;
		}
	
	
	private boolean advanceTheZoom(
			FractalSpec specific,
			Messenger messenger) {
		
		if (pause_p) {
			messenger.message(
				"Frame " + frameNumber_ + " of " + frames + " complete.",
				false);
			}
		else {
			messenger.message(
				"Drawing frame " + (frameNumber_ + 1) + " of " + frames,
				false);
			}
	
		// Both specs are checked before use; losing either ends the sequence.
		boolean STOP_p = false;
		if (startSpec_ == null) {
			STOP_p = true;
			messenger.message(
				"Sequence start frame has been lost.",
				true);
			}
		if (endSpec_ == null) {
			STOP_p = true;
			messenger.message(
				"Sequence end frame has been lost.",
				true);
			}
		if (STOP_p) {
			enabled_p = false;
			return false;
			}
		
		long n = frameNumber_;
		// The last frame, frames - 1, is the end view. Frame 5 of 21 gives fraction 0.25. The field
		// named by rangeOver is skipped here and blended below with an eased weight instead.
		int steps = Math.max(1, frames - 1);
		double fraction = n / (double) steps;
	
		if (startSpec_.rangeOver != FractalSpec.CENTER) {
			specific.center.assign_from(
				startSpec_.center.plus(
				endSpec_.center.minus(startSpec_.center).times_scalar(fraction)));
			}
	
		if (startSpec_.rangeOver != FractalSpec.COEFF) {
			specific.coeff.assign_from(
				startSpec_.coeff.plus(
				endSpec_.coeff.minus(startSpec_.coeff).times_scalar(fraction)));
			}
	
		if (startSpec_.rangeOver != FractalSpec.TRANS) {
			specific.trans.assign_from(
				startSpec_.trans.plus(
				endSpec_.trans.minus(startSpec_.trans).times_scalar(fraction)));
			}
	
		// Linear and truncated: depth 100 to 300 at fraction 0.25 gives 150, and color_cycles
		// becomes min(end's cycles, 150 / 254 = 0).
		specific.depth = (int) (
			startSpec_.depth + fraction * (endSpec_.depth - startSpec_.depth));
		specific.color_cycles = (int) Math.min(
										endSpec_.color_cycles,
										specific.depth / NON_BLACKS);
	
		double theta1;
		double theta2;
	
		// Each view component is treated as the cosine of an angle, and the angle is interpolated.
		// Start 1 to end 0 at fraction 0.5 gives cos(pi/4) = 0.707 rather than 0.5. Components
		// outside -1 to 1 make acos return NaN.
		theta1 = Math.acos(startSpec_.vx.r);
		theta2 = Math.acos(endSpec_.vx.r);
		specific.vx.r = Math.cos(theta1 + (theta2 - theta1) * fraction);
		// In Java, 0.0 == -0.0 is true, so this replaces any zero, whatever its sign, with
		// positive zero.
		if (specific.vx.r == -0.0) {
			specific.vx.r = 0.0;
			}
		theta1 = Math.acos(startSpec_.vx.i);
		theta2 = Math.acos(endSpec_.vx.i);
		specific.vx.i = Math.cos(theta1 + (theta2 - theta1) * fraction);
		if (specific.vx.i == -0.0) {
			specific.vx.i = 0.0;
			}
		theta1 = Math.acos(startSpec_.vx.j);
		theta2 = Math.acos(endSpec_.vx.j);
		specific.vx.j = Math.cos(theta1 + (theta2 - theta1) * fraction);
		if (specific.vx.j == -0.0) {
			specific.vx.j = 0.0;
			}
		theta1 = Math.acos(startSpec_.vx.k);
		theta2 = Math.acos(endSpec_.vx.k);
		specific.vx.k = Math.cos(theta1 + (theta2 - theta1) * fraction);
		if (specific.vx.k == -0.0) {
			specific.vx.k = 0.0;
			}
	
		theta1 = Math.acos(startSpec_.vy.r);
		theta2 = Math.acos(endSpec_.vy.r);
		specific.vy.r = Math.cos(theta1 + (theta2 - theta1) * fraction);
		if (specific.vy.r == -0.0) {
			specific.vy.r = 0.0;
			}
		theta1 = Math.acos(startSpec_.vy.i);
		theta2 = Math.acos(endSpec_.vy.i);
		specific.vy.i = Math.cos(theta1 + (theta2 - theta1) * fraction);
		if (specific.vy.i == -0.0) {
			specific.vy.i = 0.0;
			}
		theta1 = Math.acos(startSpec_.vy.j);
		theta2 = Math.acos(endSpec_.vy.j);
		specific.vy.j = Math.cos(theta1 + (theta2 - theta1) * fraction);
		if (specific.vy.j == -0.0) {
			specific.vy.j = 0.0;
			}
		theta1 = Math.acos(startSpec_.vy.k);
		theta2 = Math.acos(endSpec_.vy.k);
		specific.vy.k = Math.cos(theta1 + (theta2 - theta1) * fraction);
		if (specific.vy.k == -0.0) {
			specific.vy.k = 0.0;
			}
	
		// The range changes geometrically: start * (end/start)^(n/steps). For example, range 4 to
		// 1 over 3 frames gives 2 at frame 1. Both ranges must be positive for the logarithm.
		double	log_range_ratio = Math.log(endSpec_.range / startSpec_.range),
				range = Math.pow(
					Math.E,
					log_range_ratio * n / steps);
		// Adds (end/start)^(i/steps), the range at each frame i from 1 to steps, and keeps the
		// partial sum up to frame n. Their ratio sets how far the rangeOver field has moved, so it
		// moves in proportion to the range covered. Range 4 to 1 over steps 2 gives terms 2 and 1;
		// frame 1 gets 2/3 and sin(pi/3) = 0.866 as transparency. Frame 0 never matches i, so it
		// gets 0.
		double	interpolation = 0,
				relative_distance = 0,
				sum_of_range_logs = 0;
		int	i;
		for (i = 1; i <= steps; i++) {
			sum_of_range_logs += 
						Math.pow(Math.E, log_range_ratio * i / steps);
			if (i == n) {
				interpolation = sum_of_range_logs;
				}
			}
		relative_distance = interpolation * (1.0 / sum_of_range_logs);
		double	obscurity,
				transparency;
		transparency = Math.sin(
						relative_distance * Math.PI / 2);
		obscurity = 1.0 - transparency;
	
		BigQuaternion
			constantDestination,
			constantStartEnd,
			constantEndEnd;
	
		// Anything other than COEFF or TRANS blends the center.
		if (startSpec_.rangeOver == FractalSpec.COEFF) {
			constantDestination = specific.coeff;
			constantStartEnd = startSpec_.coeff;
			constantEndEnd = endSpec_.coeff;
			}
		else if (startSpec_.rangeOver == FractalSpec.TRANS) {
			constantDestination = specific.trans;
			constantStartEnd = startSpec_.trans;
			constantEndEnd = endSpec_.trans;
			}
		else {
			constantDestination = specific.center;
			constantStartEnd = startSpec_.center;
			constantEndEnd = endSpec_.center;
			}
		// When the range shrinks, frame 0 yields the start value and the last frame the end value.
		// Otherwise the weights are applied the other way round.
		if (startSpec_.range > endSpec_.range) {
			constantDestination.assign_from(
				constantStartEnd.times_scalar(obscurity).plus(
				constantEndEnd.times_scalar(transparency)));
			}
		else {
			constantDestination.assign_from(
				constantStartEnd.times_scalar(transparency).plus(
				constantEndEnd.times_scalar(obscurity)));
			}
		specific.range = startSpec_.range * range;
	
		return true;
		}
	
	
	/**
	 * Rotates the start spec's vx, or vy when horiz_p_ is set, about its vz by frameNumber_ *
	 * degrees / frames through FastQuaternion.rotate. Only that one vector of specific is
	 * rewritten.
	 */
	private boolean advanceThePivot(
			FractalSpec specific,
			Messenger messenger) {
		
		FastQuaternion baseV = null;
		FastQuaternion normal = startSpec_.vz;
		if (horiz_p_) {
			baseV = startSpec_.vy;
			}
		else {
			baseV = startSpec_.vx;
			}
	
		if (pause_p) {
			messenger.message(
				"Frame " + frameNumber_ + " of " + frames + " complete.",
				false);
			}
		else {
			messenger.message(
				"Drawing frame " + (frameNumber_ + 1) + " of " + frames,
				false);
			}
	
		double angle = frameNumber_ * degrees / (double) frames;
		if (!horiz_p_) {
			specific.vx.assign_from(
				FastQuaternion.rotate(angle, baseV, normal));
			}
		else {
			specific.vy.assign_from(
				FastQuaternion.rotate(angle, baseV, normal));
			}
	
		return true;
		}
	
	
	/**
	 * Adds vz * (frameNumber_ * shift) to the start spec's field named by rangeOver, so shift 0.1
	 * at frame 5 moves it 0.5 along vz. The scaled vector goes through bigQuaternionValue because
	 * the fields are BigQuaternion.
	 */
	private boolean advanceTheShift(
			FractalSpec specific,
			Messenger messenger) {

		BigQuaternion shiftQuaternion =
							startSpec_.vz.times_scalar(
								frameNumber_ * shift).bigQuaternionValue();

		if (pause_p) {
			messenger.message(
				"Frame " + frameNumber_ + " of " + frames + " complete.",
				false);
			}
		else {
			messenger.message(
				"Drawing frame " + (frameNumber_ + 1) + " of " + frames,
				false);
			}
	
		if (startSpec_.rangeOver == FractalSpec.COEFF) {
			specific.coeff.assign_from(
				startSpec_.coeff.plus(shiftQuaternion));
			}
		else if (startSpec_.rangeOver == FractalSpec.TRANS) {
			specific.trans.assign_from(
				startSpec_.trans.plus(shiftQuaternion));
			}
		else {
			specific.center.assign_from(
				startSpec_.center.plus(shiftQuaternion));
			}
	
		return true;
		}


	}
