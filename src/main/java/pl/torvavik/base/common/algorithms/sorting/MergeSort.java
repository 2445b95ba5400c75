/*
 * Sorts integers ascending by top-down merge sort from the constructor, then prints them; merge
 * halves a range recursively and mersrt joins the sorted halves via a temporary copy into the
 * shared values array.
 */
package pl.torvavik.base.common.algorithms.sorting;

public class MergeSort 
{
    int values[];
 
    MergeSort(int ... tab)
    {
        values = new int[tab.length];
        // values aliases the caller's array, so sorting rearranges it in place.
        values=tab;
        merge(0, tab.length-1);
        display();
    }
 
    void merge(int start, int stop)
    {
        if(start<stop)
        {
            int middle = (start + stop)/2;
            merge(start, middle);
            merge(middle+1, stop);
            mersrt(start, middle, stop);
        }
    }
 
    // merges the sorted ranges [l..m] and [m+1..r] back into values
    void mersrt(int l, int m, int r)
    {
        int i = l, j = l, k = m+1;
        int temp[] = new int[r+1];
        System.arraycopy(values, l, temp, l, r - l + 1);
        int A[]=temp;
         
        while(i<=m && k<=r)
        {
            if(A[i]<=A[k])
            {
                values[j] = A[i];
                i++;
            }
            else
            {
                values[j] = A[k];
                k++;
            }
            j++;
             
        }
 
        // When the left run ends first, j equals k, so remaining right elements are already in
        // place.
        while(i<=m)
        {
            values[j]=A[i];
            i++;
            j++;
        }
         
    }
     void display()
     {
         System.out.println("Sorted array:");
         for(int i : values)
        System.out.println(i);
     }  
}
