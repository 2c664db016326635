/*
 * Gives the Tetra loopers two in-place quaternion operations built on a four-component product of
 * their own.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

import java.math.BigDecimal;

/**
 * Base for loopers that share the tetra multiplication and squaring helpers.
 */
public abstract class Tetra extends JQLooper {
    BigDecimal TWO;

    Tetra() {
        try {
            TWO = new BigDecimal("2.0");
            }
        catch (Throwable e) {
            }
        }

    /**
     * Overwrites and returns B; all four results go to locals first, so q may be B itself. Unlike
     * Hamilton's table, i*i gives -j and i*k gives +r.
     */
    public FastQuaternion unique_times_equal(FastQuaternion B, FastQuaternion q) {
    double zr,zi,zj,zk;
    zr = B.r*q.r + B.i*q.k - B.j*q.j - B.k*q.i;
    zi = B.r*q.i + B.i*q.r + B.j*q.k - B.k*q.j;
    zj = B.r*q.j - B.i*q.i + B.j*q.r - B.k*q.k;
    zk = B.r*q.k + B.i*q.j - B.j*q.i + B.k*q.r;
    B.k = zk; B.r = zr; B.i = zi; B.j = zj;
    return B;
    }

    /**
     * Equals unique_times_equal(B, B) with the cancelling terms dropped.
     */
    public FastQuaternion unique_sq_self(FastQuaternion B) {
    double zr, zi, zj, zk;
    zr = B.r*B.r - B.j*B.j;
    zi = 2.0*B.r*B.i;
    zj = 2.0*B.r*B.j - B.i*B.i - B.k*B.k;
    zk = 2.0*B.r*B.k;
    B.k = zk; B.r = zr; B.i = zi; B.j = zj;
    return B;
    }
}
