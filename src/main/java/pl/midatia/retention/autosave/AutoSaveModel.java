/*
 * Holds one backup snapshot: project and operator names, plus cross-section lists and global
 * values for the river, soil and soil reservoir parts. Lombok generates the builder, constructors,
 * accessors and the value-based equals that autosave compares snapshots with. deepClone rebuilds
 * the snapshot through the builder. Each list becomes a new list and each element or global-values
 * object is copied through its own deepClone, while the immutable strings are shared.
 */
package pl.midatia.retention.autosave;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.RiverGlobalValues;
import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.model.SupportsDeepClone;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class AutoSaveModel {
    private String projectName;
    private String operatorName;
    private List<RiverCrossSection> riverCrossSections;
    private RiverGlobalValues riverGlobalValues;

    private List<SoilCrossSection> soilCrossSections;
    private SoilGlobalValues soilGlobalValues;

    private List<SoilCrossSection> soilReservoirCrossSections;
    private SoilGlobalValues soilReservoirGlobalValues;

    public AutoSaveModel deepClone() {
        return builder()
                .projectName(projectName)
                .operatorName(operatorName)

                .riverCrossSections(deepCloneList(riverCrossSections))
                .riverGlobalValues(deepClone(riverGlobalValues))

                .soilCrossSections(deepCloneList(soilCrossSections))
                .soilGlobalValues(deepClone(soilGlobalValues))

                .soilReservoirCrossSections(deepCloneList(soilReservoirCrossSections))
                .soilReservoirGlobalValues(deepClone(soilReservoirGlobalValues))

                .build();
    }

    public <E extends SupportsDeepClone> E deepClone(E input) {
        if (input == null) return null;
        // The unchecked cast relies on the element's deepClone returning the same type. A null
        // input yields null instead of throwing.
        return (E) input.deepClone();
    }

    public <E extends SupportsDeepClone> List<E> deepCloneList(List<E> input) {
        if (input == null) return null;
        // Presized to the input; a null list stays null and an empty list gives a new empty list.
        List<E> result = new ArrayList<>(input.size());
        for (E e : input) {
            result.add((E) e.deepClone());
        }
        return result;
    }

}
