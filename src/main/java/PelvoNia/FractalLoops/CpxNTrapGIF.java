package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

public class CpxNTrapGIF extends JQLooper{
	/**
	 * Always returns 0; the iteration for this class lives in trapLoop.
	 */
	public int loop(FastQuaternion Epq_z0, FastQuaternion Epq_c, FastQuaternion Epq_t, int Epq_max ){return 0;}
	public boolean acceptsTrapGif(){return true;}

	public String formulaString(){
		return "Z(n+1) = Z(n)^n + C*Z(0) + T";}
	public FastQuaternion q1Init(){ return new FastQuaternion(0.0, 0.0, 4.0, 0.0);}
	public FastQuaternion q2Init(){ return new FastQuaternion(1.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q3Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.18);}
	public String docString(){return "This is an Image Trap loop.\n" + 
																	 "Load a GIF file for the trap.  Transparency is honored.\n" + 
																	 "Ret is the color map index returned if the depth is reached." +
																	 "R and Imid set the position of the image.\n" +
																	 "Cclk is a degrees rotation of the image.\n" +
																	 "Size is the size of the embedded image.";}
	public String q1String(){ return "Z(0)//n/ret";}
	public String q2String(){ return "C//Rmid/Imid";}
	public String q3String(){ return "T//cclk/size";}

	// Image trap for z^n in the complex plane.
	// Returns the trap image's color index on a hit, otherwise z.k.
	public int trapLoop(FastQuaternion z, FastQuaternion c, FastQuaternion t, int max, TrapFrame tf ){
		// Copy attributes from q's to TrapFrame.
		tf.setCenter(c.j, c.k);
		tf.setRotation(t.j);
		double size = t.k;
		if( t.k == 0) size = 0.18;// t.k is size
		// If the frame rejects the size, no iteration runs and z.k is the color index.
		if( ! tf.setRange(size))
			return (int) z.k;
		// Now compute size in complex coords.
		size = size*tf.radius();
		
  	// z, c & t are converted to complex form.
		Complex cpxZ = new Complex(z.r, z.i);
  	Complex cpxC = new Complex(c.r, c.i);
		Complex t_used = new Complex(t.r, t.i).plus_equal(cpxC.times_equal(cpxZ));
  	int e = (int) z.j;  // Exponent from z.j, e.g. z^3 when z.j = 3
	
  	for (int count = 1; count < max; count++){
  		// After each step the cheap box around (c.j, c.k) is checked first, and && skips hitP
  		// outside it. There is no escape test, so unless the image is hit, all max-1 steps run.
  		cpxZ.assign_from( cpxZ.toPower( e ).plus_equal(t_used));
  		// Check limit
  		if( Math.abs((cpxZ.r -c.j)) <=  size && Math.abs(cpxZ.i - c.k) <= size && tf.hitP(cpxZ.r, cpxZ.i)) return tf.hitColorMapIndex();
  	}//loop
  	// z.k is cut to an int, so 3.9 gives index 3.
  	return(int) z.k;
	}//end trapLoop
}//CpxNTrapGIF
