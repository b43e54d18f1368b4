/*
 * Measures the angular gap between a point on a CornerCurve, as seen from a fixed origin, and a
 * target angle; all four fields are set once in the constructor.
 */
package unnamed;

public final class AngularOffset {

    public final CornerCurve angularDistance;
    public final Origin origin;
    public final float startAngle;
    public final float endAngle;

    public AngularOffset(CornerCurve curve, Origin point, float startAngle, float endAngle) {
        angularDistance = curve;
        origin = point;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    public final float distanceTo(float angleRad) {
        long offset = angularDistance.pointAt(angleRad);
        float offsetX = OffsetMath.unpackX(offset) - origin.x;
        float offsetY = OffsetMath.unpackY(offset) - origin.y;
        // The offset's angle is taken relative to startAngle and wrapped by getTwoPi. For example,
        // an angle of 0.5 with startAngle 0.2 gives 0.3, and with endAngle 0.1 the result is 0.2.
        float angle = AngleMath.positiveMod(AngleMath.angleOf(offsetX, offsetY) - startAngle, AngleMath.getTwoPi());
        return Math.abs(angle - endAngle);
    }
}
