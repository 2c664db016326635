package PelvoNia;

/**
 * A comparison for sorting: cmp is negative, zero or positive as a sorts before, with or after b.
 * idNumber is the sort menu position of the key, or -1.
 */
public interface Cmp {
   int cmp(Object a, Object b);

   int idNumber();
}
