// Stand-in for the hot-fix runtime's helper: the empty argument list passed to a redirect.
package com.landaren.hotfix.runtime.helper;

public final class ArrayHelper {
    public static final Object[] EMPTY = new Object[0];

    private ArrayHelper() {
    }
}
