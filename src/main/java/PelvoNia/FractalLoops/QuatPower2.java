/*
 * Computes an escape-time count for one point of the quaternion iteration Z(n+1) = Z(n)^2 + K. K
 * is the product of Z0 and C, with Z0 as the left factor, plus T, and it is formed once before the
 * loop. The q*Init and q*String methods give the default Z0, C and T and their labels, and
 * docString gives the multiplication table that the component formulas follow.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class QuatPower2 extends JQLooper {
    public QuatPower2() {
    super();
    }
    public FastQuaternion q1Init() {
        return new FastQuaternion(0.,0.,0.,0.);
    }

    public FastQuaternion q2Init() {
        return new FastQuaternion(1.,0.,0.,0.);
    }

    public FastQuaternion q3Init() {
        return new FastQuaternion(0.,0.,0.,0.);
    }

    public String docString() {
        return "\nQuaternion multiplication table:\n"+
            "  __________________________\n "+ "  * ||  r |  i |  j |  k |\n"+ " ==========================\n | r ||  r |  i |  j |  k |\n"+
            " __________________________\n | i ||  i | -r |  k | -j |\n"+ " __________________________\n | j ||  j | -k | -r |  i |\n"+
            " __________________________\n | k ||  k |  j | -i | -r | \n"+ " __________________________";
    }

    public String formulaString() {
        return "Z(n+1) = Z(n)^2 + C*Z(0) + T - using quaternion space";
    }

    public String q1String() {
        return "Z(0)";
    }

    public String q2String() {
        return "C";
    }

    public String q3String() {
        return "T";
    }

  /**
   * The constant term is computed once because Z0, C and P do not change during the iteration.
   * Squaring uses the fact that a quaternion's vector part times itself has no cross term, so Z^2
   * = (r^2 - i^2 - j^2 - k^2, 2r*i, 2r*j, 2r*k).
   */
  public int loop(FastQuaternion z0, FastQuaternion c, FastQuaternion p, int iterlimit) { // z^2 + c*z0 + p is the iteration equation
    double zr0,zi0,zj0,zk0; // Z0
    double zr,zi,zj,zk; // Z
    double zrsq, zisq, zjsq, zksq;
    int    i;           // iteration number
    double zr2i,zr2j,zr2k; // Z^2

    double ztr, zti, ztj, ztk; // C*Z0 + P

    zr0 = z0.r; // (zr0,zi0,zj0,zk0) is Z0
    zi0 = z0.i;
    zj0 = z0.j;
    zk0 = z0.k;

    ztr = (zr0*c.r - zi0*c.i - zj0*c.j - zk0*c.k) + p.r; // (r,i,j,k) = ZT0 = C * Z0 + P
    zti = (zr0*c.i + zi0*c.r + zj0*c.k - zk0*c.j) + p.i;
    ztj = (zr0*c.j - zi0*c.k + zj0*c.r + zk0*c.i) + p.j;
    ztk = (zr0*c.k + zi0*c.j - zj0*c.i + zk0*c.r) + p.k;

    zr = zr0; // (zr, zi, zj, zk) is z starting out as Z0
    zi = zi0;
    zj = zj0;
    zk = zk0;
    zrsq = zr*zr; zisq = zi*zi; zjsq = zj*zj; zksq = zk*zk;

    for(i = 1; i < iterlimit; i++) {
        // The bound is tested before the update, so a Z0 already past |Z|^2 > 2 returns 1, and a
        // point still bounded after iterlimit-1 updates returns iterlimit.
        if (( zrsq + zisq + zjsq + zksq) > 2 )
            return i;

        // Z^2 as Z (+) Z calculation
        zr2i = (2.0 * zr*zi );
        zr2j = (2.0 * zr*zj );
        zr2k = (2.0 * zr*zk );

        zr = (zrsq - zisq - zjsq - zksq + ztr); // Z = Z^2 + C*Z0 + P using quaternion algebra
        zi =  zr2i + zti;
        zj =  zr2j + ztj;
        zk =  zr2k + ztk;
        zrsq = zr * zr; zisq = zi * zi; zjsq = zj * zj; zksq = zk * zk;
        }

    return iterlimit;
  }
}
