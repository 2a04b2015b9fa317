package verdant.blueechidna.prototype.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * An ArrayList that insertSorted keeps in compareTo order. The element type is not bounded, so
 * only lists filled through insertSorted need Comparable elements; the other List methods add
 * as a plain ArrayList does.
 */
public class SortedArrayList<T> extends ArrayList<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public SortedArrayList() {
        super();
    }

    /**
     * Places value after every element that does not sort after it, so equal elements keep the
     * order in which they were inserted.
     */
    @SuppressWarnings("unchecked")
    public void insertSorted(T value) {
        add(value);
        Comparable<T> cmp = (Comparable<T>) value;
        for (int i = size() - 1; i > 0 && cmp.compareTo(get(i - 1)) < 0; i--) {
            Collections.swap(this, i, i - 1);
        }
    }
}
