/*
 * One-method interface; each implementer decides what refresh() does.
 */
package com.melridex.callback;

public interface Refreshable {
    void refresh();
}
