/*
 * Callback that receives the int position of the chosen speed option.
 */
package app.callback;

public interface SpeedSelectListener {
    void onSpeedSelected(int position);
}
