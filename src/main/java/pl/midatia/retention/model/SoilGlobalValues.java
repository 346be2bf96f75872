/*
 * Holds the global inputs of one retention calculation and checks them against the chosen water
 * object type. The type decides which inputs validateInput demands. The calc methods derive values
 * from the stored fields, and deepClone copies all fields into a new builder-made instance.
 */
package pl.midatia.retention.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import pl.midatia.retention.annotation.Column;
import pl.midatia.retention.calc.Calculator;
import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.util.ValidateUtil;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SoilGlobalValues implements SupportsDeepClone {

	@JsonIgnore
	public static final String WATER_OBJECT_LABEL = "Piętrzenie wody ";

	private WaterObjectType waterObjectType;

	/**
	 * Each descriptionField names the static string declared just below its field, and
	 * validateInput passes the same strings as field names.
	 */
	@Column(caption = "powierzchnia zbiornika, ha", descriptionField = "azbDescription", decimalPlaces = 4)
	private BigDecimal azb;
	@JsonIgnore
	public static String azbDescription = "powierzchnia zbiornika, ha";

	/**
	 * Range-checked between 0 and 1 only when the type uses alpha, which in the enum below means
	 * RIVER and RIVER_SECOND.
	 */
	@Column(caption = "współczynnik cofki", descriptionField = "alphaDescription", decimalPlaces = 2)
	private BigDecimal alpha = new BigDecimal("0.33");
	@JsonIgnore
	public static String alphaDescription = "współczynnik cofki definiujący miejsce wyliczania profili względem cofki korytowej";
	public static String alphaShortDescription = "współczynnik cofki";

	@Column(caption = "Odległość od brzegu do granicy zlewni, m", descriptionField = "LDescription", decimalPlaces = 2)
	private BigDecimal L;
	@JsonIgnore
	public static String LDescription = "Odległość brzegu cieku/zbiornika do granicy zlewni w linii przekroju hydrogeolog. m";

	@Column(caption = "Odpływ jednostkowy q, l/s/km2", descriptionField = "qDescription", decimalPlaces = 2, popupGraphicWhileEditing = "snq.png")
	private BigDecimal q;
	@JsonIgnore
	public static String qDescription = "Odpływ jednostkowy wody ze zlewni cieku/zbiornika, dm3/s/km2";

	/**
	 * Never validated; with its default of 0.0, calcQs gives zero whenever q is set.
	 */
	@Column(caption = "współczynnik qs", descriptionField = "qFactorDescription", decimalPlaces = 2)
	private BigDecimal qFactor = new BigDecimal("0.0");
	@JsonIgnore
	public static String qFactorDescription = "Współczynnik do odpływu jednostkowego w zasięgu cofki.";

	@Column(caption = "kryterium zasięgu", descriptionField = "WgDescription", decimalPlaces = 2)
	private BigDecimal Wg = new BigDecimal("0.1");
	@JsonIgnore
	public static String WgDescription = "Kryterium zasięgu spiętrzenia, ΔWg=Ws-W.";

	/**
	 * Returns q times qFactor, or null if either is missing; e.g. q 2.5 and qFactor 0.4 give 1.00,
	 * because the scales of the factors add up.
	 */
	public BigDecimal calcQs() {
		return (q != null && qFactor != null) ? q.multiply(qFactor) : null;
	}

	/**
	 * Multiplies azb by the Calculator constant, divides by PI rounded half-up to 15 decimal
	 * places, then takes the square root to 15 significant digits; null when azb is unset.
	 */
	public BigDecimal calcD() {
		if (azb == null) {
			return null;
		}
		return Calculator.FORTY_THOUSAND.multiply(azb)
				.divide(Calculator.PI, 15, RoundingMode.HALF_UP)
				.sqrt(new MathContext(15));
	}

	/**
	 * Throws CalculatorException at the first failed check; a null waterObjectType fails with
	 * NullPointerException before any check.
	 */
	public void validateInput() throws CalculatorException {
		boolean isReservoir = waterObjectType.isReservoir();

		// Reservoir types need a positive area and skip alpha, river types check alpha, and SOIL
		// needs neither; L, q and Wg are required for every type.
		if (isReservoir) {
			ValidateUtil.throwExceptionIfNullOrLessEqualToZero(azb, azbDescription);
		} else {

			if (waterObjectType.usesAlpha()) {
				ValidateUtil.throwExceptionIfValueIsntBetweenRange(alpha, BigDecimal.ZERO, BigDecimal.ONE, alphaShortDescription);
			}
		}

		ValidateUtil.throwExceptionIfNullOrLessEqualToZero(L, LDescription);
		ValidateUtil.throwExceptionIfNullOrLessEqualToZero(q, qDescription);
		ValidateUtil.throwExceptionIfNullOrLessEqualToZero(Wg, WgDescription);
	}

	@Override
	@SuppressWarnings("CopyConstructorMissesField")
	public Object deepClone() {
		// The BigDecimal values and the enum constant are immutable, so sharing them does not tie
		// the copy to the original.
		return SoilGlobalValues.builder()
				.waterObjectType(waterObjectType)
				.azb(azb)
				.alpha(alpha)
				.L(L)
				.q(q)
				.qFactor(qFactor)
				.Wg(Wg)
				.build();
	}

	/**
	 * Besides a label and icon, the two flags steer validateInput: isReservoir requires azb and
	 * usesAlpha requires alpha in range.
	 */
	public enum WaterObjectType implements WithLabelAndIcon {
		RIVER("na budowli piętrzącej w cieku", false, true, "a.png"),
		RIVER_SECOND("w zbiorniku i za jego pośrednictwem w cieku", false, true, "b.png"),
		RESERVOIR_SECOND("w zbiorniku, bez wpływu na stan wody w cieku", true, false, "c.png"),
		RESERVOIR_THIRD("w zbiorniku bez dopływu i odpływu wody w cieku", true, false, "d.png"),
		SOIL("bazowe", false, false, "e.png");

		private String label;
		private boolean isReservoir;
		private boolean usesAlpha;
		private String icon;

		WaterObjectType(String label, boolean isReservoir, boolean usesAlpha, String icon) {
			this.label = label;
			this.isReservoir = isReservoir;
			this.usesAlpha = usesAlpha;
			this.icon = icon;
		}

		@Override
		public String getLabel() {
			return label;
		}

		public boolean isReservoir() {
			return isReservoir;
		}

		public boolean usesAlpha() {
			return usesAlpha;
		}

		@Override
		public String getIcon() {
			return icon;
		}

		@Override
		public WaterObjectType findByLabel(String label) {
			for (WaterObjectType value : values()) {
				if (value.getLabel().equals(label)) {
					return value;
				}
			}
			throw new IllegalArgumentException("WaterObjectType, could not have been found for label:[" + label + "]");
		}
	}

}
