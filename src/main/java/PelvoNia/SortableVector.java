/*
 * Sorts the vector's own elements in place with a recursive quicksort driven by a Cmp object,
 * where cmp.cmp(a, b) > 0 means a belongs after b. Both qsort and mappedQsort enter qsortInternal
 * over the whole vector. Every exchange goes through swap, which also exchanges entries of map_
 * while mappedQsort has one set, so that array tracks where each element came from. printRed and
 * the debugP checks print red components of elements cast to Color, and they only run when debugP
 * is set true.
 */
package PelvoNia;

import java.awt.Color;
import java.util.Vector;

public class SortableVector extends Vector
{  	
    boolean debugP = false;
    /**
     * Non-null only during mappedQsort; map_[k] holds the original index of the element currently
     * at position k.
     */
    int[] map_;
    
    private void printRed(int left, int size) {
	    if (debugP) {
		    System.out.print(" From start=" + left + " "
				     + "for length=" + size);
		    if (size > 10) {
			    for (int i = left; i < left + size; i++)
				System.out.print(" i=" + i
						 + " r=" + 
						 ((Color)elementAt(i)).
						 getRed());
		    } else {	    
			    for (int i = left; i < left + size; i++)
				System.out.print(" " + 
						 ((Color)elementAt(i)).
						 getRed());
		    }
		    System.out.println(".");
	    }
    }
    
    public SortableVector() 
    {
	super();
    }

    public SortableVector(int initialCapacity) 
    {
	super(initialCapacity);
    }

    public void qsort(Cmp cmp)
    {
	    qsortInternal(0, size(), cmp);
    } 

    public int[] mappedQsort(Cmp cmp)
    {
        // Map_ is a side-band set of indexes(one to one) mapping the
        // position in the Vector.
        map_ = new int[size()];
        // Starts as the identity, so before sorting every position maps to itself.
        for ( int k = 0; k < size(); k++ ) {
            map_[k] = k;
        }    
        try {
            qsortInternal(0, size(), cmp);
        } catch (Throwable f) {
            // A failure while sorting gives no result: map_ is dropped and null is returned, even
            // though swaps already made stay in the vector.
            map_ = null;
            System.err.println( "SortableVector.mappedQsort"
                                + " internal error." );
        }
        if ( map_ != null ) {
            // Inverts map_ so the result is indexed by original position and holds the new
            // position. Example: sorting [c, a, b] leaves map_ = [1, 2, 0], which gives reverseMap
            // = [2, 0, 1], so old element 0 (c) now sits at 2.
            int[] reverseMap = new int[size()];
            for ( int k = 0; k < size(); k++ ) {
                reverseMap[map_[k]] = k;
            }
            // Cleared so that a later plain qsort does not update it inside swap.
            map_ = null;
            return reverseMap;
        }
        return null;
    } 


    private void swap(int i, int j)
    {
	if (debugP)
	  System.out.println("Swap " + ((Color)elementAt(i)).getRed()
		  + " at " + i
		  + " and " + ((Color)elementAt(j)).getRed()
		  + " at " + j);
	// Update map_ as well if there is one.
	if ( map_ != null ) {
	    int t = map_[i];
	    map_[i] = map_[j];
	    map_[j] = t;
	}
	Object c = elementAt(i);
	setElementAt(elementAt(j), i);
	setElementAt(c, j);
    } 


