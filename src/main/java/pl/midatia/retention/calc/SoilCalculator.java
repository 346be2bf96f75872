/*
 * Computes soil retention for a chain of cross-sections: calculate fills each section's W from its
 * predecessor, then steps an assumed cofka range and recomputes every Ws until the cofka range
 * derived from those Ws matches it. It then averages per-point retention, weighted by strip or
 * ring areas, and scales the average by an A chosen per water object type. The cross-section list
 * is mutated along the way: a special section is inserted after the first one, and W and Ws are
 * written back into the sections, so each step reads what the previous one stored. Earlier river
 * and soil-reservoir results are read from the SceneController singleton; when one that is needed
 * is missing, a CalculatorException is thrown.
 */
package pl.midatia.retention.calc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.UtilityClass;

import org.nevec.rjm.BigDecimalMath;

import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.util.CompareToUtil;
import pl.midatia.retention.util.MathUtil;
import pl.midatia.retention.view.SceneController;

/**
 * Lombok's UtilityClass keeps this a non-instantiable holder of static members; all state lives in
 * the cross-section list and the SoilGlobalValues passed in.
 */
@UtilityClass
public final class SoilCalculator {

    /**
     * Largest absolute gap between an assumed and a computed cofka range that calculateWsAndCofka
     * still accepts as an approximate answer once the assumed range reaches L.
     */
    public static final BigDecimal COFKA_BEST_SEARCH_MAX_DIFF = new BigDecimal("1000.0");

    /**
     * Step of the fixed-point searches for 'a', so every returned 'a' is a multiple of 0.01
     * counted up from zero.
     */
    public static final BigDecimal A_CALC_STEP = new BigDecimal("0.01");
    /**
     * Step of the assumed cofka range, so the search tries 1, 2, 3 and so on up to L.
     */
    public static final BigDecimal COFKA_CALC_STEP = new BigDecimal("1.0");

