/*
 * Declares one callback, onRefresh, with no arguments and no result.
 */
package azan.prayer.times.palestine.ui.interfaces;

public interface RefreshInterface {
    public void onRefresh();
}
