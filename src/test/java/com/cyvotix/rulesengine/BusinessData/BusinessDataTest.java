/*
 * Exercises BusinessData's method_ and action_ functions, both through rules run by the engine and
 * by direct calls. The direct calls share one instance that wraps a small request. The engine is
 * initialised once for the class from a temporary rules folder with an empty configuration. Rules
 * call the functions as METHOD.name, matching method_name here. Results are strings: numbers in
 * double form such as 7.0, and truth values as TRUE or FALSE.
 */
package com.cyvotix.rulesengine.BusinessData;

import static com.cyvotix.rulesengine.TestSupport.ran;
import static com.cyvotix.rulesengine.TestSupport.rule;
import static com.cyvotix.rulesengine.TestSupport.run;
import static com.cyvotix.rulesengine.TestSupport.text;
import static org.junit.Assert.assertEquals;

import com.cyvotix.rulesengine.TestSupport;
import com.cyvotix.rulesengine.utils.RulesEngineUtils;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BusinessDataTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    private static BusinessData data;

    @BeforeClass
    public static void initialiseEngine() throws Exception {
        TestSupport.initialiseEngine(dir.getRoot(), "");
        data = new BusinessData(RulesEngineUtils.createDataDocument("<request><p><n>5</n></p></request>"));
    }

    @Test
    public void rulesReachTheFunctionsThroughMethodCalls() {
        // A rule passes only when the function's text equals the expected value. Here add of 5 and
        // 2 gives 7.0, isBetween includes its upper bound 5, and dateDiff of today against now
        // gives 0. isOneOf matches "b" against "B", so the comparison ignores case.
        assertEquals(new TreeSet<>(Arrays.asList("add", "between", "today", "oneOf")), ran(run("<p><n>5</n><s>b</s></p>",
                rule("add", "METHOD.add(p.n,\"2\") EQ \"7.0\""),
                rule("between", "METHOD.isBetween(\"1\", \"5\", p.n) EQ \"TRUE\""),
                rule("today", "METHOD.dateDiff($today,\"DD/MM/CCYY\") EQ \"0\""),
                rule("oneOf", "METHOD.isOneOf(p.s,\"a\",\"B\") EQ \"TRUE\""))));
    }

    @Test
    public void countsYearsAndMonthsFromToday() {
        LocalDate today = LocalDate.now();
        LocalDate birthdayToday = today.minusYears(30);
        LocalDate birthdayTomorrow = today.plusDays(1).minusYears(30);
        // Period counts completed years, so a thirtieth birthday falling tomorrow still gives 29.
        int age = Period.between(birthdayToday, today).getYears();

        assertEquals(String.valueOf(age), data.method_getYears(birthdayToday.toString()));
        assertEquals(String.valueOf(Period.between(birthdayTomorrow, today).getYears()),
                data.method_getYears(birthdayTomorrow.toString()));
        // The expected maximum age term is the age plus 2.5, which is "32.5" for the age of 30
        // used here.
        assertEquals(String.valueOf(age + 2.5), data.method_getMaxAgeTerm(birthdayToday.toString(), "30"));
        assertEquals("0", data.method_getMonthsFromStartDate(today.toString()));
        // Completed months, a year back, a year back less a day and from the first of this year.
        for (LocalDate start : Arrays.asList(today.minusYears(1), today.minusYears(1).plusDays(1), today.withDayOfYear(1))) {
            // The start date is the assertion message, so a failure names its case.
            // Period.toTotalMonths gives the completed months: 12 for a year back, 11 for a year
            // back less a day.
            assertEquals(start.toString(), String.valueOf(Period.between(start, today).toTotalMonths()),
                    data.method_getMonthsFromStartDate(start.toString()));
        }
    }

    @Test
    public void comparesAndCalculates() {
        // isBetween is inclusive at both ends, so 20 and 40 pass, while 40.5 lies outside.
        assertEquals("TRUE", data.method_isBetween("20", "40", "20"));
        assertEquals("TRUE", data.method_isBetween("20", "40", "40"));
        assertEquals("FALSE", data.method_isBetween("20", "40", "40.5"));
        assertEquals("5.0", data.method_add("2", "3"));
        assertEquals("5.0", data.method_multiply("2", "2.5"));
        // The first element is the value and the rest are candidates. "abc" matches "ABC" but
        // matches nothing in the second vector.
        assertEquals("TRUE", data.method_isOneOf(new Vector<>(Arrays.asList("abc", "x", "ABC"))));
        assertEquals("FALSE", data.method_isOneOf(new Vector<>(Arrays.asList("abc", "x"))));
        assertEquals("TRUE", data.method_isBlank(""));
        // Only the literal text NULL counts as null; an empty string counts as blank, not null.
        assertEquals("FALSE", data.method_isNull(""));
        assertEquals("TRUE", data.method_isNull("NULL"));
    }

    @Test
    public void handlesDates() {
        // The result is the first date minus the second in days: 01/01 minus 10/01 gives -9.0. A
        // vector holding only one date gives -999.0.
        assertEquals("-9.0", data.method_dateDiff(
                new Vector<>(Arrays.asList("01/01/2020", "DD/MM/CCYY", "10/01/2020", "DD/MM/CCYY"))));
        assertEquals("-999.0", data.method_dateDiff(new Vector<>(Arrays.asList("01/01/2020"))));
        TimeZone zone = TimeZone.getDefault();
        // London puts a clock change inside this span. The expected 31.0 means the 23-hour day
        // still counts as a whole day.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            // March 2026 has 31 days, one of them 23 hours long.
            assertEquals("31.0", data.method_dateDiff(
                    new Vector<>(Arrays.asList("01/04/2026", "DD/MM/CCYY", "01/03/2026", "DD/MM/CCYY"))));
        } finally {
            // The default zone is JVM-wide, so it is put back even when the assertion fails.
            TimeZone.setDefault(zone);
        }
        // GregorianCalendar months start at zero, so 2 is March.
        Date date = new GregorianCalendar(2020, 2, 5).getTime();
        // formatDate accepts both %-style patterns and SimpleDateFormat patterns.
        assertEquals("05/03/2020", data.formatDate(date, "%d/%m/%Y"));
        assertEquals("2020-03-05", data.formatDate(date, "yyyy-MM-dd"));
    }

    @Test
    public void actionsWriteTheResult() {
        // setLob writes the value under "cover" with underscore, question mark and exclamation
        // mark turned into comma and brackets: "a_b?c!" becomes "a,b(c)".
        assertEquals("true", data.action_setLob("cover", "a_b?c!"));
        assertEquals("a,b(c)", text(data.getResult(), "cover"));
        // An empty field name returns "false" and leaves the updateFields element with no
        // children.
        assertEquals("false", data.action_updateField("", "x"));
        assertEquals(0, data.getResult().getElementsByTagName("updateFields").item(0).getChildNodes().getLength());
    }
}
