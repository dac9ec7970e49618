/*
 * Orders car items by store name using String natural order, which is case-sensitive.
 */
package com.quavalor.jy.qiche.utils;

import com.quavalor.jy.qiche.models.CarItemModel;

import java.util.Comparator;

public class StoreNameComparator implements Comparator<CarItemModel> {

    @Override
    public int compare(CarItemModel o1, CarItemModel o2) {
        return o1.getStore_name().compareTo(o2.getStore_name());
    }
}
