#!/bin/bash
# Makes R.java and the resource package (resources.ap_) from src/main/res, the manifest and the
# AARs' res/ folders with Debian's aapt; writes the test config that points Robolectric at them.
# Usage: aapt.sh ROOT UNPACKED_AARS TARGET
set -e
root=$1 aars=$2 target=$3
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/generated-sources/r" "$target/r.txt" "$target/generated-test-resources/com/android/tools"
# A copy of each AAR's res/ in the forms this aapt reads (AarRes.java).
rm -rf "$target/aar-res"
java "$(dirname "$0")/AarRes.java" "$aars" "$target/aar-res"
overlays=()
for res in "$target"/aar-res/*/res; do
  overlays+=(-S "$res")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${overlays[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --output-text-symbols "$target/r.txt" \
  --extra-packages com.selretix.qliqsign -F "$target/resources.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.bravilin
PROPS
