/*
 * Immutable pair of float radius and smoothing values, with a shared DEFAULT and a companion
 * object.
 */
package unnamed;

public final class SmoothingParams {

	public static final SmoothingParamsCompanion Companion = new SmoothingParamsCompanion();
	/**
	 * Mask 3 has bit 0 set, so DEFAULT gets radius 0 and smoothing 0.
	 */
	public static final SmoothingParams DEFAULT = new SmoothingParams(3);

	public final float getRadius() {
		return radius;
	}

	public final float getSmoothing() {
		return smoothing;
	}

	public final float radius;
	public final float smoothing;

	public SmoothingParams(float radius, float smoothing) {
		this.radius = radius;
		this.smoothing = smoothing;
	}

	// bit 0 of the mask selects a zero radius instead of 1
	public SmoothingParams(int mask) {
		this((mask & 1) != 0 ? 0.0F : 1.0F, 0.0F);
	}
}
