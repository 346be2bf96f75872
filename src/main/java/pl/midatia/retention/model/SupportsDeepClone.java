/*
 * Contract for producing an independent copy of a model object.
 */
package pl.midatia.retention.model;

public interface SupportsDeepClone {
	Object deepClone();
}
