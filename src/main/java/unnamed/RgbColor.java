/*
 * Mutable holder of red, green and blue channel values, written and read directly through its
 * fields.
 */
package unnamed;

final class RgbColor {
	int red;

	int green;

	int blue;

	RgbColor() {
	}
}
