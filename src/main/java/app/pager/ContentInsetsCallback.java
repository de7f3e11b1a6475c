/*
 * Adds four content edge values to the page scroll callbacks.
 */
package app.pager;

public interface ContentInsetsCallback extends PageScrollCallback {
    int getContentBottom();

    int getContentLeft();

    int getContentRight();

    int getContentTop();
}
