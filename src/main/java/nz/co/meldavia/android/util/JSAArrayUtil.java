package nz.co.meldavia.android.util;

import java.util.ArrayList;
import java.util.Collection;

public final class JSAArrayUtil {

    /**
     * Maps one item to a result; map calls it once per item, in order, and keeps any null it
     * returns.
     */
    public interface MapFunction<A, B> {

        B map(A item);
    }

    private JSAArrayUtil() {
    }

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Applies the function to each item, in order; a null collection gives an empty list.
     */
    public static <A, B> ArrayList<B> map(Collection<A> items, MapFunction<A, B> function) {
        ArrayList<B> result = new ArrayList<>();
        if (items != null) {
            for (A item : items) {
                result.add(function.map(item));
            }
        }
        return result;
    }
}
