#!/usr/bin/env bash
# Flattens every copied AAR's classes.jar (and each plain jar) into target/classes;
# keeps each AAR unpacked in target/aar-x/<name>/ for aapt (res/, AndroidManifest.xml).
set -euo pipefail
t=$1
mkdir -p "$t/classes" "$t/aar-x"
for f in "$t"/deps/*; do
  n=$(basename "$f")
  case "$n" in
    *.aar)
      d="$t/aar-x/${n%.aar}"
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
      # Kotlin module files, so kotlinc finds the AARs' top-level functions (core-ktx)
      [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true; }
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; done ;;
    okhttp-*.jar|okio-*.jar) ;; # Picasso's older OkHttp/Okio would shadow the served ones the app declares
    *.jar) unzip -qo "$f" -d "$t/classes" -x 'META-INF/*' ;;
  esac
done
true
