/*
 * Callback carrying one yes-or-no outcome, as OptionsPanel reports a power-up use.
 */
package app.ui;

public interface BoolListener {
  void onChanged(boolean success);
}