    public static SoilRetentionResult calculate(List<SoilCrossSection> crossSections,
            SoilGlobalValues global,
            BiConsumer<Long, Long> updateProgress) throws CalculatorException {
        System.out.println("SoilCalculator.calculate start.");
        // Start time for the durationInMs reported in the result.
        long start = System.currentTimeMillis();

        final boolean isReservoir = global.getWaterObjectType().isReservoir();
        final boolean usesAlpha = global.getWaterObjectType().usesAlpha();

        global.validateInput();

        // The first cross-section anchors everything: its W and P place the special section, and
        // its Ws and W are copied into the result. An empty list fails here with
        // IndexOutOfBoundsException.
        SoilCrossSection firstCrossSection = crossSections.get(0);
        BigDecimal riverCofkaRangeScaledByAlpha = BigDecimal.ZERO;

        if (usesAlpha) {
            // A null result means no river cofka range is available in the SceneController yet, so
            // the alpha-based types cannot start.
            Integer riverCofkaRange = SceneController.getInstance().riverCofkaRangeResult();

            if (riverCofkaRange == null) {
                throw new CalculatorException(CalculatorException.MISSING_RIVER_COFKA_RANGE_PLEASE_CALCULATE_IT);
            }

            // The river cofka range is scaled by alpha, for example alpha 0.5 and range 400 give
            // 200. That scaled distance is then looked up along the river sections' L values.
            riverCofkaRangeScaledByAlpha = global.getAlpha()
                    .multiply(new BigDecimal(riverCofkaRange));

            List<RiverCrossSection> riverCrossSections = SceneController.getInstance()
                    .getRiverCrossSections();
            BigDecimal Ws = determineWs(riverCofkaRangeScaledByAlpha, riverCrossSections);

            if (Ws == null) {
                throw new CalculatorException(CalculatorException.INVALID_ALPHA_COULD_NOT_DETERMINE_WS);
            }

            BigDecimal W = determineW(riverCofkaRangeScaledByAlpha, riverCrossSections);

            if (W == null) {
                throw new CalculatorException(CalculatorException.INVALID_ALPHA_COULD_NOT_DETERMINE_W);
            }

            // For alpha types, the first soil section's Ws and W are replaced by the river values
            // at alpha times Lc. Every later section's W and Ws are derived from them.
            firstCrossSection.setWs(Ws);
            firstCrossSection.setW(W);
        }

        // have to have that prepared before calling insertSpecialCrossSection
        int amountOfCrossSections = calculateAmountOfCrossSectionsToUseAndValidateThem(
                crossSections);

        // The special section lies at W minus (P plus Calculator.HALF) of the first section. This
        // uses the W just set from river data when alpha applies.
        BigDecimal distanceToSpecialCrossSection = firstCrossSection.getW()
                .subtract(firstCrossSection.getP().add(Calculator.HALF));
        insertSpecialCrossSection(crossSections, distanceToSpecialCrossSection);

        // have to recalculate as special was added
        amountOfCrossSections = calculateAmountOfCrossSectionsToUseAndValidateThem(crossSections);

        // maxX scans every filled section, including any that follow the first empty one, and none
        // may lie beyond L.
        if (CompareToUtil.greater(maxX(crossSections), global.getL())) {
            throw new CalculatorException(CalculatorException.MAX_X_CANNOT_BE_MORE_THAN_L);
        }

        BigDecimal aForW = null;

        // Each pass derives the next section's W from the previous section's W, which the pass
        // before has just stored, so the pairs must be walked in order. With fewer than two usable
        // sections, the loop does not run and aForW stays null.
        for (int i = 0; i < amountOfCrossSections - 1; i++) {
            SoilCrossSection aSection = crossSections.get(i);
            SoilCrossSection bSection = crossSections.get(i + 1);

            // I need to update A for W
            if (i == 0) {
                // 'a' is solved only on the first pair, and that same value is passed to every
                // later pair.
                aForW = calcAUsingLoopForW(aSection, bSection, global);
            }

            BigDecimal W = calcWsOrW(false, aSection, bSection, global, aForW, null);

            // The computed W is capped at the section's T, and the capped value is what the next
            // pair reads as its aSection W.
            bSection.setW(W.min(bSection.getT()));

        }

        // Ws is recalculated for every tried cofka range inside this method
        CofkaResultAndA cofkaResultAndA =
                calculateWsAndCofka(crossSections, amountOfCrossSections, global);

        BigDecimal aForWs = cofkaResultAndA.getA();

        CofkaResult cofkaResult = cofkaResultAndA.getCofkaResult();
        BigDecimal cofkaRangeBigDecimal = cofkaResult.getCofkaRange();
        // The integer range rounds half up, so 124.5 becomes 125. This integer, not the decimal,
        // feeds calcA and the result.
        Integer cofkaRangeInt = cofkaResult.getCofkaRange().setScale(0, RoundingMode.HALF_UP)
                .intValue();

        BigDecimal maxX = maxX(crossSections);

        boolean cofkaReachedMaxAndLEqualsMaxX = false;

        // A cofka range at or past the last cross-section but still short of L cannot be placed
        // and is rejected. A range equal to L or beyond it passes.
        if (CompareToUtil.greaterEqual(cofkaRangeBigDecimal, maxX)
                && CompareToUtil.less(cofkaRangeBigDecimal, global.getL())) {
            throw new CalculatorException(CalculatorException.SOIL_COFKA_OUTSIDE_OF_LAST_CROSS_SECTION);
        }

        // Set only when the search ran up to L and the furthest section lies exactly at L.
        if (cofkaResult.isCofkaReachedMaxValue() && CompareToUtil
                .equals(maxX, global.getL())) {
            cofkaReachedMaxAndLEqualsMaxX = true;
        }

        // Agriculture status is updated on every usable section after the final W and Ws are
        // stored and before the retention loop reads the sections.
        for (int i = 0; i < amountOfCrossSections; i++) {
            SoilCrossSection section = crossSections.get(i);

            section.updateAgricultureStatus();
        }

        BigDecimal fSum = BigDecimal.ZERO;
        BigDecimal retentionSum = BigDecimal.ZERO;

        for (int i = 0; i < amountOfCrossSections; i++) {
            SoilCrossSection section = crossSections.get(i);

            BigDecimal f;

            // Sections past the cofka range get weight zero, so they add to neither the retention
            // sum nor the weight sum.
            if (CompareToUtil.greater(section.getX(), cofkaRangeBigDecimal)) {
                f = BigDecimal.ZERO;
            } else {
                if (i == 0) {
                    SoilCrossSection next = crossSections.get(i + 1);
                    if (!isReservoir) {
                        // Non-reservoir weight is a strip: half the distance to each neighbour,
                        // divided by 10000. For example, x = 0 and next x = 20 give 10 / 10000 for
                        // the first section.
                        f = calcXDiffDiv2(section, next);
                        f = f.divide(Calculator.TEN_THOUSAND, 15, RoundingMode.HALF_UP);
                    } else {
                        // Reservoir weights are ring areas around a circle of diameter D; see
                        // calcFzForFirst, calcFzForMiddle and calcFzForLast.
                        f = calcFzForFirst(global.calcD(), section.getX(), next.getX());
                    }
                } else {
                    if (i == amountOfCrossSections - 1) {
                        SoilCrossSection previous = crossSections.get(i - 1);
                        if (!isReservoir) {
                            f = calcXDiffDiv2(previous, section);
                            f = f.divide(Calculator.TEN_THOUSAND, 15, RoundingMode.HALF_UP);
                        } else {
                            f = calcFzForLast(global.calcD(), previous.getX(), section.getX());
                        }
                    } else {
                        SoilCrossSection previous = crossSections.get(i - 1);
                        SoilCrossSection next = crossSections.get(i + 1);
                        if (!isReservoir) {
                            f = calcXDiffDiv2(previous, section)
                                    .add(calcXDiffDiv2(section, next));
                            f = f.divide(Calculator.TEN_THOUSAND, 15, RoundingMode.HALF_UP);
                        } else {
                            f = calcFzForMiddle(global.calcD(), previous.getX(),
                                    section.getX(), next.getX());
                        }
                    }
                }
            }

            // Point retention is multiplied by 10 and by the section's weight f.
            BigDecimal retention = section.calculateRetentionInPoint()
                    .multiply(BigDecimal.TEN)
                    .multiply(f);

            // Only positive retentions are summed, but every f enters fSum. A negative point
            // therefore counts as zero retention over its area.
            if (CompareToUtil.greater(retention, BigDecimal.ZERO)) {
                retentionSum = retentionSum.add(retention);
            }

            fSum = fSum.add(f);
        }

        // Weighted average. With f = 1 and 3 and point values 2 and 1, the sum 20 + 30 = 50
        // divided by 4 gives 12.5; if the second point is -1, it gives 20 / 4 = 5. If every f is
        // zero, divide throws ArithmeticException.
        retentionSum = retentionSum.divide(fSum, 15, RoundingMode.HALF_UP);

        Integer riverCofkaRange = SceneController.getInstance().riverCofkaRangeResult();
        Integer soilReservoirCofkaRange = SceneController.getInstance().soilReservoirCofkaRangeResult();

        // A for the rounded cofka range. For RIVER_SECOND, calcA ignores the d passed here and
        // reads d from SceneController instead.
        BigDecimal A = calcA(
                cofkaRangeInt,
                riverCofkaRange,
                soilReservoirCofkaRange,
                global.getWaterObjectType(),
                global.calcD(),
                global.getAlpha());

        BigDecimal deltaRm3 = retentionSum.multiply(A);
        // Millimetre form: the average divided by 10 and rounded to a whole number, so 12.5 gives
        // 1.
        BigDecimal deltaRmm = retentionSum.divide(BigDecimal.TEN, 0, RoundingMode.HALF_UP);

        MethodBExtraResult methodBExtraResult = null;

        // RIVER_SECOND additionally reports the river and reservoir parts of A separately, each
        // with its own deltaRm3.
        if (global.getWaterObjectType() == SoilGlobalValues.WaterObjectType.RIVER_SECOND) {
            if (riverCofkaRange == null) {
                throw new CalculatorException(CalculatorException.MISSING_RIVER_COFKA_RANGE_PLEASE_CALCULATE_IT);
            }
            if (soilReservoirCofkaRange == null) {
                throw new CalculatorException(CalculatorException.MISSING_SOIL_RESERVOIR_COFKA_RANGE_PLEASE_CALCULATE_IT);
            }
            BigDecimal AForRiverPart = calcAForExtraMethodBRiverPart(
                    cofkaRangeInt,
                    riverCofkaRange,
                    global.getAlpha());
            // The reservoir part uses the D stored by the SceneController's soil-reservoir
            // calculation, not global.calcD().
            BigDecimal d = SceneController.getInstance().soilReservoirGlobalDResult();
            BigDecimal AForReservoirPart =
                    calcAForExtraMethodBReservoirPart(soilReservoirCofkaRange, d);

            methodBExtraResult = MethodBExtraResult.builder()
                    .riverPart(AandDeltaRm3.builder()
                            .A(AForRiverPart)
                            .deltaRm3(
                                    retentionSum.multiply(AForRiverPart)
                                            .setScale(0, RoundingMode.HALF_UP).intValue()
                            )
                            .build())
                    .reservoirPart(AandDeltaRm3.builder()
                            .A(AForReservoirPart)
                            .deltaRm3(
                                    retentionSum.multiply(AForReservoirPart)
                                            .setScale(0, RoundingMode.HALF_UP).intValue()
                            )
                            .build()
                    )
                    .build();
        }

        long end = System.currentTimeMillis();

        // Ws and W in the result are the first section's values.
        // lastCrossSectionUsedForCalculation is the usable count after the special section was
        // inserted.
        return SoilRetentionResult.builder()
                .deltaRj(retentionSum.setScale(0, RoundingMode.HALF_UP).intValue())
                .deltaRjBigDecimal(retentionSum)
                .cofkaRange(cofkaRangeInt)
                .cofkaReachedMaxAndLEqualsMaxX(cofkaReachedMaxAndLEqualsMaxX)
                .cofkaResultIsApproximate(cofkaResult != null && cofkaResult.isResultIsApproximate())
                .cofkaResultEpsilon(cofkaResult != null ? cofkaResult.getResultEpsilon() : null)
                .riverCofkaRange(riverCofkaRange)
                .A(A)
                .deltaRm3(deltaRm3.setScale(0, RoundingMode.HALF_UP).intValue())
                .deltaRmm(deltaRmm)
                .aForW(aForW)
                .aForWs(aForWs)
                .d(global.calcD())
                .Ws(firstCrossSection.getWs())
                .W(firstCrossSection.getW())
                .waterObjectType(global.getWaterObjectType())
                .alphaTimesLc(riverCofkaRangeScaledByAlpha)
                .alpha(global.getAlpha())
                .azb(global.getAzb())
                .lastCrossSectionUsedForCalculation(amountOfCrossSections)
                .basicRetention(global.getWaterObjectType() == SoilGlobalValues.WaterObjectType.SOIL)
                .methodBExtraResult(methodBExtraResult)
                .durationInMs(end - start)
                .calculatorException(null)
                .build();
    }

