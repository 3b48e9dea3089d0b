#!/bin/sh
# Build step run by Maven (antrun, generate-sources): unpacks the support library's AARs, puts
# their classes on the class path and makes R and the resource package that Robolectric loads.
# Arguments: target dir, generated-sources dir, extra library packages (colon-separated).
set -e
target=$1; gen=$2; packages=$3
res=""
for a in "$target"/aars/*.aar; do
  d="$target/aars/unpacked/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
done
# Robolectric's own AARs (androidx.test) go to the test run's class path only (surefire adds the folder).
for a in "$target"/aars-test/*.aar; do
  d="$target/aars-test/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$a" classes.jar -d "$d"
  unzip -q -o "$d/classes.jar" -d "$target/aar-test-classes" -x 'META-INF/*'
done
mkdir -p "$gen" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.talrirex.tarasenko.domino.free
PROPS
