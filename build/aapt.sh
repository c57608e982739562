#!/usr/bin/env bash
# Makes R.java for the app (com.miterix.supersonic), its UI SDK (com.miterix.ui.oifisdk) and every
# library with resources, all with the same ids, and the resource package that Robolectric loads.
# Usage: aapt.sh <project root> <app target dir>
set -euo pipefail
root=$(cd "$1" && pwd)
target=$2
aars="$root/aar-libs/target/aar"
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$target/test-classes/com/android/tools"
res_args=() ; pkgs="com.miterix.ui.oifisdk"
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
  -J "$gen" --custom-package com.miterix.supersonic --extra-packages "$pkgs" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.miterix.supersonic
PROPS