    /**
     * Walks the river sections in order of L. An exact L match returns that section's Ws;
     * otherwise Ws is interpolated by distance between the section just before and the first one
     * past the target. It returns null if an empty section comes first, if the first section
     * already lies past the target, or if no section reaches it.
     */
    private static BigDecimal determineWs(BigDecimal riverCofkaRangeScaledByAlpha,
            List<RiverCrossSection> sections) {
        for (int i = 0; i < sections.size(); i++) {
            RiverCrossSection section = sections.get(i);

            if (!section.hasAnythingFilledIn()) {
                return null;
            }

            if (CompareToUtil.equals(section.getL(), riverCofkaRangeScaledByAlpha)) {
                return section.getWs();
            } else if (CompareToUtil.greater(section.getL(), riverCofkaRangeScaledByAlpha)) {
                if (i == 0) {
                    return null;
                }

                RiverCrossSection previousSection = sections.get(i - 1);

                return MathUtil.interpolateBasedOnDistance(
                        previousSection.getWs(),
                        section.getWs(),
                        previousSection.getL(),
                        section.getL(),
                        riverCofkaRangeScaledByAlpha
                );
            }
        }

        return null;
    }

    /**
     * Same walk as determineWs, but it reads W. Null results mean the same three cases.
     */
    private static BigDecimal determineW(BigDecimal riverCofkaRangeScaledByAlpha,
            List<RiverCrossSection> sections) {
        for (int i = 0; i < sections.size(); i++) {
            RiverCrossSection section = sections.get(i);

            if (!section.hasAnythingFilledIn()) {
                return null;
            }

            if (CompareToUtil.equals(section.getL(), riverCofkaRangeScaledByAlpha)) {
                return section.getW();
            } else if (CompareToUtil.greater(section.getL(), riverCofkaRangeScaledByAlpha)) {
                if (i == 0) {
                    return null;
                }

                RiverCrossSection previousSection = sections.get(i - 1);

                return MathUtil.interpolateBasedOnDistance(
                        previousSection.getW(),
                        section.getW(),
                        previousSection.getL(),
                        section.getL(),
                        riverCofkaRangeScaledByAlpha
                );
            }
        }

        return null;
    }

    // (x2 - x1) / 2
    private static BigDecimal calcXDiffDiv2(SoilCrossSection x1, SoilCrossSection x2) {
        // Half the spacing, for example x1 = 10 and x2 = 30 give 10. Sections are expected in
        // ascending x, or the result is negative.
        return x2.getX().subtract(x1.getX())
                .divide(Calculator.TWO, 15, RoundingMode.HALF_UP);
    }

    // ((D / 2 + (x1 + x2) / 2))^2
    private static BigDecimal dDiv2AddX1X2Div2Pow2(BigDecimal d, BigDecimal x1, BigDecimal x2) {
        // Squared radius of the boundary midway between two sections, measured from the centre of
        // a circle of diameter D. For D = 10, x1 = 0 and x2 = 20: (5 + 10)^2 = 225.
        return d.divide(Calculator.TWO, 15, RoundingMode.HALF_UP)
                .add(x1.add(x2).divide(Calculator.TWO, 15, RoundingMode.HALF_UP))
                .pow(2);
    }

