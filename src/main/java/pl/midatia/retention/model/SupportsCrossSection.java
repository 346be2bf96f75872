package pl.midatia.retention.model;

/**
 * Marks a model whose cross section may be entered or computed.
 */
public abstract class SupportsCrossSection {

	/**
	 * @return true if cross section is filled in or calculated
	 */
	public abstract boolean isGivenOrCalculated();

	/**
	 * @return true if cross section has any value filled in
	 */
	public abstract boolean hasAnythingFilledIn();

}
