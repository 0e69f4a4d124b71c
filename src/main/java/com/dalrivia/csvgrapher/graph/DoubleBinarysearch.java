/*
 * Binary search over the table's X values, which must be ascending, returning an exact match's
 * index or the nearest index below the key.
 */
package com.dalrivia.csvgrapher.graph;

public class DoubleBinarysearch {

     public static int search(XYData table, double searchKey)
    {

        int low=0;
        int high=table.count()-1;

        while(low<=high)
        {
            int mid=(low +high)/2;
            double midVal =table.getX(mid);

            int c=Double.compare(searchKey,midVal);
            if(c<0)//| value
            {
                high = mid - 1;
            }
            else if(c>0)//_| value
            {
                low = mid + 1;

            }
            else
            {
                //found exact
                return mid;
            }
        }
        //found a value but is not exact, return nearest index
        int mid=(low +high)/2;

        // After the loop low is high+1, so this is the last index whose X is below the key; a key
        // below all values or an empty table gives 0.
        return mid;
    }

}
