/*
 * Iterates z -> z^2 + c under the Tetra product, where c is the product of Z0 and m plus C. It
 * returns a value scaled by how deep the orbit falls into a cardioid-shaped trap around
 * (-0.15,-0.15,0,0). An orbit that passes magnitude 10, or never reaches the trap, returns
 * IterLimit.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Tetra2CardioidTrap extends Tetra {
  // Inherits the quaternion helpers from Tetra and defines loop.
    static final double reduction = 0.01;
    static final double piOver2 = Math.PI/2;

  public int loop(FastQuaternion z0, FastQuaternion m, FastQuaternion C, int IterLimit) {
    FastQuaternion c;
    FastQuaternion z;
    FastQuaternion translation;
    FastQuaternion tempQuat = new FastQuaternion();
    int i;
    double rwork,thetaR,thetaI,size;

    c = new FastQuaternion(z0);
    c.assign_from(unique_times_equal(c,m).plus(C));

    z = new FastQuaternion(z0);
    translation = new FastQuaternion(-0.15,-0.15,0.,0.);

    for(i = 1; i < IterLimit; i++) {
    tempQuat.assign_from(z).minus_equal(translation);
    // thetaI holds the length of the vector part.
    thetaI = tempQuat.i*tempQuat.i + tempQuat.j*tempQuat.j + tempQuat.k*tempQuat.k;
    thetaI = Math.sqrt(thetaI);
    rwork = tempQuat.r;

    if (rwork == 0) {
        thetaR = piOver2;
    } else if (rwork > 0) {
        thetaR = Math.atan(thetaI/rwork);
        } else {
        thetaR = Math.PI - Math.atan(thetaI/rwork);
        }

    // cardioid-shaped trap around the translated point
    size = reduction * (1. + Math.cos(thetaR));
    // rwork becomes the squared distance from the trap center. Example: an offset of (0.1,0,0,0)
    // gives thetaR 0, size 0.02 and rwork 0.01, so the method returns IterLimit/2.
    rwork = thetaI*thetaI + rwork*rwork;
    if (rwork < size) {
        return (int)(rwork * IterLimit / size);
        }
    if (z.magnitude() > 10) {
        return IterLimit;
        }
    unique_sq_self(z).plus_equal(c);
    }

    return IterLimit;
  }
}
