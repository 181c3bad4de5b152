// Stand-in for the hot-fix runtime's redirect hook (the maker's separate patch library, not here).
// Nothing ever installs a patch, so every m__m field that holds one stays null and no call is
// redirected.
package com.landaren.hotfix.runtime.patch;

public interface RuntimeDirector {
    boolean isRedirect(int index);

    Object invocationDispatch(int index, Object receiver, Object... args);
}
