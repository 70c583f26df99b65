/*
 * Callback that receives a single string and returns nothing.
 */
package app.ui;

public interface StringCallback {

	void accept(String text);
}
