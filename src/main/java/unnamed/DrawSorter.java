package unnamed;

/**
 * Orders draw lists of {kind, y, index} rows by y, so that what stands
 * lower on the screen is drawn later.
 */
public class DrawSorter
{
    /** Sorts the first n rows by row[1], ascending; equal rows keep their order. */
    public int[][] sort(int[][] rows, int n)
    {
        for(int i = 1; i < n; i++)
        {
            int[] row = rows[i];
            int j = i - 1;
            while(j >= 0 && rows[j][1] > row[1])
            {
                rows[j + 1] = rows[j];
                j--;
            }
            rows[j + 1] = row;
        }
        return rows;
    }
}
