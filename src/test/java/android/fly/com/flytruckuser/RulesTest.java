/*
 * Checks rules that many screens depend on: the number keypad's length limit and its delete and
 * done keys, MyAdapter's blank cell and paging state, and MyFunction's MD5, JSON-to-ContentValues
 * conversion, mark text and date conversion.
 */
package android.fly.com.flytruckuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.fly.com.flytruckuser.inc.MyFunction;
import android.fly.com.flytruckuser.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

    @Test
    public void keypadKeepsTheLimitDeletesAndHandsOnWithOK() {
        start();
        // 12 digits are typed, but the phone field keeps the first 11.
        type(login(), R.id.UserName, "138001380019");
        EditText phone = (EditText) login().getView().findViewById(R.id.UserName);
        assertEquals("13800138001", phone.getText().toString());
        // 删除 removes the last digit.
        tap("删除");
        assertEquals("1380013800", phone.getText().toString());
        // 完成 moves focus to the password field and hides the keyboard.
        tap("完成");
        assertTrue(login().getView().findViewById(R.id.Password).hasFocus());
        assertEquals(View.GONE, activity.myNumKeyboard.getVisibility());
    }

    @Test
    public void adapterCountsItsBlankCellAndPagesToTheLast() {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        ContentValues row = new ContentValues();
        row.put("ID", 7);
        rows.add(row);
        MyAdapter adapter = new MyAdapter(RuntimeEnvironment.getApplication(), rows) {
            public View getContentCellView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        // With a blank cell, the count is one more than the rows, position 0 has no item, and the
        // data starts at position 1.
        adapter.hasBlankCell = true;
        assertEquals(2, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertEquals(row, adapter.getItem(1));
        // Before any page information is set, this is the first load and there is no next page.
        assertTrue(adapter.isFirstLoad());
        assertFalse(adapter.hasNextPage());
        adapter.pageArr = new ContentValues();
        adapter.pageArr.put("ThisPage", 1);
        // On page 1 of 2 the next page is 2. On page 2 of 2 there is none.
        adapter.pageArr.put("PageCount", 2);
        assertTrue(adapter.hasNextPage());
        assertEquals(2, adapter.getNextPage());
        adapter.pageArr.put("ThisPage", 2);
        assertFalse(adapter.hasNextPage());
        adapter.setPageArrDefault();
        // After setPageArrDefault it is neither the first load nor is there a next page.
        assertFalse(adapter.isFirstLoad() || adapter.hasNextPage());
    }

    @Test
    public void functionsConvertAsTheScreensRead() throws Exception {
        MyFunction myFunc = new MyFunction();
        // md5 returns the digest as 32 lowercase hex digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", myFunc.md5("123456"));
        ContentValues values = myFunc.jsonObjectToContentValues(
                new JSONObject("{\"ID\":3,\"Amount\":12.5,\"Mark\":\"\",\"Arr\":{\"TotalLeft\":\"1.00\"},\"Gone\":null}"));
        assertEquals(Integer.valueOf(3), values.getAsInteger("ID"));
        assertEquals(12.5, values.getAsDouble("Amount"), 0);
        assertEquals("{\"TotalLeft\":\"1.00\"}", values.getAsString("Arr"));
        assertEquals("", values.getAsString("Gone"));
        // An empty mark reads 无, and any other mark is shown as it is.
        assertEquals("无", myFunc.getMarkText(values.getAsString("Mark")));
        assertEquals("工行到账", myFunc.getMarkText("工行到账"));
        // timeToDate keeps only the date part, and returns an empty string for an empty string.
        assertEquals("2016-11-03", myFunc.timeToDate("2016-11-03 09:00:00"));
        assertEquals("", myFunc.timeToDate(""));
    }
}
