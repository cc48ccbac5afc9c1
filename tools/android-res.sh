#!/usr/bin/env bash
# Android steps Maven has no plugin for; maven-antrun-plugin runs this in `initialize`.
#  1. unzip each AAR that dependency:copy put in target/aars/{main,test}/ into a folder of its own,
#     and its classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test),
#     which kotlinc, kapt, javac and surefire all have on their class path
#  2. aapt2 (Debian's 2.19): src/main/res + every AAR's res/ -> target/android/resources.ap_ (binary
#     resources for Robolectric) + the app's R.java; then, as AGP does, one R.java per AAR package
#     holding that AAR's R.txt symbols with the app's ids (--extra-packages would copy the whole
#     app R into every package: ~100 x 48k lines to compile)
#  3. com/android/tools/test_config.properties on the test class path, which Robolectric reads
# Usage: android-res.sh <project basedir> <project build dir>
set -euo pipefail
base=$1 out=$2
aars=$out/aars gen=$out/generated-sources/r apk=$out/android/resources.ap_ flat=$out/android/flat
framework=${ANDROID_FRAMEWORK_RES:-$out/android/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install -y aapt" >&2; exit 1; }
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

for f in "$aars"/*/*.aar; do
  d=${f%.aar}
  [ -f "$d/.done" ] && continue
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  case $f in */main/*) dest=$out/classes ;; *) dest=$out/test-classes ;; esac
  mkdir -p "$dest"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$dest"
  done
  touch "$d/.done"
done

# compile each AAR's res/ once (cached), the app's every time; link AARs as overlays, app last (wins)
overlays=()
mkdir -p "$flat"
for d in "$aars"/main/*/ "$aars"/test/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  z=$flat/$(basename "$d").zip
  [ -f "$z" ] || aapt2 compile --dir "$d/res" -o "$z"
  overlays+=(-R "$z")
done
for d in "$aars"/main/*/; do [ -d "$d/assets" ] && overlays+=(-A "$d/assets"); done
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
rm -rf "$gen" && mkdir -p "$gen"
aapt2 link -o "$apk" -I "$framework" --manifest "$manifest" --java "$gen" --auto-add-overlay \
  --stable-ids "$base/tools/stable-ids.txt" \
  --output-text-symbols "$out/android/R.txt" "${overlays[@]}" -R "$flat/app.zip"
for d in "$aars"/main/*/ "$aars"/test/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(pkg_of "$d/AndroidManifest.xml")
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3; if (k in val) body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[k] ";\n" }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' "$out/android/R.txt" "$d/R.txt" > "$gen/${pkg//.//}/R.java"
done

# ru.zalrotix.mc is the project's own second package: its R holds the app's symbols
mkdir -p "$gen/ru/zalrotix/mc"
sed 's/^package org\.weldaza\.marshalone;/package ru.zalrotix.mc;/' "$gen/org/weldaza/marshalone/R.java" > "$gen/ru/zalrotix/mc/R.java"

cfg=$out/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$cfg")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$manifest" "$apk" "$(pkg_of "$manifest")" > "$cfg"
echo "android-res: $(( ${#overlays[@]} / 2 )) AAR res dirs, $(find "$gen" -name R.java | wc -l) R.java, $apk"
