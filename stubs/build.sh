#!/bin/bash
# Build step run by Maven in generate-sources (not app code): unpacks each aar's classes.jar into
# the classes folder, builds the native stand-ins in stubs/native with gcc, and packages the
# Android resources with Debian's aapt into the resource apk that Robolectric reads.
# Usage: bash stubs/build.sh <build dir> <framework-res.apk>
set -e
out=$1; framework=$2
mkdir -p "$out/classes" "$out/native" "$out/aar-tmp"
for aar in "$out"/aar/*.aar; do
  [ -e "$aar" ] || continue
  rm -rf "$out/aar-tmp"/* && (cd "$out/aar-tmp" && jar xf "$aar" classes.jar)
  [ -f "$out/aar-tmp/classes.jar" ] && (cd "$out/classes" && jar xf "$out/aar-tmp/classes.jar")
done
rm -rf "$out/classes/META-INF"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/native/lib$(basename "$c" .c).so" "$c"
done
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I "$framework" -F "$out/app.ap_"
