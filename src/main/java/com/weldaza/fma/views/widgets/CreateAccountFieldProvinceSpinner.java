package com.weldaza.fma.views.widgets;

import android.content.Context;

import com.galrelor.domain.WorldRegionProvince;

import java.util.ArrayList;
import java.util.List;

/**
 * The state or province field: the provinces of the chosen country by name, stored by code.
 */
public class CreateAccountFieldProvinceSpinner extends CreateAccountFieldSpinner {

    public CreateAccountFieldProvinceSpinner(Context context) {
        super(context);
    }

    public void setUpProvinces(WorldRegionProvince[] provinces) {
        List<FieldSpinnerItem> items = new ArrayList<>();
        // Items keep the array's order. A null array throws; an empty one leaves the list empty.
        for (WorldRegionProvince province : provinces) {
            FieldSpinnerItem item = new FieldSpinnerItem();
            item.setName(province.getName());
            item.setValue(province.getCode());
            items.add(item);
        }
        setItems(items);
    }
}
