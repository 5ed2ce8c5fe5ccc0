/*
 * Loads and saves single EMF model objects as JSON files. getResourceSet builds a resource set
 * whose factory registry maps the "json" extension to the emfjson Jackson factory, so paths
 * handled here need that extension for the JSON factory to be chosen. Both readJsonFromURIPath and
 * writeJsonToURI start from a new set, so nothing is shared between calls. I/O failures are
 * printed and returned as null or false instead of being thrown.
 */
package com.cylano.extension.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.emfjson.jackson.resource.JsonResourceFactory;

public class JsonUtils {
	public static ResourceSet getResourceSet() {
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("json", new JsonResourceFactory());
		return resourceSet;
	}

	public static EObject readJsonFromURIPath(String stringURI) {
		Resource resource = getResourceSet().createResource(URI.createFileURI(stringURI));
		Map<Object, Object> options = new HashMap<Object, Object>();
		options.put(Resource.OPTION_SAVE_ONLY_IF_CHANGED, Resource.OPTION_SAVE_ONLY_IF_CHANGED_MEMORY_BUFFER);
		options.put("BINARY", Boolean.FALSE);
		options.put("XML_VERSION", "1.1");

		try {
			resource.load(options);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// Only the first root object is returned; if loading leaves the resource with no contents,
		// get(0) throws IndexOutOfBoundsException instead of returning null.
		return resource.getContents().get(0);
	}

	public static boolean writeJsonToURI(String stringURI, EObject eObject) {
		Resource resource = getResourceSet().createResource(URI.createFileURI(stringURI));
		resource.getContents().add(eObject);
		Map<Object, Object> options = new HashMap<Object, Object>();
		options.put(Resource.OPTION_SAVE_ONLY_IF_CHANGED, Resource.OPTION_SAVE_ONLY_IF_CHANGED_MEMORY_BUFFER);
		options.put("BINARY", Boolean.FALSE);
		options.put("XML_VERSION", "1.1");

		try {
			resource.save(options);
			return true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return false;
	}
}
