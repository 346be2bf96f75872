/*
 * A combo box that lists the labels of an enum's constants, shows each label with its icon in the
 * drop-down, and maps the chosen label back to its constant. The constructors fill the items and
 * install the cell factory. getObjectValue and setObjectValue convert between constants and label
 * strings, using findByLabel for the reverse lookup.
 */
package pl.midatia.retention.view.util;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

import pl.midatia.retention.model.WithLabelAndIcon;

public class EnumIconComboBox<E extends Enum<E> & WithLabelAndIcon> extends ComboBox<String> {

    private Class<E> clazz;

    public EnumIconComboBox(Class<E> clazz) {
        this(clazz, clazz.getEnumConstants());
    }

    /**
     * Items are added in the order given, and the value stays a label string until getObjectValue
     * resolves it.
     */
    public EnumIconComboBox(Class<E> clazz, E... enumConstants) {
        this.clazz = clazz;
        for (E enumConstant : enumConstants) {
            this.getItems().add(enumConstant.getLabel());
        }
        setupIcons();
        // The drop-down shows one row at a time.
        this.setVisibleRowCount(1);
    }

    private void setupIcons() {
        this.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
            @Override
            public ListCell<String> call(ListView<String> listView) {
                return new ListCell<>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        setText(item);
                        if (item != null && !empty) {
                            // getIcon() is used as the image URL, and false loads the image
                            // synchronously before it is scaled.
                            Image icon = new Image(findByLabel(item).getIcon(), false);
                            ImageView iconImageView = new ImageView(icon);
                            iconImageView.setFitHeight(400);
                            iconImageView.setPreserveRatio(true);
                            iconImageView.setSmooth(true);
                            setGraphic(iconImageView);
                            setHeight(iconImageView.getFitHeight());
                        } else {
                            setGraphic(null);
                        }
                    }
                };
            }
        });
    }


    public E getObjectValue() {
        String chosenLabel = super.getValue();
        // A null value means nothing is selected, and it is returned without a lookup.
        if (chosenLabel == null) {
            return null;
        }
        return findByLabel(chosenLabel);
    }

    /**
     * A null argument throws NullPointerException from e.getLabel().
     */
    public void setObjectValue(E e) {
        super.setValue(e.getLabel());
    }


    // The lookup is delegated to the first constant of the enum.
    public E findByLabel(String label) {
        // Needs the enum to have at least one constant, otherwise indexing [0] throws. The cast is
        // unchecked.
        return (E) clazz.getEnumConstants()[0].findByLabel(label);
    }
}
