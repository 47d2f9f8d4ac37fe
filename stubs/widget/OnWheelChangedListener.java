// Replacement for the wheel picker library: told when a wheel's current item changes.
package widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
