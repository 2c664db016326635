/*
 * Iterates z -> z^2 + c under the Tetra product, where c is the product of Z0 and m plus C. Points
 * whose orbit enters a trap near r = -0.1 or i = -0.1 with small j and k get a scaled value;
 * escapes return the iteration count.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Tetra2AxisTrap extends Tetra {
    

  public int loop(FastQuaternion z0, FastQuaternion m, FastQuaternion C, int IterLimit) {
    // The trap size comes from C.k, which is then cleared so that it does not enter c; the
    // caller's C is changed.
    double axisTrapSize = C.k;
    C.k = 0.;

    FastQuaternion c, z;
    int i;
    c = new FastQuaternion(z0);
    c.assign_from(unique_times_equal(c,m).plus(C));

    z = new FastQuaternion(z0);
    boolean DEBUG = (z0.r == z0.i);
	   
    for(i = 1; i < IterLimit; i++) {
      if (DEBUG) System.out.print("Tetra2AxisTrap i = "+ i+ " Q0 = " + z + " ");
      boolean closeToAxis = ((Math.abs(z.j) + Math.abs(z.k)) < axisTrapSize);
      if (closeToAxis && (Math.abs(z.r + 0.1) < axisTrapSize)) {
        if (DEBUG) System.out.println("Tetra2AxisTrap success R i = "+ i + " Q0 = " + z);
        // Scales the offset into [0, IterLimit). Example: size 0.05, r = -0.075 and IterLimit 100
        // give 0.025*100/0.05 = 50.
        return (int)Math.abs(((z.r+0.1) * IterLimit)/axisTrapSize);
        }
      if (closeToAxis && (Math.abs(z.i+0.1) < axisTrapSize)) {
        if (DEBUG) System.out.println("Tetra2AxisTrap success I i = "+ i+ " Q0 = " + z);        
        return (int)Math.abs(((z.i+0.1) * IterLimit)/axisTrapSize);
        }
      if (z.magnitude_sq() > 10) {
        if (DEBUG) System.out.println("Tetra2AxisTrap MAG exit1 i = "+ i + " Q0 = " + z);                
        return i;
        }
    unique_sq_self(z).plus_equal(c);
    }

    if (DEBUG) System.out.println("Tetra2AxisTrap exit Bottom.");    
    return IterLimit;
  }
}
