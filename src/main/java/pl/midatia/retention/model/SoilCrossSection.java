/*
 * Holds one soil profile's input values, ordered by its distance x from the water line, and
 * computes the quantities derived from them. Validation checks x against the previous profile and
 * checks that every soil value is positive with P no higher than T. Intermediate profiles are
 * built by interpolating every soil field between two neighbours. The inflow methods pick a river
 * or reservoir formula, inside or outside the cofka range, depending on x. Ws and W are not set by
 * the interpolating builders or checked by validation, so they must be filled before computing
 * odciekalnosc, retention, agriculture status or calcAdditionalWater.
 */
package pl.midatia.retention.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import pl.midatia.retention.annotation.Column;
import pl.midatia.retention.calc.Calculator;
import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.util.CompareToUtil;
import pl.midatia.retention.util.MathUtil;
import pl.midatia.retention.util.ValidateUtil;

/**
 * Przekroj gruntowy, wprowadzane wartosci.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SoilCrossSection extends SupportsCrossSection implements SupportsDeepClone {
	private boolean givenOrCalculated; // mowi czy jest filledIn zwykly true, czy utworzony w obliczeniach false
	private boolean special; // true dla przekroju utworzonego w calculateSpecialCrossSection

	/**
	 * Stays null for profiles produced by calculateSpecialCrossSection and calculateAdditional;
	 * only number 1 makes isFirstCrossSection true.
	 */
	@Column(caption = "Profil", editable = false)
	private Integer number;

	@Column(caption = "x", descriptionField = "xDescription", decimalPlaces = 2)
	private BigDecimal x; // dla 1 przekroju zawsze wynosi 0
	/**
	 * The column annotations refer to these static strings by name through descriptionField, and
	 * validation passes them into CalculatorException as the field label.
	 */
	@JsonIgnore
	public static String xDescription = "odległość profilu od linii zwierciadła wody na brzegu cieku/zbiornika, m";

	@Column(caption = "T", descriptionField = "TDescription", decimalPlaces = 2)
	private BigDecimal T; // rzedne terenu
	@JsonIgnore
	public static String TDescription = "Rzędne terenu, m n.p.m.";

	@Column(caption = "P", descriptionField = "PDescription", decimalPlaces = 2, applyValueToLaterSections = true)
	private BigDecimal P; // rzedne spagu warstwy wodonosnej
	@JsonIgnore
	public static String PDescription = "rzędna podstawy (spągu) warstwy wodonośnej, m n.p.m.";

	@Column(caption = "k", descriptionField = "kDescription", decimalPlaces = 2, applyValueToLaterSections = true,
			popupGraphicWhileEditing = "z1.png")
	private BigDecimal k; // Wspolczynnik filtracji gruntu
	@JsonIgnore
	public static String kDescription = "Współczynnik filtracji gruntu, m/d ";

	@Column(caption = "nMax", descriptionField = "nMaxDescription", decimalPlaces = 2,
			applyValueToLaterSections = true, popupGraphicWhileEditing = "z5.png")
	private BigDecimal nMax;
	@JsonIgnore
	public static String nMaxDescription = "Współczynnik porowatości.";

	@Column(caption = "zMin", descriptionField = "zMinDescription", decimalPlaces = 2, applyValueToLaterSections = true,
			popupGraphicWhileEditing = "z2.png")
	private BigDecimal zMin;
	@JsonIgnore
	public static String zMinDescription = "Minimalna norma odwodnienia, m";

	@Column(caption = "zp", descriptionField = "zpDescription", decimalPlaces = 2, applyValueToLaterSections = true,
			popupGraphicWhileEditing = "z3_4.png")
	private BigDecimal zp;
	@JsonIgnore
	public static String zpDescription = "Zasięg podsiąku kapilarnego,  m";

	/**
	 * The editableMethod attribute names isFirstCrossSection, so Ws and W are editable only on
	 * profile number 1.
	 */
	@Column(caption = "Ws'", descriptionField = "WsDescription", editableMethod = "isFirstCrossSection",
			decimalPlaces = 2)
	private BigDecimal Ws; // rzedna zwierciadla wody spietrzonej
	@JsonIgnore
	public static String WsDescription = "rzędna zwierciadła wody spiętrzonej, m n.p.m.";

	@Column(caption = "W'", descriptionField = "WDescription", editableMethod = "isFirstCrossSection", decimalPlaces = 2)
	private BigDecimal W; // rzedna zwierciadla wody nie spietrzonej
	@JsonIgnore
	public static String WDescription = "rzędna zwierciadła wody nie spiętrzonej, m n.p.m.";

	@Column(caption = "Uwilgotnienie", descriptionField = "agricultureStatusDescription", editable = false)
	private String agricultureStatus; // zbyt duże, zbyt małe, odpowiednie
	@JsonIgnore
	public static String agricultureStatusDescription = "Z punktu widzenia rolnictwa uwilgotnienie korzeniowej warstwy gleby.";

	@JsonIgnore
	public boolean isFirstCrossSection() {
		return number != null && number.equals(1);
	}

	/**
	 * Lets callers run the same calculation for the raised level (true gives Ws) or the normal
	 * level (false gives W).
	 */
	@JsonIgnore
	public BigDecimal getWsOrW(boolean wsOrW) {
		if (wsOrW) {
			return Ws;
		} else {
			return W;
		}
	}

	/**
	 * Throws NullPointerException if either Ws or W is still unset.
	 */
	public BigDecimal calcAdditionalWater() {
		return Ws.subtract(W);
	}

	/**
	 * Checks only the seven soil inputs, so a row whose only values are Ws, W, number or
	 * agricultureStatus still counts as empty.
	 */
	@JsonIgnore
	@Override
	public boolean hasAnythingFilledIn() {
		return x != null || T != null || P != null || k != null || nMax != null || zMin != null || zp != null;
	}

	/**
	 * Tworzy i zwraca specjalny przekrój poprzeczny stworzony pomiedzy first i second.
	 */
	public static SoilCrossSection calculateSpecialCrossSection(SoilCrossSection first, SoilCrossSection second,
			BigDecimal distanceToSpecialCrossSection) {
		// Every soil field is interpolated between first and second at the given distance. Ws, W
		// and agricultureStatus are left null, and number is null because the profile is
		// generated.
		BigDecimal firstX = first.getX();
		BigDecimal secondX = second.getX();
		return SoilCrossSection.builder().givenOrCalculated(false).special(true).number(null).x(distanceToSpecialCrossSection).T(
				MathUtil.interpolateBasedOnDistance(first.getT(), second.getT(), firstX, secondX,
						distanceToSpecialCrossSection)).P(MathUtil.interpolateBasedOnDistance(first.getP(), second.getP(), firstX, secondX,
								distanceToSpecialCrossSection)).k(MathUtil.interpolateBasedOnDistance(first.getK(), second.getK(), firstX, secondX,
										distanceToSpecialCrossSection))
				.nMax(MathUtil.interpolateBasedOnDistance(first.getNMax(), second.getNMax(), firstX, secondX, distanceToSpecialCrossSection)).zMin(
						MathUtil.interpolateBasedOnDistance(first.getZMin(), second.getZMin(), firstX, secondX, distanceToSpecialCrossSection)).zp(
								MathUtil.interpolateBasedOnDistance(first.getZp(), second.getZp(), firstX, secondX, distanceToSpecialCrossSection)).build();
	}

	/**
	 * For n = 4 the loop runs for positions 1, 2 and 3 of 4, giving three profiles strictly
	 * between first and second; neither endpoint is included. When n is 1 or less the list comes
	 * back empty.
	 */
	public static List<SoilCrossSection> calculateAdditional(SoilCrossSection first, SoilCrossSection second, int noOfItemsToCalculate) {
		List<SoilCrossSection> result = new ArrayList<>(noOfItemsToCalculate);
		for (int i = 0; i < noOfItemsToCalculate - 1; i++) { // -1 bo nie liczy ostatniego przekroju, bo to jest second.
			SoilCrossSection toAdd = SoilCrossSection.builder().givenOrCalculated(false).special(false).number(null).x(
							MathUtil.interpolate(first.getX(), second.getX(), noOfItemsToCalculate, i + 1)).T(
									MathUtil.interpolate(first.getT(), second.getT(), noOfItemsToCalculate, i + 1)).P(
											MathUtil.interpolate(first.getP(), second.getP(), noOfItemsToCalculate, i + 1)).k(
													MathUtil.interpolate(first.getK(), second.getK(), noOfItemsToCalculate, i + 1))
					.nMax(MathUtil.interpolate(first.getNMax(), second.getNMax(), noOfItemsToCalculate, i + 1)).zMin(
							MathUtil.interpolate(first.getZMin(), second.getZMin(), noOfItemsToCalculate, i + 1)).zp(
									MathUtil.interpolate(first.getZp(), second.getZp(), noOfItemsToCalculate, i + 1)).build();
			result.add(toAdd);
		}

		return result;
	}

	public BigDecimal calcQForWsOrW(boolean wsOrW, SoilGlobalValues global, BigDecimal cofkaRange) {
		if (wsOrW) {
			return calcQForWs(global, cofkaRange);
		} else {
			return calcQForW(global);
		}
	}

	/**
	 * A water object that is not a reservoir takes the river formula, and a reservoir takes the
	 * reservoir formula with global.calcD(); neither branch depends on x relative to a cofka
	 * range.
	 */
	public BigDecimal calcQForW(SoilGlobalValues global) {
		SoilGlobalValues.WaterObjectType waterObjectType = global.getWaterObjectType();
		if (!waterObjectType.isReservoir()) { // rzeka / kanal
			return calcQForRiverOutsideOfCofka(global.getQ(), global.getL());
		} else {
			if (waterObjectType.isReservoir()) { // zbiornik
				return calcQForReservoirOutsideOfCofka(global.calcD(), global.getQ(), global.getL());
			}
		}
		throw new IllegalArgumentException("WaterObjectType:[" + waterObjectType + "], is not supported.");
	}

	/**
	 * A profile with x strictly greater than cofkaRange uses the outside formula. When x equals
	 * cofkaRange it uses the in-cofka formula, with calcQs() and cofkaRange passed as Lg.
	 */
	public BigDecimal calcQForWs(SoilGlobalValues global, BigDecimal cofkaRange) {
		SoilGlobalValues.WaterObjectType waterObjectType = global.getWaterObjectType();
		if (!waterObjectType.isReservoir()) { // rzeka / kanal
			if (CompareToUtil.greater(x, cofkaRange)) { // poza strefa cofki
				return calcQForRiverOutsideOfCofka(global.getQ(), global.getL());
			} else {
				return calcQForRiverInCofka(global.getQ(), global.calcQs(), global.getL(), cofkaRange);
			}
		} else {
			if (waterObjectType.isReservoir()) { // zbiornik
				if (CompareToUtil.greater(x, cofkaRange)) { // poza strefa cofki
					return calcQForReservoirOutsideOfCofka(global.calcD(), global.getQ(), global.getL());
				} else {
					return calcQForReservoirInCofka(global.calcD(), global.getQ(), global.calcQs(), global.getL(), cofkaRange);
				}
			}
		}
		throw new IllegalArgumentException("WaterObjectType:[" + waterObjectType + "], is not supported.");
	}

	/**
	 * Wzor na doplyw do strefy oddzialywania cieku poza strefa cofki, bez zbiornika przed.
	 */
	public BigDecimal calcQForRiverOutsideOfCofka(BigDecimal q, BigDecimal L) {
		// The result falls linearly with x and is zero at x = L; for L = 100 and x = 40 it equals
		// the constant times q times 60.
		return Calculator.ZERO_POINT_4_ZEROES_864.multiply(q).multiply(L.subtract(x));
	}

	/**
	 * wzor na doplyw do strefy oddzialywania cieku w strefie cofki, dla rzeki bez zbiornika przed.
	 */
	public BigDecimal calcQForRiverInCofka(BigDecimal q, BigDecimal qs, BigDecimal L, BigDecimal Lg) {
		// At x = Lg the qs term vanishes and the result equals calcQForRiverOutsideOfCofka with
		// the same q and L, so the two formulas meet at the cofka boundary.
		return Calculator.ZERO_POINT_4_ZEROES_864
				.multiply(q.multiply(L.subtract(Lg)).add(qs.multiply(Lg.subtract(x))));
	}

	/**
	 * Wzor na doplyw do strefy oddzialywania zbiornika poza strefa cofki.
	 */
	public BigDecimal calcQForReservoirOutsideOfCofka(BigDecimal d, BigDecimal q, BigDecimal L) {
		// Half of d is kept to 15 decimal places. If x plus d/2 is zero, BigDecimal.divide throws
		// ArithmeticException.
		BigDecimal dDiv2 = d.divide(Calculator.TWO, 15, RoundingMode.HALF_UP);
		return Calculator.ZERO_POINT_4_ZEROES_432.multiply(q).multiply(
				(L.add(dDiv2)).pow(2).subtract((x.add(dDiv2)).pow(2)).divide(x.add(dDiv2), 15, RoundingMode.HALF_UP));
	}

	/**
	 * wzor na doplyw do strefy oddzialywania zbiornika w obrebie strefy cofki.
	 */
	public BigDecimal calcQForReservoirInCofka(BigDecimal d,
			BigDecimal q, BigDecimal qs, BigDecimal L, BigDecimal Lg) {
		// The q term covers the span from L down to Lg and the qs term the span from Lg down to x,
		// each divided by x + d/2. At x = Lg the qs term becomes zero.
		BigDecimal dDiv2 = d.divide(Calculator.TWO, 15, RoundingMode.HALF_UP);
		BigDecimal leftSide = q.multiply(
				(L.add(dDiv2)).pow(2).subtract((Lg.add(dDiv2)).pow(2)).divide(x.add(dDiv2), 15, RoundingMode.HALF_UP));
		BigDecimal rightSide = qs.multiply(
				(Lg.add(dDiv2)).pow(2).subtract((x.add(dDiv2)).pow(2)).divide(x.add(dDiv2), 15, RoundingMode.HALF_UP));
		return Calculator.ZERO_POINT_4_ZEROES_432.multiply(leftSide.add(rightSide));
	}

	/**
	 * Calculates odciekalnosc based on W if false, or Ws if true.
	 */
	public BigDecimal calculateOdciekalnosc(boolean wsOrw) throws CalculatorException {
		// Uses a = nMax / zp and depth = T - level. Above the surface (depth < 0) the result is 0.
		// Otherwise the first formula applies up to depth = zp and the second beyond it, and both
		// give a·zp²/2 at depth = zp.
		BigDecimal wsOrwValue = getWsOrW(wsOrw);
		BigDecimal TsubWsOrW = T.subtract(wsOrwValue);
		BigDecimal odciekalnoscA = nMax.divide(zp, 15, RoundingMode.HALF_UP);
		BigDecimal zpSubTaddWsorW = (zp.subtract(T)).add(wsOrwValue);
		if (CompareToUtil.less(TsubWsOrW, BigDecimal.ZERO)) {
			return BigDecimal.ZERO;
		} else if (CompareToUtil.lessEqual(TsubWsOrW, zp)) {
			// Example: nMax 0.4, zp 2, T 10, W 9. Then a = 0.2, depth = 1 and zp - T + W = 1, so
			// the result is 0.1 - 0.4 + 0.4 = 0.1. At depth 0 this formula gives exactly 0.
			return Calculator.HALF.multiply(odciekalnoscA).multiply(zpSubTaddWsorW.pow(2))
					.subtract(odciekalnoscA.multiply(zp).multiply(zpSubTaddWsorW))
					.add(Calculator.HALF.multiply(odciekalnoscA).multiply(zp.pow(2)));
		} else if (CompareToUtil.greater(TsubWsOrW, zp)) {
			// Example: same soil with W 7. Then depth = 3 and zp - T + W = -1, so the result is
			// 0.4 + 0.4 = 0.8.
			return odciekalnoscA.negate().multiply(zp).multiply(zpSubTaddWsorW)
					.add(Calculator.HALF.multiply(odciekalnoscA).multiply(zp.pow(2)));
		} else {
			throw new CalculatorException(CalculatorException.ODCIEKALNOSC_ELSE);
		}

	}

	public BigDecimal calculateRetentionInPoint() throws CalculatorException {
		// The value for Ws is subtracted from the value for W and scaled by THOUSAND. For example,
		// odciekalnosc 0.8 at W and 0.1 at Ws gives 700.
		return Calculator.THOUSAND.multiply(calculateOdciekalnosc(false).subtract(calculateOdciekalnosc(true)));
	}

	/**
	 * An x equal to the previous one passes; only a strictly smaller next.x is rejected.
	 */
	public void validateInput(SoilCrossSection next) throws CalculatorException { // validuja pole X
		if (CompareToUtil.less(next.x, x)) {
			throw new CalculatorException(CalculatorException.NEEDS_TO_BE_MORE_THAN_PREVIOUS_CROSS_SECTION, xDescription);
		}
	}

	public void validateInput() throws CalculatorException {
		// Profile number 1 must sit exactly at x = 0, and every other profile, including ones with
		// a null number, needs a positive x.
		if (number != null && number.equals(1)) { // dla 1 przekroju x=0
			ValidateUtil.throwExceptionIfNotZero(x, xDescription);
		} else {
			ValidateUtil.throwExceptionIfNullOrLessEqualToZero(x, xDescription);
		}
		ValidateUtil.throwExceptionIfNullOrLessEqualToZero(T, TDescription);
		ValidateUtil.throwExceptionIfNullOrLessEqualToZero(P, PDescription);
		ValidateUtil.throwExceptionIfNullOrLessEqualToZero(k, kDescription);
		ValidateUtil.throwExceptionIfNullOrLessEqualToZero(nMax, nMaxDescription);
		ValidateUtil.throwExceptionIfNullOrLessEqualToZero(zMin, zMinDescription);
		ValidateUtil.throwExceptionIfNullOrLessEqualToZero(zp, zpDescription);
		// This runs after the null checks, so P and T are known to be non-null here; P equal to T
		// is accepted.
		ValidateUtil.throwExceptionIfLeftIsntSmallerOrEqualToRight(P, T, PDescription, TDescription);
	}

	public void updateAgricultureStatus() {
		// Depth T - Ws is compared with zMin and zp, using Ws only. Example: T 10, Ws 9.5, zMin
		// 0.8 gives depth 0.5, which is less than zMin, so the status is "zbyt duże".
		if (CompareToUtil.less(T.subtract(Ws), zMin)) {
			agricultureStatus = "zbyt duże";
		} else if (CompareToUtil.greater(T.subtract(Ws), zp)) {
			agricultureStatus = "zbyt małe";
		} else {
			agricultureStatus = "odpowiednie";
		}
	}

	/**
	 * Only the seven soil inputs are copied; Ws, W, number, flags and agricultureStatus keep their
	 * values. A null edit leaves the profile unchanged.
	 */
	public void updateAfterEdit(SoilCrossSectionGraphicEdit graphicEdit) {
		if (graphicEdit == null) {
			return;
		}
		this.x = graphicEdit.getX();
		this.T = graphicEdit.getT();
		this.P = graphicEdit.getP();
		this.k = graphicEdit.getK();
		this.nMax = graphicEdit.getNMax();
		this.zMin = graphicEdit.getZMin();
		this.zp = graphicEdit.getZp();
	}

	/**
	 * The new instance shares the BigDecimal and Integer references, which is sufficient because
	 * those types are immutable.
	 */
	@Override
	public Object deepClone() {
		return SoilCrossSection.builder().givenOrCalculated(this.givenOrCalculated).special(this.special).number(this.number).x(this.x)
				.T(this.T).P(this.P).k(this.k).nMax(this.nMax).zMin(this.zMin).zp(this.zp).Ws(this.Ws).W(this.W).agricultureStatus(
						this.agricultureStatus).build();
	}
}
