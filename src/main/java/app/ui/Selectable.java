/*
 * Lets a drawable show a selected look while its widget has a pending click.
 */
package app.ui;

public interface Selectable {
  void setSelected(boolean value);
}
