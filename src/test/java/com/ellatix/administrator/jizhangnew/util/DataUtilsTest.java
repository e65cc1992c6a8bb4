/*
 * Pins the fixed sample bills from DataUtils.getData: there are 27 of them and each call gives a
 * new list. Each index's amount, type, category list, note and account id are checked, and the
 * bills are grouped over four billTime days.
 */
package com.ellatix.administrator.jizhangnew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.ellatix.administrator.jizhangnew.bean.Bill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Test
    public void getDataGivesTwentySevenBillsOverFourDays() {
        List<Bill> bills = DataUtils.getData();
        assertEquals(DataUtils.MODEL_COUNT, bills.size());
        assertEquals(27, bills.size());
        assertNotSame(bills, DataUtils.getData());

        Map<String, Integer> perDay = new LinkedHashMap<>();
        for (int i = 0; i < bills.size(); i++) {
            Bill bill = bills.get(i);
            Integer n = perDay.get(bill.getBillTime());
            perDay.put(bill.getBillTime(), n == null ? 1 : n + 1);
            // Amounts step up by one from 899, so bill 26 holds 925.
            assertEquals(899 + i, bill.getBill_money(), 0);
            assertEquals(i < 15 ? "收入" : "支出", bill.getBill_type());
            // Indices 0–4 and 25–26 use category 0, 5–14 category 1 and 15–24 category 2, while
            // the first 15 are income.
            assertEquals(Collections.singletonList(i < 5 || i >= 25 ? 0 : i < 15 ? 1 : 2),
                    bill.getBillYongtu());
            assertEquals((i < 5 ? "UC餐厅" : "billBeizhu") + i, bill.getBill_beizhu());
            assertEquals("23", bill.getBill_account_id());
        }
        assertEquals(Arrays.asList("01-16星期一", "01-17星期二", "01-18星期三", "01-19星期四"),
                Arrays.asList(perDay.keySet().toArray()));
        // Counted in first-seen order: 5 + 10 + 10 + 2 = 27.
        assertEquals(Arrays.asList(5, 10, 10, 2), Arrays.asList(perDay.values().toArray()));
        // Bills of one category share a single list.
        assertSame(bills.get(0).getBillYongtu(), bills.get(26).getBillYongtu());
    }
}