    public 
    void qsortInternal(int left, int size, Cmp cmp)
    {
	    // Ranges of fewer than four elements are sorted directly: three compare-and-swap steps
	    // order three elements, one step orders two, and sizes 0 and 1 need nothing.
	    if ( size < 4 ) {
		if (debugP) {
		    System.out.print("Entry < 4 - ");
		    printRed(left, size);
		}
		if (size == 3) {
			if (cmp.cmp(elementAt(left), elementAt(left + 1)) > 0)
  		    		swap(left, left + 1);
			if (cmp.cmp(elementAt(left + 1), elementAt(left + 2)) > 0)
  		    		swap(left + 1, left + 2);
			if (cmp.cmp(elementAt(left), elementAt(left + 1)) > 0)
  		    		swap(left, left + 1);
		} else if (size == 2) {
			if (cmp.cmp(elementAt(left), elementAt(left + 1)) > 0)
  		    		swap(left, left + 1);
		}
		if (debugP) {
		    System.out.print("Exit < 4 - ");
		    printRed(left, size);
		}
		return;
	    }
	    if (debugP) {
		    System.out.print("Entry - ");
		    printRed(left, size);
	    }
	    // For left = 0 and size = 10 this gives right = 9 and mid = 5.
	    int right = left + (size - 1);
	    int mid = left + (size / 2);
	    Object c;
	    // Pick the pivot as the median of left (3), mid (2) and right (1)
	    if (cmp.cmp(elementAt(left), elementAt(mid)) <= 0) {
		    if (cmp.cmp(elementAt(mid), elementAt(right)) <= 0) {
			    // given 3 <= 2 <= 1 -> 2
			    c = elementAt(mid);
		    } else if (cmp.cmp(elementAt(right), elementAt(left)) <= 0) {
			    if (cmp.cmp(elementAt(mid), elementAt(left)) <= 0)
			      c = elementAt(right);
			    else
			      c = elementAt(left);
		    } else {
			    c = elementAt(right);
		    }
	    } else { // 3 > 2
		    if (cmp.cmp(elementAt(right), elementAt(mid)) <= 0) { 
			    // given 3 > 2 >= 1 -> 2
			    c = elementAt(mid);
		    } else if (cmp.cmp(elementAt(right), elementAt(left)) <= 0) { 
			    c = elementAt(right);
		    } else {
			    c = elementAt(left);
		    }
	    }
	    if (debugP) {	    
		    System.out.println("Left=" + left
				     + " mid=" + mid
				     + " right=" + right
				     + " pivot red=" + ((Color)c).getRed());
	    }
	    // Partition vector around pivot point
	    int i = left;
	    int j = right;
	    // i moves right past elements no greater than the pivot value c, and j moves left past
	    // elements greater than it. Out-of-place pairs are swapped until the two indexes meet at
	    // one position.
	    for (;;) {
		    for (; i != j && cmp.cmp(elementAt(i), c)  <= 0; i++)
		      ;
		    for (; i != j && cmp.cmp(elementAt(j), c) > 0; j--)
		      ;
		    if (i == j)
		      break;
		    swap (i, j);		
	    }
	    if (debugP) {
		    System.out.print(" i==j=" + i + " ");
		    printRed(left, size);
	    }
	    // At this point i == j and Left <= Pivot Point <= j
	    int right_size = right - i;
	    if (right_size > 0) {
		    if (debugP)
		      System.out.println(" right_size > 0 ");
		    // When there are more than four right-hand elements, the larger of the middle and last
		    // entries is moved to the end before recursing.
		    if (right_size > 4) {
			    if (debugP)
			      System.out.println(" right_size > 4 ");
			    int mid_right = i + right_size / 2;
			    if (cmp.cmp(elementAt(mid_right), elementAt(right)) > 0)
			      swap(mid_right, right);
		    }
		    // After this recursion, j walks down from i - 1 past elements not smaller than the one
		    // now at i, so the left recursion covers only left through j.
		    qsortInternal(i, right_size + 1, cmp); // right recurse
		    // adjust left before left recurse in case start is below
		    // left
		    for (j = i - 1; j > left 
			 && cmp.cmp(elementAt(i), elementAt(j))
                         <= 0; j--)
		      ;
		    if (debugP)
		      System.out.println(" left half - j=" + j);
		    qsortInternal(left, j - left + 1, cmp); // left recurse
		    if (debugP) {
			    System.out.print("Exit 2 - ");
			    printRed(left, size);
		    }
	    } else {
		    // Don't to a last swap, just recurse on left side and
		    // allow at least 2 elements
		    j = i - 1;
		    if (debugP)
		      System.out.println(" right_size == 0 ");
		    // Same downward scan as in the other branch, comparing against the element at i, which
		    // here is the last one of the range.
		    for (; j > left 
			 && cmp.cmp(elementAt(i), elementAt(j)) <= 0; j--)
		      ;
		    // left_size is one less than the number of elements from left through j, hence the + 1
		    // in the recursion.
		    int left_size = j - left;
		    if (debugP)
		      System.out.println(" j=" + j + " left_size=" + left_size);
		    // When there are more than four left-hand elements, the entry at left + left_size / 2
		    // - 1 is swapped to the front first; with left_size = 8 that is position left + 3.
		    if (left_size > 4) {
			    int mid_left = left_size / 2 - 1;
			    swap(left, left + mid_left);
		    }
		    qsortInternal(left, left_size + 1, cmp); // left recurse
		    if (debugP) {
			    System.out.print("Exit 3 - ");
			    printRed(left, size);
		    }
	    }	
    }

}
