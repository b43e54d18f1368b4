/*
 * Pairs up the cubic curves of two shapes so one can be morphed into the other. The constructor
 * builds a Polygon2 for each shape from its center and matches their corner features by outline
 * progress. It then rotates the end outline so that the point findProgress maps from start
 * progress 0 becomes its origin. Finally it walks both outlines together, cutting a curve wherever
 * one outline has a boundary the other lacks. The resulting start/end curve pairs are stored once
 * and returned by getMorphMatch.
 */
package unnamed;

import androidx.collection.MutableFloatList;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class PolygonMorph {
    public static final MorphCompanion Companion = new MorphCompanion();
    /**
     * Ordered Pair(start curve, end curve) entries. After cutting, each pair spans the same
     * progress range on both outlines.
     */
    public final ArrayList matches;

    public PolygonMorph(MorphShape base, MorphShape target) {
        // Each polygon is built with an Origin taken from its own shape's center, so both outlines
        // are measured around their own centers.
        Polygon2 start = PolygonFactory.createPolygon(new Origin(base.getCenterX(), base.getCenterY()), base);
        Polygon2 end = PolygonFactory.createPolygon(new Origin(target.getCenterX(), target.getCenterY()), target);

        List matchedStarts;
        List matchedEnds;

        List startFeatures = start.getFeatures();
        List endFeatures = end.getFeatures();

        // Only features whose wrapped feature is a CornerFeature take part in matching. All other
        // features are dropped from this list.
        ArrayList startProgressLists = new ArrayList();
        for (int i = 0, e = startFeatures.size(); i < e; i++) {
            if (((ProgressFeature) startFeatures.get(i)).getFeature() instanceof CornerFeature) {
                startProgressLists.add(startFeatures.get(i));
            }
        }
        List startFeatures_ = startProgressLists;

        ArrayList endProgressLists = new ArrayList();
        for (int i = 0, e = endFeatures.size(); i < e; i++) {
            if (((ProgressFeature) endFeatures.get(i)).getFeature() instanceof CornerFeature) {
                endProgressLists.add(endFeatures.get(i));
            }
        }
        List endFeatures_ = endProgressLists;

        // The side with fewer corners is kept as it is and passed first to FeatureMatcher.match.
        // The other side is replaced by what match returns. Equal counts take the else branch.
        if (startFeatures_.size() > endFeatures_.size()) {
            matchedEnds = endFeatures_;
            matchedStarts = FeatureMatcher.match(endFeatures_, startFeatures_);
        } else {
            matchedStarts = startFeatures_;
            matchedEnds = FeatureMatcher.match(startFeatures_, endFeatures_);
        }

        ArrayList progresses = new ArrayList();
        // Stops at the shorter list, so surplus entries on either side are ignored. Each pair is
        // (start progress, end progress).
        for (int i = 0, e = matchedStarts.size(); i < e && i != matchedEnds.size(); i++) {
            progresses.add(new Pair(
                    Float.valueOf(((ProgressFeature) matchedStarts.get(i)).getProgress()),
                    Float.valueOf(((ProgressFeature) matchedEnds.get(i)).getProgress())
            ));
        }
        ArrayList progresses_ = progresses;

        // Splits the pairs into two parallel float lists, first for start progress and second for
        // end progress. Together they map one outline's progress scale to the other's.
        FloatListPair progressStartEnd = new FloatListPair((Pair<Float, Float>[]) progresses_.toArray(new Pair[0]));
        MutableFloatList firstProgress = progressStartEnd.first;
        MutableFloatList secondProgress = progressStartEnd.second;

        // Maps progress 0 on the start outline to the end outline's scale. The end outline is cut
        // at this value, which becomes its new origin.
        float progress = AtomicFieldUpdater.findProgress(firstProgress, secondProgress, 0f);
        MutableFloatList ogFirstProgress = firstProgress;
        MutableFloatList ogSecondProgress = secondProgress;
        Polygon2 end_ = end;
        Polygon2 start_ = start;
        ArrayList filteredCubics = end.cubics;
        List features = end.features;

        // Rejects a cut point outside the range 0 to 1.
        if (!(0 <= progress && progress <= 1)) {
            ErrorFactory.throwIllegalArgument("Cutting point is expected to be between 0 and 1");
            throw null;
        }
        // Below 0.0001 the end outline already starts at the mapped point, so it is not rotated
        // and end_ stays the original polygon.
        if (!(progress < 0.0001f)) {
            int startIx = -1;
            // Finds the first cubic whose outline range contains the cut point. The get below
            // needs startIx to be set here, since it is still -1 if no range matches.
            for (int i = 0, e = filteredCubics.size(); i < e; i++) {
                Object element = filteredCubics.get(i);
                OutlineSegment cubicWrapper = (OutlineSegment) element;
                float startOutlineProgress = cubicWrapper.getStartOutlineProgress();
                float endOutlineProgress = cubicWrapper.getEndOutlineProgress();
                if (progress > endOutlineProgress || startOutlineProgress > progress) continue;

                startIx = i;
                break;
            }

            OutlineSegment firstCubicWrapper = (OutlineSegment) filteredCubics.get(startIx);
            // Splits that cubic at the cut point. Its second half opens the new outline and its
            // first half closes it, so the outline ends where it begins.
            Pair cutResult = firstCubicWrapper.cut(progress);
            firstCubicWrapper = (OutlineSegment) cutResult.component1();
            CornerCurve secondCubic = ((OutlineSegment) cutResult.component2()).getCubic();
            List cutCubics = CollectionsKt.mutableListOf(secondCubic);
            // Appends the other cubics in order after startIx, wrapping with modulo. With 4 cubics
            // and startIx 2 it takes indices 3, 0, then 1.
            for (int i = 1, e = filteredCubics.size(); i < e; i++) {
                Object eleObj = filteredCubics.get((i + startIx) % filteredCubics.size());
                OutlineSegment elementWrapper = (OutlineSegment) eleObj;
                cutCubics.add(elementWrapper.getCubic());
            }
            cutCubics.add(firstCubicWrapper.getCubic());
            // Holds one more boundary than cubics: 0, the shifted end of each original cubic in
            // the new order, and 1. The split cubic supplies two pieces, so there are size + 1
            // curves and size + 2 boundaries.
            MutableFloatList outlineProgresses = new MutableFloatList(filteredCubics.size() + 2);
            for (int ix = 0, e = filteredCubics.size() + 2; ix < e; ix++) {
                if (ix == 0) {
                    outlineProgresses.add(0f);
                } else if (ix == filteredCubics.size() + 1) {
                    outlineProgresses.add(1f);
                } else {
                    // shift so that 0f is at the progress point
                    Object curOutline = filteredCubics.get((startIx + ix - 1) % filteredCubics.size());
                    OutlineSegment currentWrapper = (OutlineSegment) curOutline;
                    outlineProgresses.add(AngleMath.wrapProgress(currentWrapper.getEndOutlineProgress() - progress, 1f));
                }
            }

            ArrayList newFeatures = new ArrayList();
            // Feature progresses get the same shift so they stay aligned with the rotated cubics.
            for (int i = 0, e = features.size(); i < e; i++) {
                Object ele = features.get(i);
                ProgressFeature progressFeature = (ProgressFeature) ele;
                newFeatures.add(new ProgressFeature(AngleMath.wrapProgress(progressFeature.getProgress() - progress, 1f), progressFeature.getFeature()));
            }
            ArrayList newFeatures_ = newFeatures;

            end_ = new Polygon2(
                    end.source,
                    newFeatures_,
                    cutCubics,
                    outlineProgresses
            );
        }

        // Walks both outlines in step. Each turn takes the nearer next boundary, on the start's
        // scale, and cuts the other outline there, so both pieces of every pair cover the same
        // range.
        ArrayList cubicMorphs = new ArrayList();
        OutlineSegment shape1 = (OutlineSegment) CollectionsKt.getOrNull(start_, 0);
        OutlineSegment shape2 = (OutlineSegment) CollectionsKt.getOrNull(end_, 0);

        int index2 = 1;
        int index1 = 1;
        while (shape1 != null && shape2 != null) {
            // The last cubic on each side is treated as ending at exactly 1. For the end outline,
            // progress is added back to undo the rotation, and the boundary is mapped to the
            // start's scale by calling findProgress with the lists swapped.
            float nextProgress1 = index1 == start_.size() ? 1f : shape1.getEndOutlineProgress();
            float nextProgress2 = index2 == end_.size() ? 1f :
                    AtomicFieldUpdater.findProgress(
                            ogSecondProgress,
                            ogFirstProgress,
                            // convert back to the scale that second is on
                            AngleMath.wrapProgress(shape2.getEndOutlineProgress() + progress, 1f)
                    );

            float wantProgress = Math.min(nextProgress1, nextProgress2);

            OutlineSegment piece1;
            // The 1e-6 tolerance treats nearly equal boundaries as equal. Both sides then advance
            // together instead of emitting a tiny extra piece.
            if (nextProgress1 > wantProgress + 1e-6f) {
                Pair result1 = shape1.cut(wantProgress);
                piece1 = (OutlineSegment) result1.getFirst();
                shape1 = (OutlineSegment) result1.getSecond();
            } else {
                piece1 = shape1;
                shape1 = (OutlineSegment) CollectionsKt.getOrNull(start_, index1);
                index1 += 1;
            }

            OutlineSegment piece2;
            if (nextProgress2 > wantProgress + 1e-6f) {
                // wantProgress is on the start's scale. It is mapped to the end's original scale,
                // then shifted by minus progress into the rotated outline before cutting.
                Pair result2 = shape2.cut(AngleMath.wrapProgress(
                        // convert to first's bounds
                        AtomicFieldUpdater.findProgress(ogFirstProgress, ogSecondProgress, wantProgress) - progress,
                        1f
                ));
                piece2 = (OutlineSegment) result2.getFirst();
                shape2 = (OutlineSegment) result2.getSecond();
            } else {
                piece2 = shape2;
                shape2 = (OutlineSegment) CollectionsKt.getOrNull(end_, index2);
                index2 += 1;
            }

            cubicMorphs.add(new Pair(piece1.getCubic(), piece2.getCubic()));
        }
        // Both walks must run out together. A curve left over on either side is rejected through
        // ErrorFactory.throwIllegalArgument.
        if (shape1 != null || shape2 != null) {
            ErrorFactory.throwIllegalArgument("Expected both Polygon's Cubic to be fully matched");
            throw null;
        }
        this.matches = cubicMorphs;
    }

    /**
     * Returns the stored list itself, the one built in the constructor.
     */
    public final List<Pair<CornerCurve, CornerCurve>> getMorphMatch() {
        return this.matches;
    }

}
