/*
 * Describes a polygon corner at controlPoint between the edges toward startPoint and endPoint, and
 * builds the curve that replaces it. The constructor derives the unit edge directions, the cosine
 * and sine of the angle, and how far along each edge a pure circular round of the given radius
 * cuts. Smoothing stretches that cut by a factor of 1 + smoothing. cutAt turns an available cut
 * length into an effective smoothing, and computeCornerCurve turns a cut, a smoothing and a circle
 * center into the eight floats of a CornerCurve. center holds (0, 0) until setCenter_DnnuFBc
 * stores a value.
 */
package unnamed;

import androidx.collection.FloatFloatPair;

public final class CornerShape {
  public final SmoothingParams rounding;
  public final float cornerRadius;
  public final float smoothing;
  /**
   * d1 and d2 are x/y float pairs packed into a long, as OffsetMath and FloatFloatPair handle
   * them. They are unit vectors from the corner toward the start point and the end point.
   */
  public final long d1;
  public final long d2;
  public final float cosAngle;
  public final float sinAngle;
  public final float expectedRoundCut;
  public final long startPoint;
  public final long controlPoint;
  public final long endPoint;
  public long center;

  public CornerShape(long startPoint, long controlPnt, long endPoint, SmoothingParams rounding) {
    this.startPoint = startPoint;
    this.controlPoint = controlPnt;
    this.endPoint = endPoint;
    this.rounding = rounding;
    this.d1 =
        OffsetMath.normalize(
            OffsetMath.minus(
                this.startPoint,
                this.controlPoint));
    this.d2 =
        OffsetMath.normalize(
            OffsetMath.minus(
                this.endPoint,
                this.controlPoint));

    // A null rounding gives radius and smoothing 0, which makes expectedRoundCut and
    // getExpectedCut both 0.
    this.cornerRadius = getRounding() != null ? getRounding().getRadius() : 0f;
    this.smoothing = getRounding() != null ? getRounding().getSmoothing() : 0f;
    // This is the dot product of two unit vectors, so it is the cosine of the corner angle; a
    // right angle gives 0.
    this.cosAngle =
        OffsetMath.dot(this.d1, this.d2);
    float angleConstant = AngleMath.FLOAT_VALUE;
    // Sine from the identity sin² + cos² = 1; with unit d1 and d2 it lies between 0 and 1.
    this.sinAngle = (float) Math.sqrt(1f - (getCosAngle() * getCosAngle()));
    // Distance from the corner along each edge at which a circle of cornerRadius touches it, R·(1
    // + cos)/sin. For example, a right angle (cos 0, sin 1) with radius 10 gives 10. Nearly
    // collinear edges (sine at most 1e-3) give 0 instead of dividing by a tiny number.
    this.expectedRoundCut =
        getSinAngle() > 1e-3
            ? (getCornerRadius() * (getCosAngle() + 1f)) / getSinAngle()
            : 0f;
    this.center = FloatFloatPair.constructor_impl_2(0, 0);
  }

  /**
   * Maps an available cut length rad to a smoothing that fits it. A rad beyond the expected cut
   * keeps full smoothing, a rad at or below the pure round cut gives 0, and a rad between the two
   * scales linearly. Example: round cut 10 and smoothing 0.5 give an expected cut of 15; rad 12.5
   * then yields 0.5·2.5/5 = 0.25. With smoothing 0 the two thresholds are equal, so the division
   * is never reached with a zero denominator.
   */
  public final float cutAt(float rad) {
    return rad > getExpectedCut()
        ? getSmoothing()
        : rad > getExpectedRoundCut()
            ? (getSmoothing()
                * (rad - getExpectedRoundCut())
                / (getExpectedCut() - getExpectedRoundCut()))
            : 0f;
  }