    // ((D / 2))^2
    private static BigDecimal dDiv2Pow2(BigDecimal d) {
        // Squared radius of the inner circle itself.
        return d.divide(Calculator.TWO, 15, RoundingMode.HALF_UP).pow(2);
    }

    // ((D / 2 + x)^2)
    private static BigDecimal dDiv2PlusXPow2(BigDecimal d, BigDecimal x) {
        // Squared radius at a section's own distance x from the circle edge.
        return d.divide(Calculator.TWO, 15, RoundingMode.HALF_UP).add(x).pow(2);
    }

    // fz = pi/10000 * ((D / 2 + (x1 + x2) / 2))^2 - ((D / 2))^2
    private static BigDecimal calcFzForFirst(BigDecimal d, BigDecimal x1, BigDecimal x2) {
        // Ring from the circle edge out to the midpoint toward the second section. With D = 10, x1
        // = 0 and x2 = 20: pi/10000 × (225 − 25) = pi/10000 × 200.
        return Calculator.PI_DIV_10000
                .multiply(
                        dDiv2AddX1X2Div2Pow2(d, x1, x2)
                                .subtract(dDiv2Pow2(d))
                );
    }

    // fz = pi/10000 * ((D / 2 + (x2 + x3) / 2))^2   -   ((D / 2 + (x1 + x2) / 2))^2
    private static BigDecimal calcFzForMiddle(BigDecimal d, BigDecimal x1, BigDecimal x2,
            BigDecimal x3) {
        // Ring between the two midpoints around the middle section. Summed over consecutive
        // sections, the inner and outer radii cancel pairwise.
        return Calculator.PI_DIV_10000
                .multiply(
                        dDiv2AddX1X2Div2Pow2(d, x2, x3)
                                .subtract(dDiv2AddX1X2Div2Pow2(d, x1, x2))
                );
    }

    // fz = pi/10000 * ((D / 2 + x2))^2   -   ((D / 2 + (x1 + x2) / 2))^2
    private static BigDecimal calcFzForLast(BigDecimal d, BigDecimal x1, BigDecimal x2) {
        // Ring from the last midpoint out to the last section's own distance, closing the series
        // without a half-gap past it.
        return Calculator.PI_DIV_10000
                .multiply(
                        dDiv2PlusXPow2(d, x2)
                                .subtract(dDiv2AddX1X2Div2Pow2(d, x1, x2))
                );
    }

    private static int calculateAmountOfCrossSectionsToUseAndValidateThem(
            List<SoilCrossSection> crossSections
    ) throws CalculatorException {
        // Returns the index of the first empty section, i.e. the number of usable sections, and
        // validates each pair along the way. A list with no empty section uses all its sections.
        for (int i = 0; i < crossSections.size() - 1; i++) {
            SoilCrossSection aSection = crossSections.get(i);
            SoilCrossSection bSection = crossSections.get(i + 1);

            if (!aSection.hasAnythingFilledIn()) {
                return i;
            }

            aSection.validateInput();

            if (!bSection.hasAnythingFilledIn()) {
                return i + 1;
            }

            bSection.validateInput();

            aSection.validateInput(bSection);
        }

        return crossSections.size();
    }

    /**
     * River part of A for RIVER_SECOND, the same formula the RIVER type uses.
     */
    public static BigDecimal calcAForExtraMethodBRiverPart(
            Integer cofkaRange,
            Integer riverCofkaRange,
            BigDecimal alpha
    ) throws CalculatorException {
        BigDecimal cofkaRangeBigDecimal = new BigDecimal(cofkaRange);
        BigDecimal riverCofkaRangeBigDecimal =
                riverCofkaRange != null ? new BigDecimal(riverCofkaRange) : null;

        // The null check comes after riverCofkaRangeBigDecimal is prepared, but it throws before
        // that value is used.
        if (riverCofkaRange == null) {
            throw new CalculatorException(CalculatorException.MISSING_RIVER_COFKA_RANGE_PLEASE_CALCULATE_IT);
        }

        return oneDiv10000Times1minusAlphaTimesLgTimesLc(
                alpha,
                cofkaRangeBigDecimal,
                riverCofkaRangeBigDecimal
        );
    }

    /**
     * Reservoir part of A for RIVER_SECOND, with ratio Calculator.ONE_DIV_10000. The
     * RESERVOIR_SECOND branch of calcA passes Calculator.ONE_DIV_20000 instead.
     */
    public static BigDecimal calcAForExtraMethodBReservoirPart(
            Integer soilReservoirCofkaRange,
            BigDecimal d
    ) throws CalculatorException {
        if (soilReservoirCofkaRange == null) {
            throw new CalculatorException(CalculatorException.MISSING_SOIL_RESERVOIR_COFKA_RANGE_PLEASE_CALCULATE_IT);
        }

        return calculateAForReservoir(
                Calculator.ONE_DIV_10000,
                new BigDecimal(soilReservoirCofkaRange),
                d
        );
    }

