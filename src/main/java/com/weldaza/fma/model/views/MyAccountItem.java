package com.weldaza.fma.model.views;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the My account list: its data (the client info, the balance or a client service)
 * and the type of row that shows it.
 */
public class MyAccountItem<T> {

    /**
     * The row types; MyAccountAdapter uses the ordinal as view type.
     */
    public enum MyAccountType {
        /**
         * The adapter uses these ordinals as view types, so reordering or inserting a value
         * changes every later type id.
         */
        ClientInfo,
        BalanceInfo,
        AccountService
    }

    private T data;
    private MyAccountType type;

    /**
     * Wraps each element in an item of the given type, in list order.
     */
    public static <E> List<MyAccountItem<?>> createList(List<E> list, MyAccountType type) {
        // An empty list gives an empty result, and a null list throws at the loop.
        List<MyAccountItem<?>> items = new ArrayList<>();
        for (E element : list) {
            MyAccountItem<E> item = new MyAccountItem<>();
            item.setData(element);
            // All items from one call share the given type.
            item.setType(type);
            items.add(item);
        }
        return items;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public MyAccountType getType() {
        return type;
    }

    public void setType(MyAccountType type) {
        this.type = type;
    }
}
