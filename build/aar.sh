#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files: their classes.jar into
# target/classes (so they are on the compile and test class path), then runs aapt over the app's
# res/ and the libraries' res/ to make R (target/generated-sources/r) and target/resources.ap_.
# $1: the JDK's jar tool.
set -e
JAR="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r
RES="-S src/main/res"
PKGS=""
for f in $T/aar-files/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "../../aar-files/$n.aar")
    if [ -f "$d/classes.jar" ]; then (cd $T/classes && "$JAR" xf "../aar/$n/classes.jar" && rm -rf META-INF); fi
  fi
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS${PKGS:+:}$p"
  fi
done
# com.gxz.library (StickyNavLayout, a stand-in in stubs/) reads the app's ids through its own R.
PKGS="$PKGS:com.gxz.library"
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J $T/generated-sources/r -F $T/resources.ap_
