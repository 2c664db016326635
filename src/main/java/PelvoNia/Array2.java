package PelvoNia;

// Array2 is an object representation of a 2D array of doubles.

public class Array2
{

   int rows_;
   int cols_;
   double[][] content;

   public Array2(int rowCount, int columnCount)
   {
      content = new double[rowCount][columnCount];
   }

   public double aref(int rowNumber, int columnNumber)
   {
      return (content[rowNumber][columnNumber]);
   }

   double aset(int rowNumber, int columnNumber, double value)
   {
      return (content[rowNumber][columnNumber] = value);
   }

   // Copies the first 'length' entries of row 'src' into row 'dst'.
   public void copy_row(int src, int dst, int length)
   {
      double[] src_arr = this.content[src];
      double[] dst_arr = this.content[dst];

      // The left-hand index dst_arr[ix] is evaluated before ix++ runs, so both sides use the same
      // ix. src and dst may be the same row.
      for (int ix = 0; ix < length;)
         dst_arr[ix] = src_arr[ix++];
   }

}
