#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies copied
#   compile-scope AARs -> target/aar-files/   and   all AARs (incl. test scope) -> target/aar-files-test/
#  1. unzips each AAR into target/aars/<artifactId-version>/  (dependency:unpack can't: "No such archiver: 'aar'")
#  2. patches aapt2-only syntax that Debian's aapt (v1) rejects
#  3. extracts classes.jar (+ libs/*.jar) of compile AARs into target/classes, of test-only AARs into target/test-classes
#  4. runs aapt over app res + every AAR res -> target/generated-sources/r/**/R.java (app + each library package
#     + com.branerex.foundation, com.lorvera.sdk) and target/app.ap_ (resources.arsc + compiled xml + binary manifest) for Robolectric
set -euo pipefail
BASE=$1; OUT=$2; FW=$3
AARS=$OUT/aars
GEN=$OUT/generated-sources/r
CLASSES=$OUT/classes
TCLASSES=$OUT/test-classes

x() { # x <zip> <destdir> [entries...]
  local z=$1 d=$2; shift 2; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -qo "$z" "$@" -d "$d" || [ $? -eq 11 ]  # 11 = no matching entry
  else (cd "$d" && jar xf "$z" "$@"); fi
}

rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$GEN" "$CLASSES" "$TCLASSES"
for f in "$OUT"/aar-files/*.aar; do x "$f" "$AARS/$(basename "$f" .aar)"; done

# aapt2-only shorthand, rejected by aapt v1 ("Found tag id where item is expected"):
#   <id name="x"/>  ->  <item type="id" name="x"/>
find "$AARS" -path '*/res/values*' -name '*.xml' -exec \
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

res_args=(-S "$BASE/src/main/res")     # first -S wins on conflicts: app overrides libraries
pkgs=(com.branerex.foundation com.lorvera.sdk com.facebook)   # extra R packages: our own, and com.facebook.R that code names
for d in "$AARS"/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p')
  # R class only for libraries that have R symbols (R.txt non-empty or absent)
  if [ -n "$pkg" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then pkgs+=("$pkg"); fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  [ -f "$d/classes.jar" ] && x "$d/classes.jar" "$CLASSES"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$CLASSES"; done
done

# test-only AARs (e.g. androidx.test:monitor pulled by robolectric): classes only
for f in "$OUT"/aar-files-test/*.aar; do
  [ -f "$f" ] || continue
  [ -f "$OUT/aar-files/$(basename "$f")" ] && continue
  t=$(mktemp -d); x "$f" "$t" classes.jar
  [ -f "$t/classes.jar" ] && x "$t/classes.jar" "$TCLASSES"
  rm -rf "$t"
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FW" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/app.ap_"
