/*
 * Linear search that returns the index of the first element of pool equal to term, or -1 if there
 * is none; term must be non-null.
 */
package msm;

public final class Utilities {
    private Utilities() {
        
    }
    
    public static <T> int indexOf(T term, T[] pool) {
        int index = -1;
        
        for (int i = 0; i < pool.length; i++) {
            if (term.equals(pool[i])) {
                index = i;
                break;
            }
        }
        
        return index;
    }
}
