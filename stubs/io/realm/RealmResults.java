// Stand-in for Realm's RealmResults (Realm's native library does not load on a plain JVM): a plain
// list of the results.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
}
