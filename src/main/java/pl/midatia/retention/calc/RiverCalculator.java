/*
 * Computes a cofka range along a river and a volume sum, from an ordered list of cross sections
 * and global values. calculate first fixes the first section's W: it is either taken as given, or
 * found by stepping depth until the section's computed flow best matches its Q. It then goes pair
 * by pair through the list, solving each next section's Ws and W with a coarse-then-fine depth
 * search (calcHUsingLoop over calcH). Next it finds where calcAdditionalWater stops exceeding the
 * global Wc and sums trapezoidal slices of calcDeltaA up to that point. Sections are changed in
 * place (W, Ws and V are set), so each pass needs the ones before it to have run in order.
 */
package pl.midatia.retention.calc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.function.BiConsumer;

import lombok.experimental.UtilityClass;

import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.RiverGlobalValues;
import pl.midatia.retention.util.CompareToUtil;
import pl.midatia.retention.util.ValidateUtil;

@UtilityClass
public class RiverCalculator {

    /**
     * CALC_STEP is both the start depth and the increment of every coarse search; CALC_SECOND_STEP
     * is a tenth of it, for the fine pass.
     */
    public static final BigDecimal CALC_STEP = new BigDecimal("0.001");
    public static final BigDecimal CALC_SECOND_STEP = new BigDecimal("0.0001");

