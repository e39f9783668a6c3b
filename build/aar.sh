#!/bin/bash
# Run by exec-maven-plugin in generate-sources. Maven resolves the AARs but puts none on a class
# path, so this unzips those that maven-dependency-plugin copied to target/aars: their classes
# (and libs/*.jar) into target/classes, where javac and the tests find them; their res/ and
# assets/ go to one aapt run, which writes R for the app and every library package (and
# com.rey.material, whose attrs are in stubs/res) and the resource package Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r $T/merged-assets
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/merged-assets
cp -r src/main/assets/. $T/merged-assets/
res=(-S src/main/res -S stubs/res)
pkgs=com.rey.material
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/merged-assets/
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r "${res[@]}" \
  -M src/main/AndroidManifest.xml -A $T/merged-assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/app.ap_ --extra-packages "$pkgs"
