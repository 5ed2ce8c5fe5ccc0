/*
 * Checks that CustomUtil, JdomToolHelper and InformationDialog all derive their paths from the
 * platform install location. It also checks that files are located inside this plugin's bundle,
 * and that getActiveShellSafely returns the first workbench window's shell.
 */
package com.cylano.extension.util;

import static com.cylano.extension.WorkbenchExtension.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylano.extension.Activator;
import com.cylano.extension.WorkbenchExtension;
import com.cylano.extension.dialog.InformationDialog;
import com.cylano.extension.jdom.JdomToolHelper;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Paths under the install location, a file found inside a bundle, the workbench shell.
 */
@ExtendWith(WorkbenchExtension.class)
public class PlatformPathTest {

	@Test
	public void pathsLieUnderTheInstallLocation() {
		File install = new File(Platform.getInstallLocation().getURL().getPath());
		// The install location is expected to be the build's target/install folder. The paths
		// below are fixed offsets from it: config/default.copro, user, and user/<name>.xml.
		assertTrue(install.getPath().endsWith("target/install"), install.getPath());
		assertEquals(install, new File(CustomUtil.getPlatformPath()));
		assertEquals(new File(install, "config/default.copro"), new File(CustomUtil.getConfigFilePath()));
		assertEquals(new File(install, "user"), new File(CustomUtil.getUserFolderPath()));
		assertEquals(new File(install, "user/admin.xml"), new File(CustomUtil.getUserFilePath("admin")));
		assertEquals(install, new File(JdomToolHelper.getPlatformInstallPath()));
		InformationDialog dialog = ui(() -> new InformationDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0]
				.getShell(), ""));
		assertEquals(install, new File(dialog.getPlatformInstallPath()));
		// Repeated slashes collapse to one.
		assertEquals("/a/b/", dialog.checkPathByOs("//a//b//"));
	}

	@Test
	public void filesAreFoundInsideTheBundle() throws Exception {
		String path = CustomUtil.getFilePathFromPlugin("plugin.xml", Activator.getDefault().getBundle());
		// The content check shows that the path leads to the real plugin.xml.
		assertTrue(Files.readString(new File(path).toPath()).contains("PreferenceInitializer"), path);
		assertEquals(new File(path), new File(JdomToolHelper.getPathByBoundle("plugin.xml", Activator.PLUGIN_ID)));
		// CustomUtil answers a missing file with an empty string, while JdomToolHelper answers an
		// unknown bundle id with null.
		assertEquals("", CustomUtil.getFilePathFromPlugin("missing.xml", Activator.getDefault().getBundle()));
		assertNull(JdomToolHelper.getPathByBoundle("plugin.xml", "no.such.bundle"));
	}

	@Test
	public void activeShellIsTheWorkbenchWindow() {
		assertEquals(ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()),
				ui(CustomUtil::getActiveShellSafely));
	}
}
