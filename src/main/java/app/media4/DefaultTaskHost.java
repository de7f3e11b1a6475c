/*
 * Concrete task host that adds nothing to its BaseTaskHost parent.
 */
package app.media4;

public class DefaultTaskHost extends BaseTaskHost {

}