    /**
     * Dispatches on water object type. The integer cofka range is Lg, and the integer river cofka
     * range is Lc. SOIL has no A and returns zero, and any type not listed raises a
     * CalculatorException naming its label.
     */
    public static BigDecimal calcA(
            Integer cofkaRange,
            Integer riverCofkaRange,
            Integer soilReservoirCofkaRange,
            SoilGlobalValues.WaterObjectType waterObjectType,
            BigDecimal d,
            BigDecimal alpha
    ) throws CalculatorException {
        BigDecimal cofkaRangeBigDecimal = new BigDecimal(cofkaRange);
        BigDecimal riverCofkaRangeBigDecimal =
                riverCofkaRange != null ? new BigDecimal(riverCofkaRange) : null;

        if (waterObjectType == SoilGlobalValues.WaterObjectType.RIVER) {
            if (riverCofkaRange == null) {
                throw new CalculatorException(CalculatorException.MISSING_RIVER_COFKA_RANGE_PLEASE_CALCULATE_IT);
            }

            // For example, alpha 0.5, Lg = 100 and Lc = 200 give 100 × 200 / 5000 = 4. An alpha of
            // one makes the denominator zero, and divide throws ArithmeticException.
            return oneDiv10000Times1minusAlphaTimesLgTimesLc(
                    alpha,
                    cofkaRangeBigDecimal,
                    riverCofkaRangeBigDecimal
            );
        } else if (waterObjectType == SoilGlobalValues.WaterObjectType.RIVER_SECOND) {
            if (riverCofkaRange == null) {
                throw new CalculatorException(CalculatorException.MISSING_RIVER_COFKA_RANGE_PLEASE_CALCULATE_IT);
            }

            if (soilReservoirCofkaRange == null) {
                throw new CalculatorException(CalculatorException.MISSING_SOIL_RESERVOIR_COFKA_RANGE_PLEASE_CALCULATE_IT);
            }

            d = SceneController.getInstance().soilReservoirGlobalDResult();

            return
                    oneDiv10000Times1minusAlphaTimesLgTimesLc(
                            alpha,
                            cofkaRangeBigDecimal,
                            riverCofkaRangeBigDecimal
                    )
                            .add(
                                    calculateAForReservoir(
                                            Calculator.ONE_DIV_10000,
                                            new BigDecimal(soilReservoirCofkaRange),
                                            d
                                    )
                            );
        } else if (waterObjectType == SoilGlobalValues.WaterObjectType.RESERVOIR_SECOND) {
            return calculateAForReservoir(Calculator.ONE_DIV_20000, cofkaRangeBigDecimal, d);
        } else if (waterObjectType == SoilGlobalValues.WaterObjectType.RESERVOIR_THIRD) {
            // Ring area pi/10000 × ((Lg + D/2)^2 − (D/2)^2), which expands to Lg^2 + Lg × D.
            // Unlike the reservoir formula, no segment is subtracted. For Lg = 10 and D = 20:
            // pi/10000 × 300.
            return Calculator.PI_DIV_10000
                    .multiply(
                            cofkaRangeBigDecimal.pow(2)
                                    .add(cofkaRangeBigDecimal.multiply(d))
                    );
        } else if (waterObjectType == SoilGlobalValues.WaterObjectType.SOIL) {
            return BigDecimal.ZERO;
        } else {
            throw new CalculatorException(SoilGlobalValues.WATER_OBJECT_LABEL + waterObjectType.getLabel()
                    + " jest w tej chwili nie obsługiwany.");
        }
    }

    /**
     * <pre>
     *     Lg ⋅ Lc
     *     ——————————————
     *     10000 ⋅ (1−α)
     * </pre>
     */
    private static BigDecimal oneDiv10000Times1minusAlphaTimesLgTimesLc(BigDecimal alpha,
            BigDecimal cofkaRangeBigDecimal,
            BigDecimal riverCofkaRangeBigDecimal) {
        // The reciprocal is rounded to 15 decimals before both multiplications.
        return BigDecimal.ONE
                .divide(
                        Calculator.TEN_THOUSAND.multiply(
                                BigDecimal.ONE.subtract(alpha)
                        ),
                        15, RoundingMode.HALF_UP
                )
                .multiply(cofkaRangeBigDecimal)
                .multiply(riverCofkaRangeBigDecimal);
    }

    /**
     * <pre>
     *     π / 10000 ⋅ ( L_g^2 + L_g ⋅ D )
     *     −
     *     beforeArcCosRatio ⋅ ( θ − sin(θ) ) ⋅ ( L_g + D / 2 )^2
     *
     *     where θ = 2 ⋅ arccos(D / (2 ⋅ (L_g + D / 2)))
     * </pre>
     */
    private static BigDecimal calculateAForReservoir(BigDecimal beforeArcCosRatio, BigDecimal lgz,
            BigDecimal d) {
        // The first term is the ring of width Lg around a circle of diameter D. The subtracted
        // term is (θ − sin θ) times R^2 with R = Lg + D/2, scaled by beforeArcCosRatio. This is
        // twice the area of the circular segment of radius R cut at distance D/2 from the centre.
        // For Lg = 0, θ is 0 and the whole result is 0.
        return Calculator.PI_DIV_10000
                .multiply(
                        lgz.pow(2)
                                .add(lgz.multiply(d))
                )
                .subtract(
                        beforeArcCosRatio.multiply(
                                twoArcCosReservoir(lgz, d)
                                        .subtract(
                                                BigDecimalMath.sin(
                                                        twoArcCosReservoir(lgz, d)
                                                )
                                        )
                        ).multiply(
                                lgz
                                        .add(d.divide(Calculator.TWO, 15, RoundingMode.HALF_UP))
                                        .pow(2)
                        )
                );
    }

    private static BigDecimal twoArcCosReservoir(BigDecimal lgz, BigDecimal d) {
        // θ = 2 × acos(D / (2Lg + D)), with the ratio rounded to 15 decimals. For D = 20 and Lg =
        // 10, the ratio 0.5 gives θ = 2π/3. For Lg = 0, the ratio 1 gives θ = 0.
        return Calculator.TWO.multiply(
                BigDecimalMath.acos(
                        d.divide(
                                Calculator.TWO.multiply(
                                        lgz.add(d.divide(Calculator.TWO, 15, RoundingMode.HALF_UP))
                                ),
                                15,
                                RoundingMode.HALF_UP
                        )
                )
        );
    }