    public RiverRetentionResult calculate(List<RiverCrossSection> crossSections, RiverGlobalValues global, BiConsumer<Long, Long> updateProgress) throws CalculatorException {
        System.out.println("RiverCalculator.calculate start.");
        long start = System.currentTimeMillis();


        global.validateInput();

        // count steps
        long steps = 1; // 1 = first cross section (0)
        // Skips the same pairs as the solving loop, so the last progress call reports steps out of
        // steps.
        for (int i = 0; i < crossSections.size() - 1; i++) {
            RiverCrossSection aSection = crossSections.get(i);
            RiverCrossSection bSection = crossSections.get(i + 1);
            if (aSection.hasAnythingFilledIn() && bSection.hasAnythingFilledIn()) {
                steps++;
            }
        }

        long currentStep = 0;
        updateProgress.accept(currentStep, steps);

        RiverCrossSection firstRiverCrossSection = crossSections.get(0);
        // W counts as given only when it is non-null, non-zero and flagged as user input;
        // otherwise it is recomputed.
        boolean firstWFilledIn = firstRiverCrossSection.getW() != null && !CompareToUtil.equals(firstRiverCrossSection.getW(), BigDecimal.ZERO) && firstRiverCrossSection.isUserPutInW();

        if (!firstWFilledIn) {
            // Ja is the change in D over the change in L between the first two sections; a
            // non-positive value falls back to the user's J, or the calculation stops.
            BigDecimal Ja = calcJa(crossSections);
            if (CompareToUtil.lessEqual(Ja, BigDecimal.ZERO)) {
                if (!firstRiverCrossSection.filledInJ()) {
                    throw new CalculatorException(CalculatorException.NEGATIVE_JA_CALCULATED);
                }
                Ja = firstRiverCrossSection.getJ();
            }
            ValidateUtil.throwExceptionIfNullOrLessEqualToZero(Ja, RiverCrossSection.JDescription);
            // W is bed D plus the depth whose computed Q lies closest to the section's Q.
            BigDecimal ha = calcHaUsingLoop(firstRiverCrossSection, Ja);
            firstRiverCrossSection.setW(firstRiverCrossSection.getD().add(ha));
        } else {
            // A given W must lie strictly above D.
            if (CompareToUtil.greaterEqual(firstRiverCrossSection.getD(), firstRiverCrossSection.getW())) {
                throw new CalculatorException(CalculatorException.D_COMPARED_TO_W_RIVER);
            }
        }

        firstRiverCrossSection.setV(firstRiverCrossSection.calcV(true));
        updateProgress.accept(++currentStep, steps);

        for (int i = 0; i < crossSections.size() - 1; i++) {
            RiverCrossSection aSection = crossSections.get(i);
            RiverCrossSection bSection = crossSections.get(i + 1);

            if (!aSection.hasAnythingFilledIn() || !bSection.hasAnythingFilledIn()) {
                continue;
            }

            aSection.validateInput();
            bSection.validateInput();
            aSection.validateInput(bSection);

            BigDecimal deltaLab = bSection.getL().subtract(aSection.getL());
            // The coarse pass returns the first depth where calcH falls below the assumed depth.
            // The fine pass restarts one coarse step earlier. For example, a coarse 0.512 becomes
            // a fine scan 0.5110, 0.5111, … that stops at, say, 0.5117.
            BigDecimal HbasmForWs = calcHUsingLoop(true, aSection, bSection, deltaLab, CALC_STEP, CALC_STEP);
            HbasmForWs = calcHUsingLoop(true, aSection, bSection, deltaLab, HbasmForWs.subtract(CALC_STEP), CALC_SECOND_STEP);
            bSection.setWs(bSection.getD().add(HbasmForWs));
            // Same search with wsOrw false, so a's W-based values drive b's W instead of the
            // Ws-based ones.
            BigDecimal HbasmForW = calcHUsingLoop(false, aSection, bSection, deltaLab, CALC_STEP, CALC_STEP);
            HbasmForW = calcHUsingLoop(false, aSection, bSection, deltaLab, HbasmForW.subtract(CALC_STEP), CALC_SECOND_STEP);
            bSection.setW(bSection.getD().add(HbasmForW));

            bSection.setV(bSection.calcV(true));

            updateProgress.accept(++currentStep, steps);
        }

        boolean cofkaOutsideLastCrossSection = false;

        BigDecimal cofkaRange = BigDecimal.ZERO;
        // While both sections of a pair exceed Wc, the range moves to b's L. At the first pair
        // where only a exceeds, it is interpolated and the loop stops. If a does not exceed, the
        // loop stops with the range unchanged (zero if this is the first pair).
        for (int i = 0; i < crossSections.size() - 1; i++) {
            RiverCrossSection aSection = crossSections.get(i);
            RiverCrossSection bSection = crossSections.get(i + 1);

            if (!aSection.hasAnythingFilledIn() || !bSection.hasAnythingFilledIn()) {
                continue;
            }

            BigDecimal deltaLab = bSection.getL().subtract(aSection.getL());

            BigDecimal aSectionAdditionalWater = aSection.calcAdditionalWater();
            BigDecimal bSectionAdditionalWater = bSection.calcAdditionalWater();
            boolean aSectionInCofka = CompareToUtil.greater(aSectionAdditionalWater, global.getWc());
            boolean bSectionInCofka = CompareToUtil.greater(bSectionAdditionalWater, global.getWc());
            if (aSectionInCofka && bSectionInCofka) {
                cofkaOutsideLastCrossSection = true;
                cofkaRange = bSection.getL();
                continue;
            }

            if (aSectionInCofka) {
                cofkaOutsideLastCrossSection = false;
                // Linear interpolation of Ws−W down to Wc. For example, a at 0.30, Wc 0.10, b at
                // 0.05 gives up 0.20 and down 0.25, so 0.8 of deltaLab; with deltaLab 100 the
                // range is a's L plus 80.
                BigDecimal up = aSection.getWs().subtract(aSection.getW()).subtract(global.getWc());
                BigDecimal down = aSection.getWs().subtract(aSection.getW()).add(bSection.getW()).subtract(bSection.getWs());
                BigDecimal forAdd = deltaLab.multiply(up.divide(down, 15, RoundingMode.HALF_UP));
                cofkaRange = aSection.getL().add(forAdd);
                break;
            }
            cofkaOutsideLastCrossSection = false;
            break;
        }

        // If the last pair examined still had both sections above Wc, the range ends beyond the
        // list.
        if (cofkaOutsideLastCrossSection) {
            throw new CalculatorException(CalculatorException.COFKA_OUTSIDE_OF_LAST_CROSS_SECTION);
        }

        BigDecimal deltaVSum = BigDecimal.ZERO;
        for (int i = 0; i < crossSections.size() - 1; i++) {
            RiverCrossSection aSection = crossSections.get(i);
            RiverCrossSection bSection = crossSections.get(i + 1);

            if (!aSection.hasAnythingFilledIn() || !bSection.hasAnythingFilledIn()) {
                continue;
            }

            // A pair is summed whole when its start L is before cofkaRange, so the last slice can
            // reach past the interpolated point. If cofkaRange is not above the first L, the sum
            // stays zero.
            if (CompareToUtil.greaterEqual(aSection.getL(), cofkaRange)) {
                break;
            }

            BigDecimal deltaLab = bSection.getL().subtract(aSection.getL());

            BigDecimal deltaAa = aSection.calcDeltaA();
            BigDecimal deltaAb = bSection.calcDeltaA();

            // Trapezoid over the reach: deltaA of 2 and 4 with deltaLab 50 adds 3 × 50 = 150.
            deltaVSum = deltaVSum.add(deltaAa.add(deltaAb).divide(Calculator.TWO, 15, RoundingMode.HALF_UP).multiply(deltaLab));
        }

        long end = System.currentTimeMillis();
        long durationInMs = end - start;
        System.out.println("RiverCalculator.calculate took:" + durationInMs + " ms.");
        // Both numbers are rounded half-up to whole units. Ws and W are read from the first
        // section.
        return RiverRetentionResult.builder()
                .deltaVSum(deltaVSum.setScale(0, RoundingMode.HALF_UP).intValue())
                .cofkaRange(cofkaRange != null ? cofkaRange.setScale(0, RoundingMode.HALF_UP).intValue() : null)
                .Ws(firstRiverCrossSection.getWs())
                .W(firstRiverCrossSection.getW())
                .durationInMs(durationInMs)
                .build();
    }

