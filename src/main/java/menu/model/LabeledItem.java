/*
 * Group entry that additionally exposes a text label.
 */
package menu.model;

import app.resource4.GroupResourceEntry;

public interface LabeledItem extends GroupResourceEntry {

    String getLabel();

}