    /**
     * Here we are calculating value of Ws as well.
     * Go in a loop, raise the assumed cofka range till
     * 1) the calculated cofka range (rounded to meters) equals the assumed one
     * OR
     * 2) the assumed cofka range reaches the max value; then the closest range found so far is
     * used if its difference is small enough, otherwise the max value is reported
     */
    private static CofkaResultAndA calculateWsAndCofka(List<SoilCrossSection> crossSections,
                                                       int amountOfCrossSections,
                                                       SoilGlobalValues global) throws CalculatorException {
        // L bounds the search, and the assumed range starts at 1.
        BigDecimal maxCofkaRange = global.getL();
        BigDecimal cofkaRange = BigDecimal.ONE;
        BigDecimal bestCofkaRangeSoFar = BigDecimal.ZERO;
        // Sentinel so the first attempt always becomes the best one so far.
        BigDecimal bestCofkaRangeSoFarDiff = new BigDecimal(Integer.MAX_VALUE);

        while (true) {
            // Every attempt rewrites the Ws of all usable sections for the assumed range, then
            // derives the cofka range from those Ws using the epsilon from global.getWg().
            BigDecimal a = calculateWsAndAForCofka(crossSections, amountOfCrossSections, global, cofkaRange);
            CofkaResult cofkaResult = calculateCofka(crossSections, amountOfCrossSections,
                    global.getWg());

            // A null range means the first section is not above the epsilon, so no cofka exists
            // for this assumption.
            if (cofkaResult == null || cofkaResult.getCofkaRange() == null) {
                throw new CalculatorException(CalculatorException.INVALID_ALPHA_COULD_NOT_DETERMINE_COFKA);
            }

            // Assumed minus rounded computed range. For example, assumed 120 and computed 124.6,
            // which rounds to 125, give −5; a zero gap ends the search.
            BigDecimal cofkaDiff = cofkaRange.subtract(cofkaResult.roundToMetersCofkaRange());

            if (CompareToUtil.equals(cofkaDiff, BigDecimal.ZERO)) {
                return CofkaResultAndA.builder()
                        .cofkaResult(CofkaResult.builder()
                                .cofkaRange(cofkaRange)
                                .cofkaReachedMaxValue(CompareToUtil.greaterEqual(cofkaRange, maxCofkaRange))
                                .resultIsApproximate(false)
                                .build())
                        .a(a)
                        .build();
            }

            // The absolute gap is kept to 15 significant digits.
            BigDecimal cofkaDiffAbs = cofkaDiff.abs(new MathContext(15, RoundingMode.HALF_UP));

            // A strict comparison keeps the earliest range among equal gaps.
            if (CompareToUtil.less(cofkaDiffAbs, bestCofkaRangeSoFarDiff)) {
                bestCofkaRangeSoFar = cofkaRange;
                bestCofkaRangeSoFarDiff = cofkaDiffAbs;
            }

            // The search stops at the first assumed range at or above L, so it makes at most about
            // L attempts.
            if (CompareToUtil.greaterEqual(cofkaRange, maxCofkaRange)) {
                if (CompareToUtil.less(bestCofkaRangeSoFarDiff, COFKA_BEST_SEARCH_MAX_DIFF)) {
                    // The sections now hold the Ws from the last range tried, so they and 'a' are
                    // recomputed for the best range to keep them consistent with the reported
                    // range.
                    a = calculateWsAndAForCofka(crossSections, amountOfCrossSections, global, bestCofkaRangeSoFar);
                    return CofkaResultAndA.builder()
                            .cofkaResult(CofkaResult.builder()
                                    .cofkaRange(bestCofkaRangeSoFar)
                                    .cofkaReachedMaxValue(CompareToUtil.greaterEqual(bestCofkaRangeSoFar, maxCofkaRange))
                                    .resultIsApproximate(true)
                                    .resultEpsilon(bestCofkaRangeSoFarDiff)
                                    .build()
                            )
                            .a(a)
                            .build();
                }

                // No gap came below the limit. The last assumed range is reported as reaching the
                // maximum, and the sections keep the Ws computed for it.
                return CofkaResultAndA.builder()
                        .cofkaResult(CofkaResult.builder()
                                .cofkaRange(cofkaRange)
                                .cofkaReachedMaxValue(true)
                                .resultIsApproximate(false)
                                .build())
                        .a(a)
                        .build();
            }

            cofkaRange = cofkaRange.add(COFKA_CALC_STEP);
        }
    }

    /**
     * Largest x among all filled sections in the list, used as the furthest section's distance.
     */
    private static BigDecimal maxX(List<SoilCrossSection> crossSections) throws CalculatorException {
        Optional<BigDecimal> maxCofkaRangeOptional = crossSections.stream()
                .filter(SoilCrossSection::hasAnythingFilledIn)
                .map(SoilCrossSection::getX)
                .max(BigDecimal::compareTo);

        if (maxCofkaRangeOptional.isEmpty()) {
            throw new CalculatorException(CalculatorException.NO_DISTANCES_FILLED_IN);
        }

        return maxCofkaRangeOptional.get();
    }

    /**
     * Function that calculates A and Ws.
     */
    private static BigDecimal calculateWsAndAForCofka(List<SoilCrossSection> crossSections,
                                              int amountOfCrossSections,
                                              SoilGlobalValues global,
                                              BigDecimal cofkaRange) throws CalculatorException {
        // Like the W pass in calculate, but for Ws under an assumed cofka range. 'a' is solved on
        // the first pair only and reused for every pair. With fewer than two sections, it returns
        // null.
        BigDecimal aForWs = null;

        for (int i = 0; i < amountOfCrossSections - 1; i++) {
            SoilCrossSection aSection = crossSections.get(i);
            SoilCrossSection bSection = crossSections.get(i + 1);

            // I need to update A for Ws
            if (i == 0) {
                aForWs = calcAUsingLoopForWs(aSection, bSection, global, cofkaRange);
            }

            BigDecimal Ws = calcWsOrW(true, aSection, bSection, global, aForWs, cofkaRange);

            // Capped at T; the capped value is what the next pair reads as its aSection Ws.
            bSection.setWs(Ws.min(bSection.getT()));
        }

        return aForWs;
    }

