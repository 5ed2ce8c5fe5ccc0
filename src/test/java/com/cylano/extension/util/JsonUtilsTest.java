/*
 * Builds a dynamic EMF model in code: a package with a Chip class holding a string name and an int
 * flash attribute. One instance is written to a JSON file with JsonUtils and read back as a
 * separate but equal object. Reading a file that does not exist returns null.
 */
package com.cylano.extension.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An EMF object written as JSON reads back equal.
 */
public class JsonUtilsTest {

	@TempDir
	Path dir;

	@Test
	public void emfObjectRoundTripsThroughJson() {
		EcoreFactory factory = EcoreFactory.eINSTANCE;
		EPackage pkg = factory.createEPackage();
		pkg.setName("chip");
		pkg.setNsPrefix("chip");
		pkg.setNsURI("http://cylano.com/test/chip");
		EClass chip = factory.createEClass();
		chip.setName("Chip");
		EAttribute name = factory.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		EAttribute flash = factory.createEAttribute();
		flash.setName("flash");
		flash.setEType(EcorePackage.Literals.EINT);
		chip.getEStructuralFeatures().add(name);
		chip.getEStructuralFeatures().add(flash);
		pkg.getEClassifiers().add(chip);
		// The package is given a resource under its namespace URI and registered globally, so that
		// reading can resolve that URI back to this package and its Chip class.
		new ResourceImpl(URI.createURI(pkg.getNsURI())).getContents().add(pkg);
		EPackage.Registry.INSTANCE.put(pkg.getNsURI(), pkg);

		EObject written = EcoreUtil.create(chip);
		written.eSet(name, "KF32A156");
		// 0x10000 is 65536, a value wider than two bytes, to check that the int survives the round
		// trip.
		written.eSet(flash, 0x10000);
		String path = dir.resolve("chip.json").toString();
		assertTrue(JsonUtils.writeJsonToURI(path, written));

		EObject read = JsonUtils.readJsonFromURIPath(path);
		// The result is a new object, not the one that was written.
		assertNotSame(written, read);
		assertEquals("KF32A156", read.eGet(name));
		// EcoreUtil.equals compares every attribute, so flash is checked here as well as name.
		assertTrue(EcoreUtil.equals(written, read));
		assertNull(JsonUtils.readJsonFromURIPath(dir.resolve("missing.json").toString()));
	}
}