  public static CornerCurve computeCornerCurve(
      float cut,
      float smoothing,
      long lastShared,
      long currentShared,
      long currentRest,
      long nextRest,
      long center,
      float sinAngle) {
    // Unit direction of the shared edge, pointing from lastShared toward currentShared.
    long d1 =
        OffsetMath.normalize(
            OffsetMath.minus(
                currentShared,
                lastShared));
    // p1 starts the curve at the smoothed cut length, cut·(1 + smoothing), measured along that
    // edge from lastShared.
    long p1 =
        OffsetMath.plus(
            lastShared,
            OffsetMath.times(
                OffsetMath.times(d1, cut),
                (1f + smoothing)));
    // Midpoint of currentRest and nextRest, toward which p2 is interpolated by the smoothing
    // value.
    long maxRoundingCenter =
        OffsetMath.div(
            OffsetMath.plus(
                currentRest,
                nextRest),
            2f);
    long p2 =
        FloatFloatPair.constructor_impl_2(
            AngleMath.interpolate(
                OffsetMath.getX(currentRest),
                OffsetMath.getX(maxRoundingCenter),
                smoothing),
            AngleMath.interpolate(
                OffsetMath.getY(currentRest),
                OffsetMath.getY(maxRoundingCenter),
                smoothing));

    // center moved by sinAngle times the direction vector from center toward p2; this becomes the
    // final point of the curve.
    long minRoundingCenter =
        OffsetMath.plus(
            center,
            OffsetMath.times(
                AngleMath.directionVector(
                    OffsetMath.getX(p2) - OffsetMath.getX(center),
                    OffsetMath.getY(p2)
                        - OffsetMath.getY(center)),
                sinAngle));
    long dr = OffsetMath.minus(minRoundingCenter, center);

    // control is dr rotated a quarter turn, and t2r rotates it once more, so t2r equals -dr.
    long control =
        FloatFloatPair.constructor_impl_2(
            -OffsetMath.getY(dr),
            OffsetMath.getX(dr));

    long t2r =
        FloatFloatPair.constructor_impl_2(
            -OffsetMath.getY(control),
            OffsetMath.getX(control));

    // Intersects the shared-edge line, through currentShared along d1, with the line through
    // minRoundingCenter perpendicular to dr. The distance along d1 is dot(minRoundingCenter -
    // currentShared, t2r) / dot(d1, t2r). If that denominator is below 1e-4, either absolutely or
    // relative to the numerator, the lines count as parallel and the result is null.
    FloatFloatPair intersect =
        !(Math.abs(OffsetMath.dot(d1, t2r)) < 1e-4f)
                && !(Math.abs(OffsetMath.dot(d1, t2r))
                    < (Math.abs(
                            OffsetMath.dot(
                                OffsetMath.minus(
                                    minRoundingCenter,
                                    currentShared),
                                t2r))
                        * 1e-4f))
            ? FloatFloatPair.box_impl(
                OffsetMath.plus(
                    currentShared,
                    OffsetMath.times(
                        d1,
                        (OffsetMath.dot(
                                OffsetMath.minus(
                                    minRoundingCenter,
                                    currentShared),
                                t2r)
                            / OffsetMath.dot(d1, t2r)))))
            : null;

    // When the lines have no usable intersection, the curve's third point falls back to
    // currentRest.
    long intersect2 = intersect != null ? intersect.unbox_impl() : currentRest;
    // Point two thirds of the way from p1 to intersect2, (p1 + 2·intersect2)/3. Example: p1 (0, 0)
    // and intersect2 (3, 0) give (2, 0).
    long maxRoundingCenter2 =
        OffsetMath.div(
            OffsetMath.plus(
                p1,
                OffsetMath.times(intersect2, 2f)),
            3f);

    // Array order is p1, the two-thirds point, intersect2, then minRoundingCenter, each as x then
    // y.
    return
        new CornerCurve(
            new float[] {
                OffsetMath.getX(p1),
                OffsetMath.getY(p1),
                OffsetMath.getX(maxRoundingCenter2),
                OffsetMath.getY(maxRoundingCenter2),
                OffsetMath.getX(intersect2),
                OffsetMath.getY(intersect2),
                OffsetMath.getX(minRoundingCenter),
                OffsetMath.getY(minRoundingCenter)
            });
  }

  public final long getCenter_1ufDz9w() {
    return this.center;
  }

  public final float getCornerRadius() {
    return this.cornerRadius;
  }

  public final float getCosAngle() {
    return this.cosAngle;
  }

  public final long getD1_1ufDz9w() {
    return this.d1;
  }

  public final long getD2_1ufDz9w() {
    return this.d2;
  }

  /**
   * Not stored; recomputed on each call as the round cut stretched by 1 + smoothing.
   */
  public final float getExpectedCut() {
    return this.expectedRoundCut * (1f + this.smoothing);
  }

  public final float getExpectedRoundCut() {
    return this.expectedRoundCut;
  }

  public final long getP0_1ufDz9w() {
    return this.startPoint;
  }

  public final long getP1_1ufDz9w() {
    return this.controlPoint;
  }

  public final long getP2_1ufDz9w() {
    return this.endPoint;
  }

  public final SmoothingParams getRounding() {
    return this.rounding;
  }

  public final float getSinAngle() {
    return this.sinAngle;
  }

  public final float getSmoothing() {
    return this.smoothing;
  }

  /**
   * center is the only mutable field, and within this class only its getter reads it.
   */
  public final void setCenter_DnnuFBc(long j) {
    this.center = j;
  }
}
