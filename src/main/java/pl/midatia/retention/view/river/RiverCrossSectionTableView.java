/*
 * Specialises the generic cross-section table for river sections. Graphic editing opens only for
 * rows flagged given-or-calculated. Generating extra rows between two chosen sections is handed to
 * the model's static calculateAdditional.
 */
package pl.midatia.retention.view.river;

import java.util.List;

import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.view.CrossSectionTableView;
import pl.midatia.retention.view.graphicedit.RiverGraphicEdit;

public class RiverCrossSectionTableView extends CrossSectionTableView<RiverCrossSection> {

    public RiverCrossSectionTableView() {
        super(RiverCrossSection.class, null);
    }

    @Override
    protected void onEditGraphically(RiverCrossSection selectedItem) {
        // Rows without the given-or-calculated flag do not open the editor. The refresh afterwards
        // redraws the cells so that values changed by the graphic editor appear in the table.
        if (selectedItem.isGivenOrCalculated()) {
            RiverGraphicEdit.editGraphically(selectedItem, getItems());
            table.refresh();
        }
    }

    @Override
    protected List<RiverCrossSection> calculateAdditional(RiverCrossSection first, RiverCrossSection second, int noOfItemsToCalculate) {
        return RiverCrossSection.calculateAdditional(first, second, noOfItemsToCalculate);
    }
}