    private static void insertSpecialCrossSection(List<SoilCrossSection> crossSections,
            BigDecimal distanceToSpecialCrossSection) throws CalculatorException {
        // Any special section from an earlier run is removed first, so repeated calls keep at most
        // one. The list must be mutable.
        crossSections.removeIf(SoilCrossSection::isSpecial);

        SoilCrossSection firstCrossSection = crossSections.get(0);

        int lastCrossSectionIndexBeforeSpecial = getLastCrossSectionIndexBeforeDistance(
                crossSections,
                distanceToSpecialCrossSection
        );

        // A result of −1 or 0 means no section other than the first lies before the distance. The
        // special section then goes straight between the first section and its current neighbour.
        if (lastCrossSectionIndexBeforeSpecial <= 0) {
            SoilCrossSection specialCrossSection = SoilCrossSection.calculateSpecialCrossSection(
                    firstCrossSection,
                    crossSections.get(1),
                    distanceToSpecialCrossSection
            );

            specialCrossSection.validateInput();

            crossSections.add(1, specialCrossSection);

            return;
        }

        // Checks indices 1 to lastCrossSectionIndexBeforeSpecial, the sections that would be
        // dropped to make room.
        boolean atLeastOneGivenCrossSectionInRange = crossSections.stream()
                .skip(1)
                .limit(lastCrossSectionIndexBeforeSpecial)
                .anyMatch(SoilCrossSection::isGivenOrCalculated);

        if (atLeastOneGivenCrossSectionInRange) {
            throw new CalculatorException(CalculatorException.SECOND_CROSS_SECTION_IS_TOO_CLOSE_TO_THE_BEGINNING);
        }

        // Removal runs downward so earlier indices do not shift. Afterwards, index 1 holds the
        // first section at or past the distance.
        for (int i = lastCrossSectionIndexBeforeSpecial; i > 0; i--) {
            crossSections.remove(i);
        }

        SoilCrossSection specialCrossSection = SoilCrossSection.calculateSpecialCrossSection(
                firstCrossSection,
                crossSections.get(1),
                distanceToSpecialCrossSection
        );
        specialCrossSection.validateInput();
        crossSections.add(1, specialCrossSection);
    }

    private static int getLastCrossSectionIndexBeforeDistance(List<SoilCrossSection> crossSections,
            BigDecimal distance) {
        // Stays −1 when even the first x is not below the distance.
        int lastIndex = -1;

        for (int i = 0; i < crossSections.size(); i++) {
            SoilCrossSection crossSection = crossSections.get(i);

            // Stops at the first x not below the distance, so with ascending x this is the last
            // index before it.
            if (!CompareToUtil.less(crossSection.getX(), distance)) {
                break;
            }

            lastIndex = i;
        }

        return lastIndex;
    }

    /**
     * Raises 'a' from zero in steps of A_CALC_STEP until it equals the value calcSmallA gives
     * for the resulting W of the second cross-section.
     */
    private static BigDecimal calcAUsingLoopForW(SoilCrossSection aSection,
            SoilCrossSection bSection,
            SoilGlobalValues global
    ) throws CalculatorException {
        // Fixed-point search: it returns only when calcSmallA, applied to the Wb that this 'a'
        // produces, equals 'a' exactly; a throw from calcSmallA is the only other exit. If the
        // ratio already exceeds 0.6 at a = 0, it returns 0 on the first pass.
        BigDecimal a = BigDecimal.ZERO;

        while (true) {
            BigDecimal Wb = calcWsOrW(false, aSection, bSection, global, a, null);
            BigDecimal calcA = calcSmallA(aSection.getW(), aSection.getP(), Wb);

            if (CompareToUtil.equals(calcA.subtract(a), BigDecimal.ZERO)) {
                return a;
            }

            a = a.add(A_CALC_STEP);
        }
    }

    /**
     * Raises 'a' from zero in steps of A_CALC_STEP until it equals the value calcSmallA gives
     * for the resulting Ws of the second cross-section.
     */
    private static BigDecimal calcAUsingLoopForWs(SoilCrossSection aSection,
            SoilCrossSection bSection,
            SoilGlobalValues global,
            BigDecimal cofkaRange) throws CalculatorException {
        // Same search as calcAUsingLoopForW, on Ws under the given cofka range.
        BigDecimal a = BigDecimal.ZERO;

        while (true) {
            BigDecimal Wb = calcWsOrW(true, aSection, bSection, global, a, cofkaRange);
            BigDecimal calcA = calcSmallA(aSection.getWs(), aSection.getP(), Wb);

            if (CompareToUtil.equals(calcA.subtract(a), BigDecimal.ZERO)) {
                return a;
            }

            a = a.add(A_CALC_STEP);
        }
    }

    /**
     * <pre>
     * Wb =
     *  Pa
     *  +
     *  (Pb - Pa) / 2
     *  +
     *  sqrt(
     *   (Wa - Pa + a - (Pb - Pa) / 2)^2
     *   +
     *   ( 2 * (xb - xa) * q_ab) / kab
     *  )
     * </pre>
     */
    private static BigDecimal calcWsOrW(
            boolean wsOrW,
            SoilCrossSection aSection,
            SoilCrossSection bSection,
            SoilGlobalValues global,
            BigDecimal a,
            BigDecimal cofkaRange)
    {
        // Flow is the mean of both sections' q, computed for Ws (with the cofka range) or for W
        // (with a null range), as wsOrW selects.
        BigDecimal Qab = aSection.calcQForWsOrW(wsOrW, global, cofkaRange)
                .add(bSection.calcQForWsOrW(wsOrW, global, cofkaRange))
                .divide(Calculator.TWO, 15, RoundingMode.HALF_UP);

        // The mean of both sections' k divides the flow term, so a zero mean makes divide throw
        // ArithmeticException.
        BigDecimal k = aSection.getK().add(bSection.getK())
                .divide(Calculator.TWO, 15, RoundingMode.HALF_UP);

        BigDecimal deltaX = bSection.getX().subtract(aSection.getX());

        BigDecimal PbsubPaDiv2 = bSection.getP().subtract(aSection.getP())
                .divide(Calculator.TWO, 15, RoundingMode.HALF_UP);

        BigDecimal insideSqrtLeft =
                aSection.getWsOrW(wsOrW)
                        .subtract(aSection.getP())
                        .add(a)
                        .subtract(PbsubPaDiv2)
                        .pow(2);

        BigDecimal insideSqrtRight =
                Calculator.TWO.multiply(deltaX)
                        .multiply(Qab)
                        .divide(k, 15, RoundingMode.HALF_UP);

        // The square root uses 15 significant digits and throws ArithmeticException if the sum is
        // negative. For Pa = Pb = 0, Wa = 2, a = 0, Δx = 10, Q = 0.1 and k = 2: √(4 + 1) gives Wb
        // ≈ 2.236.
        BigDecimal sqrtResult = insideSqrtLeft
                .add(insideSqrtRight)
                .sqrt(new MathContext(15));

        return aSection.getP()
                .add(PbsubPaDiv2)
                .add(sqrtResult);
    }

