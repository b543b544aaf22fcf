/*
 * Checks that MacroProperties.getProperty expands ${name} references to other entries, nested ones
 * included, and which parts it leaves raw.
 */
package oracle.tools.jrecreate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MacroPropertiesTest {

	@Test
	public void expandsNestedNames() {
		MacroProperties p = new MacroProperties();
		p.setProperty("a", "x${b}y${c}");
		p.setProperty("b", "<${c}>");
		p.setProperty("c", "1");
		assertEquals("x<1>y1", p.getProperty("a"));
	}

	@Test
	public void leavesUndefinedNameAndRestRaw() {
		MacroProperties p = new MacroProperties();
		p.setProperty("a", "${b}-${none}-${b}");
		p.setProperty("b", "1");
		// Only the first ${b} is expanded; after the undefined ${none}, the rest of the value
		// stays as written.
		assertEquals("1-${none}-${b}", p.getProperty("a"));
		assertEquals(null, p.getProperty("none"));
	}

	@Test
	public void stopsOnCycle() {
		MacroProperties p = new MacroProperties();
		p.setProperty("a", "${b}");
		p.setProperty("b", "${a}");
		// When expansion comes back to a, the result is a's raw value.
		assertEquals("${b}", p.getProperty("a"));

		p.setProperty("a", "${c}${a}");
		p.setProperty("c", "1");
		// ${c} gives 1, then ${a} expands once more to 1 followed by the raw ${a}, where the cycle
		// stops: 11${a}.
		assertEquals("11${a}", p.getProperty("a"));
	}
}
