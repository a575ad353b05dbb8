/*
 * Checks MDate's date comparison, its today test and its parsing, and that IssueObj's natural
 * order puts the latest date first.
 */
package com.bit.mizzimadailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bit.mizzimadailynews.object.IssueObj;
import com.bit.mizzimadailynews.system.MDate;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The date rules that the issue list rests on. */
@RunWith(HostRunner.class)
public class RulesTest {

	@Test
	public void issuesSortNewestFirst() {
		// compare gives 1 when the first date is earlier, -1 when it is later and 0 when equal,
		// the reverse of ascending order, so a sort by it yields newest first.
		assertEquals(1, MDate.compare("2025-12-31", "2026-01-07"));
		assertEquals(-1, MDate.compare("2026-01-07", "2025-12-24"));
		assertEquals(0, MDate.compare("2026-01-07", "2026-01-07"));
		List<IssueObj> issues = new ArrayList<>();
		for (String date : new String[] { "2025-12-24", "2026-01-07", "2025-12-31" }) {
			IssueObj issue = new IssueObj();
			issue.setDate(date);
			issues.add(issue);
		}
		// Collections.sort uses IssueObj's own ordering, which must agree with MDate.compare for
		// the latest of the three dates to end up first and the earliest last.
		Collections.sort(issues);
		assertEquals("2026-01-07", issues.get(0).getDate());
		assertEquals("2025-12-24", issues.get(2).getDate());
	}

	@Test
	public void todayAndLocalMidnight() {
		assertTrue(MDate.isToday(LocalDate.now().toString()));
		assertFalse(MDate.isToday(LocalDate.now().minusDays(1).toString()));
		// getDate must give local midnight of that day, the same instant as a GregorianCalendar
		// built from the same day, whose month index starts at 0.
		assertEquals(new GregorianCalendar(2026, 0, 7).getTime(), MDate.getDate("2026-01-07"));
	}
}