    /**
     * With r = (Wa - Pa) / (Wb - Pa):
     * <pre>
     * a = (Wb - Pa) * ( -2.667 * r^3 + 2.63 * r^2 + 0.88 * r + 0.1 )
     * </pre>
     * Returns zero when r is greater than 0.6 and fails when r is negative.
     */
    private static BigDecimal calcSmallA(BigDecimal Wa, BigDecimal Pa, BigDecimal Wb)
            throws CalculatorException {
        // Wb equal to Pa makes the divisor zero, and divide throws ArithmeticException.
        BigDecimal WaSubPaDivWbSubPa = Wa.subtract(Pa).divide(Wb.subtract(Pa), 15, RoundingMode.HALF_UP);

        if (CompareToUtil.less(WaSubPaDivWbSubPa, BigDecimal.ZERO)) {
            throw new CalculatorException(CalculatorException.CALC_A_ERROR_LESS_THAN_ZERO);
        }
        if (CompareToUtil.greater(WaSubPaDivWbSubPa, Calculator.ZERO_POINT_SIX)) {
            return BigDecimal.ZERO;
        }

        BigDecimal left = Calculator.TWO_POINT_667
                .negate()
                .multiply(WaSubPaDivWbSubPa.pow(3));

        BigDecimal center = Calculator.TWO_POINT_63
                .multiply(WaSubPaDivWbSubPa.pow(2));

        // 0.88 is negated here and subtracted below, so the polynomial term is +0.88 r. For r =
        // 0.5: −0.333375 + 0.6575 + 0.44 + 0.1 = 0.864125, which is multiplied by Wb − Pa.
        BigDecimal right = Calculator.ZERO_POINT_88
                .negate()
                .multiply(WaSubPaDivWbSubPa);

        return Wb.subtract(Pa)
                .multiply(
                        left.add(center).subtract(right).add(Calculator.ZERO_POINT_ONE)
                );
    }

    /**
     * Walks the cross-section pairs. While both sections of a pair have additional water above
     * the epsilon, the cofka range is the x of the second one. When only the first one does,
     * the range is interpolated between them:
     * <pre>
     * xa + Δx * (Wsa − Wa − ε) / ((Wsa − Wa) + (Wb − Wsb))
     * </pre>
     */
    public static CofkaResult calculateCofka(List<SoilCrossSection> crossSections,
                                             int amountOfCrossSections,
                                             BigDecimal cofkaEpsilon) {
        // The flag is reset on every pair and set only while both sections of a pair are in the
        // cofka, so it is true only if the walk passes the last pair that way.
        boolean cofkaOutsideLastCrossSection = false;
        BigDecimal cofkaRange = null;

        for (int i = 0; i < amountOfCrossSections - 1; i++) {
            SoilCrossSection aSection = crossSections.get(i);
            SoilCrossSection bSection = crossSections.get(i + 1);

            BigDecimal deltaXab = bSection.getX().subtract(aSection.getX());
            BigDecimal aSectionAdditionalWater = aSection.calcAdditionalWater();
            BigDecimal bSectionAdditionalWater = bSection.calcAdditionalWater();

            boolean aSectionInCofka = CompareToUtil.greater(aSectionAdditionalWater, cofkaEpsilon);
            boolean bSectionInCofka = CompareToUtil.greater(bSectionAdditionalWater, cofkaEpsilon);

            cofkaOutsideLastCrossSection = false;

            // Both sections are in the cofka: the range reaches at least the second section, and
            // the walk continues.
            if (aSectionInCofka && bSectionInCofka) {
                cofkaOutsideLastCrossSection = true;
                cofkaRange = bSection.getX();
                continue;
            }

            if (aSectionInCofka) {
                // this means that we are last crossSection inside of cofka (bSection is
                // outside backwater)
                cofkaOutsideLastCrossSection = false;
                // For example, xa = 100, Δx = 50, Wsa − Wa = 0.3, ε = 0.1 and Wb − Wsb = 0.1 give
                // 100 + 50 × 0.2 / 0.4 = 125.
                cofkaRange = aSection.getX().add(
                        deltaXab.multiply(
                                aSection.getWs().subtract(aSection.getW())
                                        .subtract(cofkaEpsilon)
                                        .divide(
                                                aSection.getWs().subtract(aSection.getW())
                                                        .add(
                                                                bSection.getW()
                                                                        .subtract(bSection.getWs())
                                                        ),
                                        15, RoundingMode.HALF_UP)
                        )
                );

                break;
            }

            // Neither section is in the cofka, so the range from the previous pair stands. If this
            // is the first pair, the range stays null.
            break;
        }

        return CofkaResult.builder()
                .cofkaRange(cofkaRange)
                .cofkaReachedMaxValue(cofkaOutsideLastCrossSection)
                .build();
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CofkaResultAndA {
        private CofkaResult cofkaResult;
        private BigDecimal a;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CofkaResult {
        /**
         * True when the range hit its upper bound. calculateCofka sets it when every pair was in
         * the cofka; calculateWsAndCofka sets it when the range is at or above L.
         */
        private boolean cofkaReachedMaxValue;
        private BigDecimal cofkaRange;
        private boolean resultIsApproximate;
        /**
         * Absolute gap of an approximate result. It is left null for an exact result.
         */
        private BigDecimal resultEpsilon;

        /**
         * Whole metres, half up, so 124.5 becomes 125. A null range stays null.
         */
        public BigDecimal roundToMetersCofkaRange() {
            if (cofkaRange == null) {
                return null;
            }

            return cofkaRange.setScale(0, RoundingMode.HALF_UP);
        }
    }
}
