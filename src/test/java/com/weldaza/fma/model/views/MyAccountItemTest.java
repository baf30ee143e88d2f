package com.weldaza.fma.model.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.views.MyAccountItem.MyAccountType;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * My account's service rows: each client service becomes one row of the given type, in the order
 * of the services.
 */
public class MyAccountItemTest {

    @Test
    public void eachServiceBecomesARowInOrder() {
        ClientService pass = new ClientService();
        ClientService training = new ClientService();

        // Each row holds the very service instance passed in, as the assertSame checks below show,
        // and rows keep the order of the list.
        List<MyAccountItem<?>> rows = MyAccountItem.createList(Arrays.asList(pass, training), MyAccountType.AccountService);

        assertEquals(2, rows.size());
        assertSame(pass, rows.get(0).getData());
        assertSame(training, rows.get(1).getData());
        // The type given to createList applies to every row, not only the first.
        assertEquals(MyAccountType.AccountService, rows.get(1).getType());
    }
}
