// Stand-in for androidx collection: ArrayMap.
package b.d;

import java.util.HashMap;

public class a_2<K, V> extends HashMap<K, V> {
}
