#!/bin/bash
# Unpacks the support library AARs that Maven copied to target/aar and target/test-aar, puts
# their classes on the class path, and builds R and the resource apk (with the assets) by aapt.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-aar/classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
for aar in $T/test-aar/*.aar; do
  unzip -p "$aar" classes.jar > $T/test-aar/classes.jar
  unzip -qo $T/test-aar/classes.jar -d $T/test-aar/classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -0 "" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
# Robolectric finds the manifest and the resources through this file.
cat > $T/test-aar/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=brasano.makeup.fr.blueyes.app
PROPS
