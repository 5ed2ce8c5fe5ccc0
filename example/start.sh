#!/usr/bin/env bash
# Builds the plug-in and the example, then starts the stock Eclipse IDE workbench with both on $DISPLAY,
# with the real Equinox launcher and the bundle set that bnd resolved (example/launch.bndrun).
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
mvn -B -q -f "$root/pom.xml" package -DskipTests
target="$root/example/target"
run="$target/run"
mkdir -p "$run"
bundles=""
for jar in "$target"/export/launch/*.jar; do
	case "$(basename "$jar")" in
	org.apache.felix.scr-* | org.eclipse.equinox.common-* | org.eclipse.equinox.event-*) level="@2:start" ;;
	org.eclipse.core.runtime-*) level="@start" ;;
	*) level="" ;;
	esac
	bundles="${bundles:+$bundles,}reference:file:$jar$level"
done
exec java -Dosgi.bundles="$bundles" -Dosgi.bundles.defaultStartLevel=4 -Dosgi.os=linux \
	-Dosgi.install.area="$run/install" -Duser.home="$run" -Djava.io.tmpdir="$run" -Dswt.library.path="$run" \
	-jar "$target/launch/org.eclipse.osgi.jar" -configuration "$run/configuration" -data "$run/workspace" \
	-application org.eclipse.ui.ide.workbench -consoleLog -clean "$@"