    /**
     * Needs at least two sections with different L, since the L difference is the divisor.
     */
    private BigDecimal calcJa(List<RiverCrossSection> riverCrossSections) {
        RiverCrossSection aSection = riverCrossSections.get(0);
        RiverCrossSection bSection = riverCrossSections.get(1);

        BigDecimal up = bSection.getD().subtract(aSection.getD());
        BigDecimal down = bSection.getL().subtract(aSection.getL());

        return up.divide(down, 15, RoundingMode.HALF_UP);
    }

    /**
     * Raises h by CALC_STEP until the computed Q gets no closer to the target. For example, with Q
     * 10, h 0.500 giving 9.99 and h 0.501 giving 10.02, the loop stops and returns 0.500.
     */
    private BigDecimal calcHaUsingLoop(RiverCrossSection aSection, BigDecimal Ja) {

        BigDecimal h = CALC_STEP;
        BigDecimal Q = aSection.getQ();
        // Sentinel so that the first computed Q is taken as an improvement.
        BigDecimal lastQCalc = new BigDecimal(Integer.MAX_VALUE);

        do {

            BigDecimal Qcalc = aSection.calcQForWa(h, Ja);
            if (CompareToUtil.lessEqual(absDiff(Q, lastQCalc), absDiff(Q, Qcalc))) {
                break;
            }

            lastQCalc = Qcalc;
            h = h.add(CALC_STEP);
        } while (true);
        // Undoes the last step, returning the h that produced lastQCalc.
        return h.subtract(CALC_STEP);
    }

    private BigDecimal absDiff(BigDecimal left, BigDecimal right) {
        return left.subtract(right).abs();
    }

    /**
     * Needs calcH to eventually fall below the assumed depth, because that is the loop's only
     * exit.
     */
    private BigDecimal calcHUsingLoop(boolean wsOrw, RiverCrossSection aSection, RiverCrossSection bSection, BigDecimal deltaLab, BigDecimal Hinit, BigDecimal calcStep) {
        BigDecimal Hbasm = Hinit;

        do {
            BigDecimal Hbcalc = calcH(wsOrw, aSection, bSection, Hbasm, deltaLab);
            if (CompareToUtil.less(Hbcalc.subtract(Hbasm), BigDecimal.ZERO)) {
                break;
            }
            Hbasm = Hbasm.add(calcStep);
        } while (true);

        return Hbasm;
    }

    /**
     * Returns the depth at b implied by assuming Hbasm. This is a's depth, plus the
     * velocity-squared difference over TWO_TIMES_G, plus deltaLab times the mean of the two J
     * values minus the D slope.
     */
    private BigDecimal calcH(boolean wsOrw, RiverCrossSection aSection, RiverCrossSection bSection, BigDecimal Hbasm, BigDecimal deltaLab) {

        BigDecimal leftHandSideUpLeft = aSection.calcV(wsOrw).pow(2);
        BigDecimal leftHandSideUpRight = bSection.calcV(Hbasm).pow(2);
        BigDecimal leftHandSideUp = leftHandSideUpLeft.subtract(leftHandSideUpRight);
        BigDecimal leftHandSide = aSection.calcH(wsOrw).add(leftHandSideUp.divide(Calculator.TWO_TIMES_G, 15, RoundingMode.HALF_UP));

        BigDecimal rightHandSideUpRight = bSection.calcJ(Hbasm).add(aSection.calcJ(wsOrw)).divide(Calculator.TWO, 15, RoundingMode.HALF_UP);
        BigDecimal rightHandSideUpLeft = bSection.getD().subtract(aSection.getD()).divide(deltaLab, 15, RoundingMode.HALF_UP);
        BigDecimal rightHandSideUp = rightHandSideUpRight.subtract(rightHandSideUpLeft);
        BigDecimal rightHandSide = deltaLab.multiply(rightHandSideUp);

        return leftHandSide.add(rightHandSide);
    }
}
