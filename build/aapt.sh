#!/usr/bin/env bash
# One Debian aapt run: R for the app, for every R package the code names, and for each AAR's
# package, all sharing one id table; the linked resources for Robolectric (test_config.properties).
set -euo pipefail
t=$1
root=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
aars="$root/android-libs/target/aar-x"
gen="$t/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$t/test-classes/com/android/tools"
srcs="$root/src/main/java $root/stubs/java"
# R packages the code imports, and the packages of files that read R without importing it
pk=$( { grep -rhoE '^import [a-z`][a-zA-Z0-9_.`]*\.R( as [A-Za-z]+)?;?$' $srcs | tr -d '`;' | sed -E 's/^import //; s/ as [A-Za-z]+$//; s/\.R$//'
        for f in $(grep -rlE '\bR\.(layout|string|id|drawable|color|dimen|array|raw|xml|anim|style|mipmap|integer|bool|styleable|menu|font)\b' $srcs); do
          grep -qE '^import [a-z`][a-zA-Z0-9_.`]*\.R( as [A-Za-z]+)?;?$' "$f" || sed -nE 's/^package ([a-zA-Z0-9_.]+).*/\1/p' "$f" | head -1
        done
        for m in "$aars"/*/AndroidManifest.xml; do sed -nE 's/.*package="([^"]+)".*/\1/p' "$m" | head -1; done
      } | sort -u | grep -vx 'in.bravebex.shell' | paste -sd: )
res=()
for d in "$aars"/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" -I "$fw" -J "$gen" \
  --extra-packages "$pk" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=in.bravebex.shell
P
