/*
 * Values shown by label and icon, and found again from a label.
 */
package pl.midatia.retention.model;

public interface WithLabelAndIcon {
	String getLabel();
	Object findByLabel(String label);
	String getIcon();
}
