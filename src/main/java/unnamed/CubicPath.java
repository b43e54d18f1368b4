/*
 * Abstract holder of a list of cubic curves; subclasses supply withTransform.
 */
package unnamed;

import java.util.List;

public abstract class CubicPath {
    public final List cubics;

    public CubicPath(List cubics) {
        // Calls getClass() so that a null list fails at once with NullPointerException.
        cubics.getClass();
        this.cubics = cubics;
    }

    public abstract CubicPath withTransform(TransportBackendRegistry transformer);

    public final List<CubicCurve> getCubics() {
        return this.cubics;
    }
}
