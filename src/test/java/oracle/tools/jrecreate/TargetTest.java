/*
 * Checks how Target splits a name such as linux_x86_64 into OS and architecture, and maps the
 * architecture to the runtime's name for it.
 */
package oracle.tools.jrecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TargetTest {

	@Test
	public void joinsX86And64() {
		Target t = new Target("linux_x86_64");
		assertEquals("linux", t.getOs());
		assertEquals("x86_64", t.getArch());
		assertEquals("amd64", t.getArchName());
		// x86_32 drops the width from getArch, while x86_64 keeps it.
		assertEquals("x86", new Target("linux_x86_32").getArch());
	}

	@Test
	public void mapsVariantsToRuntimeNames() {
		assertEquals("i386", new Target("linux_i586").getArchName());
		assertEquals("arm", new Target("linux_armv6_vfp").getArchName());
		assertEquals("aarch64", new Target("linux_arm64").getArchName());
		assertEquals("ppc", new Target("linux_ppc").getArchName());
		// A name without an underscore gets no architecture name.
		assertNull(new Target("linux").getArchName());
	}
}
