/*
 * Reads and edits a small XML config through JdomToolImpl. It checks that each change is saved to
 * the file it was loaded from and reads back unchanged, and that a failed save or a broken file
 * raises an exception. JdomToolHelper lookups are checked against the parsed root, and the
 * line-number builder against the source lines. The tests use getDefault, getCacheDefault and
 * fresh instances loaded from a file or a stream.
 */
package com.cylano.extension.jdom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * XML config files through JdomToolImpl.
 */
public class JdomToolImplTest {

	private static final String XML = String.join("\n", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<config>",
			"\t<device name=\"KF32A156\" id=\"1\">", "\t\t<flash>0x10000</flash>", "\t</device>",
			"\t<device name=\"KF32F330\" id=\"2\">", "\t\t<flash>0x40000</flash>", "\t</device>", "</config>");

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	public void changesAreWrittenBackToTheFile() throws Exception {
		Path file = dir.resolve("chips.xml");
		Files.writeString(file, XML);
		JdomToolImpl tool = JdomToolImpl.getDefault();
		tool.initXmlSource(file.toString());

		// A dotted name walks from device down to its flash child. Single-value lookups return the
		// first match.
		assertEquals("0x10000", tool.getValueByNodeName("device.flash"));
		assertEquals("KF32A156", tool.getNodeAttributeValue("device", "name"));
		assertEquals(List.of("KF32A156", "KF32F330"), tool.getNodeAttributeValuesByName("device", "name"));
		assertEquals(List.of("0x10000", "0x40000"), tool.getValuesByNodeName("flash"));
		// Gives the value of the first id attribute, "1".
		assertEquals("1", tool.getXmlValueByTagName("id"));

		// Only the first flash changes. 0x40000 stays until it is removed by value below.
		tool.setNodeValue("flash", "0x20000");
		tool.setNodeAttributeValue("device", "id", "7");
		tool.addNode("config", "chip", "KF32L151");
		tool.addNodeAttribute("chip", "vendor", "ChipON");
		String saved = Files.readString(file);
		assertTrue(saved.contains("<flash>0x20000</flash>"), saved);
		assertTrue(saved.contains("id=\"7\""), saved);
		assertTrue(saved.contains("<chip vendor=\"ChipON\">KF32L151</chip>"), saved);

		tool.setNodeValue("chip", "a<b & c>d");
		// A second instance reads the saved file, so the escaped text must parse back unchanged.
		JdomToolImpl reread = new JdomToolImpl();
		reread.initXmlSource(file.toString());
		assertEquals("a<b & c>d", reread.getValueByNodeName("chip"), "special characters survive a save");

		tool.removeNodeByName("chip");
		tool.removeNodeByVal("flash", "0x40000");
		saved = Files.readString(file);
		assertFalse(saved.contains("<chip"), saved);
		assertFalse(saved.contains("0x40000"), saved);

		assertNull(tool.getNodeAttributeValue("device", "vendor"));
		// Only the first device is removed. Naming the root leaves it in place, since the second
		// device is still found afterwards.
		tool.removeNodeByName("device");
		tool.removeNodeByName("config");
		assertEquals(List.of("KF32F330"), tool.getNodeAttributeValuesByName("device", "name"), "only the found one goes");

		Files.delete(file);
		// A directory at the file's path makes the next save fail.
		Files.createDirectory(file);
		assertThrows(UncheckedIOException.class, () -> tool.setNodeValue("flash", "0x1"), "a failed save is reported");
		Path broken = dir.resolve("broken.xml");
		// The unclosed elements make parsing fail.
		Files.writeString(broken, "<config><device>");
		assertThrows(IllegalArgumentException.class, () -> tool.initXmlSource(broken.toString()));
	}

	@Test
	public void aHelperLooksUpAfreshEachTime() throws Exception {
		JdomToolImpl tool = new JdomToolImpl();
		// Loaded from a stream, so no file is tied to this instance.
		tool.initXmlSource(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
		Element root = tool.getRootElement();
		JdomToolHelper helper = new JdomToolHelper();
		assertEquals("device", helper.getElementByName("device", root).getName());
		assertEquals("flash", helper.getElementByName("flash", root).getName());
		assertNull(helper.getElementByName("missing", root));
		// A dotted path whose last part is missing gives null, not the parent.
		assertNull(helper.getElementByName("device.missing", root));
		assertEquals("KF32A156", helper.findValueByName("name", root));
		assertEquals("1", helper.findValueByName("id", root));
		assertNull(helper.findValueByName("missing", root));
		assertEquals(List.of("0x10000", "0x40000"), helper.findValuesByName("flash", root));
		// Repeating the call must give the same two values, not four.
		assertEquals(List.of("0x10000", "0x40000"), helper.findValuesByName("flash", root));
		assertEquals(2, helper.getElementsByName("device", root).size());
		assertEquals(2, helper.getElementsByName("device", root).size());
	}

	@Test
	public void lineNumberBuilderKeepsEachElementsLine() throws Exception {
		Path file = dir.resolve("lines.xml");
		Files.writeString(file, XML);
		JdomToolImpl tool = new JdomToolImpl();
		tool.initLineNumXmlSource(file.toString());
		List<?> devices = tool.getRootElement().getChildren("device");
		// These are the 1-based source lines of each device's start tag.
		assertEquals(3, ((LineNumSAXBuilder.LineNumElement) devices.get(0)).getLineNumber());
		assertEquals(6, ((LineNumSAXBuilder.LineNumElement) devices.get(1)).getLineNumber());

		JdomToolImpl cache = JdomToolImpl.getCacheDefault();
		cache.initXmlSource(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
		// The cache instance counts as existing once it has loaded a source.
		assertTrue(JdomToolImpl.isCacheExist());
		assertEquals("KF32F330", cache.getNodeByAttributeValue("device", "id", "2").getAttributeValue("name"));
	}
}
