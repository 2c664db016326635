/*
 * Computes a Phoenix-style escape-time color index for one point, using only the r and i parts of
 * the three quaternion parameters as complex numbers. loop iterates Z(n+1) = Z(n)^2 + C*Z(n) +
 * P*Z(n-1). On escape it hands the last two orbit points to atanIndex, which turns the direction
 * of the final step into a fraction below one, and loop scales that fraction by 256. The accessors
 * supply the default starting quaternions and the labels and text shown for this formula. main
 * prints atanIndex for sample step directions.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Phoenix_21 extends JQLooper {
    public Phoenix_21() {
        super();
    }

    public boolean outputsColorIndexP () {
        return true;
    }

    public String formulaString() {
        return "Z(n+1) = Z(n)^2 + C*Z(n) + P*Z(n-1)";
    }

    public FastQuaternion q1Init() {
        return new FastQuaternion(0.,0.,0.,0.);
    }

    public FastQuaternion q2Init() {
        return new FastQuaternion(0.5,0.,0.,0.);
    }

    public FastQuaternion q3Init() {
        return new FastQuaternion(0.653,0.,2.,0.);
    }

    public String docString() {
        return "This is, I believe, the Phoenix formula in the complex plane.\n" +
               "Specialized to the case where A=2 and B=1";
    }

    public String q1String() {
        return "Z(0)//-/-";
    }
    public String q2String() {
        return "P//-/-";
    }

    public String q3String() {
        return "C//-/-";
    }

    /**
     * Z(n-1) starts at zero, so the first step is Z0^2 + C*Z0. Escape is tested after each update
     * against |Z|^2 > 2. A point that is still bounded when i reaches maxiter gets 255, one above
     * the highest index atanIndex can produce (254).
     */
    public int loop(FastQuaternion pz0, FastQuaternion pp, FastQuaternion pc, int maxiter) {
        double zr,zi,ztr,zti;
        double zr0,zi0;
        int i;

        zr0 = 0; zi0 = 0;
        zr = pz0.r; zi = pz0.i;

        for (i=1;i<maxiter;i++) {
            // Complex products written out component by component; P*Z(n-1) adds pp.r*zr0 -
            // pp.i*zi0 to the real part and pp.r*zi0 + pp.i*zr0 to the imaginary part.
            ztr = zr * zr - zi * zi + pc.r * zr - pc.i * zi + pp.r * zr0 - pp.i * zi0;
            zti = 2.0 * zr * zi     + pc.r * zi + pc.i * zr + pp.r * zi0 + pp.i * zr0;
            // keep Z(n-1) for the next step
            zr0 = zr; zi0=zi;
            zr = ztr;
            zi = zti;
            if (zr * zr + zi * zi > 2.0) {
                // Passes i%2 == 0 as phase, so escapes on even and odd iterations land in separate
                // halves of the 0..255 range.
                return (int)(256.0 * atanIndex(zr0,zi0,zr,zi,(i%2 == 0)));
            }
        }
        return 255;
    }

    /**
     * Math.atan of the non-negative ratio |dI|/|dR| lies in [0, pi/2], so this is an unsigned
     * slope angle of the step from last to this. Phase true maps it to [0, 0.4921875] and phase
     * false to [0.5, 0.9921875]. Example: a vertical step has dRr = 0, so atan_val = pi/2, and
     * 0.984375*0.5 = 0.4921875, which times 256 gives index 126; with phase false, 0.5 is added
     * and the index becomes 254.
     */
    static double atanIndex(double lastR, double lastI, double thisR, double thisI, boolean phase) {
        double atan_val;
        double dRr;

        dRr = Math.abs(thisR - lastR);
        if (dRr == 0.) {
            atan_val = Math.PI/2.;
        } else {
            atan_val = Math.atan(Math.abs(thisI - lastI)/dRr);
        }

        if (atan_val < 0.) {
            atan_val += Math.PI;
        }

        if (phase == true) {
            return 0.984375 * (atan_val/Math.PI);
        } else {
            return 0.984375 * (atan_val/Math.PI) + 0.5;
        }
    }
    public static void main (String [] args) {
        System.out.println("for (0, 0) - (0, 10) atanIndex = " + atanIndex(0.0,0.0,0.0,10.0,true) + "index = " + 256.0*atanIndex(0.0,0.0,0.0,10.0,true));

        System.out.println("for (0, 0) - (8.6, 5) atanIndex = " + atanIndex(0.0,0.0,8.6,5.0,true));
        System.out.println("for (0, 0) - (5, 5) atanIndex = " + atanIndex(0.0,0.0,5.0,5.0,true));
        System.out.println("for (0, 0) - (5, 8.6) atanIndex = " + atanIndex(0.0,0.0,5.0,8.6,true));

        System.out.println("for (0, 0) - (10, 0) atanIndex = " + atanIndex(0.0,0.0,10.0,0.0,true) + "index = " + 256.0*atanIndex(0.0,0.0,10.0,0.0,true));
        System.out.println("for (0, 0) - (-10, 0) atanIndex = " + atanIndex(0.0,0.0,-10.0,0.0,true));

        System.out.println("for (0, 0) - (5, -8.6) atanIndex = " + atanIndex(0.0,0.0,5.0,-8.6,true));
        System.out.println("for (0, 0) - (-5, 5) atanIndex = " + atanIndex(0.0,0.0,-5.0,5.0,true));
        System.out.println("for (0, 0) - (8.6, -5) atanIndex = " + atanIndex(0.0,0.0,8.6,-5.0,true));
        System.out.println("for (0, 0) - (0, -10) atanIndex = " + atanIndex(0.0,0.0,0.0,-10.0,true));
        System.out.println("break");
        System.out.println("for (0, 0) - (0, 10) atanIndex = " + atanIndex(0.0,0.0,0.0,10.0,false) + "index = " + 256.0*atanIndex(0.0,0.0,0.0,10.0,false));

        System.out.println("for (0, 0) - (8.6, 5) atanIndex = " + atanIndex(0.0,0.0,8.6,5.0,false));
        System.out.println("for (0, 0) - (5, 5) atanIndex = " + atanIndex(0.0,0.0,5.0,5.0,false));
        System.out.println("for (0, 0) - (5, 8.6) atanIndex = " + atanIndex(0.0,0.0,5.0,8.6,false));

        System.out.println("for (0, 0) - (10, 0) atanIndex = " + atanIndex(0.0,0.0,10.0,0.0,false) + "index = " + 256.0*atanIndex(0.0,0.0,10.0,0.0,false));
        System.out.println("for (0, 0) - (-10, 0) atanIndex = " + atanIndex(0.0,0.0,-10.0,0.0,false));

        System.out.println("for (0, 0) - (5, -8.6) atanIndex = " + atanIndex(0.0,0.0,5.0,-8.6,false));
        System.out.println("for (0, 0) - (-5, 5) atanIndex = " + atanIndex(0.0,0.0,-5.0,5.0,false));
        System.out.println("for (0, 0) - (8.6, -5) atanIndex = " + atanIndex(0.0,0.0,8.6,-5.0,false));
        System.out.println("for (0, 0) - (0, -10) atanIndex = " + atanIndex(0.0,0.0,0.0,-10.0,false));
    }
}
