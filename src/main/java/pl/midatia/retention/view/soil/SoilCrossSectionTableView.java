/*
 * A table view for soil cross-sections that hands two operations to this class: interpolating
 * extra rows between two chosen rows is delegated to the static
 * SoilCrossSection.calculateAdditional, and graphical editing runs a callback set from outside.
 */
package pl.midatia.retention.view.soil;

import java.util.List;

import lombok.Setter;

import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.view.CrossSectionTableView;

public class SoilCrossSectionTableView extends CrossSectionTableView<SoilCrossSection> {

    public SoilCrossSectionTableView(Boolean reservoirRetention) {
        super(SoilCrossSection.class, reservoirRetention);
    }

    @Setter private Runnable onEditGraphically;

    @Override
    protected void onEditGraphically(SoilCrossSection selectedItem) {
        // The selected row is ignored; while no callback has been set, the request does nothing.
        if (onEditGraphically != null) {
            onEditGraphically.run();
        }
    }

    @Override
    protected List<SoilCrossSection> calculateAdditional(SoilCrossSection first, SoilCrossSection second, int noOfItemsToCalculate) {
        return SoilCrossSection.calculateAdditional(first, second, noOfItemsToCalculate);
    }
}
