package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

public class CpxZ0 extends JQLooper{
	public int loop(FastQuaternion Epq_z0, FastQuaternion Epq_c, FastQuaternion Epq_t, int Epq_max ){return 0;}
	public boolean acceptsTrapGif(){return true;}
	public String rString(){ return "real";}
	public String iString(){ return "i";}
	public String jString(){ return "-/rmid/cclk";}
	public String kString(){ return "bg/imid/size";}

	// Image trap on the standard Mandelbrot iteration, using C*Z0 + T as the added constant.
	// Returns the trap image's color index on a hit, otherwise z.k.
	public int trapLoop(FastQuaternion z, FastQuaternion c, FastQuaternion t, int max, TrapFrame tf ){
		// Set up standard GIF values.
		tf.setCenter(c.j , c.k);
		tf.setRotation(t.j);

		double size = t.k;
		if( t.k == 0) size = 1.0;// t.k is size
		if( ! tf.setRange(size))
			return (int) z.k;
	
		// z.k is return value if not hit...
	
		double xr = size/1.41, xi = size*tf.height()/(1.41*tf.width());
		// Remember z is an INITIAL value.
		FastQuaternion x = new FastQuaternion(z);
		// j and k are cleared so only z.r and z.i enter the product with c.
		x.j = 0.0; x.k = 0;
		FastQuaternion zt = c.times(x).plus(t);
		double zzr = z.r, zzi = z.i;
		double cr = zt.r, ci = zt.i;
  	double zr_sq = zzr*zzr, zi_sq = zzi*zzi;  // squares of the z components
	
  	for (int count = 1; count < max; count++){
			// zzi is updated first because it needs the old zzr; zr_sq and zi_sq still hold the
			// old squares here.
			zzi = 2*zzr*zzi + ci; zzr = zr_sq - zi_sq + cr; // Mandelbrot std
  		zr_sq = zzr*zzr;
  		zi_sq = zzi*zzi;

			// Draw image trap
  		if( Math.abs((zzr -c.j)) <=  xr && Math.abs(zzi - c.k) <= xi && tf.hitP(zzr, zzi))
				return tf.hitColorMapIndex();
  		// test for divergence
  		if( (zr_sq + zi_sq) >= 4.0)  return  (int)z.k;
  	}//loop
  	return (int)z.k;
	}//trapLoop
}//CpxZ0
