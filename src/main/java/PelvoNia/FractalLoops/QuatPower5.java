/*
 * Computes an escape-time count for one point of Z(n+1) = Z(n)^5 + K in quaternion space, where K
 * is the product of Z0 and C plus T, fixed before the loop. Each pass squares the components and
 * tests |Z|^2 > 2. It then builds Z^4 by squaring twice and multiplies the result by Z once more.
 * The remaining methods give the default parameters, their labels and the multiplication table.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class QuatPower5 extends JQLooper {
    public QuatPower5() {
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
        return "Z(n+1) = Z(n)^5 + C*Z(0) + T - using quaternion space";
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

  public int loop(FastQuaternion z0, FastQuaternion c, FastQuaternion p, int iterlimit) { // z^5 + c*z0 + p is the iteration equation
    double zr0,zi0,zj0,zk0; // Z0
    double zr,zi,zj,zk; // Z
    double zrsq, zisq, zjsq, zksq;
    int    i;           // iteration number
    double zr2; // Re(Z^2)
    double zr4, zi4, zj4, zk4; // Z^4

    double ztr, zti, ztj, ztk; // C*Z0 + P
    double zt5r,zt5i,zt5j,zt5k; // Z5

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

    for(i = 1; i < iterlimit; i++) {
        // Squares are refreshed at the top of every pass, so the escape test and the Z^4 step both
        // use the current Z; a Z0 already past the bound returns 1.
        zrsq = zr*zr; zisq = zi*zi; zjsq = zj*zj; zksq = zk*zk;
        if (( zrsq + zisq + zjsq + zksq) > 2 )
            return i;

        // Z^5 = Z^4 (+) Z calculation
        zr2 = (zrsq - zisq - zjsq - zksq);
        zr4 = zr2*zr2 - 4.0*zrsq*(zisq + zjsq + zksq);
        zi4 = 4.0*zr*zi*zr2;
        zj4 = 4.0*zr*zj*zr2;
        zk4 = 4.0*zr*zk*zr2;

        // Z and Z^4 have parallel vector parts, so their product does not depend on factor order.
        // Example: Z = (1,1,0,0) has Z^4 = (-4,0,0,0) and Z^5 = (-4,-4,0,0), matching (1+i)^5.
        zt5r = zr*zr4 - zi*zi4 - zj*zj4 - zk*zk4; // Z^5 = Z^4 (+) Z (quaternion algebra)
        zt5i = zr*zi4 + zi*zr4 + zj*zk4 - zk*zj4;
        zt5j = zr*zj4 - zi*zk4 + zj*zr4 + zk*zi4;
        zt5k = zr*zk4 + zi*zj4 - zj*zi4 + zk*zr4;

        zr = zt5r + ztr; // Z = Z^5 + C*Z0 + P using quaternion algebra

        zi = zt5i + zti;
        zj = zt5j + ztj;
        zk = zt5k + ztk;
        }

    return iterlimit;
  }
}
