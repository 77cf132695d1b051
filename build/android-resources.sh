#!/usr/bin/env bash
# Build step run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks
# each AAR that maven-dependency-plugin copied, puts its classes.jar on the class path (unpacked
# into the output folder), runs Debian's aapt once over the app's and every AAR's res/ to make
# the R sources and the resource apk, and writes the file by which Robolectric finds them.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=()
pkgs=(belletec.coco)
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  dest="$out/classes"
  case $name in monitor-*) dest="$out/test-classes" ;; esac # Robolectric's, for the tests only
  if [ -f "$dir/classes.jar" ]; then (cd "$dest" && unzip -qq -o "$dir/classes.jar"); fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.calvovia.uzmeet
PROPS
